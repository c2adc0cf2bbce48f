/*
 * Turns a sequence of BufferedImages into a pull stream of raw video frames. The constructor
 * already fetches the first image. Each read hands out that prefetched buffer and then fetches the
 * next one. As a result, a null from the producer is noticed one read early, and the read after it
 * reports end of media. Every image is scaled to the fixed video size before conversion, and the
 * stream format follows the format of the most recently converted buffer.
 */
package com.garsazo.catstudio.support;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.media.Buffer;
import javax.media.Format;
import javax.media.format.VideoFormat;
import javax.media.protocol.ContentDescriptor;
import javax.media.protocol.PullBufferStream;
import javax.media.util.ImageToBuffer;

/**
 * Creates a buffer stream from the buffered images supplied by a producer.
 */
class ImageBufferStream implements PullBufferStream {
    private BufferedImageProducer producer;

    private Dimension videoSize;

    private float frameRate;

    /**
     * The prefetched frame for the next read; null means the producer has run out.
     */
    private Buffer nextImageBuffer;

    /**
     * Starts as a video format with no encoding and is replaced by the format of each converted
     * buffer.
     */
    private Format format;

    /**
     * Index of the next frame to be read; it also sets that frame's timestamp.
     */
    private long sequenceNumber = 0L;

    /**
     * Set only by a read that finds no frame left.
     */
    private boolean ended = false;

    /**
     * Creates a new instance of ImageBufferStream
     * 
     * @param imageProducer
     *            = producer of the images to stream
     * @param videoSize
     *            = size (width & height) of the frames
     * @param frameRate
     *            = frame rate of the stream
     * @throws BufferFailureException
     *             if the first buffer cannot be properly generated
     */
    public ImageBufferStream(BufferedImageProducer imageProducer, Dimension videoSize, float frameRate)
            throws BufferFailureException {
        this.videoSize = videoSize;
        this.producer = imageProducer;
        this.frameRate = frameRate;
        // the format of no image: a video of the size and rate
        this.format = new VideoFormat(null, videoSize, Format.NOT_SPECIFIED, null, frameRate);

        // Fetched here so that getFormat reports the real frame format before the first read.
        nextImageBuffer = getNextBuffer();
    }

    /**
     * Returns null when the producer gives no image. Throws when there is an image that cannot be
     * converted.
     */
    private Buffer getNextBuffer() throws BufferFailureException {
        BufferedImage img = producer.getNextImage();

        if (img != null) {
            img = rescaleImage(img, videoSize);

            Buffer buff = ImageToBuffer.createBuffer(img, frameRate);

            if (buff == null) {
                throw new BufferFailureException(
                        "Image could not be converted into a buffer.");
            }
            format = buff.getFormat();

            return buff;
        }

        return null;
    }

    private BufferedImage rescaleImage(BufferedImage img, Dimension size) {
        // Scales each axis separately, so an image with a different aspect ratio is stretched. For
        // example, 640x480 to 320x320 uses factors 0.5 and 0.667.
        if (img.getWidth() != size.width || img.getHeight() != size.height) {
            BufferedImage newImg = new BufferedImage(size.width, size.height,
                    img.getType());
            Graphics2D g2D = (Graphics2D) newImg.getGraphics();

            g2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                    RenderingHints.VALUE_INTERPOLATION_BILINEAR);

            double scaleX = size.width / (double) img.getWidth();
            double scaleY = size.height / (double) img.getHeight();

            g2D.drawRenderedImage(img, AffineTransform.getScaleInstance(scaleX,
                    scaleY));

            return newImg;
        }

        return img;
    }

    // ///////////////////////////////////////////////////////////////////////////
    // PullBufferStream implementation
    // ///////////////////////////////////////////////////////////////////////////
    public boolean willReadBlock() {
        // read method is never blocked
        return false;
    }

    public void read(Buffer buf) throws IOException {
        if (nextImageBuffer != null) {
            buf.setData(nextImageBuffer.getData());
            buf.setOffset(nextImageBuffer.getOffset());
            buf.setLength(nextImageBuffer.getLength());
            buf.setFormat(nextImageBuffer.getFormat());
            // Each frame is a full image, so each one is marked as a key frame, and any flags
            // already set on buf are kept.
            buf.setFlags(buf.getFlags() | Buffer.FLAG_KEY_FRAME);

            // set the timestamp based on frameRate
            long nanoPerSec = 1000000000L;
            // The timestamp is sequenceNumber/frameRate seconds, expressed in nanoseconds. At 25
            // fps, frame 3 gets 120,000,000.
            long nanos = (long) (nanoPerSec * sequenceNumber / (double) frameRate);
            buf.setTimeStamp(nanos);

            buf.setSequenceNumber(sequenceNumber++);
            nextImageBuffer = getNextBuffer();
        } else {
            // With no frame left, the buffer is emptied and flagged as end of media, and from now
            // on endOfStream returns true.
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
