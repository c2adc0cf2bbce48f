/*
 * Builds a panel holding a read-only text area that shows a text resource looked up by key, with
 * the font picked from the current language.
 */
package com.garsazo.catstudio.model;

import com.garsazo.catstudio.support.ResourcesFactory;

import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.JPanel;
import javax.swing.JTextArea;

public class MessageText
{
    public static JPanel getPane(String res)
    {
        ResourcesFactory rf = new ResourcesFactory();
        JPanel   paneWording = new JPanel(
                new FlowLayout(FlowLayout.LEADING));
        JTextArea taWording = new JTextArea(
                rf.getResource(
                        res));
        // EN uses bold 12, ZH and GB use plain 13, and any other language uses plain 12. A null
        // family name gives the default font.
        if (rf.getLang().equalsIgnoreCase("EN"))
        {
        	taWording.setFont(new Font(null,Font.BOLD,12));
        }
        else if (rf.getLang().equalsIgnoreCase("ZH"))
        {
       		taWording.setFont(new Font(null, Font.PLAIN, 13));
       	}
        else if (rf.getLang().equalsIgnoreCase("GB"))
        {
       		taWording.setFont(new Font(null, Font.PLAIN, 13));
       	}
        else
        {
        	taWording.setFont(new Font(null, Font.PLAIN, 12));
        }
        taWording.setEditable(false);
        // Matching the panel background makes the text area read like a label instead of an input
        // field.
        taWording.setBackground(
                paneWording.getBackground());
        paneWording.add(taWording);
        return paneWording;
    }
}
