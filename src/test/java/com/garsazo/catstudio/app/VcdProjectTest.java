/*
 * Drives a two-page VCD project through the live page preview and the background export task, then
 * checks the produced files by reading their bytes. project() stores both pages in the database
 * under a test-specific id. export() starts an ExportVcdTask, waits for it and reads back
 * show.<format> from a fresh temp folder. The movie checks parse container headers directly:
 * QuickTime mvhd timing, the AVI main header and idx1 index, and GIF frame metadata through
 * ImageIO. Colour checks go through near(), with a tolerance of 40 per channel, so small colour
 * shifts in exported frames still match.
 */
package com.garsazo.catstudio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garsazo.catstudio.model.Node;
import com.garsazo.catstudio.model.Project;
import com.garsazo.catstudio.support.DbConnection;
import com.garsazo.catstudio.support.ResourcesFactory;

import java.awt.Component;
import java.awt.Container;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.sql.Connection;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A VCD project of two pages (red, then blue, each with a yellow title), as
 * the user previews and publishes it, unregistered. Needs a display (Xvfb).
 */
public class VcdProjectTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void programFolder() {
		// the program folder is the data folder
		MainLauncher.dataFolder = System.getProperty("user.dir");
	}

	@Test
	public void livePreviewFollowsTheTitle() throws Exception {
		Project project = project(9701, "");
		// This node is not stored. It carries the same id (9701*10+1 = 97011) and extras as the
		// stored first page, so the pane shows a red page titled "Hello" in yellow.
		Node node = page(9701, 1, "#FF0000");
		NodePane pane = new NodePane(new JFrame(), new ResourcesFactory("en"), node, project);
		pane.createShowGUI();
		BufferedImage frame = preview(pane);
		// Pixel (5,5) sits in a corner, away from the title, so it shows the background; more than
		// 50 yellow pixels prove the title was drawn.
		assertTrue(near(frame.getRGB(5, 5), 0xFF0000));
		assertTrue(countNear(frame, 0xFFFF00) > 50);

		((JTextField) find(pane, JTextField.class, "Hello")).setText("");
		frame = preview(pane);
		assertTrue(near(frame.getRGB(5, 5), 0xFF0000));
		// With the title empty, no yellow pixel may remain, while the background stays red.
		assertEquals(0, countNear(frame, 0xFFFF00));
	}

	@Test
	public void publishesQuickTime() throws Exception {
		// mvhd is the QuickTime movie header's type tag. Counting from it, the timescale sits at
		// +16 and the duration at +20, and duration/timescale gives seconds: two pages of 1 s each
		// make 2.0.
		byte[] mov = export(project(9702, ""), "mov");
		int mvhd = indexOf(mov, "mvhd", 0);
		ByteBuffer b = ByteBuffer.wrap(mov);
		assertEquals(2.0, b.getInt(mvhd + 20) / (double) b.getInt(mvhd + 16), 0.01);
		// The picture is decoded from the first occurrence of these start bytes to the end of the
		// file, so the first coded frame must be the red page.
		BufferedImage first = ImageIO.read(new ByteArrayInputStream(mov, indexOf(mov, "\u00ff\u00d8\u00ff", 0), mov.length));
		assertTrue(near(first.getRGB(5, 5), 0xFF0000));
	}

	@Test
	public void publishesAviWithLoopedSound() throws Exception {
		// 0.3 s of sound, repeated to cover the 2 s show
		File wav = tone(tmp.newFile("tone.wav"));
		ByteBuffer b = ByteBuffer.wrap(export(project(9703, wav.getAbsolutePath()), "avi")).order(ByteOrder.LITTLE_ENDIAN);
		// Offsets follow the standard layout with the avih data at byte 32, which puts total
		// frames at 48 and the stream count at 56. Twenty frames cover the 2 s show, and the two
		// streams are video and sound.
		assertEquals(20, b.getInt(48)); // avih: total frames
		assertEquals(2, b.getInt(56)); // avih: streams
		byte[] avi = b.array();
		int idx1 = indexOf(avi, "idx1", 0);
		int soundBytes = 0;
		// Each idx1 entry is 16 bytes (chunk id, flags, offset, size), so the size is read at +12;
		// the loop stops before any partial entry at the end.
		for (int i = idx1 + 8; i + 16 <= avi.length; i += 16) {
			// 01wb marks the audio chunks of stream 1; only their sizes are summed.
			if (new String(avi, i, 4, "ISO-8859-1").equals("01wb")) soundBytes += b.getInt(i + 12);
		}
		// The tone is 8000 samples/s of 16-bit mono, 16000 bytes per second, so 2 s of looped
		// sound needs at least 32000 bytes, against 4800 in the file.
		assertTrue("sound bytes " + soundBytes, soundBytes >= 2 * 16000);
	}

	@Test
	public void publishesLoopedSoundOfAnyFileName() throws Exception {
		// The folder and file names hold a space, '#', parentheses and '%', characters that need
		// escaping in URLs. The check only needs a sound track, the "soun" handler, in the movie.
		File wav = tone(new File(tmp.newFolder("my sounds"), "Track #1 (100%).wav"));
		byte[] mov = export(project(9705, wav.getAbsolutePath()), "mov");
		assertTrue(indexOf(mov, "soun", 0) > 0);
	}

	@Test
	public void publishLeavesNoImageCache() throws Exception {
		// A fresh, empty folder becomes ImageIO's cache directory, so any cache file written
		// during the export shows up here.
		File cache = tmp.newFolder();
		ImageIO.setCacheDirectory(cache);
		try {
			export(project(9706, ""), "avi");
		} finally {
			// Restored in finally so a failing export does not leave later tests caching into this
			// folder; null sends ImageIO back to its default directory.
			ImageIO.setCacheDirectory(null);
		}
		assertEquals(0, cache.list().length);
	}

	/**
	 * Writes 2400 samples (0.3 s at 8000 Hz) of a square wave as a WAVE file and returns the same
	 * File.
	 */
	private static File tone(File wav) throws Exception {
		byte[] pcm = new byte[4800];
		// Samples are little-endian, so only the high byte at i+1 is set, to +40 or -40 (±10240).
		// It flips every 20 bytes (10 samples), giving a 20-sample period: 8000/20 = 400 Hz.
		for (int i = 0; i < pcm.length; i += 2) pcm[i + 1] = (byte) (i % 40 < 20 ? 40 : -40);
		AudioFormat format = new AudioFormat(8000f, 16, 1, true, false);
		// The frame length 2400 is the 4800 bytes divided by 2 bytes per mono 16-bit frame.
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), format, 2400), AudioFileFormat.Type.WAVE, wav);
		return wav;
	}

	@Test
	public void publishesAnimatedGif() throws Exception {
		ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(export(project(9704, ""), "gif")));
		ImageReader reader = (ImageReader) ImageIO.getImageReaders(in).next();
		reader.setInput(in);
		// Passing true lets the reader scan the whole stream to count frames: one per page.
		assertEquals(2, reader.getNumImages(true));
		IIOMetadataNode root = (IIOMetadataNode) reader.getImageMetadata(1).getAsTree("javax_imageio_gif_image_1.0");
		IIOMetadataNode control = (IIOMetadataNode) root.getElementsByTagName("GraphicControlExtension").item(0);
		// GIF delays count hundredths of a second, so "100" is the 1 s per page set by
		// setPrjAutoNext(1).
		assertEquals("100", control.getAttribute("delayTime"));
		BufferedImage second = reader.read(1);
		assertTrue(near(second.getRGB(5, 5), 0x0000FF));
		// unregistered: the grey watermark shows in the middle, above the title
		assertTrue(second.getRGB(176, 110) != second.getRGB(5, 5));
	}

	/**
	 * Each call exports into its own temp folder. The task runs in the background after go(), and
	 * the loop polls isDone every 100 ms for at most 600 rounds, about 60 s, before the asserts
	 * fail a hung or failed export.
	 */
	private byte[] export(Project project, String format) throws Exception {
		File folder = tmp.newFolder();
		ExportVcdTask task = new ExportVcdTask(project, folder.getAbsolutePath(), format);
		task.go();
		for (int i = 0; i < 600 && !task.isDone(); i++) Thread.sleep(100);
		assertTrue(task.isDone());
		assertFalse(task.isError());
		// The file name is the project name "show" with the format as its extension.
		return Files.readAllBytes(new File(folder, "show." + format).toPath());
	}

	// a PAL project of 1 s pages, saved with a red and a blue page
	private static Project project(long id, String audio) throws Exception {
		Project project = new Project();
		// Each test passes its own id, 9701 to 9706, so the stored pages of one test never mix
		// with another's.
		project.setPrjId(id);
		project.setPrjName("show");
		project.setPrjType("VCD");
		project.setPrjSize("PAL");
		project.setPrjAutoNext(1);
		project.setPrjAudio(audio);
		project.setPrjAudioLoop("true");
		Connection con = DbConnection.getConnection();
		// Deleting first clears pages left by an earlier run with the same id, so exactly two
		// pages are stored.
		Node.delByPrjId(con, id);
		page(id, 1, "#FF0000").ins(con);
		page(id, 2, "#0000FF").ins(con);
		con.close();
		return project;
	}

	private static Node page(long prjId, long order, String bgColor) {
		Node node = new Node();
		// Page ids derive from project id and order, e.g. 9701*10+2 = 97012.
		node.setNodId(prjId * 10 + order);
		node.setNodPrjId(prjId);
		node.setNodOrder(order);
		node.setNodName("page" + order);
		node.setNodLayout("IMAGET");
		node.extraHash.put(Node.TAG_BG_COLOR, bgColor);
		node.extraHash.put(Node.TAG_TITLE_NAME, "Hello");
		node.extraHash.put(Node.TAG_TITLE_COLOR, "#FFFF00");
		node.extraHash.put(Node.TAG_TITLE_SIZE, "7");
		// Serializes the extras map into the node's extra text, so that text matches the map.
		node.setNodExtra(node.hashToString());
		return node;
	}

	private static BufferedImage preview(Container pane) {
		// Takes the first label in the tree that has an icon; the cast to BufferedImage expects
		// the pane to build its icon from one.
		ImageIcon icon = (ImageIcon) ((JLabel) find(pane, JLabel.class, null)).getIcon();
		return (BufferedImage) icon.getImage();
	}

	// the first component of the class (a label with an icon, or a field with the text)
	private static Component find(Container c, Class type, String text) {
		// Depth-first: each child is tested before its own children, and the first match anywhere
		// wins.
		for (int i = 0; i < c.getComponentCount(); i++) {
			Component child = c.getComponent(i);
			// The casts run only after isInstance passes, so a null text must go with JLabel and a
			// non-null text with JTextField; any other pairing throws ClassCastException.
			if (type.isInstance(child) && (text == null ? ((JLabel) child).getIcon() != null
					: text.equals(((JTextField) child).getText()))) return child;
			// Swing components are Containers too, so this descends into every child's subtree.
			if (child instanceof Container) {
				Component found = find((Container) child, type, text);
				if (found != null) return found;
			}
		}
		return null;
	}

	/**
	 * Compares blue, green and red, 8 bits each, and ignores alpha above bit 24. For example,
	 * 0xE01010 is near 0xFF0000, since no channel differs by more than 40 (31, 16, 16).
	 */
	private static boolean near(int rgb, int expected) {
		for (int shift = 0; shift < 24; shift += 8) {
			if (Math.abs(((rgb >> shift) & 0xFF) - ((expected >> shift) & 0xFF)) > 40) return false;
		}
		return true;
	}

	private static int countNear(BufferedImage img, int rgb) {
		int n = 0;
		for (int x = 0; x < img.getWidth(); x++) for (int y = 0; y < img.getHeight(); y++) if (near(img.getRGB(x, y), rgb)) n++;
		return n;
	}

	/**
	 * ISO-8859-1 maps each char of s up to U+00FF to exactly one byte. The search returns the
	 * first offset at or after from, or -1.
	 */
	private static int indexOf(byte[] data, String s, int from) throws Exception {
		byte[] key = s.getBytes("ISO-8859-1");
		search: for (int i = from; i + key.length <= data.length; i++) {
			// On a mismatch, the labelled continue moves on to the next start position.
			for (int j = 0; j < key.length; j++) if (data[i + j] != key[j]) continue search;
			return i;
		}
		return -1;
	}
}
