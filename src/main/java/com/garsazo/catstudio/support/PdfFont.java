package com.garsazo.catstudio.support;

import com.garsazo.catstudio.model.Config;

import java.util.Vector;

import org.apache.fop.configuration.Configuration;
import org.apache.fop.configuration.FontInfo;
import org.apache.fop.configuration.FontTriplet;

/**
 * Provide the additional fonts for PDF generation
 * 
 */
public class PdfFont { 
	
    /**
     * Writes into FOP's static Configuration, so these settings apply to every later PDF rendering
     * in this JVM.
     */
    public static void set() {
    	// Set global properties
    	Configuration.put("baseDir", Config.getPath("APP_PATH"));
    	Configuration.put("fontBaseDir", Config.getPath("resource"));
        
    	// List of fonts
    	Vector fontList = new Vector();
    	
    	// Triplets to identify the Kaiu font
        Vector fontTripletList = new Vector();
        fontTripletList.add(new FontTriplet("kaiu", "normal", "normal"));
        // Bold requests map to the same kaiu.ttf as normal, so bold Kaiu text is drawn from the
        // one file.
        fontTripletList.add(new FontTriplet("kaiu", "bold", "normal"));
    	FontInfo fontKaiu = new FontInfo   
    		("KAIU", "kaiu.xml", true, fontTripletList, "kaiu.ttf");
    	
    	// Kaiu is the only font in the list handed to FOP below.
    	fontList.add(fontKaiu);
    	
        // Set font configuration of FOP
    	Configuration.put("fonts", fontList);
    }
}
