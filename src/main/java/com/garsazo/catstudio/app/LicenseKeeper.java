/*
 * Decides whether this installation is registered by comparing the BUILD_ID property with a build
 * id derived from the machine. That derived id is RbmKey.swapBid of the network address, or of a
 * fallback value when the address cannot be read. isRegister only compares. doRegister also stores
 * the address in system preferences, shows LicenseFrame when no build id exists, and then checks
 * either a user-entered disk id offline or the vendor's verification and registration pages. On
 * success, both of those paths append the license entries to license.properties. The outcome is
 * left in errorType.
 */
package com.garsazo.catstudio.app;

import com.garsazo.catstudio.model.Config;
import com.garsazo.catstudio.support.BrowserControl;
import com.garsazo.catstudio.support.Encryption;
import com.garsazo.catstudio.support.FileManagement;
import com.garsazo.catstudio.support.NetworkInfo;
import com.garsazo.catstudio.support.PropertiesReader;
import com.garsazo.catstudio.support.RbmKey;
import com.garsazo.catstudio.support.ResourcesFactory;
import com.garsazo.catstudio.support.SupportException;
import com.garsazo.catstudio.support.UrlExplorer;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.prefs.Preferences;

import javax.swing.JFrame;

public class LicenseKeeper {
	/**
	 * This is the system-preference key under which doRegister stores the machine address.
	 * isRegister compares against it when the current address gives a different build id.
	 */
	private static String PREF_KEY = "EvsCts Validation";
	private JFrame parent;
	private ResourcesFactory resourcesFactory;
	
	public LicenseKeeper(JFrame parent, ResourcesFactory resourcesFactory) {
		this.parent = parent;
		this.resourcesFactory = resourcesFactory;
	}
	public static boolean isRegister() {
		String newBid = new String();
		newBid = PropertiesReader.getProperty("BUILD_ID");
		// Without a BUILD_ID property nothing has been registered, so there is nothing to compare.
		if (newBid==null)
			return false;

		String bid = new String();
		String hKey = new String();
		
		try {
			hKey = Encryption.decrypt(PropertiesReader.getProperty("HKEY"));
		} catch (SupportException e1) {
			e1.printStackTrace();
		}
		
		bid = new String();
		try {
			String mac = NetworkInfo.getMacAddress();
			bid = RbmKey.swapBid(mac);
		} catch (IOException e) {
			// When the address cannot be read, the HKEY decrypted from the properties stands in
			// for it. If that is null, the fixed address string is used instead.
			if (hKey!=null)
				bid = RbmKey.swapBid(hKey);
			else
				bid = RbmKey.swapBid("01-45-D4-85-F8-99");
		}	
		// The comparison ignores case. On a mismatch, the address stored in preferences is swapped
		// and compared in its place.
		if (newBid.equalsIgnoreCase(bid))
			return true;
		else {
			Preferences prefs = Preferences.systemRoot();
			bid = prefs.get(PREF_KEY, "");		
			if (bid == null)
				return false;
			else
				if (newBid.equalsIgnoreCase(RbmKey.swapBid(bid)))
					return true;
		}
		return false;
	}
	
	public static boolean hasBuildId() {
		String newBid = new String();
		newBid = PropertiesReader.getProperty("BUILD_ID");
		if (newBid!=null)
			return true;		
		return false;
	}

