/*
 * Gets a new numeric id for a kind of record by asking UUIDGeneratorDAO on the caller's
 * connection; the constants name the kinds to pass as type.
 */
package com.garsazo.catstudio.model;

import com.garsazo.catstudio.dao.UUIDGeneratorDAO;
import com.garsazo.catstudio.support.SupportException;

import java.sql.Connection;

public class UUIDGenerator {
	public static final String PROJECT = "PROJECT";
	public static final String NODE = "NODE";
	public static final String ITEM = "ITEM";
	public static final String SKIN_STYLE = "SKIN_STYLE";
	public static final String ATTRIBUTE = "ATTRIBUTE";
	public static final String ITEM_ATTRIBUTE = "ITEM_ATTRIBUTE";

	public static long get(Connection conn, String type) throws SupportException {
		UUIDGeneratorDAO dao = new UUIDGeneratorDAO();
		return dao.get(conn, type);
	}
}
