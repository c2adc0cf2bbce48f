package com.garsazo.catstudio.support;

import com.garsazo.catstudio.model.Config;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * This class implements the support class for retrieving resources.
 * According to language set in the table 'config', default is English.
 * If language is set, language will be from given param.
 * 
 * This class returns resources either in English or Chinese.
 * These resources are those that appear on GUI or Canonical Vector.
 * 
 */
public class ResourcesFactory {
	/**
	 * English
	 */
	public static final String EN = "en";
	
	/**
	 * Chinese
	 */
	public static final String ZH = "zh";
	
	/**
	 * Chinese
	 */
	public static final String GB = "gb";
	
	public static final String DEFAULT_LANG = EN;
	
	private static final String RESOURCES_PACKAGE;
	
	static {
		RESOURCES_PACKAGE = "com.garsazo.catstudio.support.resources.Resources";
	}
	
	private String lang;
	
	/**
	 * Read language set in table config.
	 * In case of exception, lang will be English(DEFAULT_LANG).
	 */
	public ResourcesFactory() {
		// Local copy that becomes the field only at the end, so it stays English when LANG is
		// blank or a SupportException is thrown.
		String lang = DEFAULT_LANG;
		Connection con = null;
		// Read language set from table config
		try {
			con = DbConnection.getConnection();
			Config cfg = new Config();
			
			cfg.setCfgName("LANG");
			cfg.get(con);
			
			// If language not found, language set is English
			if(cfg.getCfgValue().length() > 0)
				lang = cfg.getCfgValue();
		} catch(SupportException e) {}
		finally {
			// Closed in finally so the connection is released even when reading the config fails;
			// close errors are ignored.
			try {
				if(con != null)
					con.close();
			} catch(SQLException e) {}
		}
	    
	    this.lang = lang;
	}
	
	/**
	 * @param lang If language found, use the parameter as language.
	 * Otherwise, the system's user language.
	 */
	public ResourcesFactory(String lang) {
		// Falls back to the JVM user language, unlike the no-argument constructor, which falls
		// back to English.
		if(lang == null || lang.length() == 0) {
			this.lang = System.getProperty("user.language");		
		}
		else
			this.lang = lang;
	}
	
	/**
	 * Get the string according to specific langauge and key.
	 * @param key
	 * @return Returns empty string if no value according to key and language is found.
	 */
	public String getResource(String key) {
		ResourceBundle resource;
		String msg = "";
		
		try {
			// The bundle is looked up on every call; ResourceBundle falls back through the default
			// locale to the base bundle.
			resource = ResourceBundle.getBundle
				(RESOURCES_PACKAGE, new Locale(lang));
			msg = resource.getString(key);
		} catch(MissingResourceException e) {
			// A missing key prints the key and returns "", so callers show empty text instead of
			// failing.
			System.out.println(key);
			e.printStackTrace();
		}		
		return msg;
	}
	
	/**
	 * Return lang in use.
	 * @return
	 */
	public String getLang() {
		return lang;
	}

	/**
	 * Return fonts in use.
	 * @return
	 */
	public String getFont() {
		String font = "";

		// Only English names a font; "gb" and every other language return "", leaving the choice
		// to the caller.
		if(lang.equalsIgnoreCase(EN))
			font = "Arial";
		else if (lang.equalsIgnoreCase(GB))
			font = "";
		
		return font;
	}
	
	/**
	 * Set language.
	 * @param lang
	 */
	public void setLang(String lang) {
		this.lang = lang;
	}
}
