/*
 * Hands out increasing long ids per named class from the uuidgenerator table, where each
 * uuid_class row holds the last value issued. get reads that row and stores the next value back
 * through upd, or creates the row through ins when the class has none. All statements run on the
 * caller's Connection, so the read and the write fall inside whatever transaction the caller has
 * open.
 */
package com.garsazo.catstudio.dao;

import com.garsazo.catstudio.support.SupportException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class UUIDGeneratorDAO
{
	private String SQL_GET 	= " SELECT uuid"+
							  " FROM uuidgenerator WHERE uuid_class = ? ";
	
	private String SQL_UPD 	= " UPDATE uuidgenerator SET uuid = ?"+
							  " WHERE uuid_class = ? ";
	
	private String SQL_INS 	= " INSERT INTO uuidgenerator (uuid_class, uuid)"+
							  " VALUES (?, ?) ";

//******************************************************************
// GET 
//******************************************************************
	public long get(Connection con, String uuidClass) throws SupportException {
		PreparedStatement pstmt 	= null;
		ResultSet 		  rset      = null;
		// First value for a class with no row: a new class gets 100, the next call reads 100 and
		// returns 101.
		long 			  uuid		= 100;
		int i=1;

		try {
			pstmt = con.prepareStatement(SQL_GET);
			pstmt.setString(i++, uuidClass);
	
			rset = pstmt.executeQuery();
			if ( rset.next() ) {
				uuid = rset.getLong("uuid")+1; // Next value after the last one issued
				// Stores the value being returned, so the following call starts from it.
				upd(con, uuidClass, uuid); 
			} else {
				// A new class starts its row at 100 and returns 100 unchanged.
				ins(con, uuidClass, uuid);
			}
            rset.close();
            pstmt.close();
		} catch(SQLException ex) { throw new SupportException(ex); }
		return(uuid);
	}

//******************************************************************
//  UPD 
//******************************************************************
	private void upd(Connection con, String uuidClass, long uuid) throws SupportException {
		PreparedStatement pstmt        = null;
		int 			  i			   = 1;

		try {
			pstmt = con.prepareStatement(SQL_UPD);

			// The value comes first for SET, then the class for WHERE.
			pstmt.setLong(i++, uuid);
			pstmt.setString(i++, uuidClass);
			pstmt.executeUpdate();
            pstmt.close();
		} catch(SQLException ex) { throw new SupportException(ex); }
	}

//******************************************************************
//  INS 
//******************************************************************
	private void ins(Connection con, String uuidClass, long uuid) throws SupportException  {
		PreparedStatement pstmt			= null;
		int 			  i        		= 1;

		try {
			pstmt = con.prepareStatement(SQL_INS);
	
			// Class then value, matching the INSERT column order.
			pstmt.setString(i++, uuidClass);
			pstmt.setLong(i++, uuid);
			pstmt.executeUpdate();
            pstmt.close();
		} catch(SQLException ex) { throw new SupportException(ex); }
	}

}
