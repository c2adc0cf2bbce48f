package com.garsazo.catstudio.support;

import java.awt.Desktop;
import java.io.File;
import java.net.URI;

/**
 * Opens an address in the desktop's browser or mail program.
 */
public class BrowserControl {

    /**
     * Opens an http URL, a mailto: address or a file path. It prints what
     * fails and never throws.
     * 
     * @param url
     *            the address or the file's path
     */
    public static void displayURL(String url) {
        try {
            URI uri = url.startsWith("http:") || url.startsWith("https:") || url.startsWith("mailto:")
                    ? new URI(url) : new File(url).toURI();
            Desktop desktop = Desktop.getDesktop();
            if (uri.getScheme().equals("mailto")) {
                desktop.mail(uri);
            } else {
                desktop.browse(uri);
            }
        } catch (Exception e) {
            try {
                Runtime.getRuntime().exec(new String[] { "xdg-open", url });
            } catch (Exception e2) {
                System.out.println("Could not open " + url + ": " + e + "; " + e2);
            }
        }
    }
}
