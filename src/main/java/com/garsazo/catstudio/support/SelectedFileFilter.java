package com.garsazo.catstudio.support;

import java.io.File;
import java.util.ArrayList;

import javax.swing.filechooser.FileFilter;

/**
 * Filter for SelectedFileChooser.
 * 
 */
public class SelectedFileFilter extends FileFilter {
	/**
	 * A collection of file extension
	 */
	public ArrayList extensionList;
	/**
	 * Description of the selected file
	 */
	public String description;
	
	public SelectedFileFilter(ArrayList extensions, String desc) {
		// The list is kept by reference, so later changes by the caller change what is accepted.
		extensionList = extensions;
		description = desc;
	}	
	
	/**
	 * Choose the supported file extension
	 */
	public boolean accept(File f) {
		String ext = null;
		// Directories always pass so the user can browse into them.
		if (f.isDirectory()) {
			return true;
		}

		ext = Utility.getExtension(f);
		// contains compares whole elements, so the stored extensions must match what getExtension
		// returns exactly, including case.
		if (ext != null && extensionList.contains(ext)) {
			return true;
		}

		return false;
	}

	public String getDescription() {
		return description;
	}
}
