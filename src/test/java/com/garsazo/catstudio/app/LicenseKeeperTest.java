package com.garsazo.catstudio.app;

import static org.junit.Assert.assertFalse;

import com.garsazo.catstudio.model.Config;
import com.garsazo.catstudio.support.Encryption;
import com.garsazo.catstudio.support.FileManagement;
import com.garsazo.catstudio.support.RbmKey;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The licence check at start: the license.properties that LicenseKeeper
 * writes (data folder) is the one PropertiesReader reads (working folder).
 */
public class LicenseKeeperTest {
	private static File license;
	private static byte[] saved;

	@BeforeClass
	public static void keepLicense() throws Exception {
		MainLauncher.dataFolder = System.getProperty("user.dir");
		license = new File(Config.getPath(Config.LICENSE_INFO_PATH));
		saved = Files.readAllBytes(license.toPath());
	}

	@AfterClass
	public static void restoreLicense() throws Exception {
		Files.write(license.toPath(), saved);
	}

	@Test
	public void emptyLicenseIsUnregistered() throws Exception {
		Files.write(license.toPath(), new byte[0]);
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
		assertFalse(LicenseKeeper.isRegister());
	}
}
