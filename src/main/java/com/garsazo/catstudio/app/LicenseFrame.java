/*
 * A modal dialog that collects license details: license id, owner, a read-only key derived from
 * this machine's network address, and an optional disk id. createShowGUI builds and shows the
 * dialog. Because the dialog is modal, setVisible blocks until OK or Cancel disposes it. Only then
 * does the caller read the public text fields and isUpdated. A database connection is opened
 * before the dialog is built, and it is committed and closed once the dialog is gone.
 */
package com.garsazo.catstudio.app;

import com.garsazo.catstudio.model.MessageText;
import com.garsazo.catstudio.support.DbConnection;
import com.garsazo.catstudio.support.DialogLayout;
import com.garsazo.catstudio.support.Encryption;
import com.garsazo.catstudio.support.IconFactory;
import com.garsazo.catstudio.support.NetworkInfo;
import com.garsazo.catstudio.support.RbmKey;
import com.garsazo.catstudio.support.ResourcesFactory;
import com.garsazo.catstudio.support.SupportException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class LicenseFrame extends JDialog {
	private JFrame parent;
	/**
	 * Only a successful OK sets this to true, and Cancel sets it to false. Read it through
	 * isUpdated after the modal dialog has closed.
	 */
	private boolean updated;
	
	/**
	 * These fields are public so the caller can read the entered values after disposal. All four
	 * are created in createShowGUI, so they are null before it runs.
	 */
	public JTextField licenseId;
	public JTextField owner;
	public JTextField key;
	public JTextField diskId;
	
	private ResourcesFactory resourcesFactory;
		
	public LicenseFrame (JFrame parent, ResourcesFactory resourcesFactory) {
		// The true argument makes the dialog modal, and that is what lets createShowGUI block
		// until the user answers.
		super(parent, "", true);
		this.parent = parent;
		this.resourcesFactory = resourcesFactory;
	}

	public void createShowGUI() {
		try {
			Connection conn = DbConnection.getConnection();
			
			// The window's close button is ignored, so only OK, Cancel or Enter can end the
			// dialog.
			this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
			this.setTitle(this.resourcesFactory.getResource("ccFrame.licenseInformation"));
			
			String hKey = new String();
			try {
				String bid = NetworkInfo.getMacAddress();
				// A failed address lookup or encryption is only printed. hKey then keeps its
				// initial value, and the dialog still opens.
				hKey = Encryption.encrypt(bid);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (SupportException e) {
				e.printStackTrace();
			}
			final String machineKey = hKey;

			JPanel dataPanel = new JPanel();
			dataPanel.setLayout(new BoxLayout(dataPanel, BoxLayout.PAGE_AXIS));
		
			dataPanel.add(MessageText.getPane("textMesg.register"));

			JPanel fieldPanel = new JPanel(new DialogLayout());
	      	fieldPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
			
		   	fieldPanel.add(new JLabel(this.resourcesFactory.getResource("ccFrame.licenseId")));
		   	licenseId = new JTextField(30);
		   	
		   	// The disk id field is only usable when the license id ends with this machine's key suffix
		   	licenseId.getDocument().addDocumentListener(new DocumentListener() {
		      public void insertUpdate(final DocumentEvent e) {
		            update();
		         }
		         public void removeUpdate(final DocumentEvent e) {
		            update();
		         }
		         public void changedUpdate(DocumentEvent e) {
		            update();
		         }
		         private void update() {
			        // The suffix is a hyphen followed by the last RbmKey.BID_MAP[2] characters of
			        // the machine key, upper-cased. For example, with a key ending in ab12 and a
			        // length of 4, a license id ending in -AB12 enables the field. Any other text
			        // clears, disables and greys the disk id, so a value typed earlier is dropped.
			        if (licenseId.getText().endsWith("-" +
			        		machineKey.substring(machineKey.length()-RbmKey.BID_MAP[2]).toUpperCase())) {
			        	diskId.setEnabled(true);
			        	diskId.setBackground(Color.WHITE);
			        }
			        else {
			        	diskId.setText("");
			        	diskId.setEnabled(false);
			        	diskId.setBackground(Color.GRAY);
			        }
		         }
		        });

		   	fieldPanel.add(licenseId);

	  	 	fieldPanel.add(new JLabel(this.resourcesFactory.getResource("ccFrame.owner")));
		   	owner = new JTextField(30);
	  	 	fieldPanel.add(owner);
	  	 	
	  	 	fieldPanel.add(new JLabel(this.resourcesFactory.getResource("ccFrame.key")));
	  	 	key = new JTextField(30);
	  	 	// The encrypted machine key and the suffix length are joined with a vertical bar.
	  	 	key.setText(hKey + "|" + RbmKey.BID_MAP[2]);
	  	 	key.setEditable(false);
	  	 	fieldPanel.add(key);
	  	 	
	  	 	fieldPanel.add(new JLabel(this.resourcesFactory.getResource("ccFrame.diskId")));
	  	 	diskId = new JTextField(30);
	  	 	diskId.setBackground(Color.GRAY);
	  	 	diskId.setEnabled(false);
	  	 	fieldPanel.add(diskId);

	  	 	dataPanel.add(fieldPanel);
	  	 			
			getContentPane().add(createButtonPane(), BorderLayout.SOUTH);
			getContentPane().add(dataPanel, BorderLayout.CENTER);

			KeyStroke returnKS = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
    		// Enter is bound with WHEN_IN_FOCUSED_WINDOW, so pressing it in any field runs the
    		// same validation as the OK button.
    		fieldPanel.registerKeyboardAction(this.actionOK, returnKS, JComponent.WHEN_IN_FOCUSED_WINDOW);
			
			pack();
			this.setResizable(false);
			this.setLocation(parent.getToolkit().getScreenSize().width/2 - parent.getWidth()/2,
					parent.getToolkit().getScreenSize().height/2 - parent.getHeight()/2);
			this.setLocationRelativeTo(parent);
			// Execution blocks here until the dialog is disposed, so the commit and close below
			// run afterwards.
			this.setVisible(true);

			conn.commit();
			conn.close();
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
	}

	ActionListener actionOK = new ActionListener(){
		public void actionPerformed(ActionEvent e){
			// Owner and license id must be non-blank after trimming, while the disk id may be
			// empty. A blank required field shows an information box and keeps the dialog open.
			if (owner.getText().trim().length()==0 ||
				licenseId.getText().trim().length()==0) {
				String[] mesg = new String[1];
				String title = new String();
				mesg[0] = resourcesFactory.getResource("ccFrame.provideLicenseMesg1"); 
				title = resourcesFactory.getResource("ccFrame.provideLicense");
				
				AlertBox alertBox = new AlertBox(LicenseFrame.this, resourcesFactory, title, title, mesg, null,
				IconFactory.getIcon("images/info32.png"));
				alertBox.show();
			}
			else {
				save();
				updated = true;
				LicenseFrame.this.dispose();
			}
		}
	};

	ActionListener actionCancel = new ActionListener(){
		public void actionPerformed(ActionEvent e){
			updated = false;
			LicenseFrame.this.dispose();
		}
	};

	private void save() {	
	}

	public boolean isUpdated() {
		return this.updated;
	}

	/**
	 * The outer panel uses the default FlowLayout, which keeps the one-row grid of two buttons at
	 * its natural size instead of stretching it across the SOUTH region.
	 */
	private JPanel createButtonPane() {
		JPanel buttonPanel;
		JPanel panel = new JPanel();

		buttonPanel = new JPanel(new GridLayout(1, 2, 5, 5));
		JButton b1 = new JButton(resourcesFactory.getResource("button.ok"));
		b1.setIcon(IconFactory.getIcon("images/ok24.png"));
		b1.addActionListener(actionOK);
		buttonPanel.add(b1);
		JButton b2 = new JButton(resourcesFactory.getResource("button.cancel"));
		b2.setIcon(IconFactory.getIcon("images/cancel24.png"));
		b2.addActionListener(actionCancel);
		buttonPanel.add(b2);

		panel.add(buttonPanel);

		return panel;
	}
}
