package com.garsazo.catstudio.support;

import java.net.URL;

import javax.swing.ImageIcon;

public class IconFactory {

	/* get an icon (an instance of ImageIcon) with the specified path
	 * the path is resolved relative to this class's package unless
	 * it begins with a '/'.
	 * null is returned if no icon was found
	 */
    public static ImageIcon getIcon(String path) {
        ImageIcon icon = null;
        // getResource gives null for a missing resource, so callers get null instead of an empty
        // icon.
        URL u = IconFactory.class.getResource(path);
        if (u != null) {
            icon = new ImageIcon(u);
        }
        return icon;
    }

}
