package com.garsazo.catstudio.support;

/**
 * <p>Title: Delimiter.java</p>
 * <p>Description</p>
 * <p>Categorize String values that may be used to form a string
 * of various values</p>
 */
public interface Delimiter {
	/**
	 * Used to separate values in a list
	 */
	public static final String COMMA     = ",";
	
	/**
	 * Used to separate different sets of values in one string
	 */
	public static final String LIST      = "~";
	
	/**
	 * Used to separate key-value pairs 
	 */
	public static final String VALUE_PAIR = ":_:_:";
	
	/**
	 * Used to separate keys from values
	 */
	public static final String VALUE_PAIR2 = "%_%_%";
	
	/**
	 * Used to indicate numerical values
	 */
	public static final String NUMBER = "#";
	
	/**
	 * Used to separate a range of values
	 */
	public static final String HYPHEN = "-";
	
	/**
	 * Used to separate groups that fall under one category
	 */
	public static final String COLON = ":";

	/**
	 * alignment: {1,2,3}
	 * indicates beginning of block list
	 */
	public static final String START_BRACE = "{";
	
	/**
	 * alignment: {1,2,3}
	 * indicates end of block list
	 */
	public static final String END_BRACE = "}";
	
	/**
	 * separates text blocks
	 */
	public static final String BLOCKING = "#####";
}
