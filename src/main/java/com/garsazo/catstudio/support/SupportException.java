package com.garsazo.catstudio.support;

/**
 * Infrastructure Support Exception.
 * This class extends the BaseException.
 */

public class SupportException extends BaseException {
    
    /**
     * Constructs a SupportException with no detail message.
     */
    public SupportException() {
        // Every constructor only delegates to the matching BaseException constructor; this class
        // adds no state, so callers tell it apart only by its type.
        super();
    }

    /**
     * Constructs a SupportException with the specified detail message.
     * 
     * @param msg
     *            Exception's message.
     */
    public SupportException(String msg) {
        super(msg);
    }

    /**
     * Constructs a SupportException with the specified errorCode and detail
     * message.
     * 
     * @param errorCode
     *            Exception's errorCode.
     * @param msg
     *            Exception's message.
     */
    public SupportException(String errorCode, String msg) {
        super(errorCode, msg);
    }

    /**
     * Constructs a SupportException with the specified errorCode, detail
     * message and incidentId.
     * 
     * @param errorCode
     *            Exception's errorCode.
     * @param msg
     *            Exception's message.
     * @param incidentId
     *            Exception's incidentId.
     */
    public SupportException(String errorCode, String msg, String incidentId) {
        super(errorCode, msg, incidentId);
    }

    /**
     * Constructs a SupportException with the specified detail message and
     * cause.
     * 
     * @param msg
     *            Exception's message.
     * @param cause
     *            Exception's cause.
     */
    public SupportException(String msg, Throwable cause) {
        super(msg, cause);
    }

    /**
     * Constructs a SupportException with the specified cause.
     * 
     * @param cause
     *            Exception's cause.
     */
    public SupportException(Throwable cause) {
        super(cause);
    }
}
