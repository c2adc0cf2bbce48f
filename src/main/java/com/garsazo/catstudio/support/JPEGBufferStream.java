package com.garsazo.catstudio.support;

import java.awt.Dimension;
import java.io.IOException;

import javax.media.Buffer;
import javax.media.Format;
import javax.media.format.VideoFormat;
import javax.media.protocol.ContentDescriptor;
import javax.media.protocol.PullBufferStream;

/**
 * Creates a buffer stream from the JPEG images supplied by a producer.
 */
class JPEGBufferStream implements PullBufferStream {
    private JPEGImageProducer producer;

    private VideoFormat format;

    private float frameRate;

    private long sequenceNumber = 0L;

    private boolean ended = false;

    /**
     * Creates a new instance of JPEGBufferStream
     * 
     * @param imageProducer
     *            = producer of the JPEG images to stream
     * @param videoSize
     *            = size (width & height) of the frames
     * @param frameRate
     *            = frame rate of the stream
     */
    public JPEGBufferStream(JPEGImageProducer imageProducer, Dimension videoSize, float frameRate) {
        this.producer = imageProducer;
        this.frameRate = frameRate;
        this.format = new VideoFormat(VideoFormat.JPEG, videoSize, Format.NOT_SPECIFIED, Format.byteArray,
                frameRate);
    }

    /**
     * Labels the frames with another encoding of the same JPEG data,
     * e.g. the FourCC "MJPG" that the AVI multiplexer takes.
     */
    void setEncoding(String encoding) {
        format = new VideoFormat(encoding, format.getSize(), Format.NOT_SPECIFIED, Format.byteArray,
                frameRate);
    }

    // ///////////////////////////////////////////////////////////////////////////
    // PullBufferStream implementation
    // ///////////////////////////////////////////////////////////////////////////
    public boolean willReadBlock() {
        // read method is never blocked
        return false;
    }

    public void read(Buffer buf) throws IOException {
        byte[] data = producer.getNextImage();
        if (data != null) {
            buf.setData(data);
            buf.setOffset(0);
            buf.setLength(data.length);
            buf.setFormat(format);
            buf.setFlags(buf.getFlags() | Buffer.FLAG_KEY_FRAME);

            // set the timestamp based on frameRate
            long nanoPerSec = 1000000000L;
            long nanos = (long) (nanoPerSec * sequenceNumber / (double) frameRate);
            buf.setTimeStamp(nanos);

            buf.setSequenceNumber(sequenceNumber++);
        } else {
            buf.setEOM(true);
            buf.setOffset(0);
            buf.setLength(0);
            ended = true;
        }
    }

    public Format getFormat() {
        return format;
    }

    public ContentDescriptor getContentDescriptor() {
        return new ContentDescriptor(ContentDescriptor.RAW);
    }

    public long getContentLength() {
        return 0;
    }

    public boolean endOfStream() {
        return ended;
    }

    public Object[] getControls() {
        return new Object[0];
    }

    public Object getControl(String type) {
        return null;
    }
}
