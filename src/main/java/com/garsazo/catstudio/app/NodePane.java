/*
 * Edits one Node of a Project in a Swing panel and keeps a live preview of it. Most controls write
 * straight into the node's name, layout or string-keyed extraHash entries and then call refresh,
 * which re-renders the preview from the node. HTML and PDF projects get an XSL transform shown as
 * HTML, and VCD projects get a raster image from VcdImageParser. The htmlPane and imagePane fields
 * are shared: createPreviewPane builds them and refresh updates them, so createShowGUI must run
 * before any control can fire. save checks the name, copies referenced files into the node's
 * project folder, serialises extraHash into the node and inserts or updates it in one committed
 * transaction.
 */
package com.garsazo.catstudio.app;

import com.garsazo.catstudio.model.Config;
import com.garsazo.catstudio.model.Node;
import com.garsazo.catstudio.model.Project;
import com.garsazo.catstudio.model.UUIDGenerator;
import com.garsazo.catstudio.model.VcdImageParser;
import com.garsazo.catstudio.support.BrowserControl;
import com.garsazo.catstudio.support.DbConnection;
import com.garsazo.catstudio.support.FileManagement;
import com.garsazo.catstudio.support.HTMLEditor;
import com.garsazo.catstudio.support.IconFactory;
import com.garsazo.catstudio.support.PdfFont;
import com.garsazo.catstudio.support.ResourcesFactory;
import com.garsazo.catstudio.support.SelectedFileFilter;
import com.garsazo.catstudio.support.SupportException;
import com.garsazo.catstudio.support.Utility;
import com.garsazo.catstudio.support.XmlParser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.fop.apps.Driver;
import org.apache.fop.configuration.Configuration;
import org.xml.sax.InputSource;

/**
 * Keeps only the edited node and project, the preview components and the updated flag; each editor
 * control reads its first value from the node when built and writes back to it on change.
 */
public class NodePane extends javax.swing.JPanel {

	/**
	 * Only stores the references; no components exist until createShowGUI is called, and the node
	 * passed in is edited in place.
	 */
	public NodePane(JFrame a_parent, ResourcesFactory a_resourcesFactory, Node a_node, Project a_project) {
		parent = a_parent;
		resourcesFactory = a_resourcesFactory;
		node = a_node;
		project = a_project;
	}

