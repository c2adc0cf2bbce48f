/*
 * Prepares the data folder and starts the application. main moves an old local data folder to the
 * location held in the system preference EvsCts when needed. It then rotates backups of the
 * database files, records the registration state and empties the temp folder. Finally it builds
 * the main window on the Swing event thread. createAndShowGUI applies one font to all components
 * before creating CCFrame, then sizes, centres and shows it.
 */
package com.garsazo.catstudio.app;

import com.garsazo.catstudio.model.Config;
import com.garsazo.catstudio.support.FileManagement;
import com.garsazo.catstudio.support.Utility;
import com.garsazo.catstudio.support.WindowUtilities;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.prefs.Preferences;

import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

public class MainLauncher {
	public static boolean isRegistered;
	/**
	 * This holds the system-preference value. Migration rewrites it with # separators, so main
	 * reads it again afterwards.
	 */
	public static String dataFolder;
    private CCFrame ccFrame;

	private void createAndShowGUI() {
		WindowUtilities.setNativeLookAndFeel();	
		Font font = new Font("courier", Font.PLAIN, 12); 
		UIDefaults defaults = UIManager.getDefaults(); 
		// Apply the same font to every UI component type
		for (Enumeration<Object> keys = defaults.keys(); keys.hasMoreElements();) { 		    
		    Object key = keys.nextElement(); 
		    if (key instanceof String && ((String)key).endsWith(".font")) 
		        defaults.put(key, font);
		}
		// The frame is created after the font defaults change, so its components use the new font.
		ccFrame = new CCFrame();
	    // Closing is handled by the ccFrame.windowClosing listener added below.
	    ccFrame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

		Toolkit tk = Toolkit.getDefaultToolkit();  
	    Dimension screenSize = tk.getScreenSize();  
	    // The frame fills the screen less 30 pixels across and 80 down, and is then centred. On a
	    // 1920 by 1080 screen it is 1890 by 1000 at (15, 40).
	    int width = (int) screenSize.getWidth()-30;
	    int height = (int) screenSize.getHeight()-80;
	    ccFrame.setSize(width, height);  
		ccFrame.setLocation(ccFrame.getToolkit().getScreenSize().width/2 - ccFrame.getWidth()/2,
				ccFrame.getToolkit().getScreenSize().height/2 - ccFrame.getHeight()/2);
		
		ccFrame.addWindowListener (ccFrame.windowClosing);
		ccFrame.createShowGUI();		
	}

	public static void main(String[] args) {
		Preferences prefs = Preferences.systemRoot();
		dataFolder = prefs.get("EvsCts", "");

		File fCatstudioScript = new File (Config.getPath("db") + File.separator + "catstudio.script");
		File fCatstudioLicense = new File (Config.getPath("license.properties"));
		
		// Transfer files from the old data folder to the new data folder
		File fOldDataFolder = new File(".","data"); 
		// Migration runs only when neither the database script nor the license file exists at the
		// configured paths, and a data folder exists in the working directory.
		if (!fCatstudioScript.exists() && !fCatstudioLicense.exists() && fOldDataFolder.exists()) {
			String sNewDataFolder = new String();
			boolean isUpSlash = false;
			boolean isDownSlash = false;
			String sForwardSlash = "/";
			String sBackSlash = "\\";
			String sShortDataFolder = new String();
			String sDelimiter = "#";

			// Only one separator kind is replaced, with forward slash taking precedence. The flags
			// remember which kind to restore.
			if (dataFolder.indexOf(sForwardSlash) >= 0) {
				isUpSlash = true;
				dataFolder = Utility.strReplaceAll(dataFolder, sForwardSlash, sDelimiter);
			}
			else if (dataFolder.indexOf(sBackSlash) >= 0) {
				isDownSlash = true;
				dataFolder = Utility.strReplaceAll(dataFolder, sBackSlash, sDelimiter);
			}					
			sShortDataFolder = "";
			String[] sDataFolders = dataFolder.split(sDelimiter);
			
			// This runs only when the whole path fails the check. Each rejected segment becomes My
			// Documents, so three segments with a rejected middle one keep their outer parts and
			// gain My Documents between them.
			if (!Utility.isAlphaNumericSpace(dataFolder)) {
				for (int i=0; i<sDataFolders.length; i++) {
					if (sShortDataFolder.length()!=0)
						sShortDataFolder = sShortDataFolder + sDelimiter;
					if (Utility.isAlphaNumericSpace(sDataFolders[i]))
						sShortDataFolder = sShortDataFolder + sDataFolders[i];
					else
						sShortDataFolder = sShortDataFolder + "My Documents";
				}
				if (isUpSlash)
					sNewDataFolder = Utility.strReplaceAll(sShortDataFolder, sDelimiter, sForwardSlash);
				if (isDownSlash)
					sNewDataFolder = Utility.strReplaceAll(sShortDataFolder, sDelimiter, sBackSlash);
				if (!isUpSlash && !isDownSlash)
					sNewDataFolder = sShortDataFolder;
												
				File fNewDataFolder = new File(sNewDataFolder);
				try {
					Utility.copyDirectory(fOldDataFolder, fNewDataFolder);
					prefs.put("EvsCts", fNewDataFolder.getAbsolutePath());
					// write the setting now: the old folder goes only once it is stored
					prefs.flush();
				} catch (Exception e) {
					e.printStackTrace();
					// A failed copy ends the program before the old folder is deleted, so the data
					// stays where it was.
					System.exit(1);
				}
				FileManagement.deleteDirectory(fOldDataFolder);
			}
		}
		
		// Backup .properties and .script of catstudio db
		dataFolder = prefs.get("EvsCts", "");
		File fDbBackup = new File (Config.getPath("db") + File.separator + "backup");	
		fDbBackup.mkdir();
		File fCatstudioScript1 = new File (Config.getPath("db") + File.separator + "catstudio.script");
		File fCatstudioProperties1 = new File (Config.getPath("db") + File.separator + "catstudio.properties");
		File fCatstudioScript2 = new File (fDbBackup, "catstudio.script");
		File fCatstudioProperties2 = new File (fDbBackup, "catstudio.properties");						
		File fCatstudioScript3 = new File (fDbBackup, "catstudio.script.old");
		File fCatstudioProperties3 = new File (fDbBackup, "catstudio.properties.old");
		try {
			// The previous backup is copied to the .old files first, and then the live files
			// overwrite it, so two generations are kept. Each pair is copied only when both its
			// script and properties files exist.
			if (fCatstudioScript2.exists() && fCatstudioProperties2.exists()) {
				FileManagement.copyFile(fCatstudioScript2, fCatstudioScript3);
				FileManagement.copyFile(fCatstudioProperties2, fCatstudioProperties3);				
			}
			if (fCatstudioScript1.exists() && fCatstudioProperties1.exists()) {
				FileManagement.copyFile(fCatstudioScript1, fCatstudioScript2);
				FileManagement.copyFile(fCatstudioProperties1, fCatstudioProperties2);				
			}			
		} catch (IOException e) {
			e.printStackTrace();
		}
				
		MainLauncher.isRegistered = LicenseKeeper.isRegister();
		
		File fTempFolder = new File(Config.getPath("temp"));
		FileManagement.emptyDirectory(fTempFolder);

		// The window is built on the event dispatch thread, after all the file work above has
		// finished.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				MainLauncher launcher = new MainLauncher();
				launcher.createAndShowGUI();
			}
		});
	}
}
