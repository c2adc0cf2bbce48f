package com.garsazo.catstudio.support;

import java.io.File;
import java.util.Comparator;

/**
 * Compares two File objects determining which is greater.
 */  
public class ImageFileComparator implements Comparator {

		
		/**
		 * Returns a value indicating which File is greater than the other.
		 */
    public int compare(Object o1, Object o2) {
        File image1 = (File)o1;
        File image2 = (File)o2;
 
        
        // Names are ordered by their number, so image2.jpg sorts before image10.jpg. Any other
        // name throws NumberFormatException, and a non-File argument throws ClassCastException.
        String str1 = image1.getName();
        str1=Utility.strReplace(str1,"image","");        
        str1=Utility.strReplace(str1,".jpg","");
        long numericPar1 = Long.parseLong(str1);
                
        String str2 = image2.getName();
        str2=Utility.strReplace(str2,"image","");        
        str2=Utility.strReplace(str2,".jpg","");
        long numericPar2 = Long.parseLong(str2);        
        
        /*
        PRE: o1 and o2 contain files with names of the following format:
        			- Jpeg images only,
        			- Names begin with the string ``image''
        		  - Followed by an integer number, zero or greater.
        		  - Ex: image1.jpg, image256.jpg
        */ 
        if (numericPar1 < numericPar2) return -1;
        if (numericPar1 ==numericPar2) return 0;
        return 1;        
    }

}