	public boolean doRegister() {
		// Paths that record no failure, such as a matching existing build id or an offline match,
		// return this initial true.
		boolean isRegister = true;

		String newBid = new String();
		newBid = PropertiesReader.getProperty("BUILD_ID");
		
		String bid = new String();
		String hKey = new String();
		try {
			if (PropertiesReader.getProperty("HKEY")!=null)
				hKey = Encryption.decrypt(PropertiesReader.getProperty("HKEY"));
		} catch (SupportException e1) {
			e1.printStackTrace();
		}
		
		bid = new String();
		String mac = new String();
		try {
			mac = NetworkInfo.getMacAddress();
			bid = RbmKey.swapBid(mac);
		} catch (IOException e) {
			if (hKey!=null)
				bid = RbmKey.swapBid(hKey);
			else
				bid = RbmKey.swapBid("01-45-D4-85-F8-99");
			// In this case the fixed string is also what gets stored in preferences and encrypted
			// as HKEY.
			mac = "01-45-D4-85-F8-99";
		}
		
		Preferences prefs = Preferences.systemRoot();		
		// The address is stored before any dialog or check, so even a cancelled or failed attempt
		// updates the value isRegister reads.
		prefs.put(PREF_KEY, mac);

		if (newBid==null) {
			String timestamp = new String();
			HashMap<String,String> hashMap = new HashMap<String,String>();
			LicenseFrame licenseFrame = new LicenseFrame(this.parent, this.resourcesFactory);
			licenseFrame.createShowGUI();
			if (!licenseFrame.isUpdated()) {
				this.errorType = LicenseKeeper.CANCEL;
				return false;
			}
			else {
				String licenseId = licenseFrame.licenseId.getText().trim();
				String owner = licenseFrame.owner.getText().trim();
				String diskId = licenseFrame.diskId.getText().trim();

				// A non-empty disk id takes the offline path. It must equal this machine's build
				// id exactly, since equals is case-sensitive here unlike isRegister. Otherwise the
				// result is FAKE_REGISTRATION and nothing is written.
				if (diskId.trim().length()>0) {
					try {
						if (bid.equals(diskId)) {
							// Each entry is appended as its own key=value line. The address is
							// stored encrypted as HKEY so isRegister can decrypt it later.
							FileManagement.append(new File (Config.getPath("license.properties")),
									"LICENSE_ID=" + licenseId);
	   						FileManagement.append(new File (Config.getPath("license.properties")),
	   								"OWNER=" + owner);
	   						FileManagement.append(new File (Config.getPath("license.properties")),
	   								"BUILD_ID=" + diskId);
	   						FileManagement.append(new File (Config.getPath("license.properties")),
	   								"HKEY=" + Encryption.encrypt(mac));	   						
							this.errorType = LicenseKeeper.SUCCESS_REGISTRATION;
						}
						else {
							isRegister = false;
							this.errorType = LicenseKeeper.FAKE_REGISTRATION;
						}
					} catch (SupportException e) {
						e.printStackTrace();
					}
				}
				else {
					hashMap.put("LICENSE_ID", licenseId);
					hashMap.put("OWNER", owner);
					hashMap.put("BUILD_ID", bid);
					hashMap.put("REL_DATE", "20061110");
					try {
						char charHourGlass = 0x2710;
						InProgress inProgress = new InProgress(this.parent, resourcesFactory.getResource("ccFrame.registration"),
								resourcesFactory.getResource("ccFrame.connection"), charHourGlass);
						inProgress.createAndShowGUI();
					
						String response = UrlExplorer.get("www.vendor.example/catstudio/verification.php", new HashMap<String,String>());
			   		
				   		// The registration request is sent only when verification answers 1. Any
				   		// other answer becomes an exception and ends in the catch with
				   		// CONNECTION_ERROR.
				   		if (response.equalsIgnoreCase("1")) {
				   			response = UrlExplorer.get("www.vendor.example/catstudio/registration.php", hashMap);
		   					if (response.equalsIgnoreCase(LicenseKeeper.SUCCESS_REGISTRATION)) {
		   						isRegister = true;
	    						FileManagement.append(new File (Config.getPath("license.properties")),
		    							"LICENSE_ID=" + licenseId);
	    						FileManagement.append(new File (Config.getPath("license.properties")),
		    							"OWNER=" + owner);
	    						FileManagement.append(new File (Config.getPath("license.properties")),
		    							"BUILD_ID=" + bid);
	    						FileManagement.append(new File (Config.getPath("license.properties")),
		    							"HKEY=" + Encryption.encrypt(mac));	   						
								this.errorType = LicenseKeeper.SUCCESS_REGISTRATION;
		   					}
		   					else if (response.equalsIgnoreCase(LicenseKeeper.FAKE_REGISTRATION)) {
		   						isRegister = false;
								this.errorType = LicenseKeeper.FAKE_REGISTRATION;
		   					}
		   					else if (response.equalsIgnoreCase(LicenseKeeper.DOUBLE_REGISTRATION)) {
		   						isRegister = false;
								this.errorType = LicenseKeeper.DOUBLE_REGISTRATION;
		   					}
		   					else if (response.equalsIgnoreCase(LicenseKeeper.CONNECTION_ERROR)) {
		   						isRegister = false;
								this.errorType = LicenseKeeper.CONNECTION_ERROR;
		   					}
		   					else if (response.startsWith(LicenseKeeper.EXPIRE_REGISTRATION)) {
		   						isRegister = false;
								this.errorType = response;
		   					}
		   					else {
		   						isRegister = false;
								this.errorType = LicenseKeeper.CONNECTION_ERROR;
		   					}
			    		}
				   		else {
			   				throw new Exception("Connection error");
			   			}
					}
					catch (Exception e) {
						this.errorType = LicenseKeeper.CONNECTION_ERROR;
						return false;
					}
				}
			}
		}
	   	else {
	   		// A build id already exists, so no dialog is shown. It only has to match this
	   		// machine's build id, ignoring case.
	   		if (newBid.equalsIgnoreCase(bid)) {
				isRegister = true;
				this.errorType = LicenseKeeper.SUCCESS_REGISTRATION;
	   		}
	   		else {
				this.errorType = LicenseKeeper.FAKE_REGISTRATION;
	   			isRegister = false;
	   		}
   		}
		return isRegister;
	}
	
	public String getErrorType() {	
		return this.errorType;
	}

	public void setErrorType(String errorType) {
		this.errorType = errorType;
	}
	
	/**
	 * Maps the interface language to a folder of the order page: en to eng, zh to chi, gb to
	 * s_chi, and anything else to eng.
	 */
	public static void goOrder(){
		ResourcesFactory resourcesFactory = new ResourcesFactory();
		String lang = resourcesFactory.getLang();		
		
		if (lang.equalsIgnoreCase("en"))
			lang = "eng";
		else if (lang.equalsIgnoreCase("zh"))
			lang = "chi";
		else if (lang.equalsIgnoreCase("gb"))
			lang = "s_chi";
		else
			lang = "eng";
		
		String target = "http://www.vendor.example/" + lang + "/order.php?product=CTS";			
		BrowserControl.displayURL(target);		
	}
	
	/**
	 * These are the status values that doRegister leaves in errorType. The answers from
	 * registration.php are compared against the same strings.
	 */
	public static String CANCEL = "CANCEL";
		
	public static String NO_CONNECTION = "NO_CONNNECTION";
	public static String CONNECTION_ERROR = "CONNECTION_ERROR";

	public static String FAKE_REGISTRATION = "FAKE_REGISTRATION";	
	public static String DOUBLE_REGISTRATION = "DOUBLE_REGISTRATION";
	public static String EXPIRE_REGISTRATION = "EXPIRE_REGISTRATION";
	public static String SUCCESS_REGISTRATION = "SUCCESS_REGISTRATION";

	private String errorType = new String();
}
