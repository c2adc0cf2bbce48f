/*
 * Builds a Swing HTML editing panel around one JEditorPane that uses an HTMLEditorKit. The
 * constructor first registers every editing action in the pane's ActionMap under a string key
 * (makeActionsPretty). It can then build a toolbar that looks those actions up again by the same
 * keys, and it binds three shortcut keystrokes to keys in the InputMap. So registration must come
 * before the toolbar and the key bindings. The inner action classes all work on the shared jep
 * field: file open and save, clipboard, hyperlink and image insertion, an HTML source dialog that
 * rewrites the document, and a browser preview. read and write move the whole document in and out
 * as an HTML string.
 */
package com.garsazo.catstudio.support;

import com.garsazo.catstudio.model.Config;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.text.JTextComponent;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

public class HTMLEditor extends JPanel {

	/**
	 * Exposed to subclasses through getOpenAction and getSaveAction. Inner actions read jep when
	 * they run rather than when they are built, so they work on the pane the constructor installs.
	 */
	private Action openAction = new OpenAction();
	private Action saveAction = new SaveAction();
	/**
	 * The single pane that every action, read, write and getTextComponent works on. The
	 * constructor replaces this initial instance with one configured with HTMLEditorKit before any
	 * action is registered.
	 */
	private JEditorPane jep = new JEditorPane();
	private JScrollPane scrollPane;
	/**
	 * Owner frame for the modal source dialog.
	 */
	protected JFrame parent;

	/**
	 * Writes the whole document through the pane's editor kit, which gives HTML here, to a file
	 * the user picks. Cancelling or having no selection returns without creating a file.
	 */
	class SaveAction extends AbstractAction {
		public SaveAction() {
			super("Save", IconFactory.getIcon("images/save.gif"));
		}

		public void actionPerformed(ActionEvent e) {
			JFileChooser chooser = new JFileChooser();
			int option = chooser.showSaveDialog(HTMLEditor.this);

			if (option != JFileChooser.APPROVE_OPTION) {
				return;
			}

			File file = chooser.getSelectedFile();

			if (file == null) {
				return;
			}

			FileWriter writer = null;

			try {
				writer = new FileWriter(file);
				jep.write(writer);
			} catch (IOException ioe) {
				// Any IOException gets this same message, including one thrown while opening the
				// file.
				JOptionPane.showMessageDialog(HTMLEditor.this, "File Not Saved", "ERROR", JOptionPane.ERROR_MESSAGE);
			} finally {
				// The finally block closes the writer even when writing throws. Close errors are
				// swallowed, so the user never sees them.
				if (writer != null) {
					try {
						writer.close();
					} catch (IOException ignored) {
					}
				}
			}
		}
	}

	/**
	 * Replaces the pane's content with the chosen file, parsed through the pane's editor kit.
	 * Cancelling or having no selection leaves the document as it is.
	 */
	class OpenAction extends AbstractAction {
		public OpenAction() {
			super("Open", IconFactory.getIcon("images/open.gif"));
		}

