package com.garsazo.catstudio.support;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

/**
 * Read properties collection from .properties file.
 */
public class PropertiesReader {
	// Properties Key
	public static final String LICENSE_ID = "LICENSE_ID";
	public static final String OWNER = "OWNER";
	public static final String BUILD_ID = "BUILD_ID";
	public static final String HKEY = "HKEY";
	
	/**
	 * Load the properties on the specified file paths and returns the value of key.
	 * @param key
	 * @return
	 */
	public static String getProperty(String key) {
		// Stays "" when the file is missing or unreadable; if the file loads but lacks the key,
		// getProperty returns null instead.
		String s = "";
		Properties p = new Properties();
		
		try {
			// Relative path, resolved against the process working directory, not the class path.
			FileInputStream inStream = new FileInputStream("license.properties");
			p.load(inStream);
			inStream.close();		
			s = p.getProperty(key);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}		
		
		return s;
	}
}
