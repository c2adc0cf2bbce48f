package com.garsazo.catstudio.support;

/**
 * Writes an animated GIF, through the served encoder.
 */
public class AnimatedGifEncoder extends com.madgag.gif.fmsware.AnimatedGifEncoder {
}
