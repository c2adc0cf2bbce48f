package com.garsazo.catstudio.support;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The stored HKEY and the build id rest on a repeatable encryption.
 */
public class EncryptionTest {

	@Test
	public void encryptIsRepeatableAndDecryptReversesIt() throws Exception {
		String mac = "01-45-D4-85-F8-99";
		String hKey = Encryption.encrypt(mac);
		// The same input must give the same key, or a stored HKEY stops matching.
		assertEquals(hKey, Encryption.encrypt(mac));
		assertEquals(mac, Encryption.decrypt(hKey));
	}
}
