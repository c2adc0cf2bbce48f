/*
 * Checks the licence test at start and the trial's purchase question. License.properties is found
 * through Config with the data folder set to the working folder; its bytes are saved once before
 * the tests, overwritten by them and written back afterwards. The dialog test shows the question
 * on its own thread and closes it by posting a window-closing event.
 */
package com.garsazo.catstudio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.garsazo.catstudio.model.Config;
import com.garsazo.catstudio.support.Encryption;
import com.garsazo.catstudio.support.FileManagement;
import com.garsazo.catstudio.support.RbmKey;

import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JDialog;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The licence check at start: the license.properties that LicenseKeeper
 * writes (data folder) is the one PropertiesReader reads (working folder);
 * and the trial's purchase question.
 */
public class LicenseKeeperTest {
	/**
	 * The file the tests overwrite, and its bytes as they were before the first test.
	 */
	private static File license;
	private static byte[] saved;

	@BeforeClass
	public static void keepLicense() throws Exception {
		MainLauncher.dataFolder = System.getProperty("user.dir");
		license = new File(Config.getPath(Config.LICENSE_INFO_PATH));
		// Saved before any test writes the file, so restoreLicense can put back the exact
		// contents.
		saved = Files.readAllBytes(license.toPath());
	}

	@AfterClass
	public static void restoreLicense() throws Exception {
		// Runs after all tests, even failed ones, so the working folder keeps its licence file.
		Files.write(license.toPath(), saved);
	}

	@Test
	public void emptyLicenseIsUnregistered() throws Exception {
		Files.write(license.toPath(), new byte[0]);
		// A licence file with no lines must not count as registered.
		assertFalse(LicenseKeeper.isRegister());
	}

	@Test
	public void buildIdOfAnotherMachineIsUnregistered() throws Exception {
		Files.write(license.toPath(), new byte[0]);
		// the four lines doRegister writes, with another machine's build id
		FileManagement.append(license, "LICENSE_ID=CTS-0000-0000-0000");
		FileManagement.append(license, "OWNER=Someone");
		FileManagement.append(license, "BUILD_ID=" + RbmKey.swapBid("00-11-22-33-44-55"));
		FileManagement.append(license, "HKEY=" + Encryption.encrypt(RbmKey.DEFAULT_BID));
		// Every line of a registration is present, but BUILD_ID is made from another build id, so
		// the check must still fail.
		assertFalse(LicenseKeeper.isRegister());
	}

	/** TrialKeeper's purchase question closed with the close box is No, not Yes. */
	@Test
	public void closedPurchaseQuestionIsNo() throws Exception {
		// showDialog blocks until the box closes, so it runs on its own thread while this one
		// closes the box.
		final OptionBox box = new OptionBox(null, null, "Do you want to purchase now?", "Trial Version");
		// -1 marks that showDialog has not returned yet; the loop stops once it holds an answer.
		final int[] answer = { -1 };
		Thread shown = new Thread() {
			public void run() { answer[0] = box.showDialog(); }
		};
		shown.start();
		// Up to 100 tries, 100 ms apart, each posting a window-closing event to any showing dialog
		// titled Trial Version, as the close box does.
		for (int t = 0; t < 100 && answer[0] == -1; t++) {
			Thread.sleep(100);
			Window[] windows = Window.getWindows();
			for (int i = 0; i < windows.length; i++) {
				if (windows[i] instanceof JDialog && windows[i].isShowing() && "Trial Version".equals(((JDialog) windows[i]).getTitle()))
					Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new WindowEvent(windows[i], WindowEvent.WINDOW_CLOSING));
			}
		}
		shown.join(10000);
		// A closed box must give 1, the answer the test treats as No.
		assertEquals(1, answer[0]);
	}
}
