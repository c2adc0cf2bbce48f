package com.garsazo.catstudio.support;

/**
 * Produces JPEG images to be used as a source of image data.
 */
public interface JPEGImageProducer {

    /**
     * Returns the next JPEG image, or null if no more data is available.
     */
    public byte[] getNextImage();

}
