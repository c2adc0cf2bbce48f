package com.garsazo.catstudio.support;

/**
 * <p>Title: EncodeException.java</p> 
 * <p>Description: General exception thrown when encoding and 
 * decoding of data fails</p>
 */
@SuppressWarnings("serial")
public class EncodeException extends Exception
{
	public EncodeException(String message)
	{
		super(message);
	}

	/**
	 * Keeps the underlying failure as cause so its stack trace is preserved.
	 */
	public EncodeException(String message, Throwable cause)
	{
		super(message, cause);
	} 
}
