package com.garsazo.catstudio.model;
// TEMPORARY compile-only version; replaced by the VCD work.
public class VcdImageParser {
	public VcdImageParser(int w, int h) {}
	public VcdImageParser(int w, int h, boolean p) {}
	public void parse(Node n) throws com.garsazo.catstudio.support.SupportException { throw new UnsupportedOperationException(); }
	public java.awt.image.BufferedImage getBufferedImage() { throw new UnsupportedOperationException(); }
	public java.util.List getBufferedImages() { throw new UnsupportedOperationException(); }
}
