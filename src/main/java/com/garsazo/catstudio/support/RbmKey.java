package com.garsazo.catstudio.support;

/**
 * This class represent the Key for protecting Unauthorised distribution of
 * CatStudio
 * 
 */
public class RbmKey {
	// ---------------------------- Constants ---------------------------------
	
	/**
	 * Default Hardware Id
	 */
	public static final String DEFAULT_BID = "01-45-D4-85-F8-99";
	
	/**
	 * Mapping Hardware Id
	 */
	public static final int[] BID_MAP = {1,5,3,4,2,0};
	
	/**
	 * Release Date
	 */
	public static final String releaseDate = "20061110";
	
	/**
     * Version of AUT/GUI
     */
    public static final String version = "3.2.2";
    
	/**
	 * Encryption key
	 */
	public static final long ENCRYPTION_KEY =534210;
    
	// ------------------------------- Functions ------------------------------
	
	/**
	 * Rearrange the Bid into special order, encrypt it and replace
	 * characters that are not letters or digits.
	 * @param s
	 * @return
	 */
	public static String swapBid(String s) {
        String result = "";
        String edited;
		String array[] = null;
		
		// ':' is checked first, so a string holding both separators is split on ':'; with neither,
		// null is returned.
		if(s.indexOf(":") >= 0)
			array = s.split(":");
		else if(s.indexOf("-") >= 0)
			array = s.split("-");
		
		if(array == null)
			return null;
		
		String mapped_array[] = new String[array.length];
		// Part i goes to slot BID_MAP[i], so a-b-c-d-e-f becomes f:a:e:c:d:b.
		for(int i=0; i<array.length && i<BID_MAP.length; i++)
			mapped_array[BID_MAP[i]] = array[i];
		
		for(int i=0; i<mapped_array.length; i++) {
			result += mapped_array[i];
			if(i!=mapped_array.length-1)
				result += ":";
		}
		
		char[] eArray = null;
		try {
			// Colons are stripped before encrypting, so only the order of the parts shapes the
			// input.
			char[] charset = Encryption.encrypt(Utility.strReplaceAll(result,":","")).toUpperCase().toCharArray();
			
			eArray = new char[charset.length];
			for(int i =0; i<charset.length; i++){	
				// Keeps only 0-9, A-Z and a-z.
				if((charset[i] >= 48 && charset[i] <= 122)&&
						(charset[i] <=57 || charset[i]>=65)&& 
						(charset[i] <=90 || charset[i]>=97))
					eArray[i] = charset[i];
				else{	
					// Any other character is replaced by position: index % 3 of 0 gives '0', 1
					// gives '-', 2 gives '1'; output length equals the encrypted length.
					if(i%3==0) {	
						eArray[i] = 48;		// '0' = 48
					}else if (i%3==1) {
						eArray[i] = 45;		// '-' = 45
					}else if (i%3==2) {
						eArray[i] = 49;		// '1' = 49
					}
				}
			}
			
		} catch (SupportException e1) {
			e1.printStackTrace();
		}  
		
		edited = new String(eArray);

		return edited;
	}
}
