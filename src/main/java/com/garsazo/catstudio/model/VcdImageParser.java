package com.garsazo.catstudio.model;

import com.garsazo.catstudio.support.ImageUtil;
import com.garsazo.catstudio.support.SupportException;
import com.garsazo.catstudio.support.Utility;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.font.TextAttribute;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

import javax.imageio.ImageIO;

/**
 * Draws the frame of a VCD page from the node's extra values (background,
 * title and picture) and its layout, at the size of the project.
 */
public class VcdImageParser {
	// TITLE_SIZE is an index into NodePane's size list, whose first entry means the default
	private static final int SIZES[] = { 12, 8, 10, 12, 14, 16, 24, 48 };

	private int width;
	private int height;
	private BufferedImage bufferedImage;

	public VcdImageParser(int width, int height) {
		this(width, height, false);
	}

	// the pane's live preview (preview true) draws the same frame
	public VcdImageParser(int width, int height, boolean preview) {
		this.width = width;
		this.height = height;
	}

	/**
	 * Draws the frame of the node.
	 *
	 * @throws SupportException
	 *             if the background or the picture can't be read
	 */
	public void parse(Node node) throws SupportException {
		BufferedImage frame = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = frame.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);

		// background: the picture scaled to the frame, or the colour, or white
		String bgImage = getValue(node, Node.TAG_BG_IMAGE);
		String bgColor = getValue(node, Node.TAG_BG_COLOR);
		if (bgImage != null) {
			g.drawImage(read(bgImage), 0, 0, width, height, null);
		} else {
			g.setColor(bgColor != null ? Utility.hexString2Color(bgColor) : Color.WHITE);
			g.fillRect(0, 0, width, height);
		}

		// picture: the last letter of the layout puts it at the top, bottom,
		// left or right of the title area
		Rectangle titleArea = new Rectangle(0, 0, width, height);
		String imageSrc = getValue(node, Node.TAG_IMAGE_SRC);
		if (imageSrc != null) {
			String layout = node.getNodLayout() == null ? "" : node.getNodLayout();
			Rectangle pictureArea = new Rectangle(0, 0, width, height);
			if (layout.endsWith("L") || layout.endsWith("R")) {
				pictureArea.width = width / 2;
				titleArea.width = width - pictureArea.width;
				if (layout.endsWith("L")) titleArea.x = pictureArea.width;
				else pictureArea.x = titleArea.width;
			} else {
				pictureArea.height = height * 3 / 4;
				titleArea.height = height - pictureArea.height;
				if (layout.endsWith("B")) pictureArea.y = titleArea.height;
				else titleArea.y = pictureArea.height;
			}
			BufferedImage picture = ImageUtil.resize(read(imageSrc), pictureArea.width, pictureArea.height);
			g.drawImage(picture, pictureArea.x + (pictureArea.width - picture.getWidth()) / 2,
					pictureArea.y + (pictureArea.height - picture.getHeight()) / 2, null);
		}

		// title, centred in its area, one line per width
		String title = getValue(node, Node.TAG_TITLE_NAME);
		if (title != null) {
			Font font = getTitleFont(node);
			FontMetrics fm = g.getFontMetrics(font);
			List lines = wrap(title, fm, titleArea.width);
			String color = getValue(node, Node.TAG_TITLE_COLOR);
			g.setColor(color != null ? Utility.hexString2Color(color) : Color.BLACK);
			g.setFont(font);
			int y = titleArea.y + (titleArea.height - lines.size() * fm.getHeight()) / 2 + fm.getAscent();
			for (int i = 0; i < lines.size(); i++) {
				String line = (String) lines.get(i);
				g.drawString(line, titleArea.x + (titleArea.width - fm.stringWidth(line)) / 2, y);
				y += fm.getHeight();
			}
		}
		g.dispose();

		bufferedImage = frame;
	}

	/**
	 * The frame of the page.
	 */
	public BufferedImage getBufferedImage() {
		return bufferedImage;
	}

	/**
	 * The frames of the page: one frame a page.
	 */
	public List getBufferedImages() {
		ArrayList images = new ArrayList();
		if (bufferedImage != null) images.add(bufferedImage);
		return images;
	}

	private Font getTitleFont(Node node) {
		String name = getValue(node, Node.TAG_TITLE_FONT);
		String size = getValue(node, Node.TAG_TITLE_SIZE);
		int style = Font.PLAIN;
		if ("true".equalsIgnoreCase(getValue(node, Node.TAG_TITLE_BOLD))) style |= Font.BOLD;
		if ("true".equalsIgnoreCase(getValue(node, Node.TAG_TITLE_ITALIC))) style |= Font.ITALIC;

		// a font that is not installed (Kai) falls back to the default
		Font font = new Font(name != null ? name : Font.DIALOG, style, size != null ? SIZES[Integer.parseInt(size)] : SIZES[0]);
		if ("true".equalsIgnoreCase(getValue(node, Node.TAG_TITLE_UNDERLINE))) {
			HashMap attributes = new HashMap();
			attributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
			font = font.deriveFont(attributes);
		}
		return font;
	}

	private static List wrap(String text, FontMetrics fm, int maxWidth) {
		ArrayList lines = new ArrayList();
		String line = "";
		StringTokenizer words = new StringTokenizer(text, " ");
		while (words.hasMoreTokens()) {
			String word = words.nextToken();
			String longer = line.length() == 0 ? word : line + " " + word;
			if (line.length() > 0 && fm.stringWidth(longer) > maxWidth) {
				lines.add(line);
				line = word;
			} else {
				line = longer;
			}
		}
		if (line.length() > 0) lines.add(line);
		return lines;
	}

	private static BufferedImage read(String path) throws SupportException {
		BufferedImage img = null;
		try {
			img = ImageIO.read(new File(path));
		} catch (IOException e) {
			throw new SupportException("The picture " + path + " can't be read.", e);
		}
		if (img == null) throw new SupportException("The picture " + path + " can't be read.");
		return img;
	}

	// a value of the node, or null when it is not set
	private static String getValue(Node node, String key) {
		Object value = node.extraHash.get(key);
		return value == null || value.toString().trim().length() == 0 ? null : value.toString();
	}
}
