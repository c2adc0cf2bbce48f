/*
 * Reads and writes rows of the config table, a store of text values keyed by cfg_name, over a JDBC
 * Connection the caller supplies. Each method prepares one statement, binds its parameters in the
 * order of the ? marks, runs it and wraps any SQLException in a SupportException. The class never
 * opens, commits or closes the connection, so the caller owns transactions. Because get leaves the
 * Config untouched when no row matches, count can tell whether a name exists before choosing
 * between ins and upd.
 */
package com.garsazo.catstudio.dao;

import com.garsazo.catstudio.model.Config;
import com.garsazo.catstudio.support.SupportException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class ConfigDAO
{
    private String SQL_GET   		= " SELECT cfg_name, cfg_value"+
                                      " FROM config"+
                                      " WHERE cfg_name = ? ";

    /**
     * COUNT on a column skips NULLs, so a row whose cfg_value is NULL adds nothing to cnt even
     * though the name exists.
     */
    private String SQL_COUNT    	= " SELECT count(cfg_value) AS cnt"+
                                      " FROM config"+
									  " WHERE cfg_name = ? ";

    private String SQL_INS  		= " INSERT INTO config (cfg_name, cfg_value)"+
                                      " VALUES (?, ?) ";

    private String SQL_UPD      	= " UPDATE config"+
                                      " SET cfg_value = ?"+
                                      " WHERE cfg_name = ? ";

    private String SQL_DEL      	= " DELETE FROM config"+
                                      " WHERE cfg_name = ? ";

//******************************************************************
// GET 
//******************************************************************
    public void get(Connection con, Config config) throws SupportException {
		PreparedStatement pstmt			= null;
        ResultSet         rset          = null;

		try {
			pstmt = con.prepareStatement(SQL_GET);
			// i moves forward after each bind, so parameters are bound in the order their ? marks
			// appear in the SQL.
			int i=1;
			pstmt.setString(i++, config.getCfgName());
	
			rset=pstmt.executeQuery();
            // Only the first matching row is read; with no match the Config keeps the values it
            // came in with and no error is raised.
            if (rset.next()) {
            	config.setCfgName(rset.getString("cfg_name"));
            	config.setCfgValue(rset.getString("cfg_value"));
            }
            rset.close();
            pstmt.close();
		}
		catch (SQLException ex) {
			throw new SupportException(ex);
		}
    }

//******************************************************************
// COUNT 
//******************************************************************
    public int count(Connection con, String cfgName) throws SupportException {
		PreparedStatement pstmt			= null;
        ResultSet         rset          = null;
        // Stays 0 if the query yields no row; an existing name with a non-null value gives at
        // least 1.
        int 			  count			= 0;

		try {
			pstmt = con.prepareStatement(SQL_COUNT);
			int i=1;
			pstmt.setString(i++, cfgName);
	
			rset=pstmt.executeQuery();
            if (rset.next()) {
                count = rset.getInt("cnt");
            }
            rset.close();
            pstmt.close();
		}
		catch (SQLException ex) {
			throw new SupportException(ex);
		}
		return(count);
    }

//******************************************************************
//  INS 
//******************************************************************
    public void ins(Connection con, Config config) throws SupportException {
		PreparedStatement pstmt			= null;

		try {
			pstmt = con.prepareStatement(SQL_INS);
			int i=1;

			// Name then value, matching the column order of the INSERT.
			pstmt.setString(i++, config.getCfgName());
			pstmt.setString(i++, config.getCfgValue());
			pstmt.executeUpdate();
            pstmt.close();
		}
		catch(SQLException ex) {
			throw new SupportException(ex);
        }
    }


//******************************************************************
//  UPD 
//******************************************************************
    public void upd(Connection con, Config config) throws SupportException {
		PreparedStatement pstmt			= null;

		try {
			pstmt = con.prepareStatement(SQL_UPD);
			int i=1;
			// The value is bound first because SET comes before WHERE in SQL_UPD; swapping these
			// two lines would write the name into cfg_value.
			pstmt.setString(i++, config.getCfgValue());
			pstmt.setString(i++, config.getCfgName());
			pstmt.executeUpdate();
            pstmt.close();
		} catch(SQLException ex) {
			throw new SupportException(ex);
        }
    }

//******************************************************************
//  DEL  
//******************************************************************
    public void del(Connection con, Config config) throws SupportException {
		PreparedStatement pstmt			= null;

		try {
			pstmt = con.prepareStatement(SQL_DEL);

			int i=1;
			pstmt.setString(i++, config.getCfgName());
			// Removes every row with this name; a name with no rows is not an error.
			pstmt.executeUpdate();
            pstmt.close();
		} catch(SQLException ex) {
			throw new SupportException(ex);
        }
    }

}
