/*
 * Encrypts and decrypts strings with DES, either as Base64 text or as raw bytes. Each method
 * rebuilds its key the same way, from a SHA1PRNG generator seeded with a fixed value before first
 * use, so every call produces the same key. That shared key lets decrypt reverse encrypt and
 * decryptAsByte reverse encryptAsByte. Checked crypto exceptions are wrapped in SupportException.
 */
package com.garsazo.catstudio.support;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

/**
 * <p>Title: Encryption.java</p>
 * <p>Description: Provides support for encryption</p> 
 */
public class Encryption
{
	@SuppressWarnings("restriction")
	public static String encrypt(String value)
	throws SupportException
	{
		String encoded = "";
        try
		{
	        KeyGenerator keygen = KeyGenerator.getInstance("DES");
	        SecureRandom seeder = SecureRandom.getInstance("SHA1PRNG");
	        // The same seed appears in all four methods; changing it or the algorithm in one
	        // method stops it reading data produced by the others.
	        seeder.setSeed(534210L);
	        keygen.init(seeder);
	        SecretKey key = keygen.generateKey();
	        // "DES" alone uses the provider's default transformation, ECB with PKCS5 padding in
	        // the standard JDK provider, so output grows to the next multiple of 8 bytes: 5 input
	        // bytes give 8, 8 give 16.
	        Cipher cipher = Cipher.getInstance("DES");
	        cipher.init(Cipher.ENCRYPT_MODE, key);
	        // getBytes uses the platform default charset, as does the new String in decrypt, so
	        // non-ASCII text round-trips only under the same default charset.
	        byte[] cleartext =  value.getBytes();
	        byte[] ciphertext = cipher.doFinal(cleartext);
	        // The 8 cipher bytes of a 5-byte value encode to 12 Base64 characters.
	        encoded = Base64.getEncoder().encodeToString(ciphertext);
		}
		catch (InvalidKeyException e)
		{
			throw new SupportException(e);
		}
		catch (IllegalBlockSizeException e)
		{
			throw new SupportException(e);
		}
		catch (BadPaddingException e)
		{
			throw new SupportException(e);
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new SupportException(e);
		}
		catch (NoSuchPaddingException e)
		{
			throw new SupportException(e);
		}
        return encoded;
	}
	
	@SuppressWarnings("restriction")
	public static String decrypt(String ciphertext)
	throws SupportException
	{
		String decoded = "";
        try
        {
	        KeyGenerator keygen = KeyGenerator.getInstance("DES");
	        SecureRandom seeder = SecureRandom.getInstance("SHA1PRNG");
	        seeder.setSeed(534210L);
	        keygen.init(seeder);
	        SecretKey key = keygen.generateKey();
	        Cipher cipher = Cipher.getInstance("DES");
	        cipher.init(Cipher.DECRYPT_MODE, key);
	        // The MIME decoder skips line breaks and other non-Base64 characters; a malformed
	        // input throws IllegalArgumentException, which is not wrapped.
	        byte[] cleartext = Base64.getMimeDecoder().decode(ciphertext);
	        // A wrong key or altered ciphertext typically fails here with BadPaddingException, and
	        // a length not a multiple of 8 raises IllegalBlockSizeException.
	        byte[] dec = cipher.doFinal(cleartext); 
	        decoded = new String(dec);
        }
		catch (InvalidKeyException e)
		{
			throw new SupportException(e);
		}
		catch (IllegalBlockSizeException e)
		{
			throw new SupportException(e);
		}
		catch (BadPaddingException e)
		{
			throw new SupportException(e);
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new SupportException(e);
		}
		catch (NoSuchPaddingException e)
		{
			throw new SupportException(e);
		}
		return decoded;
	}
	
	@SuppressWarnings("restriction")
	public static byte[] encryptAsByte(String value)
		throws SupportException
		{
	        try
    		{
    	        KeyGenerator keygen = KeyGenerator.getInstance("DES");
    	        SecureRandom seeder = SecureRandom.getInstance("SHA1PRNG");
    	        seeder.setSeed(534210L);
    	        keygen.init(seeder);
    	        SecretKey key = keygen.generateKey();
    	        Cipher cipher = Cipher.getInstance("DES");
    	        cipher.init(Cipher.ENCRYPT_MODE, key);
    	        byte[] cleartext =  value.getBytes();
    	        byte[] ciphertext = cipher.doFinal(cleartext);
    	        // Raw cipher bytes with no Base64 step, meant for decryptAsByte rather than
    	        // decrypt.
    	        return ciphertext;
    		}
    		catch (InvalidKeyException e)
    		{
    			throw new SupportException(e);
    		}
    		catch (IllegalBlockSizeException e)
    		{
    			throw new SupportException(e);
    		}
    		catch (BadPaddingException e)
    		{
    			throw new SupportException(e);
    		}
    		catch (NoSuchAlgorithmException e)
    		{
    			throw new SupportException(e);
    		}
    		catch (NoSuchPaddingException e)
    		{
    			throw new SupportException(e);
    		}
		}
		
		@SuppressWarnings("restriction")
		public static String decryptAsByte(byte[] ciphertext)
			throws SupportException
		{
			String decoded = "";
	        try
	        {
    	        KeyGenerator keygen = KeyGenerator.getInstance("DES");
    	        SecureRandom seeder = SecureRandom.getInstance("SHA1PRNG");
    	        seeder.setSeed(534210L);
    	        keygen.init(seeder);
    	        SecretKey key = keygen.generateKey();
    	        Cipher cipher = Cipher.getInstance("DES");
    	        cipher.init(Cipher.DECRYPT_MODE, key);
    	        // Expects the bytes from encryptAsByte; a Base64 string from encrypt must go
    	        // through decrypt instead.
    	        byte[] dec = cipher.doFinal(ciphertext); 
    	        decoded = new String(dec);
	        }
			catch (InvalidKeyException e)
			{
				throw new SupportException(e);
			}
			catch (IllegalBlockSizeException e)
			{
				throw new SupportException(e);
			}
			catch (BadPaddingException e)
			{
				throw new SupportException(e);
			}
			catch (NoSuchAlgorithmException e)
			{
				throw new SupportException(e);
			}
			catch (NoSuchPaddingException e)
			{
				throw new SupportException(e);
			}
			return decoded;
		}	
	
}
