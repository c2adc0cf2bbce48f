package com.garsazo.catstudio.app;

import com.garsazo.catstudio.model.Config;
import com.garsazo.catstudio.support.PropertiesReader;
import com.garsazo.catstudio.support.ResourcesFactory;
import com.garsazo.catstudio.support.Utility;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * <p>Title: AboutBox</p>
 * <p>Description: Some information about the application</p>
 */
public class AboutBox extends JDialog {

	private ResourcesFactory resourcesFactory;

	public AboutBox(JFrame owner, ResourcesFactory resourcesFactory, Icon icon) {
		super(owner, "", true);

		this.resourcesFactory = resourcesFactory;

		setTitle(this.resourcesFactory.getResource("aboutBox.aboutCatStudio"));

		JPanel pane = new JPanel();

		if (icon != null) {
			JLabel label = new JLabel(icon);
			Border bevelBorder = BorderFactory.createTitledBorder("");
			Border emptyBorder = BorderFactory.createEmptyBorder(0, 0, 0, 0);
			label.setBorder(BorderFactory.createCompoundBorder(bevelBorder, emptyBorder));
			pane.add(label);
			getContentPane().add(pane, BorderLayout.WEST);
		}

		String labelStr = this.resourcesFactory.getResource("aboutBox.title");
		JTextArea textArea = new JTextArea(labelStr);
		textArea.setBorder(new EmptyBorder(5, 10, 5, 10));
		textArea.setFont(new Font("Helvetica", Font.BOLD, 12));
		textArea.setEditable(false);
		textArea.setBackground(this.getBackground());

		pane = new JPanel();
		pane.setLayout(new BoxLayout(pane, BoxLayout.Y_AXIS));
		pane.add(textArea);

		//Version
		File lastModifiedFile = new File(Config.getPath("APP_PATH") + "catstudio.jar");
		String serial = PropertiesReader.getProperty("LICENSE_ID");
		// only the first part of the license id is shown
		serial = (serial != null) ? serial.substring(0, 10) + "XXXX-XXXX" : "";

		labelStr = this.resourcesFactory.getResource("aboutBox.mesg0") + "3.2.2";
		labelStr += this.resourcesFactory.getResource("aboutBox.mesg1");
		labelStr += Utility.strPretendDate("20061110");
		labelStr += this.resourcesFactory.getResource("aboutBox.mesg5");
		labelStr += lastModifiedFile.exists() ? DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(lastModifiedFile.lastModified())) : "";
		labelStr += this.resourcesFactory.getResource("aboutBox.mesg2");
		labelStr += serial;

		textArea = new JTextArea(labelStr);
		textArea.setBorder(new EmptyBorder(5, 10, 5, 10));
		textArea.setFont(new Font("Arial", Font.PLAIN, 12));
		textArea.setEditable(false);
		textArea.setBackground(this.getBackground());

		pane.add(textArea);

		labelStr = this.resourcesFactory.getResource("aboutBox.mesg3");
		textArea = new JTextArea(labelStr);
		textArea.setBorder(new EmptyBorder(5, 10, 5, 10));
		textArea.setFont(new Font("Arial", Font.PLAIN, 12));
		textArea.setEditable(false);
		textArea.setBackground(this.getBackground());

		pane.add(textArea);

		getContentPane().add(pane, BorderLayout.CENTER);

		JButton okButton = new JButton(this.resourcesFactory.getResource("button.ok"));

		ActionListener actionListener = new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				dispose();
			}
		};

		okButton.addActionListener(actionListener);

		pane = new JPanel();
		pane.add(okButton);
		getRootPane().setDefaultButton(okButton);
		getRootPane().registerKeyboardAction(actionListener,
		        KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
		        JComponent.WHEN_IN_FOCUSED_WINDOW);
		getContentPane().add(pane, BorderLayout.SOUTH);

		KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		pane.registerKeyboardAction(actionListener, escape,
		        JComponent.WHEN_IN_FOCUSED_WINDOW);

		WindowAdapter windowAdapter = new WindowAdapter() {
			public void windowOpened(WindowEvent windowEvent) {
				okButton.requestFocus();
			}
		};

		addWindowListener(windowAdapter);
		pack();

		this.setResizable(false);
		this.setLocationRelativeTo(owner);
	}
}
