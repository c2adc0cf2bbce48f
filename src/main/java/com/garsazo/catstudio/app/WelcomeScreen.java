/*
 * Shows a modal quick start welcome dialog with a localized HTML introduction, a "don't show
 * again" check box, and a clickable Go image that starts the quick start guide program. The
 * SHOW_WIZARD setting is read from the database when the dialog is built. It is kept in the
 * showWizard field while the check box toggles it. It is written back both when Go is clicked and
 * when the window's close button is used. Go also launches an external executable and disposes the
 * dialog; failures to read or save are ignored or only printed.
 */
package com.garsazo.catstudio.app;

import com.garsazo.catstudio.model.Config;
import com.garsazo.catstudio.support.DbConnection;
import com.garsazo.catstudio.support.IconFactory;
import com.garsazo.catstudio.support.ResourcesFactory;
import com.garsazo.catstudio.support.SupportException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.IOException;
import java.sql.Connection;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The Welcome screen displays the quick start guide text,
 * a check box to stop showing this screen and a (Go) button
 * that launches the quick start guide
 * 
 * 
 **********************************************************************/
public class WelcomeScreen extends JDialog {
	
	/** Indicates whether the wizard should be shown again */
	private boolean showWizard;
	
	/** Resources Factory */
	private ResourcesFactory resourcesFactory = null;
	
