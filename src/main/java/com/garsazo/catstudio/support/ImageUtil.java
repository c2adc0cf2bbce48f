/*
 * Static image helpers. They block until an AWT image has finished loading, encode a BufferedImage
 * as JPEG with an optional quality, scale an image to fit a box while keeping its aspect ratio,
 * and crop to a rectangle clamped to the image bounds.
 */
package com.garsazo.catstudio.support;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

public class ImageUtil {
	public static void loadImage(Image image, Component comp)
			throws IOException {
		// wait until the image is fully loaded
		MediaTracker mt = new MediaTracker(comp);

		mt.addImage(image, 0);

		try {
			// Blocks the calling thread until the image has loaded or failed. An interrupt is
			// rethrown as an unchecked exception.
			mt.waitForID(0);
		} catch (InterruptedException e) {
			throw new RuntimeException("Unexpected", e);
		}

		// A failed load is reported as an IOException instead of returning silently.
		if (mt.isErrorID(0)) {
			throw new IOException("Error during image loading");
		}
	}

	public static void write(BufferedImage img, float quality, OutputStream os)
			throws IOException {

		// Find writer	    
		Iterator writers = ImageIO.getImageWritersBySuffix("jpeg");
		if (!writers.hasNext())
			throw new IllegalStateException("No writers found");
		ImageWriter writer = (ImageWriter) writers.next();

		// Prepare output stream
		ImageOutputStream ios = ImageIO.createImageOutputStream(os);
		writer.setOutput(ios);

		// Prepare write parameters
		ImageWriteParam param = writer.getDefaultWriteParam();
		// A negative quality keeps the writer's default compression; a value from 0 to 1 sets it
		// explicitly.
		if (quality >= 0) {
			param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			param.setCompressionQuality(quality);
		}

		// Write image, then flush it to the output stream
		try {
			writer.write(null, new IIOImage(img, null, null), param);
		} finally {
			// Closing ios flushes the encoded bytes to os. Because this runs in finally, the
			// writer is also released when writing fails.
			ios.close();
			writer.dispose();
		}
	}

	public static BufferedImage resize(BufferedImage sourceImg,
			int destinationWidth, int destinationHeight) {
		BufferedImage background = new BufferedImage(destinationWidth,
				destinationHeight, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = background.createGraphics();
		g.setBackground(Color.WHITE);
		g.clearRect(0, 0, destinationWidth, destinationHeight);

		// keep the aspect ratio of the source image
		int width = destinationWidth;
		int height = destinationHeight;
		width = destinationWidth;
		// Fits to the destination width first, then to the height if the result is too tall.
		// 800x600 into 200x200 gives 200x150. 600x800 first gives 200x266, which is too tall, so
		// it becomes 150x200. Integer division rounds down.
		height = destinationWidth * sourceImg.getHeight() / sourceImg.getWidth();
		if (width > destinationWidth || height > destinationHeight) {
			width = destinationHeight * sourceImg.getWidth() / sourceImg.getHeight();
			height = destinationHeight;
		}

		// The result is only as large as the fitted size, not the whole destination box.
		BufferedImage result = new BufferedImage(width, height,
				BufferedImage.TYPE_INT_ARGB);
		Graphics2D resultGraphics = result.createGraphics();
		Image scaled = sourceImg.getScaledInstance(width, height,
				Image.SCALE_SMOOTH);
		resultGraphics.drawImage(scaled, 0, 0, null);
		return result;
	}

	/*
	 * cropping based on the given rectangle
	 */
	public static BufferedImage cropImage(BufferedImage img_src, int x, int y,
			int width, int height) {
		BufferedImage img_buffer = null;

		// A width or height out of range falls back to the full dimension. Then negative origins
		// move to 0, and the size is cut to what fits. In a 100x100 image, x=80 with width 50
		// gives width 20.
		if (width > img_src.getWidth() || width < 0)
			width = img_src.getWidth();
		if (height > img_src.getHeight() || height < 0)
			height = img_src.getHeight();
		if (x < 0)
			x = 0;
		if (y < 0)
			y = 0;
		if (x + width > img_src.getWidth())
			width = img_src.getWidth() - x;
		if (y + height > img_src.getHeight())
			height = img_src.getHeight() - y;

		// getSubimage shares pixel data with img_src, so a change to either one shows in the
		// other.
		img_buffer = img_src.getSubimage(x, y, width, height);

		return img_buffer;
	}
}