	/**
	 * Builds the page: the node, title and image rows stacked in the north, the layout toggles on
	 * the east and the preview filling the centre.
	 */
	public void createShowGUI(){
		this.setLayout(new BorderLayout());
		this.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel,BoxLayout.PAGE_AXIS));

		// true adds the background colour and image controls to the node row.
		panel.add(createNodePane(true));
		panel.add(createTitlePane());

		panel.add(createImagePane());
		this.add(panel,BorderLayout.NORTH);
		this.add(createLayoutPane(),BorderLayout.EAST);		
		this.add(createPreviewPane(),BorderLayout.CENTER);				
	}

	/**
	 * Becomes true when save passes the name checks and begins writing, before the commit, and
	 * nothing here sets it back to false.
	 */
	public boolean isUpdated(){
		return updated;
	}

	// title pane
	private JPanel createTitlePane(){
		// Title row: text, font, size, bold, italic, underline and colour, each stored under a
		// TITLE_ key in extraHash and followed by a refresh.
		JPanel titlePanel = new JPanel(new FlowLayout(FlowLayout.LEADING));

		titlePanel.add(new JLabel(resourcesFactory.getResource("nodeFrame.title")));
		final JTextField txtTitle = new JTextField(30);
		// The text is set before the listener is attached, so loading a stored title neither
		// writes it back nor triggers a refresh.
		if (node.extraHash.get("TITLE_NAME") != null) txtTitle.setText((String)node.extraHash.get("TITLE_NAME"));
		// Each insertion or removal copies the whole text into TITLE_NAME and re-renders, so
		// typing a five-letter word renders five times; changedUpdate reports attribute changes,
		// which do not alter the text, so it is left empty.
		txtTitle.getDocument().addDocumentListener(new DocumentListener(){

			public void insertUpdate(DocumentEvent e){
				node.extraHash.put("TITLE_NAME",txtTitle.getText());
				refresh();
			}

			public void changedUpdate(DocumentEvent e){
			}

			public void removeUpdate(DocumentEvent e){
				node.extraHash.put("TITLE_NAME",txtTitle.getText());
				refresh();          
			}
		});
		titlePanel.add(txtTitle);

		final JComboBox comFontName = new JComboBox(fontList);
		if (node.extraHash.get("TITLE_FONT") != null){
			String fontName = (String)node.extraHash.get("TITLE_FONT");
			// Matches ignoring case and keeps scanning, so the last match wins; a stored name not
			// in fontList leaves the placeholder at index 0 selected.
			for(int i=0;i<fontList.length;i++) if(fontName.equalsIgnoreCase(fontList[i])) comFontName.setSelectedIndex(i);   			
		}
		// JComboBox calls this once for the deselected item and once for the newly selected one,
		// so each change refreshes twice. Index 0 is the "Font ..." placeholder: choosing it
		// removes TITLE_FONT instead of storing the placeholder text.
		comFontName.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent e) {
				if(comFontName.getSelectedIndex() == 0) node.extraHash.remove("TITLE_FONT");
				else node.extraHash.put("TITLE_FONT",comFontName.getSelectedItem());
				refresh();
			}
		});                
		titlePanel.add(comFontName);

		final JComboBox comFontSize = new JComboBox(sizeList);
		if (node.extraHash.get("TITLE_SIZE") != null){
			// TITLE_SIZE holds the position in sizeList, not the point size: "12" is stored as
			// "3". A non-numeric value throws NumberFormatException, and an index past 7 makes
			// setSelectedIndex throw IllegalArgumentException.
			String sizeIndex = (String)node.extraHash.get("TITLE_SIZE");
			comFontSize.setSelectedIndex(Integer.parseInt(sizeIndex));   			
		}
		comFontSize.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent e) {
				// Index 0, the "Size" placeholder, is stored as "0" rather than removed, unlike
				// the font combo.
				node.extraHash.put("TITLE_SIZE",""+comFontSize.getSelectedIndex());
				refresh();
			}
		});                
		titlePanel.add(comFontSize);

		final JToggleButton btnBold = new JToggleButton(IconFactory.getIcon("images/bold.gif"));
		// Only a stored value equal to "true", ignoring case, selects the button; a missing or any
		// other value leaves it off.
		if (node.extraHash.get("TITLE_BOLD") != null && (((String)node.extraHash.get("TITLE_BOLD")).equalsIgnoreCase("true") )) btnBold.setSelected(true);

		btnBold.setSize(20,20);
		btnBold.setMargin(new Insets(0, 0, 0, 0));
		btnBold.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt) {
				// Writes the explicit string "true" or "false", so once toggled the key stays
				// present even while bold is off.
				if (btnBold.isSelected()) node.extraHash.put("TITLE_BOLD","true");
				else node.extraHash.put("TITLE_BOLD","false");
				refresh();
			}
		});
		titlePanel.add(btnBold);                

		final JToggleButton btnItalic = new JToggleButton(IconFactory.getIcon("images/italic.gif"));
		if (node.extraHash.get("TITLE_ITALIC") != null && (((String)node.extraHash.get("TITLE_ITALIC")).equalsIgnoreCase("true") )) btnItalic.setSelected(true);

		btnItalic.setSize(20,20);
		btnItalic.setMargin(new Insets(0, 0, 0, 0));
		btnItalic.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt) {
				if (btnItalic.isSelected()){ node.extraHash.put("TITLE_ITALIC","true"); refresh();}
				else{ node.extraHash.put("TITLE_ITALIC","false"); refresh(); }
			}
		});
		titlePanel.add(btnItalic);

		final JToggleButton btnUnderline = new JToggleButton(IconFactory.getIcon("images/underline.gif"));
		if (node.extraHash.get("TITLE_UNDERLINE") != null && (((String)node.extraHash.get("TITLE_UNDERLINE")).equalsIgnoreCase("true") )) btnUnderline.setSelected(true);

		btnUnderline.setSize(20,20);
		btnUnderline.setMargin(new Insets(0, 0, 0, 0));
		btnUnderline.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt) {
				if (btnUnderline.isSelected()){ node.extraHash.put("TITLE_UNDERLINE","true"); refresh(); }
				else{ node.extraHash.put("TITLE_UNDERLINE","false"); refresh(); }
			}
		});
		titlePanel.add(btnUnderline); 

		final JButton btnColor = new JButton();
		// Black is shown when no TITLE_COLOR is stored; the button's background is the only record
		// of the current colour and seeds the chooser.
		btnColor.setBackground(Color.BLACK);
		if (node.extraHash.get("TITLE_COLOR") != null){
			btnColor.setBackground(Utility.hexString2Color((String)node.extraHash.get("TITLE_COLOR")));   			
		}
		btnColor.setSize(20,20);
		btnColor.setMargin(new Insets(8, 7, 7, 7));				
		btnColor.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt) {
				Color initialColor = btnColor.getBackground();
				// showDialog blocks until closed and returns null on cancel, in which case neither
				// the button nor the hash changes.
				Color color = JColorChooser.showDialog(parent,resourcesFactory.getResource("nodeFrame.titleColor"),initialColor);
				if (color != null) {
					btnColor.setBackground(color);
					// Stored in the hex form produced by Utility.color2HexString, the form
					// hexString2Color reads back when the row is built.
					node.extraHash.put("TITLE_COLOR",Utility.color2HexString(color));
					refresh();
				}				
			}
		});
		titlePanel.add(btnColor); 

		return titlePanel;
	}

	// node info pane
	private JPanel createNodePane(boolean withBackground){
		// Node row: the name, optionally the background colour or image, and the preview button
		// that writes a full preview file and opens it in a browser.
		JPanel nodPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
		nodPanel.add(new JLabel(resourcesFactory.getResource("nodeFrame.name")));
		final JTextField txtName = new JTextField(10);
		txtName.setText(node.getNodName());
		// Name edits go straight to the node and, unlike the other fields, do not refresh the
		// preview; save later rejects a blank or duplicate name.
		txtName.getDocument().addDocumentListener(new DocumentListener(){

			public void insertUpdate(DocumentEvent e){
				node.setNodName(txtName.getText());
			}

			public void changedUpdate(DocumentEvent e){
			}

			public void removeUpdate(DocumentEvent e){
				node.setNodName(txtName.getText());
			}
		});
		nodPanel.add(txtName);

		if (withBackground){
			// Created before the colour button so the colour handler can clear it when a colour
			// replaces an image.
			final JTextField txtBgImage = new JTextField(20);
			nodPanel.add(new JLabel(resourcesFactory.getResource("nodeFrame.bgColor")));

			final JButton btnColor = new JButton();
			btnColor.setBackground(Color.WHITE);
			// White is shown when no BG_COLOR is stored.
			if (node.extraHash.get("BG_COLOR") != null){
				btnColor.setBackground(Utility.hexString2Color((String)node.extraHash.get("BG_COLOR")));   			
			}
			btnColor.setSize(20,20);
			btnColor.setMargin(new Insets(8, 7, 7, 7));				
			btnColor.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent evt) {
					Color initialColor = btnColor.getBackground();
					Color color = JColorChooser.showDialog(parent,resourcesFactory.getResource("nodeFrame.titleColor"),initialColor);
					// Colour and image are kept mutually exclusive: picking a colour clears the
					// image path field, removes BG_IMAGE and restores the plain swatch look of the
					// button.
					if (color != null) {
						btnColor.setBackground(color);
						btnColor.setMargin(new Insets(8, 7, 7, 7));
						btnColor.setText("");
						txtBgImage.setText("");
						node.extraHash.put("BG_COLOR",Utility.color2HexString(color));
						node.extraHash.remove("BG_IMAGE");
						refresh();
					}				
				}
			});
			// When an image is set the colour button becomes a grey "x" marker with a tighter
			// margin; the image handler below applies the same look after a file is chosen.
			if (node.extraHash.get("BG_IMAGE") != null){
				btnColor.setBackground(Color.GRAY);
				btnColor.setMargin(new Insets(1,4, 1, 4));
				btnColor.setText("x");
			}
			nodPanel.add(btnColor); 


			nodPanel.add(new JLabel(resourcesFactory.getResource("nodeFrame.bgImage")));
			if (node.extraHash.get("BG_IMAGE") != null){
				txtBgImage.setText((String)node.extraHash.get("BG_IMAGE"));   
			}
			// Read-only, so the path can only come from the file chooser.
			txtBgImage.setEditable(false); 

			nodPanel.add(txtBgImage);

			JButton button = new JButton(IconFactory.getIcon("images/folder.gif"));
			button.setBorderPainted(false);
			button.setMargin(new Insets(2, 2, 2, 2));
			button.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent evt) {
					// The filter limits the listing to jpg and gif files under the resource
					// description; approving the dialog stores the chosen file's absolute path.
					JFileChooser chooser = new JFileChooser();
					ArrayList extensions = new ArrayList();
					extensions.add("jpg");
					extensions.add("gif");
					SelectedFileFilter filter = new SelectedFileFilter(extensions,resourcesFactory.getResource("nodeFrame.imageFile"));
					chooser.setFileFilter(filter);
					// Reopens the chooser on the current file when one is set; an empty field
					// leaves the chooser at its default folder.
					if (txtBgImage.getText().length()>0) chooser.setSelectedFile(new File(txtBgImage.getText())); 
					int result = chooser.showOpenDialog(parent);
					if (result == JFileChooser.APPROVE_OPTION){					
						txtBgImage.setText(chooser.getSelectedFile().getAbsolutePath());
						btnColor.setBackground(Color.GRAY);
						btnColor.setMargin(new Insets(1,4, 1, 4));
						btnColor.setText("x");
						// The reverse of the colour handler: choosing an image removes BG_COLOR
						// and stores the absolute path in BG_IMAGE.
						node.extraHash.remove("BG_COLOR");
						node.extraHash.put("BG_IMAGE",chooser.getSelectedFile().getAbsolutePath());
						refresh();
					}                    
				}
			});
			nodPanel.add(button);
		}

		JButton previewButton = new JButton(IconFactory.getIcon("images/preview.gif"));
		previewButton.setToolTipText(resourcesFactory.getResource("tip.preview"));
		previewButton.setBorderPainted(false);
		previewButton.setMargin(new Insets(2, 2, 2, 2));
		previewButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt) {
				// invokeLater queues this run on the event dispatch thread after the click handler
				// returns, so file generation and the browser launch still happen on that thread
				// and the window does not repaint until they finish.
				Runnable thread = new Runnable(){
					public void run(){
						try{
							// Math.round(9999*Math.random()) gives names from tmp0 to tmp9999; a
							// repeated number overwrites the earlier preview's files.
							String tmpName = "tmp"+Math.round(9999*Math.random()); 

							File tmpDir = new File(Config.getPath("temp"));
							// Creates the temp folder and any missing parents on first use; an
							// existing folder is left as it is.
							tmpDir.mkdirs();

							File previewFile = new File(Config.getPath("temp")+tmpName+".html"); 

							// The project type, compared ignoring case, picks the renderer: HTML
							// and VCD write an .html page, PDF writes a .pdf.
							if (project.getPrjType().equalsIgnoreCase("HTML")){
								previewFile = new File(Config.getPath("temp")+tmpName+".html"); 
								File xslFile = new File(Config.getPath("xsl")+File.separator+project.getPrjType().toLowerCase()+File.separator+"dispatcher.xsl");

								String pageString = "<html><body></body></html>";
								if (xslFile.exists()) try{
									// PREVIEW is put into extraHash before node.toXml is called,
									// so it is in place when the node's XML is built; save removes
									// it again before persisting.
									node.extraHash.put("PREVIEW","true");
									// If the stylesheet is missing or the transform throws
									// SupportException, the empty html page set above is written
									// instead.
									pageString = XmlParser.parse(node.toXml(),xslFile, new StringWriter());
								}catch(SupportException se){ se.printStackTrace(); }

								FileWriter fw = new FileWriter(previewFile);
								fw.write(pageString);
								fw.close();
							}else if (project.getPrjType().equalsIgnoreCase("VCD")){
								previewFile = new File(Config.getPath("temp")+tmpName+".html"); 

								// A connection is obtained and closed straight away and nothing is
								// read from it, but a failure to connect throws and ends the
								// preview in the outer catch.
								Connection con = DbConnection.getConnection();
								node.extraHash.put("PREVIEW","true");
								con.close();

								// The frame size follows the project size string, with PAL
								// dimensions kept for any unmatched value: "NTSC" gives 352 by 240
								// and "1024 x 768" gives 1024 by 768.
								int width = 352;
								int height = 288;

								if (project.getPrjSize().equalsIgnoreCase("PAL")){
									width = 352;
									height = 288;
								}else if (project.getPrjSize().equalsIgnoreCase("NTSC")){
									width = 352;
									height = 240;
								}else if (project.getPrjSize().equalsIgnoreCase("800 x 600")){
									width = 800;
									height = 600;
								}else if (project.getPrjSize().equalsIgnoreCase("1024 x 768")){
									width = 1024;
									height = 768;
								}

								VcdImageParser parser = new VcdImageParser(width,height);
								parser.parse(node);
								// The JPEG is written beside the page with the same base name, and
								// the page refers to it by that relative name, so both files must
								// stay together in the temp folder.
								ImageIO.write(parser.getBufferedImage(), "JPEG", new File(Config.getPath("temp")+tmpName+".jpg"));

								FileWriter fw = new FileWriter(previewFile);
								fw.write("<html><body bgcolor=\"#FFFFFF\"><table width=\"95%\" align=\"center\"><tr><td align=\"center\"><img src=\""+tmpName+".jpg\"></td></tr></table></body></html>");
								fw.close();
							}else if (project.getPrjType().equalsIgnoreCase("PDF")){
								previewFile = new File(Config.getPath("temp")+tmpName+".pdf"); 

								Connection con = DbConnection.getConnection();
								node.extraHash.put("PREVIEW","true");
								con.close();

								// FOP's baseDir is set to the application path before the PDF
								// fonts are registered and before the driver is created.
								Configuration.put("baseDir",Config.getPath("APP_PATH"));
								PdfFont.set();

								// The PDF file uses foDispatcher.xsl and wraps the single node in
								// node_list, whereas the embedded preview and refresh apply
								// dispatcher.xsl to the bare node.
								File xslFile = new File(Config.getPath("xsl")+File.separator+project.getPrjType().toLowerCase()+File.separator+"foDispatcher.xsl");


								// Starts empty rather than as a page, so a missing stylesheet or a
								// failed transform hands FOP an empty document.
								String pageString = "";
								if(xslFile.exists()) try{
									node.extraHash.put("PREVIEW","true");
									pageString = XmlParser.parse("<node_list>"+node.toXml()+"</node_list>",xslFile, new StringWriter());

								}catch(SupportException se){ se.printStackTrace(); }							

								FileOutputStream fo = new FileOutputStream(previewFile);
								// The FO text is encoded as UTF-8 bytes for FOP, and the finally
								// block closes the output file even when rendering throws.
								Driver pdfDriver = new Driver(new InputSource(new ByteArrayInputStream(pageString.getBytes("UTF-8"))),fo);
								// PDF output
								pdfDriver.setRenderer(Driver.RENDER_PDF);
								try{ pdfDriver.run(); }finally{ fo.close(); }
							}

							// Opened by absolute path; any exception in the steps above is printed
							// and skips this call.
							BrowserControl.displayURL(previewFile.getAbsolutePath());

						}catch(Exception e){ e.printStackTrace(); }
					}							
				};
				SwingUtilities.invokeLater(thread);							
			}
		});
		nodPanel.add(previewButton);

		return nodPanel;
	}

	// layout pane
	private JPanel createLayoutPane(){
		// Four toggles acting as a radio group for the image position; each selection writes
		// IMAGET, IMAGEB, IMAGEL or IMAGER to the node layout and refreshes.
		JPanel layoutPanel = new JPanel();
		layoutPanel.setLayout(new BoxLayout(layoutPanel,BoxLayout.PAGE_AXIS));

		final JToggleButton btnImageB = new JToggleButton(IconFactory.getIcon("images/alignB.gif"));

		final JToggleButton btnImageT = new JToggleButton(IconFactory.getIcon("images/alignT.gif"));
		final JToggleButton btnImageL = new JToggleButton(IconFactory.getIcon("images/alignL.gif"));
		final JToggleButton btnImageR = new JToggleButton(IconFactory.getIcon("images/alignR.gif"));

		btnImageB.setToolTipText(resourcesFactory.getResource("tip.alignBottom"));
		btnImageT.setToolTipText(resourcesFactory.getResource("tip.alignTop"));
		btnImageL.setToolTipText(resourcesFactory.getResource("tip.alignLeft"));
		btnImageR.setToolTipText(resourcesFactory.getResource("tip.alignRight"));

		btnImageT.setSize(20,20);
		btnImageT.setMargin(new Insets(0, 0, 0, 0));
		btnImageT.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt) {
				// Acts only on selection: the other three are cleared by hand because the buttons
				// share no ButtonGroup. Clicking the active button deselects it and leaves the
				// layout unchanged, so none may appear selected.
				if (btnImageT.isSelected()){
					btnImageB.setSelected(false);
					btnImageL.setSelected(false);
					btnImageR.setSelected(false);
					node.setNodLayout("IMAGET");
					refresh();
				}				
			}
		});

		btnImageB.setSize(20,20);
		btnImageB.setMargin(new Insets(0, 0, 0, 0));
		btnImageB.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt) {
				if (btnImageB.isSelected()){
					btnImageT.setSelected(false);
					btnImageL.setSelected(false);
					btnImageR.setSelected(false);
					node.setNodLayout("IMAGEB");
					refresh();
				}				
			}
		});

		btnImageL.setSize(20,20);
		btnImageL.setMargin(new Insets(0, 0, 0, 0));
		btnImageL.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt) {
				if (btnImageL.isSelected()){
					btnImageT.setSelected(false);
					btnImageB.setSelected(false);
					btnImageR.setSelected(false);
					node.setNodLayout("IMAGEL");
					refresh();
				}				
			}
		});

		btnImageR.setSize(20,20);
		btnImageR.setMargin(new Insets(0, 0, 0, 0));
		btnImageR.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt) {
				if (btnImageR.isSelected()){
					btnImageT.setSelected(false);
					btnImageB.setSelected(false);
					btnImageL.setSelected(false);
					node.setNodLayout("IMAGER");
					refresh();
				}				
			}
		});

		// The initial button follows the layout's last letter, checked in the order B, T, L, R; a
		// layout ending in any other letter selects none.
		if (node.getNodLayout().endsWith("B")) btnImageB.setSelected(true);
		else if (node.getNodLayout().endsWith("T")) btnImageT.setSelected(true);
		else if (node.getNodLayout().endsWith("L")) btnImageL.setSelected(true);
		else if (node.getNodLayout().endsWith("R")) btnImageR.setSelected(true);

		layoutPanel.add(btnImageB);
		layoutPanel.add(btnImageT);
		layoutPanel.add(btnImageL);
		layoutPanel.add(btnImageR);

		return layoutPanel;
	}

	private JPanel createHtmlPane(boolean show){
		// The editor is kept in the htmlEditor field, and any stored HTML_SRC is loaded into it
		// before it is returned.
		htmlEditor = new HTMLEditor(parent, show);        
		if (node.extraHash.get("HTML_SRC") != null) htmlEditor.read((String)node.extraHash.get("HTML_SRC"));

		return htmlEditor;
	}

	private JPanel createImageFlashPane(){
		// Same as createImagePane except that the chooser also accepts swf files; both write the
		// chosen path to IMAGE_SRC.
		JPanel imagePanel = new JPanel(new FlowLayout(FlowLayout.LEADING));

		final JTextField txtImage = new JTextField(20);
		imagePanel.add(new JLabel(resourcesFactory.getResource("nodeFrame.imageAnimation")));
		imagePanel.add(txtImage);

		if (node.extraHash.get("IMAGE_SRC") != null){
			txtImage.setText((String)node.extraHash.get("IMAGE_SRC"));   
		}
		txtImage.setEditable(false); 

		JButton button = new JButton(IconFactory.getIcon("images/folder.gif"));
		button.setBorderPainted(false);
		button.setMargin(new Insets(2, 2, 2, 2));
		button.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt) {
				JFileChooser chooser = new JFileChooser();
				ArrayList extensions = new ArrayList();
				extensions.add("jpg");
				extensions.add("gif");
				extensions.add("swf");
				SelectedFileFilter filter = new SelectedFileFilter(extensions,resourcesFactory.getResource("nodeFrame.imageAnimationFile"));
				chooser.setFileFilter(filter);
				if (txtImage.getText().length()>0) chooser.setSelectedFile(new File(txtImage.getText())); 
				int result = chooser.showOpenDialog(parent);
				if (result == JFileChooser.APPROVE_OPTION){					
					txtImage.setText(chooser.getSelectedFile().getAbsolutePath());
					node.extraHash.put("IMAGE_SRC",chooser.getSelectedFile().getAbsolutePath());
					refresh();
				}                    
			}
		});
		imagePanel.add(button);

		return imagePanel;
	}  

	private JPanel createImagePane(){
		// Image row: a read-only path field and a chooser limited to jpg and gif; the chosen
		// absolute path goes into IMAGE_SRC and the preview is refreshed. The file itself is
		// copied into the project only on save.
		JPanel imagePanel = new JPanel(new FlowLayout(FlowLayout.LEADING));

		final JTextField txtImage = new JTextField(20);
		imagePanel.add(new JLabel(resourcesFactory.getResource("nodeFrame.image")));
		imagePanel.add(txtImage);

		if (node.extraHash.get("IMAGE_SRC") != null){
			txtImage.setText((String)node.extraHash.get("IMAGE_SRC"));   
		}
		txtImage.setEditable(false); 

		JButton button = new JButton(IconFactory.getIcon("images/folder.gif"));
		button.setBorderPainted(false);
		button.setMargin(new Insets(2, 2, 2, 2));
		button.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt) {
				JFileChooser chooser = new JFileChooser();
				ArrayList extensions = new ArrayList();
				extensions.add("jpg");
				extensions.add("gif");
				SelectedFileFilter filter = new SelectedFileFilter(extensions,resourcesFactory.getResource("nodeFrame.imageFile"));
				chooser.setFileFilter(filter);
				if (txtImage.getText().length()>0) chooser.setSelectedFile(new File(txtImage.getText())); 
				int result = chooser.showOpenDialog(parent);
				if (result == JFileChooser.APPROVE_OPTION){					
					txtImage.setText(chooser.getSelectedFile().getAbsolutePath());
					node.extraHash.put("IMAGE_SRC",chooser.getSelectedFile().getAbsolutePath());
					refresh();
				}                    
			}
		});
		imagePanel.add(button);

		return imagePanel;
	}

	private JPanel createTextPane(){
		// Text row for a txt file path kept in TEXT_SRC; as with the image rows, only the path is
		// stored until save copies the file.
		JPanel textPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));

		final JTextField txtText = new JTextField(20);
		textPanel.add(new JLabel(resourcesFactory.getResource("nodeFrame.text")));
		if (node.extraHash.get("TEXT_SRC") != null) txtText.setText((String)node.extraHash.get("TEXT_SRC"));
		txtText.setEditable(false); 
		textPanel.add(txtText);

		JButton button = new JButton(IconFactory.getIcon("images/folder.gif"));
		button.setBorderPainted(false);
		button.setMargin(new Insets(2, 2, 2, 2));
		button.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt) {
				JFileChooser chooser = new JFileChooser();
				ArrayList extensions = new ArrayList();
				extensions.add("txt");
				SelectedFileFilter filter = new SelectedFileFilter(extensions,resourcesFactory.getResource("nodeFrame.textFile"));
				chooser.setFileFilter(filter);
				if (txtText.getText().length()>0) chooser.setSelectedFile(new File(txtText.getText())); 
				int result = chooser.showOpenDialog(parent);
				if (result == JFileChooser.APPROVE_OPTION){					
					txtText.setText(chooser.getSelectedFile().getAbsolutePath());
					// Stores the field's text, which was just set to the chosen absolute path.
					node.extraHash.put("TEXT_SRC",txtText.getText());
					refresh();
				}                    
			}
		});
		textPanel.add(button);

		return textPanel;
	}

	private JPanel createCatalogPane(){
		JPanel catPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));

		catPanel.add(new JLabel(resourcesFactory.getResource("nodeFrame.catalogLayout")));
		// Combo positions 0 to 3 stand for PAGE_LAYOUT, TABLE_LAYOUT, GRID_LAYOUT and
		// ALBUM_LAYOUT; the labels come from resources, but the stored values are these fixed
		// constants.
		String catList[] = {resourcesFactory.getResource("nodeFrame.catalogLayoutPage"),
				resourcesFactory.getResource("nodeFrame.catalogLayoutTable"),
				resourcesFactory.getResource("nodeFrame.catalogLayoutGrid"), 
				resourcesFactory.getResource("nodeFrame.catalogLayoutAlbum")};

		final JComboBox comboCatList = new JComboBox(catList);

		// A missing CAT_LAYOUT is written as PAGE_LAYOUT as soon as the row is built, before any
		// user action. An unknown stored value leaves position 0 shown while the hash keeps that
		// value until the user picks one.
		if(node.extraHash.get("CAT_LAYOUT") != null){
			String layout =  (String)node.extraHash.get("CAT_LAYOUT");
			if (layout.equals("PAGE_LAYOUT")) comboCatList.setSelectedIndex(0);
			else if (layout.equals("TABLE_LAYOUT")) comboCatList.setSelectedIndex(1);
			else if (layout.equals("GRID_LAYOUT")) comboCatList.setSelectedIndex(2);
			else if (layout.equals("ALBUM_LAYOUT")) comboCatList.setSelectedIndex(3);						

		}else node.extraHash.put("CAT_LAYOUT","PAGE_LAYOUT");

		comboCatList.addItemListener(new ItemListener(){

			public void itemStateChanged(ItemEvent e){

				// Maps the index back to its constant; the last case needs no break because it
				// ends the switch.
				switch(comboCatList.getSelectedIndex()){

				case 0: node.extraHash.put("CAT_LAYOUT","PAGE_LAYOUT");
				break;
				case 1: node.extraHash.put("CAT_LAYOUT","TABLE_LAYOUT");
				break;
				case 2: node.extraHash.put("CAT_LAYOUT","GRID_LAYOUT");	
				break;										
				case 3: node.extraHash.put("CAT_LAYOUT","ALBUM_LAYOUT");
				}
				refresh();
			}
		});
		catPanel.add(comboCatList);

		return catPanel;
	}

	private JPanel createSectionPane(){
		// Section subtitle row, matching the title row control for control but stored under
		// SECTION_TITLE_ keys.
		JPanel sectionPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
		sectionPanel.add(new JLabel(resourcesFactory.getResource("nodeFrame.sectionSubTitle")));
		final JTextField txtTitle = new JTextField(30);
		if (node.extraHash.get("SECTION_TITLE_NAME") != null) txtTitle.setText((String)node.extraHash.get("SECTION_TITLE_NAME"));
		txtTitle.getDocument().addDocumentListener(new DocumentListener(){

			public void insertUpdate(DocumentEvent e){
				node.extraHash.put("SECTION_TITLE_NAME",txtTitle.getText());
				refresh();
			}

			// Unlike the title field, attribute changes refresh here too, without storing
			// anything.
			public void changedUpdate(DocumentEvent e){
				refresh();
			}

			public void removeUpdate(DocumentEvent e){
				node.extraHash.put("SECTION_TITLE_NAME",txtTitle.getText()); 
				refresh();
			}
		});
		sectionPanel.add(txtTitle);

		final JComboBox comFontName = new JComboBox(fontList);
		if (node.extraHash.get("SECTION_TITLE_FONT") != null){
			String fontName = (String)node.extraHash.get("SECTION_TITLE_FONT");
			for(int i=0;i<fontList.length;i++) if(fontName.equalsIgnoreCase(fontList[i])) comFontName.setSelectedIndex(i);   			
		}
		comFontName.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent e) {
				if(comFontName.getSelectedIndex() == 0) node.extraHash.remove("SECTION_TITLE_FONT");
				else node.extraHash.put("SECTION_TITLE_FONT",comFontName.getSelectedItem());
				refresh();
			}
		});                
		sectionPanel.add(comFontName);

		final JComboBox comFontSize = new JComboBox(sizeList);
		if (node.extraHash.get("SECTION_TITLE_SIZE") != null){
			String sizeIndex = (String)node.extraHash.get("SECTION_TITLE_SIZE");
			// Same encoding as TITLE_SIZE: the stored string is a position in sizeList, parsed
			// back with Integer.parseInt.
			comFontSize.setSelectedIndex(Integer.parseInt(sizeIndex));   			
		}
		comFontSize.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent e) {
				node.extraHash.put("SECTION_TITLE_SIZE",""+comFontSize.getSelectedIndex());
				refresh();
			}
		});                
		sectionPanel.add(comFontSize);

		final JToggleButton btnBold = new JToggleButton(IconFactory.getIcon("images/bold.gif"));
		if (node.extraHash.get("SECTION_TITLE_BOLD") != null && (((String)node.extraHash.get("SECTION_TITLE_BOLD")).equalsIgnoreCase("true") )) btnBold.setSelected(true);

		btnBold.setSize(20,20);
		btnBold.setMargin(new Insets(0, 0, 0, 0));
		btnBold.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt) {
				if (btnBold.isSelected()) node.extraHash.put("SECTION_TITLE_BOLD","true");
				else node.extraHash.put("SECTION_TITLE_BOLD","false");
				refresh();
			}
		});
		sectionPanel.add(btnBold);                

		final JToggleButton btnItalic = new JToggleButton(IconFactory.getIcon("images/italic.gif"));
		if (node.extraHash.get("SECTION_TITLE_ITALIC") != null && (((String)node.extraHash.get("SECTION_TITLE_ITALIC")).equalsIgnoreCase("true") )) btnItalic.setSelected(true);

		btnItalic.setSize(20,20);
		btnItalic.setMargin(new Insets(0, 0, 0, 0));
		btnItalic.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt) {
				if (btnItalic.isSelected()){ node.extraHash.put("SECTION_TITLE_ITALIC","true"); refresh();}
				else{ node.extraHash.put("SECTION_TITLE_ITALIC","false"); refresh();}
			}
		});
		sectionPanel.add(btnItalic);

		final JToggleButton btnUnderline = new JToggleButton(IconFactory.getIcon("images/underline.gif"));
		if (node.extraHash.get("SECTION_TITLE_UNDERLINE") != null && (((String)node.extraHash.get("SECTION_TITLE_UNDERLINE")).equalsIgnoreCase("true") )) btnUnderline.setSelected(true);

		btnUnderline.setSize(20,20);
		btnUnderline.setMargin(new Insets(0, 0, 0, 0));
		btnUnderline.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt) {
				if (btnUnderline.isSelected()){ node.extraHash.put("SECTION_TITLE_UNDERLINE","true"); refresh();}
				else{ node.extraHash.put("SECTION_TITLE_UNDERLINE","false"); refresh();}
			}
		});
		sectionPanel.add(btnUnderline); 

		final JButton btnColor = new JButton();
		btnColor.setBackground(Color.BLACK);
		if (node.extraHash.get("SECTION_TITLE_COLOR") != null){
			btnColor.setBackground(Utility.hexString2Color((String)node.extraHash.get("SECTION_TITLE_COLOR")));   			
		}
		btnColor.setSize(20,20);
		btnColor.setMargin(new Insets(8, 7, 7, 7));				
		btnColor.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt) {
				Color initialColor = btnColor.getBackground();
				Color color = JColorChooser.showDialog(parent,resourcesFactory.getResource("nodeFrame.titleColor"),initialColor);
				if (color != null) {
					btnColor.setBackground(color);
					node.extraHash.put("SECTION_TITLE_COLOR",Utility.color2HexString(color));
					refresh();
				}				
			}
		});
		sectionPanel.add(btnColor); 

		return sectionPanel;

	}	

	private JPanel createPreviewPane(){
		// Builds the centre preview once. HTML and PDF projects both show dispatcher.xsl output as
		// HTML in a read-only JEditorPane, VCD projects show the rendered image, and any other
		// type gets an empty panel.
		JPanel panel = new JPanel();

		try{
			if (project.getPrjType().equalsIgnoreCase("HTML") || project.getPrjType().equalsIgnoreCase("PDF")){				
				panel.setLayout(new GridLayout(1,1));

				// PDF projects look in the xsl/pdf folder but still use dispatcher.xsl here, so
				// the on-screen preview is HTML even for PDF.
				File xslFile = new File(Config.getPath("xsl")+File.separator+project.getPrjType().toLowerCase()+File.separator+"dispatcher.xsl");

				String pageString = "<html><body></body></html>";
				if (xslFile.exists()) {
					// The connection is opened and closed only when the stylesheet exists; a
					// SQLException skips the rest of this branch and leaves the panel empty.
					Connection con = DbConnection.getConnection();
					con.close();					
					node.extraHash.put("PREVIEW","true");
					pageString = XmlParser.parse(node.toXml(),xslFile, new StringWriter());
				}

				// Replaces the field's initial editor so refresh later updates this visible
				// instance; the caret goes to 0 so the view starts at the top.
				htmlPane = new JEditorPane();
				htmlPane.setContentType("text/html");
				htmlPane.setText(pageString);
				htmlPane.setCaretPosition(0);
				htmlPane.setEditable(false);
				scrollPane = new JScrollPane(htmlPane);
				panel.setSize(200,200);
				panel.add(scrollPane);
			}else if (project.getPrjType().equalsIgnoreCase("VCD")){

				Connection con = DbConnection.getConnection();
				con.close();
				node.extraHash.put("PREVIEW","true");

				int width = 352;
				int height = 288;

				if (project.getPrjSize().equalsIgnoreCase("PAL")){
					width = 352;
					height = 288;
				}else if (project.getPrjSize().equalsIgnoreCase("NTSC")){
					width = 352;
					height = 240;
				}else if (project.getPrjSize().equalsIgnoreCase("800 x 600")){
					width = 800;
					height = 600;
				}else if (project.getPrjSize().equalsIgnoreCase("1024 x 768")){
					width = 1024;
					height = 768;
				}

				// The third constructor argument, true, is passed on both embedded preview paths,
				// while the preview button's file uses the two-argument form.
				VcdImageParser parser = new VcdImageParser(width,height,true);
				parser.parse(node);

				icon = new ImageIcon(parser.getBufferedImage());									
				// imagePane is the shared field that refresh empties and refills, so it is added
				// once here and never replaced.
				imagePane.add(new JLabel(icon));
				panel.setBackground(Color.GRAY);
				panel.add(imagePane);
			}
		}catch(SupportException se){ se.printStackTrace(); }
		catch(SQLException sqle){ sqle.printStackTrace(); }
		return panel;
	}

	private void refresh(){
		// Rebuilds the preview after any edit, following the same branches as createPreviewPane:
		// HTML and PDF update htmlPane, VCD updates imagePane.
		if (project.getPrjType().equalsIgnoreCase("HTML")|| project.getPrjType().equalsIgnoreCase("PDF")){
			File xslFile = new File(Config.getPath("xsl")+File.separator+project.getPrjType().toLowerCase()+File.separator+"dispatcher.xsl");

			// A missing stylesheet or a failed transform or connection shows an empty page instead
			// of keeping the previous preview.
			String pageString = "<html><body></body></html>";
			if (xslFile.exists()) {
				try{
					Connection con = DbConnection.getConnection();
					con.close();
					node.extraHash.put("PREVIEW","true");
					pageString = XmlParser.parse(node.toXml(),xslFile, new StringWriter());
				}catch(SupportException se){ se.printStackTrace(); }catch(SQLException sqle){ sqle.printStackTrace(); }
			}			

			htmlPane.setText(pageString);
			htmlPane.setCaretPosition(0);
		}else if (project.getPrjType().equalsIgnoreCase("VCD")){

			try{
				Connection con = DbConnection.getConnection();
				con.close();
				node.extraHash.put("PREVIEW","true");

				int width = 352;
				int height = 288;

				if (project.getPrjSize().equalsIgnoreCase("PAL")){
					width = 352;
					height = 288;
				}else if (project.getPrjSize().equalsIgnoreCase("NTSC")){
					width = 352;
					height = 240;
				}else if (project.getPrjSize().equalsIgnoreCase("800 x 600")){
					width = 800;
					height = 600;
				}else if (project.getPrjSize().equalsIgnoreCase("1024 x 768")){
					width = 1024;
					height = 768;
				}

				VcdImageParser parser = new VcdImageParser(width,height,true);
				parser.parse(node);

				icon = new ImageIcon(parser.getBufferedImage());									
				// The old label is removed first so imagePane holds exactly one image.
				imagePane.removeAll();
				imagePane.add(new JLabel(icon));

			}catch(SupportException se){ se.printStackTrace(); }
			catch(SQLException sqle){ sqle.printStackTrace(); }
		}

		// Components or text were replaced above; revalidate lays out the new label and repaint
		// redraws the panel.
		this.revalidate();		
		this.repaint();
	}

	/**
	 * Returns true only after the commit. A blank or duplicate name shows an alert and returns
	 * false; any exception is printed, the connection is closed without a commit and false is
	 * returned.
	 */
	public boolean save(){		
		boolean saved = false;
		Connection con = null;

		try{
			// trim makes a name of only spaces count as empty; no connection is opened in that
			// case.
			if (node.getNodName().trim().length() == 0){
				String messages[] = new String[1];
				messages[0] = resourcesFactory.getResource("nodeFrame.nameRequired");
				AlertBox alertBox = new AlertBox(parent,resourcesFactory,resourcesFactory.getResource("nodeFrame.node"),resourcesFactory.getResource("nodeFrame.node"),messages,null,IconFactory.getIcon("images/information.gif"));
				alertBox.show();
				saved = false; 
			}else{
				con = DbConnection.getConnection();

				if (Node.duplicateName(con,node)){
					String messages[] = new String[1];
					messages[0] = resourcesFactory.getResource("nodeFrame.nameDuplicate");
					AlertBox alertBox = new AlertBox(parent,resourcesFactory,resourcesFactory.getResource("nodeFrame.node"),resourcesFactory.getResource("nodeFrame.node"),messages,null,IconFactory.getIcon("images/information.gif"));
					alertBox.show();
					saved = false;
				}else{

					// Set before writing, so isUpdated reports true even if the insert or update
					// later throws.
					updated = true;
					// PREVIEW is only for rendering and is removed before the hash is serialised.
					node.extraHash.remove("PREVIEW");

					// -1 marks a node not yet stored: it gets an id from UUIDGenerator and an
					// order one past the project's current maximum, so with a maximum of 4 it
					// becomes 5. The id has to be set before copySrc because the node folder is
					// named after it.
					if (node.getNodId() == -1){
						node.setNodId(UUIDGenerator.get(con,"NODE"));
						node.setNodOrder(Node.getMaxOrder(con,node.getNodPrjId())+1);

						// The file copies run before hashToString so nodExtra holds the copied
						// paths rather than the originals.
						copySrc();
						processHash();

						node.setNodExtra(node.hashToString());
						// After the insert the node is added under the frame's current tree node;
						// parent must be a CCFrame, otherwise the cast throws and the commit is
						// never reached.
						node.ins(con);

						((CCFrame)parent).addObject2Current(node);
					}else{
						copySrc();
						processHash();

						node.setNodExtra(node.hashToString());
						// Existing nodes are updated and the frame's tree model is reloaded from
						// its current node.
						node.upd(con);

						((CCFrame)parent).treeModel.reload(((CCFrame)parent).currentNode);      			
					}

					con.commit();
					saved = true;					
				}
				// Closed on both the duplicate and the success path; the catch below closes it
				// when an exception cuts the work short.
				con.close();  			
			}
		}catch(Exception e){
			e.printStackTrace();
			try{ if (con != null) con.close(); }catch(SQLException sqle){}
		}		

		return saved;
	}

	/**
	 * Copies each referenced file into the project folder under node/<id>, keeping its file name,
	 * and rewrites the hash entry to the copy's absolute path. Two sources with the same file name
	 * end up as one file there. One try covers all three copies, so an IOException leaves the
	 * later entries pointing at their originals.
	 */
	private void copySrc(){

		try{	
			File projectDir = project.getFolder();

			File nodeDir = new File(projectDir,File.separator+"node"+File.separator+node.getNodId());
			nodeDir.mkdirs();

			if (node.extraHash.get("BG_IMAGE") != null){
				String srcString = (String) node.extraHash.get("BG_IMAGE");
				// Only BG_IMAGE has '|' turned back into ':' before use; the other two paths are
				// used as stored.
				srcString = Utility.strReplaceAll(srcString,"|",":");

				File srcFile = new File(srcString);

				File destFile = new File(nodeDir,srcFile.getName());

				FileManagement.copyFile(srcFile,destFile);

				node.extraHash.put("BG_IMAGE",new File(nodeDir,srcFile.getName()).getAbsolutePath());
			}   		

			if (node.extraHash.get("TEXT_SRC") != null){
				String srcString = (String) node.extraHash.get("TEXT_SRC");

				File srcFile = new File(srcString);

				File destFile = new File(nodeDir,srcFile.getName());

				FileManagement.copyFile(srcFile,destFile);

				node.extraHash.put("TEXT_SRC",new File(nodeDir,srcFile.getName()).getAbsolutePath());
			}

			if (node.extraHash.get("IMAGE_SRC") != null){
				String srcString = (String) node.extraHash.get("IMAGE_SRC");

				File srcFile = new File(srcString);

				File destFile = new File(nodeDir,srcFile.getName());

				FileManagement.copyFile(srcFile,destFile);

				node.extraHash.put("IMAGE_SRC",new File(nodeDir,srcFile.getName()).getAbsolutePath());
			}

		}catch(IOException ioe){ ioe.printStackTrace(); }
	}    

	/**
	 * Second pass over BG_IMAGE and IMAGE_SRC: finds the node folder through a new Project holding
	 * only the node's project id, copies each non-blank path into it and rewrites the entry.
	 * Unlike copySrc, a failed copy still rewrites the path.
	 */
	private void processHash(){
		//add bg image if exists
		File folder = null;

		// This local Project shadows the field, so the folder is resolved from the project id
		// alone.
		Project project = new Project();
		project.setPrjId(node.getNodPrjId());
		File prjFolder = project.getFolder();

		folder = new File(prjFolder,File.separator+"node"+File.separator+node.getNodId());
		folder.mkdirs();

		if (node.extraHash.get("BG_IMAGE") != null){
			String bgImage = (String)node.extraHash.get("BG_IMAGE");
			// Blank paths are left untouched.
			if (bgImage.trim().length() > 0){
				File bgFile = new File(bgImage);
				File thumbFile = new File(folder,bgFile.getName());

				try{
					FileManagement.copyFile(bgFile,thumbFile);
				}catch(IOException ioe){ ioe.printStackTrace(); }

				node.extraHash.put("BG_IMAGE",thumbFile.getAbsolutePath());
			}
		}

		//add image if exists
		if (node.extraHash.get("IMAGE_SRC") != null){
			String imageSrc = (String)node.extraHash.get("IMAGE_SRC");
			if (imageSrc.trim().length() > 0){
				File imageFile = new File(imageSrc);
				File thumbFile = new File(folder,imageFile.getName());

				try{
					FileManagement.copyFile(imageFile,thumbFile);
				}catch(IOException ioe){ ioe.printStackTrace(); }

				node.extraHash.put("IMAGE_SRC",thumbFile.getAbsolutePath());
			}
		}
	}

	public Node getNode(){
		return node;
	}

	/**
	 * Index 0 of each list is a placeholder label: choosing it in a font combo removes the font
	 * key, while a size combo stores the index "0".
	 */
	private final String fontList[] = {"Font ...","SansSerif","Monospaced","Serif","Kai"};
	private final String sizeList[] = {"Size","8","10","12","14","16","24","48"};

	public boolean isInit = false;

	private JFrame parent;
	/**
	 * Set by save and read through isUpdated.
	 */
	private boolean updated;

	private ResourcesFactory resourcesFactory;

	private Node node;      
	private Project project;

	/**
	 * These start as defaults; createPreviewPane replaces scrollPane and htmlPane for HTML and PDF
	 * projects and fills imagePane for VCD projects.
	 */
	private JScrollPane scrollPane = new JScrollPane();
	private JEditorPane htmlPane = new JEditorPane();
	private JPanel imagePane = new JPanel();

	private HTMLEditor htmlEditor;
	/**
	 * Holds the latest rendered VCD image.
	 */
	private ImageIcon icon;
}