	/** Displays the quick start guide */
	public WelcomeScreen(JFrame parent, ResourcesFactory rf) {
		// Modal with an empty title; the real title is set once the resource factory has been
		// stored.
		super(parent, "", true);
		
		// Defaults to showing the guide; it stays true unless the stored value is read
		// successfully and equals "false".
		showWizard = true;
		 
		// A SupportException from connecting or reading is swallowed, so a failed read leaves
		// showWizard true.
		try {
			Connection cts = DbConnection.getConnection();			
		    Config cfg = new Config();
	        cfg.setCfgName("SHOW_WIZARD");
            cfg.get(cts);  
			// The comparison is exact and case-sensitive: only "false" disables the guide, while
			// "FALSE" or "no" keep it on.
			if (cfg.getCfgValue().equals("false")) showWizard = false;					
		} catch (SupportException e) {}		
		
	    this.resourcesFactory = rf;
		setTitle(resourcesFactory.getResource("welcomeScreen.quickStartGuide"));		
			
		JPanel pnlCtn = new JPanel();
		pnlCtn.setBackground(Color.WHITE);  
	    pnlCtn.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
	    pnlCtn.setLayout(new BoxLayout(pnlCtn, BoxLayout.PAGE_AXIS));
	    
	    // Builds a two-column table: the left cell (350 wide) holds the product name and the guide
	    // title. The right cell (150 wide) holds the guide statements in small bold text. The font
	    // family comes from the resource factory, and the title key appears once in each column.
	    String htmlStmt = new StringBuilder("<html><body bgcolor='#2CCDFF' width='500' height='300'>")
                .append("<table cellpadding='5' cellspacing='5' border='0'>")
                .append("<tr><td align='left' width='350' valign='top'>")
                .append("<br><br><font style='font-family:")
                .append(resourcesFactory.getFont())
                .append(";font-weight:bold;font-size:20px'>CatStudio<br>")
                .append("<font style='color:#0571B0;'>")
                .append(resourcesFactory.getResource("welcomeScreen.quickStartGuide"))
                .append("</font>")
                .append("</td>")
                .append("<td align='right' width='150' valign='top'>")
                .append("<font style='color:#FFFFFF;font-family:")
                .append(resourcesFactory.getFont())
                .append(";font-size:10px;font-weight:bold'><br><br>")
                .append("<font style='font-weight:bold;font-size:12px'>")
                .append(resourcesFactory.getResource("welcomeScreen.quickStartGuide"))
                .append("</font> ")
                .append(resourcesFactory.getResource("welcomeScreen.qsgStmt1"))
                .append("<br>")
                .append(resourcesFactory.getResource("welcomeScreen.qsgStmt2"))
                .append("<br><br> ")
                .append(resourcesFactory.getResource("welcomeScreen.qsgStmt3"))
                .append("<br>")
                .append(resourcesFactory.getResource("welcomeScreen.qsgStmt4"))
                .append("<br>")
                .append(resourcesFactory.getResource("welcomeScreen.qsgStmt5"))
                .append("<br>")
                .append(resourcesFactory.getResource("welcomeScreen.qsgStmt6"))
                .append("<br><br>")
                .append(resourcesFactory.getResource("welcomeScreen.qsgStmt7"))
                .append(" <br>")
                .append(resourcesFactory.getResource("welcomeScreen.qsgStmt8"))
                .append("<br>")
	    		.append("</font>")
	    		.append("</td></tr>")
	    		.append("</table>")
	    		.append("</body></html>")
	    		.toString();	    		
	    
	    pnlCtn.add(new JLabel(htmlStmt));
	    
	    getContentPane().add(pnlCtn,BorderLayout.CENTER);	
		    
	    // Go button panel
	    JLabel lblGo = new JLabel(IconFactory.getIcon("images/btnGo.gif"));	
		// A JLabel fires no action events, so the Go image reacts through a mouse listener, with a
		// hand cursor on hover as button feedback.
		lblGo.addMouseListener(new MouseListener(){
	       public void mouseClicked(MouseEvent e) {
	    	   // The preference is saved before the program is launched, so it persists even if
	    	   // exec then fails. dispose runs only when both steps succeed; otherwise the stack
	    	   // trace is printed and the dialog stays open.
	    	   try { 
				    Connection cts = DbConnection.getConnection();				      
				      Config cfg = new Config();
				      cfg.setCfgName("SHOW_WIZARD");
				      cfg.setCfgValue(Boolean.toString(showWizard));
				      cfg.save(cts);		    	   
	    	   
	    	       Runtime r = Runtime.getRuntime();
		           // The executable is looked for in the directory that Config.getPath("qsg")
		           // returns, joined with the platform separator.
		           String cmd = Config.getPath("qsg") + File.separator+ "CtsQsg.exe";
		           // exec starts the process and returns without waiting for it to finish.
		           r.exec(new String[] { cmd });
			       // dispose does not fire windowClosing, which is why the setting is also saved
			       // above before launching.
			       WelcomeScreen.this.dispose();
	    	   } catch (SupportException e1) {
				e1.printStackTrace();
	    	   } catch (IOException e2) {
					e2.printStackTrace();
			   }
	       }
	       public void mousePressed(MouseEvent e) {}
	       public void mouseReleased(MouseEvent e) {}
	       public void mouseEntered(MouseEvent e) {
	        	e.getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	       }
	       public void mouseExited(MouseEvent e) {
	        	e.getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	       }
	    });
	    
	    JPanel pnlBtnGo = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	    pnlBtnGo.setBackground(Color.WHITE);
		pnlBtnGo.add(lblGo);
	    
	    // Checkbox panel
	    JCheckBox chkDontShowWizard = new JCheckBox(resourcesFactory.getResource("welcomeScreen.dontShowWizard"));	    
	    // The check box means "don't show", so it starts selected exactly when the flag is false;
	    // its listener keeps showWizard the inverse of the selection.
	    if(!showWizard) chkDontShowWizard.setSelected(true);	    
	    chkDontShowWizard.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				if(chkDontShowWizard.isSelected()) showWizard = false;
				else showWizard = true;
			}
		});
	    chkDontShowWizard.setBackground(Color.WHITE);
    	// It cannot take keyboard focus but still toggles on a mouse click.
    	chkDontShowWizard.setFocusable(false);	
    	
	    JPanel pnlChk = new JPanel(new FlowLayout(FlowLayout.LEFT));
	    pnlChk.setBackground(Color.WHITE);
	    pnlChk.add(chkDontShowWizard);
    	
		JPanel pnlSouth = new JPanel();
		pnlSouth.setBackground(Color.WHITE);  
	    pnlSouth.setBorder(BorderFactory.createEmptyBorder(0,12,0,12));
	    // GridLayout(0,2) gives two equal-width columns with rows added as needed: the check box
	    // on the left, Go on the right.
	    pnlSouth.setLayout(new GridLayout(0,2));
	    pnlSouth.add(pnlChk);
	    pnlSouth.add(pnlBtnGo);
	    
	    getContentPane().add(pnlSouth,BorderLayout.SOUTH);
		
	    addWindowListener(
	  	        new WindowListener(){
	  	        	public void windowOpened(WindowEvent arg0) {}
	  	             
	  	            // Closing from the title bar persists the current choice, and any save error
	  	            // is dropped. No close operation is set, so JDialog's default then hides the
	  	            // window.
	  	            public void windowClosing(WindowEvent arg0) {
	  	            	try { 
	  		    	    	Connection cts = DbConnection.getConnection();
	  		    	    	
	  		    	    	Config cfg = new Config();
		    	    		cfg.setCfgName("SHOW_WIZARD");
		    	    		cfg.setCfgValue(Boolean.toString(showWizard));
		    	    		cfg.save(cts);
	  		    	    } catch (SupportException d) {}
	            	}
	  	            
	  	            public void windowClosed(WindowEvent arg0) {}
	  	            public void windowIconified(WindowEvent arg0) {}
	  	            public void windowDeiconified(WindowEvent arg0) {}
	  	            public void windowActivated(WindowEvent arg0) {}
	  	            public void windowDeactivated(WindowEvent arg0) {}
	  	        });  
		
		// pack sizes the dialog to the 500 by 300 HTML body plus the south row before it is
		// centered on the parent.
		pack();
		setResizable(false);
		setLocationRelativeTo(parent);						
	}	
}
