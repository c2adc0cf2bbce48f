package com.garsazo.catstudio.app;

import com.garsazo.catstudio.support.IconFactory;
import com.garsazo.catstudio.support.ResourcesFactory;
import com.garsazo.catstudio.support.Utility;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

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
import javax.swing.border.EmptyBorder;

/**
 * <p>Title: AlertBox</p>
 *
 * <p>Description: Alert box  </p>
 */
public class AlertBox extends javax.swing.JDialog {

	private ResourcesFactory resourcesFactory;

	public AlertBox(JFrame parent, ResourcesFactory resourcesFactory,
	        String title, String mesg, String[] mesgStrExt,
	        ActionListener actionListener, Icon icon) {
		super(parent, "", true);

		this.resourcesFactory = resourcesFactory;

		setDefaultCloseOperation(javax.swing.JFrame.DO_NOTHING_ON_CLOSE);
		setTitle(title);

		JPanel pane = new JPanel();

		if (icon != null) {
			JLabel label = new JLabel(icon);
			label.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			pane.add(label);
			getContentPane().add(pane, BorderLayout.WEST);
		}

		JTextArea textArea = new JTextArea(mesg);
		textArea.setBorder(new EmptyBorder(5, 10, 5, 10));
		textArea.setFont(new Font(null, Font.BOLD, 12));
		textArea.setEditable(false);
		textArea.setBackground(getBackground());

		pane = new JPanel();
		pane.setLayout(new BoxLayout(pane, BoxLayout.Y_AXIS));
		pane.add(textArea);
		for (int i = 0; i < mesgStrExt.length; i++) {
			textArea = new JTextArea(mesgStrExt[i]);
			textArea.setBorder(new EmptyBorder(5, 10, 5, 10));
			textArea.setFont(new Font(null, Font.PLAIN, 12));
			textArea.setEditable(false);
			textArea.setBackground(getBackground());

			pane.add(textArea);
		}
		getContentPane().add(pane, BorderLayout.CENTER);

		JButton okButton = new JButton(this.resourcesFactory.getResource("button.ok"));
		okButton.setIcon(IconFactory.getIcon("images/ok24.png"));

		if (actionListener == null) {
			actionListener = new ActionListener() {
				public void actionPerformed(ActionEvent actionEvent) {
					dispose();
				}
			};

		}

		okButton.addActionListener(actionListener);

		pane = new JPanel();
		pane.add(okButton);
		getRootPane().setDefaultButton(okButton);
		getRootPane().registerKeyboardAction(actionListener,
		        KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
		        JComponent.WHEN_IN_FOCUSED_WINDOW);
		getContentPane().add(pane, BorderLayout.SOUTH);

		WindowAdapter windowAdapter = new WindowAdapter() {
			public void windowOpened(WindowEvent windowEvent) {
				okButton.requestFocus();
			}
		};

		addWindowListener(windowAdapter);
		pack();

		this.setResizable(false);
		this.setLocationRelativeTo(parent);
	}

	public AlertBox(JDialog parent, ResourcesFactory resourcesFactory, String title,
	        String mesg, String[] mesgStrExt, ActionListener actionListener, Icon icon) {
		super(parent, "", true);

		this.resourcesFactory = resourcesFactory;

		setDefaultCloseOperation(javax.swing.JFrame.DO_NOTHING_ON_CLOSE);
		setTitle(title);

		JPanel pane = new JPanel();

		if (icon != null) {
			JLabel label = new JLabel(icon);
			label.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			pane.add(label);
			getContentPane().add(pane, BorderLayout.WEST);
		}

		JTextArea textArea = new JTextArea(mesg);
		textArea.setBorder(new EmptyBorder(5, 10, 5, 10));
		textArea.setFont(new Font(null, Font.BOLD, 12));
		textArea.setEditable(false);
		textArea.setBackground(Utility.hexString2Color("#EEEEEE"));

		pane = new JPanel();
		pane.setLayout(new BoxLayout(pane, BoxLayout.Y_AXIS));
		pane.add(textArea);
		for (int i = 0; i < mesgStrExt.length; i++) {
			textArea = new JTextArea(mesgStrExt[i]);
			textArea.setBorder(new EmptyBorder(5, 10, 5, 10));
			textArea.setFont(new Font(null, Font.PLAIN, 12));
			textArea.setEditable(false);
			textArea.setBackground(Utility.hexString2Color("#EEEEEE"));

			pane.add(textArea);
		}
		getContentPane().add(pane, BorderLayout.CENTER);

		JButton okButton = new JButton(this.resourcesFactory.getResource("button.ok"));
		okButton.setIcon(IconFactory.getIcon("images/ok24.png"));

		if (actionListener == null) {
			actionListener = new ActionListener() {
				public void actionPerformed(ActionEvent actionEvent) {
					AlertBox.this.dispose();
				}
			};

		}

		okButton.addActionListener(actionListener);

		pane = new JPanel();
		pane.add(okButton);
		getRootPane().setDefaultButton(okButton);
		getRootPane().registerKeyboardAction(actionListener,
		        KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
		        JComponent.WHEN_IN_FOCUSED_WINDOW);
		getContentPane().add(pane, BorderLayout.SOUTH);

		WindowAdapter windowAdapter = new WindowAdapter() {
			public void windowOpened(WindowEvent windowEvent) {
				okButton.requestFocus();
			}
		};

		addWindowListener(windowAdapter);
		pack();

		this.setResizable(false);
		this.setLocationRelativeTo(parent);
	}
}