		public void actionPerformed(ActionEvent e) {
			JFileChooser chooser = new JFileChooser();
			int option = chooser.showOpenDialog(HTMLEditor.this);

			if (option != JFileChooser.APPROVE_OPTION) {
				return;
			}

			File file = chooser.getSelectedFile();

			if (file == null) {
				return;
			}

			FileReader reader = null;

			try {
				reader = new FileReader(file);
				jep.read(reader, null);
			} catch (IOException ioe) {
				// Any IOException, not only a missing file, shows this message.
				JOptionPane.showMessageDialog(HTMLEditor.this, "File Not Found", "ERROR", JOptionPane.ERROR_MESSAGE);
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException ignored) {
					}
				}
			}
		}
	}

	/**
	 * This is the class for viewing html view/source of the editor pane.
	 *
	 */
	class HtmlSourceDlg extends JDialog {
		/**
		 * True only after Save is clicked. Cancel or closing the window leaves the default false.
		 */
		public boolean succeeded() {
			return success;
		}

		public String getSource() {
			return ta.getText();
		}

		/**
		 * Holds a snapshot of the document's HTML taken when the dialog is built. Edits here reach
		 * the pane only if SourceAction reads them back.
		 */
		protected JTextArea ta = new JTextArea();
		private boolean success;

		/**
		 * The true argument makes the dialog modal, so show blocks until dispose. That is why
		 * SourceAction can check succeeded right after show returns.
		 */
		public HtmlSourceDlg(final JFrame owner) {
			super(owner, "", true);

			// If serializing fails, the trace is printed and the dialog still opens with an empty
			// text area and the default font.
			try {
				StringWriter writer = new StringWriter();
				jep.write(writer);
				ta.setText(writer.toString());
				ta.setFont(new Font("Courier", Font.PLAIN, 12));
			} catch (Exception e) {
				e.printStackTrace();
			}

			setTitle("Source");
			JPanel panel = new JPanel(new BorderLayout());
			panel.setBorder(new EmptyBorder(10, 10, 5, 10));
			JScrollPane scroll = new JScrollPane(ta);
			panel.add(scroll, BorderLayout.CENTER);

			JPanel p = new JPanel(new FlowLayout());
			JPanel pp = new JPanel(new GridLayout(1, 2, 10, 0));
			JButton button = new JButton("Save");
			ActionListener lst = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Save only records the choice and closes; applying the text is left to the
					// caller.
					success = true;
					dispose();
				}
			};
			button.addActionListener(lst);
			pp.add(button);

			button = new JButton("Cancel");
			lst = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					success = false;
					dispose();
				}
			};
			button.addActionListener(lst);
			pp.add(button);

			p.add(pp);
			panel.add(p, BorderLayout.SOUTH);
			setSize(new Dimension(600, 500));
			getContentPane().add(panel, BorderLayout.CENTER);
			setResizable(true);
			setLocationRelativeTo(owner);
		}
	}

	/**
	 * Round trip: the dialog shows the current HTML, and on Save the edited text goes through
	 * read, which replaces the whole document. Cancel leaves the document untouched.
	 */
	public class SourceAction extends AbstractAction {
		public void actionPerformed(ActionEvent e) {
			HtmlSourceDlg dlg = new HtmlSourceDlg(parent);
			dlg.show();

			if (!dlg.succeeded()) {
				return;
			}

			read(dlg.getSource());
		}
	}

	/**
	 * Prompts for an image location and inserts an img element at the caret, using the entered
	 * string unchanged as its src. Cancel or blank input inserts nothing.
	 */
	public class ImageAction extends StyledEditorKit.StyledTextAction {
		public ImageAction() {
			super("InsertIMG");
		}

		public void actionPerformed(ActionEvent e) {
			JEditorPane editor = getEditor(e);

			// getEditor gives null when no editor pane can be found for the event.
			if (editor == null) {
				return;
			}

			// These casts rely on the HTMLEditorKit and HTMLDocument set up by the constructor. A
			// pane with another kit would throw ClassCastException here.
			HTMLEditorKit kit = (HTMLEditorKit) editor.getEditorKit();
			HTMLDocument doc = (HTMLDocument) editor.getDocument();
			String sImgUrl = JOptionPane.showInputDialog(HTMLEditor.this, "Image file:");

			if (sImgUrl == null || sImgUrl.trim().length() == 0) {
				return;
			}

			try {
				// popDepth 0 and pushDepth 0 insert the tag at the caret's current nesting level
				// without closing or opening any enclosing elements.
				kit.insertHTML(doc, editor.getCaretPosition(), "<img src=\"" + sImgUrl + "\">", 0, 0,
						HTML.Tag.IMG);
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(HTMLEditor.this, "Image Not Loaded", "ERROR",
						JOptionPane.ERROR_MESSAGE);
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Toggles a character-level tag carrying one attribute. For (A, "URL", HREF) with input
	 * "page.html", the input attributes gain A mapped to {href=page.html}. The next use finds A
	 * defined and removes it.
	 */
	public class TagAction extends StyledEditorKit.StyledTextAction {

		private HTML.Tag tag;
		private HTML.Attribute tagAttr;
		private String tagName;

		public TagAction(HTML.Tag tag, String sName, HTML.Attribute attr) {
			super(sName);
			this.tag = tag;
			tagName = sName;
			tagAttr = attr;
		}

		public void actionPerformed(ActionEvent e) {
			JEditorPane editor = getEditor(e);

			if (editor == null) {
				return;
			}

			// The prompt is shown before the remove check, so it appears even when the tag is
			// about to be removed, and the answer is then ignored.
			String userInput = JOptionPane.showInputDialog(HTMLEditor.this, "Enter " + tagName + ":");
			StyledEditorKit kit = getStyledEditorKit(editor);
			MutableAttributeSet attr = kit.getInputAttributes();
			// Checks the kit's input attributes, meaning the attributes at the current typing
			// position, not the whole document.
			boolean remove = attr.isDefined(tag);

			// Only a cancelled prompt (null) stops an add. An empty answer is not null, so it adds
			// the tag with an empty attribute value.
			if (!remove && userInput == null) {
				return;
			}

			if (remove) {
				attr.removeAttribute(tag);
			} else {
				SimpleAttributeSet sas = new SimpleAttributeSet();
				sas.addAttribute(tagAttr, userInput);
				attr.addAttribute(tag, sas);
			}

			// false merges the set into the selection's attributes instead of replacing them, so
			// other character styles such as bold survive.
			setCharacterAttributes(editor, attr, false);
		}
	}

	/**
	 * Writes the pane's HTML, with whitespace between tags passed through
	 * HtmlParser.trimSpaceBtwTag, to one preview file and opens it through BrowserControl. The
	 * file is overwritten on every preview.
	 */
	public class PreviewAction extends AbstractAction {

		public void actionPerformed(ActionEvent e) {
			Runnable action = new Runnable() {
				public void run() {
					try {
						StringWriter stringWriter = new StringWriter();
						stringWriter.write(((JEditorPane) getTextComponent()).getText());
						stringWriter.close();

						String htmlContent = HtmlParser.trimSpaceBtwTag(stringWriter.toString());

						// The file name is the configured APP_PATH value with "_preview.html"
						// appended directly; no separator is added here.
						File file = new File(Config.getPath("APP_PATH") + "_preview.html");
						FileWriter fileWriter = new FileWriter(file);
						try {
							fileWriter.write(htmlContent);
						} finally {
							// Closed in finally so the file is flushed and released before the
							// browser opens it, and also when writing throws.
							fileWriter.close();
						}

						BrowserControl.displayURL(file.getAbsolutePath());
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			};

			SwingUtilities.invokeLater(action);
		}
	}

	public class BreakAction extends AbstractAction {

		public void actionPerformed(ActionEvent e) {
		}
	}

	/**
	 * Clipboard content whose flavors carry this name marker is pasted unchanged. Anything else is
	 * forced to plain text before it reaches the pane.
	 */
	public class PasteAction extends AbstractAction {

		public void actionPerformed(ActionEvent e) {
			try {
				Toolkit toolkit = Toolkit.getDefaultToolkit();
				Clipboard clipboard = toolkit.getSystemClipboard();
				Transferable transferable = clipboard.getContents(null);
				DataFlavor[] flavors = transferable.getTransferDataFlavors();
				boolean isCopyCutAction = false;

				for (int i = 0; i < flavors.length; i++) {
					// The first flavor whose presentable name contains the marker sets the flag
					// and ends the loop.
					if (flavors[i].getHumanPresentableName().indexOf("jvm-local-objectref") >= 0) {
						isCopyCutAction = true;

						break;
					}
				}

				if (!isCopyCutAction) {
					// paste foreign content as plain text, then restore the original clipboard
					String pastedString = (String) transferable.getTransferData(DataFlavor.stringFlavor);
					StringSelection ss = new StringSelection(pastedString);
					
					clipboard.setContents(ss, ss);
					
					// The paste has to sit between the swap and the restore because jep.paste
					// reads whatever the system clipboard holds at that moment.
					jep.paste();
					
					// Putting the original transferable back keeps the copied content available in
					// all its original flavors after this paste.
					clipboard.setContents(transferable, ss);
				} else {
					jep.paste();
				}
			} catch (HeadlessException e1) {
				e1.printStackTrace();
			} catch (UnsupportedFlavorException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}

	public class CopyAction extends AbstractAction {

		public void actionPerformed(ActionEvent e) {
			jep.copy();
		}
	}

	public class CutAction extends AbstractAction {

		public void actionPerformed(ActionEvent e) {
			jep.cut();
		}
	}

	public HTMLEditor(JFrame parent) {
		this(parent, true);
	}
	
	/**
	 * Order matters: the pane and kit come first, then action registration, then the toolbar and
	 * key bindings, which both look actions up by key.
	 */
	public HTMLEditor(JFrame parent, boolean createToolBar) {
		this.parent = parent;
		// Replaces the field's pane before makeActionsPretty runs, so every action is registered
		// on this HTML-configured pane.
		jep = new JEditorPane();

		HTMLEditorKit kit = new HTMLEditorKit();
		jep.setEditorKit(kit);

		makeActionsPretty();
		setLayout(new BorderLayout());

		scrollPane = new JScrollPane(jep);
		add(scrollPane, BorderLayout.CENTER);

		JPanel toolBarPanel = new JPanel();
		// PAGE_AXIS stacks toolbars vertically. The panel is added to NORTH even when
		// createToolBar is false and it stays empty.
		toolBarPanel.setLayout(new BoxLayout(toolBarPanel, BoxLayout.PAGE_AXIS));

		if (createToolBar) {
			toolBarPanel.add(createToolBar1());
		}

		add(toolBarPanel, BorderLayout.NORTH);
		// Must follow makeActionsPretty, because the keystrokes name actions that exist only after
		// registration.
		updateInputMap();
	}

	/**
	 * Replaces the document with the parsed string. IOExceptions are printed, not thrown, so
	 * callers get no failure signal.
	 */
	public void read(String htmlText) {
		try {
			StringReader reader = new StringReader(htmlText);
			jep.read(reader, null);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * On an IOException this returns whatever was written before the failure, which may be an
	 * empty string.
	 */
	public String write() {
		StringWriter writer = new StringWriter();

		try {
			jep.write(writer);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return writer.toString();
	}

	/**
	 * Registers each action with its icon, label and tooltip under a string key. These keys are
	 * what createToolBar1, updateInputMap and the combo listeners look up, so a renamed key makes
	 * those lookups return null. Cut, copy and paste use the standard text-component key names, so
	 * any key binding the look and feel maps to those names runs these classes instead.
	 */
	protected void makeActionsPretty() {
		Action a;

		a = new CutAction();
		a.putValue(Action.SMALL_ICON, IconFactory.getIcon("images/cut.gif"));
		a.putValue(Action.NAME, "Cut");
		a.putValue(Action.SHORT_DESCRIPTION, "Cut");
		jep.getActionMap().put("cut-to-clipboard", a);

		a = new CopyAction();
		a.putValue(Action.SMALL_ICON, IconFactory.getIcon("images/copy.gif"));
		a.putValue(Action.NAME, "Copy");
		a.putValue(Action.SHORT_DESCRIPTION, "Copy");
		jep.getActionMap().put("copy-to-clipboard", a);

		a = new PasteAction();
		a.putValue(Action.SMALL_ICON, IconFactory.getIcon("images/paste.gif"));
		a.putValue(Action.SHORT_DESCRIPTION, "Paste");
		a.putValue(Action.NAME, "Paste");
		jep.getActionMap().put("paste-from-clipboard", a);

		a = new StyledEditorKit.BoldAction();
		a.putValue(Action.SMALL_ICON, IconFactory.getIcon("images/bold.gif"));
		a.putValue(Action.SHORT_DESCRIPTION, "Bold");
		a.putValue(Action.NAME, "Bold");
		jep.getActionMap().put("font-bold", a);

		a = new StyledEditorKit.ItalicAction();
		a.putValue(Action.SMALL_ICON, IconFactory.getIcon("images/italic.gif"));
		a.putValue(Action.SHORT_DESCRIPTION, "Italic");
		a.putValue(Action.NAME, "Italic");
		jep.getActionMap().put("font-italic", a);

		a = new StyledEditorKit.UnderlineAction();
		a.putValue(Action.SMALL_ICON, IconFactory.getIcon("images/underline.gif"));
		a.putValue(Action.SHORT_DESCRIPTION, "Underline");
		a.putValue(Action.NAME, "Underline");
		jep.getActionMap().put("font-underline", a);

		// The label shown differs from the family value applied: choosing "Monospaced" applies the
		// family "monospace".
		a = new StyledEditorKit.FontFamilyAction("font-family-SansSerif", "sans-serif");
		a.putValue(Action.NAME, "SansSerif");
		jep.getActionMap().put("font-family-SansSerif", a);

		a = new StyledEditorKit.FontFamilyAction("font-family-Monospaced", "monospace");
		a.putValue(Action.NAME, "Monospaced");
		jep.getActionMap().put("font-family-Monospaced", a);

		a = new StyledEditorKit.FontFamilyAction("font-family-Serif", "serif");
		a.putValue(Action.NAME, "Serif");
		jep.getActionMap().put("font-family-Serif", a);

		a = new StyledEditorKit.AlignmentAction("left-justify", StyleConstants.ALIGN_LEFT);
		a.putValue(Action.SMALL_ICON, IconFactory.getIcon("images/aleft.gif"));
		a.putValue(Action.SHORT_DESCRIPTION, "Left justify");
		a.putValue(Action.NAME, "left");
		jep.getActionMap().put("left-justify", a);

		a = new StyledEditorKit.AlignmentAction("center-justify", StyleConstants.ALIGN_CENTER);
		a.putValue(Action.SMALL_ICON, IconFactory.getIcon("images/center.gif"));
		a.putValue(Action.SHORT_DESCRIPTION, "Center justify");
		a.putValue(Action.NAME, "center");
		jep.getActionMap().put("center-justify", a);

		a = new StyledEditorKit.AlignmentAction("right-justify", StyleConstants.ALIGN_RIGHT);
		a.putValue(Action.SMALL_ICON, IconFactory.getIcon("images/aright.gif"));
		a.putValue(Action.SHORT_DESCRIPTION, "Right justify");
		a.putValue(Action.NAME, "right");
		jep.getActionMap().put("right-justify", a);

		// Each FontSizeAction applies its numeric size, matching the strings offered in the size
		// combo box.
		a = new StyledEditorKit.FontSizeAction("8", 8);
		a.putValue(Action.NAME, "8");
		jep.getActionMap().put("font-size-8", a);

		a = new StyledEditorKit.FontSizeAction("10", 10);
		a.putValue(Action.NAME, "10");
		jep.getActionMap().put("font-size-10", a);

		a = new StyledEditorKit.FontSizeAction("12", 12);
		a.putValue(Action.NAME, "12");
		jep.getActionMap().put("font-size-12", a);

		a = new StyledEditorKit.FontSizeAction("14", 14);
		a.putValue(Action.NAME, "14");
		jep.getActionMap().put("font-size-14", a);

		a = new StyledEditorKit.FontSizeAction("16", 16);
		a.putValue(Action.NAME, "16");
		jep.getActionMap().put("font-size-16", a);

		a = new StyledEditorKit.FontSizeAction("24", 24);
		a.putValue(Action.NAME, "24");
		jep.getActionMap().put("font-size-24", a);

		a = new StyledEditorKit.FontSizeAction("48", 48);
		a.putValue(Action.NAME, "48");
		jep.getActionMap().put("font-size-48", a);

		// Uses TagAction to toggle an A tag with an HREF attribute; the prompt reads "Enter URL:".
		a = new TagAction(HTML.Tag.A, "URL", HTML.Attribute.HREF);
		a.putValue(Action.SMALL_ICON, IconFactory.getIcon("images/Hyperlink.gif"));
		a.putValue(Action.SHORT_DESCRIPTION, "Insert hyperlink");
		a.putValue(Action.NAME, "Anchor Link");
		jep.getActionMap().put("anchor-link", a);

		a = new ImageAction();
		a.putValue(Action.SMALL_ICON, IconFactory.getIcon("images/Image.gif"));
		a.putValue(Action.SHORT_DESCRIPTION, "Insert image");
		a.putValue(Action.NAME, "Image");
		jep.getActionMap().put("InsertIMG", a);

		// Uses the kit's own HTML insertion action with P as the parent tag and BR as the tag to
		// add.
		a = new HTMLEditorKit.InsertHTMLTextAction("Break", "<br>", HTML.Tag.P, HTML.Tag.BR);
		a.putValue(Action.SMALL_ICON, IconFactory.getIcon("images/BR.gif"));
		a.putValue(Action.SHORT_DESCRIPTION, "Line break");
		a.putValue(Action.NAME, "Break");
		jep.getActionMap().put("linebreak", a);

		a = new PreviewAction();
		a.putValue(Action.SMALL_ICON, IconFactory.getIcon("images/properties.gif"));
		a.putValue(Action.SHORT_DESCRIPTION, "Preview in Browser");
		a.putValue(Action.NAME, "Preview");
		jep.getActionMap().put("preview", a);

		a = new SourceAction();
		a.putValue(Action.SMALL_ICON, IconFactory.getIcon("images/source.gif"));
		a.putValue(Action.SHORT_DESCRIPTION, "Html Source");
		a.putValue(Action.NAME, "Source");
		jep.getActionMap().put("source", a);
	}

	/**
	 * getMenuShortcutKeyMask gives the platform's menu modifier (Ctrl on most systems, Command on
	 * macOS). false means the binding fires on key press.
	 */
	protected void updateInputMap() {
		InputMap inputMap = getTextComponent().getInputMap();
		int ctrl = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
		KeyStroke bold = KeyStroke.getKeyStroke(KeyEvent.VK_B, ctrl, false);
		KeyStroke italic = KeyStroke.getKeyStroke(KeyEvent.VK_I, ctrl, false);
		KeyStroke underline = KeyStroke.getKeyStroke(KeyEvent.VK_U, ctrl, false);

		inputMap.put(bold, "font-bold");
		inputMap.put(italic, "font-italic");
		inputMap.put(underline, "font-underline");
	}

	/**
	 * Each toolbar button built from an action has its text cleared, so it shows only the icon,
	 * with SHORT_DESCRIPTION as its tooltip.
	 */
	protected JToolBar createToolBar1() {
		JToolBar tb = new JToolBar();

		tb.add(jep.getActionMap().get("cut-to-clipboard")).setText("");
		tb.add(jep.getActionMap().get("copy-to-clipboard")).setText("");
		tb.add(jep.getActionMap().get("paste-from-clipboard")).setText("");
		tb.setFloatable(false);

		JPanel fontPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
		fontPanel.add(new JLabel("Font "));

		final JComboBox fontNameComboBox = new JComboBox(new String[] { "Type ...", "SansSerif", "Monospaced",
				"Serif" });

		// The placeholder "Type ..." matches no branch, so selecting it changes nothing. The combo
		// does not follow the caret's current font.
		fontNameComboBox.addActionListener(new ActionListener() {

			// The event's source is the combo box, not a text component, so the StyledEditorKit
			// action finds its editor through the most recently focused text component.
			public void actionPerformed(ActionEvent e) {
				if (((String) fontNameComboBox.getSelectedItem()).equals("SansSerif")) {
					getTextComponent().getActionMap().get("font-family-SansSerif").actionPerformed(e);
				} else if (((String) fontNameComboBox.getSelectedItem()).equals("Monospaced")) {
					getTextComponent().getActionMap().get("font-family-Monospaced").actionPerformed(e);
				} else if (((String) fontNameComboBox.getSelectedItem()).equals("Serif")) {
					getTextComponent().getActionMap().get("font-family-Serif").actionPerformed(e);
				}
			}
		});
		fontPanel.add(fontNameComboBox);

		final JComboBox fontSizeComboBox = new JComboBox(new String[] { "Size", "8", "10", "12", "14", "16", "24",
				"48" });

		fontSizeComboBox.addActionListener(new ActionListener() {

			// For example, choosing "14" runs the action under "font-size-14". The "Size"
			// placeholder matches no branch and does nothing.
			public void actionPerformed(ActionEvent e) {
				if (((String) fontSizeComboBox.getSelectedItem()).equals("8")) {
					getTextComponent().getActionMap().get("font-size-8").actionPerformed(e);
				} else if (((String) fontSizeComboBox.getSelectedItem()).equals("10")) {
					getTextComponent().getActionMap().get("font-size-10").actionPerformed(e);
				} else if (((String) fontSizeComboBox.getSelectedItem()).equals("12")) {
					getTextComponent().getActionMap().get("font-size-12").actionPerformed(e);
				} else if (((String) fontSizeComboBox.getSelectedItem()).equals("14")) {
					getTextComponent().getActionMap().get("font-size-14").actionPerformed(e);
				} else if (((String) fontSizeComboBox.getSelectedItem()).equals("16")) {
					getTextComponent().getActionMap().get("font-size-16").actionPerformed(e);
				} else if (((String) fontSizeComboBox.getSelectedItem()).equals("24")) {
					getTextComponent().getActionMap().get("font-size-24").actionPerformed(e);
				} else if (((String) fontSizeComboBox.getSelectedItem()).equals("48")) {
					getTextComponent().getActionMap().get("font-size-48").actionPerformed(e);
				}
			}
		});

		fontPanel.add(fontSizeComboBox);
		tb.add(fontPanel);

		tb.add(jep.getActionMap().get("left-justify")).setText("");
		tb.add(jep.getActionMap().get("center-justify")).setText("");
		tb.add(jep.getActionMap().get("right-justify")).setText("");

		tb.addSeparator();

		tb.add(jep.getActionMap().get("font-bold")).setText("");
		tb.add(jep.getActionMap().get("font-italic")).setText("");
		tb.add(jep.getActionMap().get("font-underline")).setText("");

		tb.addSeparator();

		tb.add(jep.getActionMap().get("InsertIMG")).setText("");
		tb.add(jep.getActionMap().get("anchor-link")).setText("");
		tb.add(jep.getActionMap().get("linebreak")).setText("");

		tb.addSeparator();

		tb.add(jep.getActionMap().get("source")).setText("");

		return tb;
	}

	protected Action getOpenAction() {
		return openAction;
	}

	protected Action getSaveAction() {
		return saveAction;
	}

	/**
	 * Returns the same pane as jep, typed as JTextComponent for subclasses and the combo
	 * listeners.
	 */
	protected JTextComponent getTextComponent() {
		return jep;
	}
}
