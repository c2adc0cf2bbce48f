/*
 * Keeps a document's length at or below max characters.
 */
package com.garsazo.catstudio.support;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class MaxLengthDoc extends PlainDocument {

	private int max;

	public MaxLengthDoc(int max) {
		super();
		this.max = max;
	}

	@Override
	public void insertString(int offset, String str, AttributeSet attr)
			throws BadLocationException {
		if (str == null)
			return;
		else if (getLength() + str.length() <= max) {
			// An insert that would exceed max is dropped whole, not truncated. With max 5 and 3
			// characters present, pasting "abc" adds nothing.
			super.insertString(offset, str, attr);
		}

	}
}
