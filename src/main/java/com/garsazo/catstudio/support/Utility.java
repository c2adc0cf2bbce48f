package com.garsazo.catstudio.support;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Vector;

/**
 * Static helpers for strings, colours and files.
 */
public class Utility {

    /**
     * Escapes the XML special characters; null gives "".
     */
    public static String esc4Xml(String str) {
        if (str == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            switch (c) {
            case '&': sb.append("&amp;"); break;
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '"': sb.append("&quot;"); break;
            case '\'': sb.append("&apos;"); break;
            default: sb.append(c);
            }
        }
        return sb.toString();
    }

    public static Vector<String> strArray2Vector(String[] strs) {
        Vector<String> v = new Vector<String>();
        for (int i = 0; i < strs.length; i++) {
            v.add(strs[i]);
        }
        return v;
    }

    /**
     * Turns a yyyyMMdd date into a readable one; other input comes back unchanged.
     */
    public static String strPretendDate(String yyyyMMdd) {
        SimpleDateFormat in = new SimpleDateFormat("yyyyMMdd");
        in.setLenient(false);
        try {
            if (yyyyMMdd.length() == 8) {
                return DateFormat.getDateInstance(DateFormat.MEDIUM).format(in.parse(yyyyMMdd));
            }
        } catch (ParseException e) {
        }
        return yyyyMMdd;
    }

    /**
     * Replaces every occurrence of find by repl, literally.
     */
    public static String strReplaceAll(String src, String find, String repl) {
        return src.replace(find, repl);
    }

    public static String strReplace(String src, String find, String repl) {
        return strReplaceAll(src, find, repl);
    }

    /**
     * Letters, digits and spaces only.
     */
    public static boolean isAlphaNumericSpace(String str) {
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (!Character.isLetterOrDigit(c) && c != ' ') {
                return false;
            }
        }
        return true;
    }

    /**
     * Copies src into dest, making dest with its parent folders first.
     */
    public static void copyDirectory(File src, File dest) throws IOException {
        dest.mkdirs();
        FileManagement.copyDirectory(src, dest);
    }

    /**
     * "#RRGGBB" to a Color.
     */
    public static Color hexString2Color(String hex) {
        return Color.decode(hex);
    }

    /**
     * A Color to "#RRGGBB".
     */
    public static String color2HexString(Color color) {
        return String.format("#%06X", color.getRGB() & 0xFFFFFF);
    }

    /**
     * The lower-case text after the last dot of the file's name, or null.
     */
    public static String getExtension(File f) {
        String name = f.getName();
        int i = name.lastIndexOf('.');
        if (i > 0 && i < name.length() - 1) {
            return name.substring(i + 1).toLowerCase();
        }
        return null;
    }
}
