package com.garsazo.catstudio.support;

/**
 * Base Exception of the application.
 * The errorCode and incidentId are kept for the callers' signatures only.
 */

public class BaseException extends Exception {

    /**
     * Constructs a BaseException with no detail message.
     */
    public BaseException() {
        super();
    }

    /**
     * Constructs a BaseException with the specified detail message.
     * 
     * @param msg
     *            Exception's message.
     */
    public BaseException(String msg) {
        super(msg);
    }

    /**
     * Constructs a BaseException with the specified errorCode and detail
     * message.
     * 
     * @param errorCode
     *            Exception's errorCode.
     * @param msg
     *            Exception's message.
     */
    public BaseException(String errorCode, String msg) {
        super(msg);
    }

    /**
     * Constructs a BaseException with the specified errorCode, detail
     * message and incidentId.
     * 
     * @param errorCode
     *            Exception's errorCode.
     * @param msg
     *            Exception's message.
     * @param incidentId
     *            Exception's incidentId.
     */
    public BaseException(String errorCode, String msg, String incidentId) {
        super(msg);
    }

    /**
     * Constructs a BaseException with the specified detail message and
     * cause.
     * 
     * @param msg
     *            Exception's message.
     * @param cause
     *            Exception's cause.
     */
    public BaseException(String msg, Throwable cause) {
        super(msg, cause);
    }

    /**
     * Constructs a BaseException with the specified cause.
     * 
     * @param cause
     *            Exception's cause.
     */
    public BaseException(Throwable cause) {
        super(cause);
    }
}
