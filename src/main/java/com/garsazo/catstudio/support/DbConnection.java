/*
 * Opens JDBC connections to either a MySQL server or a file-based HSQLDB database. The two shorter
 * overloads gather the six settings, from built-in HSQLDB defaults or from Properties keys, and
 * pass them to the six-argument method, which loads the driver, builds the URL and connects.
 * Caught failures are printed and leave the result null, so callers must check for null.
 */
package com.garsazo.catstudio.support;

import com.garsazo.catstudio.model.Config;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/**
 * <p>Title: DbConnection.java</p> 
 * <p>Description: Gets a Db connection for cat studio</p>
 */
public class DbConnection
{
	// DB vendors
	private static final String MYSQL = "MYSQL";
	private static final String HSQLDB = "HSQLDB";
	
	// Db drivers
	private final static String MYSQL_DRIVER = "com.mysql.jdbc.Driver";
	private static final String HSQLDB_DRIVER = "org.hsqldb.jdbcDriver";
	
	// Db URL components
	private static final String MYSQL_PREFIX = "jdbc:mysql://";
	private static final String MYSQL_SUFFIX = "autoReconnect=true&useUnicode=TRUE&characterEncoding=UTF8";
	private static final String HSQLDB_PREFIX = "jdbc:hsqldb:file:";
	private static final String HSQLDB_SUFFIX = "";
	
	// default db config objects
	private static final String DB_VENDOR = HSQLDB;
	private static final String DB_HOST = "";
	private static final String DB_PORT = "";
	/**
	 * Built once when the class loads; the HSQLDB branch also uses it as the base name of the
	 * .properties and .script files it checks for.
	 */
	public static final String DB_NAME = Config.getPath("db") + "catstudio";
	private static final String DB_USER = "sa";
	private static final String DB_PWD = "";
	
	public static Connection getConnection()
	{
		String vendor = DB_VENDOR;
		String host = DB_HOST;
		String port = DB_PORT;
		String name = DB_NAME;
		String user = DB_USER;
		String password = DB_PWD;
		return getConnection(vendor, host, port, name, user, password);
	}
	
	/**
	 * An absent key yields null; host and port may be null, but DB_VENDOR must be set because its
	 * value has equalsIgnoreCase called on it.
	 */
	public static Connection getConnection(Properties props)
	{
		String vendor = props.getProperty("DB_VENDOR");
		String host = props.getProperty("DB_HOST");
		String port = props.getProperty("DB_PORT");
		String name = props.getProperty("DB_NAME");
		String user = props.getProperty("DB_USER");
		String password = props.getProperty("DB_PWD");
		return getConnection(vendor, host, port, name, user, password);
	}
	
	/**
	 * Gets a db connection for the given vendor and settings
	 * @return db connection
	 */
	public static Connection getConnection(String vendor, String host, String port, 
			String name, String user, String password)
	{
		Connection con = null;
		try
		{
			String url = new String();

			if (vendor.equalsIgnoreCase(MYSQL))
			{
				// MySQL initiation
				Class.forName(MYSQL_DRIVER).newInstance();
				url = MYSQL_PREFIX + host;
				if (port != null && port.length() > 0)
					url += ":" + port;
				url += "/" + name + "?" + MYSQL_SUFFIX;
				con = DriverManager.getConnection(url, user, password);
				// Only MySQL connections turn auto-commit off, so their callers must commit or
				// roll back themselves.
				con.setAutoCommit(false);
			}
			else if (vendor.equalsIgnoreCase(HSQLDB))
			{
				// HSQLDB initiation
				try{
					// check for db properties and script
					File in = new File(name+".properties");
					// A connection is attempted only when both name.properties and name.script
					// exist; otherwise null is returned.
					File ins = new File(name+".script");
					
					if (!in.exists() || !ins.exists()); // should handle this event
					else{
						Class.forName(HSQLDB_DRIVER).newInstance();
						url = HSQLDB_PREFIX;
						if (host != null && host.length() > 0)
							url += ":" + host;
						if (port != null && port.length() > 0)
							url += ":" + port;
						// With empty host and port and name "db/catstudio" this gives
						// "jdbc:hsqldb:file:/db/catstudio"; no query part follows because
						// HSQLDB_SUFFIX is empty.
						url += "/" + name;
						if(HSQLDB_SUFFIX.length()>0)
							url += "?" + HSQLDB_SUFFIX;
						con = DriverManager.getConnection(url, user, password);
					}
				}
				catch(Exception e) {
					// This inner handler takes every HSQLDB-branch error, so the outer catches see
					// only MySQL failures.
					e.printStackTrace();
				}
			}
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		catch (ClassNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (InstantiationException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}

		return con;
	}
}
