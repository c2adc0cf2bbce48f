/*
 * Builds a modal, fixed-size dialog telling the user the program is an unregistered trial. It has
 * an optional icon on the left, a localized HTML notice in the center, and Continue and Order
 * buttons at the bottom. All text comes from ResourcesFactory keys, so the factory must be
 * non-null. The notice color and the button order are picked at random each time it is built. The
 * dialog raises itself whenever it loses focus, ignores the title-bar close, and within this code
 * only Continue disposes it; showing it is left to the caller.
 */
package com.garsazo.catstudio.app;

import com.garsazo.catstudio.support.ResourcesFactory;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * An unregistered box dialog with two buttons: continue and order.
 * 
 **********************************************************************/
public class UnregisteredBox extends JDialog{
	
	/** Resources Factory */
	private ResourcesFactory resourcesFactory = null;
	
	/** Tells the user that is using an unregistered version */
	public UnregisteredBox(JFrame parent, ResourcesFactory rf, Icon i){
		// The title is passed empty and set below because it comes from the resource factory,
		// which is stored first; true makes the dialog modal, so a caller's setVisible(true)
		// blocks until it is disposed.
		super(parent, "", true);
	    this.resourcesFactory = rf;
	    setTitle(resourcesFactory.getResource("unregisteredBox.catStudio"));
	    
	    JPanel pnlCtn = new JPanel();
	    	        
	    // A null icon skips the whole left column, so the notice and buttons fill the dialog on
	    // their own.
	    if(i != null) {
	    	JLabel lblIcon = new JLabel(i);
	    	TitledBorder titledBorder = BorderFactory.createTitledBorder("");
	        Border emptyBorder = BorderFactory.createEmptyBorder(0,0,0,0);    
	        // The titled border with an empty title draws only a frame around the icon; the
	        // all-zero empty border adds no padding inside it.
	        lblIcon.setBorder(BorderFactory.createCompoundBorder(titledBorder,emptyBorder));	        
	    	pnlCtn.add(lblIcon);
	    	getContentPane().add(pnlCtn, BorderLayout.WEST);
	    }

	    String msg = resourcesFactory.getResource("unregisteredBox.title");

	    JTextArea text = new JTextArea(msg);
	    text.setBorder(new EmptyBorder(5, 10, 5, 10));
		text.setFont(new Font(null, Font.BOLD, 12));
	    text.setEditable(false);
		text.setBackground(getBackground());
		
		// pnlCtn is reused for a new panel; the icon panel already placed in WEST stays where it
		// is.
		pnlCtn = new JPanel();
	    pnlCtn.setLayout(new BoxLayout(pnlCtn, BoxLayout.Y_AXIS));
	    
	    String pnlColor = "#000000";
	    
	    // The two Math.random() calls are independent: the first color is chosen with probability
	    // 0.4, the second with 0.6 × 0.7 = 0.42, and the default stays with 0.6 × 0.3 = 0.18.
	    if(Math.random() > 0.6)
	    	pnlColor = "#C30011";
	    else if(Math.random() > 0.3)
	    	pnlColor = "#0074AE";	    
	    
	    // JLabel renders this text as HTML because it starts with <html>; the random color applies
	    // to the outer font, while the heading and the closing block set their own colors.
	    // Resource values are inserted as they are, so any markup in them is rendered too.
	    String htmlStmt = new StringBuilder("<html><body> <br> <font style='font-family:")
		.append(resourcesFactory.getFont())
		.append(";font-size:10px;font-weight:normal;color:")
		.append(pnlColor)
		.append("'> <font style='font-weight:bold;font-size:20px;color:#000000'><font style='color:#0571B0;'>CatStudio</font> ")
		.append(resourcesFactory.getResource("unregisteredBox.trialVersion"))
		.append("</font> <br><br> ")
		.append(resourcesFactory.getResource("unregisteredBox.trialVersionStmt1"))
		.append(" <br> ")
		.append(resourcesFactory.getResource("unregisteredBox.trialVersionStmt2"))
		.append(" <br><br> <font style='font-weight:bold;font-size:12px'>")
		.append(resourcesFactory.getResource("unregisteredBox.trialVersionStmt3"))
		.append(" </font> <br><br> ")
		.append(resourcesFactory.getResource("unregisteredBox.trialVersionStmt4"))
		.append(" <br> ")
		.append(resourcesFactory.getResource("unregisteredBox.trialVersionStmt5"))
		.append(" <br> ")
		.append(resourcesFactory.getResource("unregisteredBox.trialVersionStmt6"))
		.append("  <br> <ul> <li>")
		.append(resourcesFactory.getResource("unregisteredBox.trialVersionStmt7"))
		.append("<br></li> <li>")
		.append(resourcesFactory.getResource("unregisteredBox.trialVersionStmt8"))
		.append("<br></li> <li>")
		.append(resourcesFactory.getResource("unregisteredBox.trialVersionStmt9"))
	    .append("<br></li> <li>")
	    .append(resourcesFactory.getResource("unregisteredBox.trialVersionStmt10"))
	    .append("</li> </ul> <br><font style='color:#00000'> &copy;&nbsp;&nbsp;")
	    .append(resourcesFactory.getResource("unregisteredBox.trialVersionStmt11"))
	    .append("   <br> ")
	    .append(resourcesFactory.getResource("unregisteredBox.trialVersionStmt12"))
	    .append(" <br> <i> ")
	    .append(resourcesFactory.getResource("unregisteredBox.trialVersionStmt13"))
	    .append("</font></i> </font> </body></html>")
	    .toString();
	    
	    pnlCtn.add(new JLabel(htmlStmt));
	    
	    getContentPane().add(pnlCtn,BorderLayout.CENTER);	           
	    
	    // Buttons panel
	    JButton btnContinue = new JButton(resourcesFactory.getResource("button.continue"));
	    
	    // Continue only disposes the dialog; nothing is recorded about the choice.
	    ActionListener listener = new ActionListener() {
	        public void actionPerformed(ActionEvent actionEvent) {
	          UnregisteredBox.this.dispose();
	        }
	      };
	    
	    btnContinue.addActionListener(listener);
	    
	    JButton btnOrder = new JButton(resourcesFactory.getResource("button.order"));

		// Order hands off to LicenseKeeper.goOrder and leaves the dialog open, so the user still
		// has to press Continue.
		ActionListener order = new ActionListener() {
	        public void actionPerformed(ActionEvent e) {
	        	LicenseKeeper.goOrder();
	          }
	      };
	        
	      btnOrder.addActionListener(order);
	    
	    pnlCtn = new JPanel();
	    
	    // Even odds decide which button comes first, so the position of Continue changes between
	    // showings.
	    if(Math.random() > 0.5) {
	    	pnlCtn.add(btnContinue);
	    	pnlCtn.add(btnOrder);
	    } else {
	    	pnlCtn.add(btnOrder); 	  
	    	pnlCtn.add(btnContinue);
	    }
	    
	    // Keyboard focus is requested for Order rather than Continue.
	    btnOrder.requestFocus(); 	    
	   
	    getContentPane().add(pnlCtn,BorderLayout.SOUTH);
	    	    
		// pack sizes the dialog to the HTML label before it is centered over the parent; a null
		// parent centers it on the screen.
		pack();
		setResizable(false);
		setLocationRelativeTo(parent);
		
		addWindowListener(
        new WindowListener(){
        	public void windowActivated(WindowEvent arg0) {}

        	public void windowClosed(WindowEvent arg0) {}

        	public void windowClosing(WindowEvent arg0) {}

        	// Whenever another window takes focus, toFront is called, so the dialog keeps being
        	// raised above the others.
        	public void windowDeactivated(WindowEvent arg0) {
        		UnregisteredBox.this.toFront();
        	}

        	public void windowDeiconified(WindowEvent arg0) {}

        	public void windowIconified(WindowEvent arg0) {}

        	public void windowOpened(WindowEvent arg0) {}              
        });
		// With DO_NOTHING_ON_CLOSE the title-bar close has no effect, and the empty windowClosing
		// handler adds none.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);							
	}		
}
