package com.garsazo.catstudio.support;
// TEMPORARY compile-only version; replaced by the VCD work.
public class MediaUtil {
	public MediaUtil(java.util.Vector<String> urls, String outUrl) {}
	public void concat() throws Exception { throw new UnsupportedOperationException(); }
}
