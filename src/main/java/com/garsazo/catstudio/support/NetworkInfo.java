package com.garsazo.catstudio.support;

import java.io.IOException;
import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * Reads the hardware address of this machine.
 */
public class NetworkInfo {

    /**
     * The first hardware address of this machine, written like
     * "01-45-D4-85-F8-99".
     * 
     * @throws IOException
     *             when the machine has none
     */
    public static String getMacAddress() throws IOException {
        Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
        while (nis != null && nis.hasMoreElements()) {
            byte[] mac = nis.nextElement().getHardwareAddress();
            if (mac != null && mac.length == 6) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < mac.length; i++) {
                    if (i > 0) {
                        sb.append('-');
                    }
                    sb.append(String.format("%02X", mac[i]));
                }
                return sb.toString();
            }
        }
        throw new IOException("No hardware address found");
    }
}
