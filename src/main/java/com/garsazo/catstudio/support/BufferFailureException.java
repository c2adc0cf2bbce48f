/*
 * Checked IOException subtype that carries only a message.
 */
package com.garsazo.catstudio.support;

import java.io.IOException;

public class BufferFailureException extends IOException {
    public BufferFailureException(String s) {
        super(s);
    }
}
