package com.garsazo.catstudio.support;

import com.sun.crypto.provider.SunJCE;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.Security;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

import sun.misc.BASE64Decoder;
import sun.misc.BASE64Encoder;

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
			Security.addProvider(new SunJCE());
	        KeyGenerator keygen = KeyGenerator.getInstance("DES");
	        SecureRandom seeder = new SecureRandom();
	        seeder.setSeed(534210L);
	        keygen.init(seeder);
	        SecretKey key = keygen.generateKey();
	        Cipher cipher = Cipher.getInstance("DES");
	        cipher.init(Cipher.ENCRYPT_MODE, key);
	        byte[] cleartext =  value.getBytes();
	        byte[] ciphertext = cipher.doFinal(cleartext);
	        BASE64Encoder encoder = new BASE64Encoder();
	        encoded = new String(encoder.encode(ciphertext));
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
			Security.addProvider(new SunJCE());
	        KeyGenerator keygen = KeyGenerator.getInstance("DES");
	        SecureRandom seeder = new SecureRandom();
	        seeder.setSeed(534210L);
	        keygen.init(seeder);
	        SecretKey key = keygen.generateKey();
	        Cipher cipher = Cipher.getInstance("DES");
	        cipher.init(Cipher.DECRYPT_MODE, key);
	        BASE64Decoder decoder = new BASE64Decoder();
	        byte[] cleartext = decoder.decodeBuffer(ciphertext);
	        byte[] dec = cipher.doFinal(cleartext); 
	        decoded = new String(dec);
        }
        catch (IOException e)
        {
        	throw new SupportException(e);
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
    			Security.addProvider(new SunJCE());
    	        KeyGenerator keygen = KeyGenerator.getInstance("DES");
    	        SecureRandom seeder = new SecureRandom();
    	        seeder.setSeed(534210L);
    	        keygen.init(seeder);
    	        SecretKey key = keygen.generateKey();
    	        Cipher cipher = Cipher.getInstance("DES");
    	        cipher.init(Cipher.ENCRYPT_MODE, key);
    	        byte[] cleartext =  value.getBytes();
    	        byte[] ciphertext = cipher.doFinal(cleartext);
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
    			Security.addProvider(new SunJCE());
    	        KeyGenerator keygen = KeyGenerator.getInstance("DES");
    	        SecureRandom seeder = new SecureRandom();
    	        seeder.setSeed(534210L);
    	        keygen.init(seeder);
    	        SecretKey key = keygen.generateKey();
    	        Cipher cipher = Cipher.getInstance("DES");
    	        cipher.init(Cipher.DECRYPT_MODE, key);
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
