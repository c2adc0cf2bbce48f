/*
 * Wraps a single stream of frames as a pull data source. Depending on the constructor, the stream
 * is built over either a JPEGImageProducer or a BufferedImageProducer. The connection and
 * lifecycle methods do nothing, because the stream reads straight from its producer. The content
 * is raw and the duration unknown.
 */
package com.garsazo.catstudio.support;

import java.awt.Dimension;

import javax.media.Duration;
import javax.media.MediaLocator;
import javax.media.Time;
import javax.media.protocol.ContentDescriptor;
import javax.media.protocol.PullBufferDataSource;
import javax.media.protocol.PullBufferStream;

/**
 * Data source that supplies a single stream of images.
 */
public class ImagesDataSource extends PullBufferDataSource {
	/**
	 * Holds exactly one stream, set in the constructor and returned as is by getStreams.
	 */
	PullBufferStream streams[] = new PullBufferStream[1];

	public ImagesDataSource(JPEGImageProducer imgProducer, Dimension size,
													float fps)
	{
	 streams[0] = new JPEGBufferStream(imgProducer, size, fps);
	}

	public ImagesDataSource(BufferedImageProducer imgProducer,
													Dimension size, float fps)
													throws BufferFailureException
	{
		// Can throw if the first image cannot be turned into a buffer, because this stream fetches
		// it during construction.
		streams[0] = new ImageBufferStream(imgProducer, size, fps);
	}

	public void connect()
	{
	}

	public void disconnect()
	{
	}

	@Override
	public void start()
	{
	}

	public void stop()
	{
	}

	public void setLocator(MediaLocator source)
	{
	}

	public MediaLocator getLocator()
	{
		return null;
	}

	public String getContentType()
	{
		return ContentDescriptor.RAW;
	}

	public Object getControl(String type)
	{
		return null;
	}

	public Object[] getControls() {
		return new Object[0];
	}

	public Time getDuration() {
		return Duration.DURATION_UNKNOWN;
	}

	public PullBufferStream[] getStreams() {
		return streams;
	}

}
