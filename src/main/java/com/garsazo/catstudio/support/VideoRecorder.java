package com.garsazo.catstudio.support;
// TEMPORARY compile-only version; replaced by the VCD work.
public class VideoRecorder {
	public static void record(ImagesDataSource s, java.io.File out) throws Exception { throw new UnsupportedOperationException(); }
	public static void record(ImagesDataSource s, java.io.File sound, java.io.File out) throws Exception { throw new UnsupportedOperationException(); }
}
