/*
 * Source that hands out images one at a time through getNextImage.
 */
package com.garsazo.catstudio.support;

import java.awt.image.BufferedImage;

public abstract interface BufferedImageProducer {
    public abstract BufferedImage getNextImage();
}
