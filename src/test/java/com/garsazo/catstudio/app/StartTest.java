package com.garsazo.catstudio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garsazo.catstudio.model.Config;
import com.garsazo.catstudio.support.DbConnection;
import com.garsazo.catstudio.support.ResourcesFactory;
import com.garsazo.catstudio.support.Utility;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;
import javax.swing.JLabel;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Start, language and quit, as CCFrame does them, on the shipped database.
 */
public class StartTest {

	/**
	 * The working directory holds the shipped database, so it becomes the data folder.
	 */
	@BeforeClass
	public static void dataFolder() {
		MainLauncher.dataFolder = System.getProperty("user.dir");
	}

	/** CCFrame.createShowGUI builds the window on a connection, and shows its "database locked" alert on null. */
	@Test
	public void startFindsOrMissesTheDatabase() throws Exception {
		Connection con = DbConnection.getConnection();
		assertNotNull(con);
		con.close();
		// Without the properties file getConnection gives null instead of throwing; the finally
		// block restores the file for the other tests.
		File props = new File(DbConnection.DB_NAME + ".properties");
		File away = new File(DbConnection.DB_NAME + ".away");
		assertTrue(props.renameTo(away));
		try {
			assertNull(DbConnection.getConnection());
		} finally {
			away.renameTo(props);
		}
	}

