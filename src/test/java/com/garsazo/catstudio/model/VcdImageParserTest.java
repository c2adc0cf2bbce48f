/*
 * Renders a node with a 40x40 red picture in each of the four picture layouts on a 352x288 frame,
 * and samples one pixel inside the picture and one on the far side. The nodes get no background
 * colour or title, and the far-side pixel must be white.
 */
package com.garsazo.catstudio.model;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class VcdImageParserTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The layout's last letter puts the picture at the top, bottom, left or right of the title. */
	@Test
	public void layoutLetterPlacesThePicture() throws Exception {
		BufferedImage red = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 40; x++) for (int y = 0; y < 40; y++) red.setRGB(x, y, 0xFF0000);
		File picture = tmp.newFile("red.png");
		ImageIO.write(red, "png", picture);

		// {layout, picture x, picture y, title-side x, title-side y} on a 352x288 frame
		Object cases[][] = { { "IMAGET", 176, 60, 176, 270 }, { "IMAGEB", 176, 228, 176, 18 },
				{ "IMAGEL", 60, 144, 300, 144 }, { "IMAGER", 292, 144, 50, 144 } };
		// Each case uses a new parser, so nothing drawn for one layout carries over to the next.
		for (int i = 0; i < cases.length; i++) {
			Node node = new Node();
			node.setNodLayout((String) cases[i][0]);
			node.extraHash.put(Node.TAG_IMAGE_SRC, picture.getAbsolutePath());
			VcdImageParser parser = new VcdImageParser(352, 288);
			parser.parse(node);
			BufferedImage frame = parser.getBufferedImage();
			String layout = (String) cases[i][0];
			// In the IMAGET case, for example, the picture is centred across at x 176 and covers y
			// 60, while y 270 near the bottom edge stays white.
			assertEquals(layout + " picture", Color.RED.getRGB(),
					frame.getRGB(((Integer) cases[i][1]).intValue(), ((Integer) cases[i][2]).intValue()));
			assertEquals(layout + " title side", Color.WHITE.getRGB(),
					frame.getRGB(((Integer) cases[i][3]).intValue(), ((Integer) cases[i][4]).intValue()));
		}
	}
}