	/** File > Language saves LANG, and the texts are read from that language's bundle. */
	@Test
	public void languageSwitchReadsTheOtherBundle() throws Exception {
		Connection con = DbConnection.getConnection();
		Config lang = new Config();
		lang.setCfgName(Config.LANG);
		lang.setCfgValue(ResourcesFactory.ZH);
		// Stored before the factory is built, so the factory reads Chinese as its language.
		lang.save(con);
		try {
			ResourcesFactory rf = new ResourcesFactory();
			assertEquals(ResourcesFactory.ZH, rf.getLang());
			assertEquals("\u6a94\u6848", rf.getResource("menu.file"));
		} finally {
			// Switched back to English so the other tests read English texts.
			lang.setCfgValue(ResourcesFactory.EN);
			lang.save(con);
			con.close();
		}
		// English stays English on a machine whose default locale is Chinese
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.TAIWAN);
		// ResourceBundle tries the default locale before the base bundle, and it caches its
		// lookups; the cache is cleared so English is looked up again under the Chinese default.
		ResourceBundle.clearCache();
		try {
			assertEquals("File", new ResourcesFactory().getResource("menu.file"));
		} finally {
			Locale.setDefault(locale);
			ResourceBundle.clearCache();
		}
	}

	/** The close box exits without Shutdown: a saved change must already be in the log. */
	@Test
	public void saveIsLoggedBeforeShutdown() throws Exception {
		Connection con = DbConnection.getConnection();
		Config row = new Config();
		row.setCfgName("CLOSE_BOX_TEST");
		// The current time makes the value unique, so a match in the log can only come from this
		// save.
		row.setCfgValue(String.valueOf(System.currentTimeMillis()));
		row.save(con);
		try {
			File log = new File(DbConnection.DB_NAME + ".log");
			// ISO-8859-1 maps every byte to one character, so any log content can be searched.
			String text = new String(Files.readAllBytes(log.toPath()), "ISO-8859-1");
			assertTrue(text.indexOf(row.getCfgValue()) >= 0);
		} finally {
			row.del(con);
			con.close();
		}
	}

	/** File > Quit sends Shutdown before it exits: the next start finds the data again. */
	@Test
	public void quitKeepsTheData() throws Exception {
		Connection con = DbConnection.getConnection();
		Config row = new Config();
		row.setCfgName("START_TEST");
		row.setCfgValue(String.valueOf(System.currentTimeMillis()));
		row.save(con);
		// After Shutdown the log is gone, so the row must come back from the stored data alone.
		PreparedStatement statement = con.prepareStatement("Shutdown");
		statement.executeUpdate();
		statement.close();
		con.close();
		assertFalse(new File(DbConnection.DB_NAME + ".log").exists());

		con = DbConnection.getConnection();
		Config found = new Config();
		found.setCfgName("START_TEST");
		found.get(con);
		found.del(con);
		con.close();
		assertEquals(row.getCfgValue(), found.getCfgValue());
	}

	/** An old install's ./data moves to a new data folder several levels deep, none of them made yet. */
	@Test
	public void oldDataMovesToADeepFolder() throws Exception {
		// Under the working directory, and deleted by no one.
		File home = Files.createTempDirectory(new File(".").toPath(), "install").toFile();
		File old = new File(home, "data");
		new File(old, "db").mkdirs();
		Files.write(new File(old, "db" + File.separator + "catstudio.script").toPath(), "SET WRITE_DELAY FALSE".getBytes());
		// Three levels deep, none of them made yet, and the last name has a space.
		File dest = new File(home, "opt" + File.separator + "CatStudio" + File.separator + "My Documents");
		Utility.copyDirectory(old, dest);
		assertTrue(new File(dest, "db" + File.separator + "catstudio.script").exists());
	}

	/** A start that moves an old ./data keeps it when the system setting cannot be written, as for a user without admin rights. */
	@Test
	public void oldDataStaysWhenTheSettingCannotBeStored() throws Exception {
		File home = Files.createTempDirectory(new File(".").toPath(), "install").toFile().getCanonicalFile();
		File kept = new File(home, "data" + File.separator + "license.properties");
		kept.getParentFile().mkdirs();
		Files.write(kept.toPath(), new byte[0]);
		File prefs = new File(home, "prefs" + File.separator + ".systemPrefs");
		// A directory in the place of the temporary file stops the preference from being written.
		assertTrue(new File(prefs, "prefs.tmp").mkdirs()); // the setting's file cannot be written
		Files.write(new File(prefs, "prefs.xml").toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<!DOCTYPE map SYSTEM \"http://java.sun.com/dtd/preferences.dtd\"><map MAP_XML_VERSION=\"1.0\">"
				+ "<entry key=\"EvsCts\" value=\"" + new File(home, "new") + "\"/></map>").getBytes());
		// A separate JVM, started in home so that ./data is the folder being kept, with its system
		// preferences read from prefs.
		Process start = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-Djava.util.prefs.systemRoot=" + prefs.getParent(), "-cp", System.getProperty("java.class.path"),
				MainLauncher.class.getName()).directory(home).inheritIO().start();
		// Waits up to 15 s, then kills the start so the check can run.
		if (!start.waitFor(15, TimeUnit.SECONDS)) start.destroyForcibly().waitFor();
		assertTrue(kept.exists());
	}

	/** The welcome screen's Go starts the quick start guide from a program folder with a space in its path. */
	@Test
	public void goStartsTheGuideFromAFolderWithASpace() throws Exception {
		// The folder name contains a space on purpose.
		File home = Files.createTempDirectory(new File(".").toPath(), "Program Files").toFile().getCanonicalFile();
		File ran = new File(home, "ran");
		File guide = new File(home, "qsg" + File.separator + "CtsQsg.exe");
		guide.getParentFile().mkdirs();
		// A shell script under the .exe name; running it makes the file "ran".
		Files.write(guide.toPath(), ("#!/bin/sh\ntouch '" + ran + "'\n").getBytes());
		assertTrue(guide.setExecutable(true));
		String dir = System.getProperty("user.dir");
		// The screen looks for the guide under user.dir; the old value is restored even if the
		// click throws.
		System.setProperty("user.dir", home.getPath());
		try {
			WelcomeScreen screen = new WelcomeScreen(new JFrame(), new ResourcesFactory());
			Container south = (Container) ((BorderLayout) screen.getContentPane().getLayout()).getLayoutComponent(BorderLayout.SOUTH);
			JLabel go = (JLabel) ((Container) south.getComponent(1)).getComponent(0);
			// Calls the label's listener directly in place of a real mouse click.
			go.getMouseListeners()[0].mouseClicked(new MouseEvent(go, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
		} finally {
			System.setProperty("user.dir", dir);
		}
		// The guide runs on its own, so the test waits up to 5 s for its file.
		for (int t = 0; t < 50 && !ran.exists(); t++) Thread.sleep(100);
		assertTrue(ran.exists());
	}
}
