/*
 * The main application window. It lays out a toolbar, a menu bar, a project tree on the left and a
 * tabbed editor area on the right. Every menu, toolbar and popup command reaches
 * MainActionListener as an action-command string. The tree is loaded from the database by
 * createNodes: projects with status OK come first (with their nodes, if the project is open), then
 * a waste-basket node holding DELETED projects. Selecting a tree row sets selectedProject,
 * selectedNode and currentNode and enables or disables toolbar buttons; updatePopupMenu reads
 * those fields to build the right-click menu. Editor tabs are NodePane instances, and oriNodHash
 * keeps each tab's node XML from its last open or save so that closing can detect unsaved edits.
 * createShowGUI must run before refresh or any action, because it creates resourcesFactory, the
 * tree, rootNode and the shared listener.
 */
package com.garsazo.catstudio.app;

import com.garsazo.catstudio.model.Config;
import com.garsazo.catstudio.model.Node;
import com.garsazo.catstudio.model.Project;
import com.garsazo.catstudio.support.BrowserControl;
import com.garsazo.catstudio.support.CloseAndMaxTabbedPane;
import com.garsazo.catstudio.support.CloseListener;
import com.garsazo.catstudio.support.DbConnection;
import com.garsazo.catstudio.support.IconFactory;
import com.garsazo.catstudio.support.PropertiesReader;
import com.garsazo.catstudio.support.ResourcesFactory;
import com.garsazo.catstudio.support.Splash;
import com.garsazo.catstudio.support.SupportException;
import com.garsazo.catstudio.support.ToolBarFactory;
import com.garsazo.catstudio.support.Utility;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * CCFrame.java
 *
 * <p>This class is the main frame at catStudio. </p>
 * <p>It will hold main toolbar, menubar and other catStudio's components. </p>
 * <p>The menubar only have part of the menu at catStudio, and other parts of menu will be scattered at the other components. </p>
 *
 */
public class CCFrame extends JFrame
{
	public static final long serialVersionUID = 1372398200980256377L;

	/**
	 * Counter appended to the localized "untitled" label to title new node tabs. It starts at 1
	 * and is incremented only in the ADD_NODE branch after a tab is added, so successive new tabs
	 * get titles ending in 1, 2, 3 and so on. It is never reset while the frame lives.
	 */
	private long                   untitledId         = 1;
	/**
	 * Editor tabs. createShowGUI replaces this instance with a new one before building the split
	 * pane, so later code always reads the field rather than holding a reference. Every tab
	 * component is cast to NodePane by the save, close, reorder and edit paths, so only NodePane
	 * instances may be added here.
	 */
	public CloseAndMaxTabbedPane rightPane          = new CloseAndMaxTabbedPane( true );
	protected JScrollPane          scrollPane         = new JScrollPane();
	/**
	 * Replaced in createShowGUI with a split pane holding the tree on the left and rightPane on
	 * the right. The ADD_NODE and EDIT_NODE branches set rightPane as its right component again
	 * after adding a tab.
	 */
	protected JSplitPane           splitPane          = new JSplitPane();
	protected JTable               templateTable      = new JTable();
	/**
	 * Single listener created in createShowGUI before the toolbar and menu bar are built, and
	 * reused by refresh when they are rebuilt. Popup items and a few menu items construct their
	 * own MainActionListener instead; the class keeps no instance state, so any instance
	 * dispatches the same way.
	 */
	private   MainActionListener   mainActionListener;
	/**
	 * Exists only while MainLauncher.isRegistered is false. refresh removes it and adds a freshly
	 * built one so its label follows the current language.
	 */
	private   JPanel               statusPane;


	//toorlbar part
	private JButton btnHtml;
	private JButton btnVcd;
	private JButton btnPdf;
	/**
	 * btnSave and btnSaveAll, together with menSave and menSaveAll, are switched as a group:
	 * enabled whenever a tab is opened and disabled when the last tab closes. When the bars are
	 * rebuilt, they start enabled only if rightPane has tabs at that moment.
	 */
	private JButton btnSave;
	private JButton btnSaveAll;
	/**
	 * btnEdit, btnDelete and btnPublish start disabled on every rebuild. The tree selection
	 * listener then enables them according to the selected project's status and open flag.
	 */
	private JButton btnEdit;
	private JButton btnDelete;
	private JButton btnPublish;

	//menu part (belong to file)
	private JMenuItem menSave;
	/**
	 * Menu items are kept as fields so the action branches can toggle them alongside the matching
	 * toolbar buttons. MenuBarFactory reassigns them on every menu rebuild, so they always point
	 * at the items in the current bar.
	 */
	private JMenuItem menSaveAll;


	/**
	 * Source of every localized string. It is null until createShowGUI creates it, so the
	 * factories, createNodes and updatePopupMenu must not run before that. A language change calls
	 * setLang and then refresh so the rebuilt bars and tree pick up the new text.
	 */
	private ResourcesFactory resourcesFactory;

	//popup part
	private JPopupMenu popup;

	//tree part
	private Project                  selectedProject;
	/**
	 * A Node selection sets this field and loads the node's owning project into selectedProject; a
	 * project, root or waste-basket selection clears it. updatePopupMenu checks it before
	 * selectedProject, so a non-null value always produces the node menu.
	 */
	private Node                     selectedNode;
	/**
	 * Paths to expand after the tree is built. createNodes replaces the list on each call and
	 * fills it with every open project followed by the waste basket; createShowGUI and refresh
	 * expand each entry once the model is attached to the tree.
	 */
	private ArrayList                selectedTreePaths;


	private JTree                    tree;
	/**
	 * Hidden root whose user object is Project.getRoot(). refresh keeps this same node, removes
	 * its children and wraps it in a new model, so references to rootNode stay valid across
	 * rebuilds.
	 */
	private DefaultMutableTreeNode   rootNode;
	/**
	 * Recreated by every createNodes call with a localized String as its user object. That String
	 * is why the renderer's fallback case (neither Project nor Node) gets the waste-basket icon.
	 * addObject uses its index to keep new root children in front of it.
	 */
	private DefaultMutableTreeNode   wasteBasketNode;
	private ArrayList                projects;
	/**
	 * Maps a key made of tab title followed by the node's project id to that node's XML at its
	 * last open or save. For example, tab "Intro" for a node of project 12 uses the key "Intro12".
	 * Close paths compare a tab's current toXml against the stored value; an absent key gives
	 * null, which never equals, so the tab counts as modified.
	 */
	private HashMap                  oriNodHash         = new HashMap();
	/**
	 * Replaced on each refresh. MyTreeModelListener is attached only to the model created in
	 * createShowGUI. addObject and removeCurrentNode go through whichever model is current so the
	 * tree gets insert and remove events.
	 */
	public  DefaultTreeModel         treeModel;
	/**
	 * Last node selected in the tree, written by the selection listener (null when the selection
	 * is cleared). addObject2Current inserts under it, and addObject falls back to rootNode when
	 * it is null.
	 */
	public  DefaultMutableTreeNode    currentNode;


	//toolbar part
	private JToolBar                 toolBar;

	

	/**
	 * method used for pop-up menu
	 *
	 */
	class PopupListener extends MouseAdapter 
	{
		/**
		 * Both press and release are routed here because the platform decides which of the two
		 * events reports isPopupTrigger; checking both makes the popup appear on every platform.
		 */
		public void mousePressed( MouseEvent e ) 
		{
			maybeShowPopup( e );
		}

		public void mouseReleased( MouseEvent e ) 
		{
			maybeShowPopup( e );
		}

		private void maybeShowPopup( MouseEvent e )
		{
			// Only the right button is handled. The closest path is selected before the popup is
			// built, so the tree selection listener has already updated selectedProject and
			// selectedNode when updatePopupMenu reads them.
			if ( e.getButton() == MouseEvent.BUTTON3 )
			{
				// getClosestPathForLocation returns the nearest row even when the click falls
				// below the last row. Right-clicking empty space therefore selects and acts on the
				// last visible row; it returns null only when the tree has no rows.
				TreePath path = tree.getClosestPathForLocation( e.getX(), e.getY() );
				if ( path != null )
				{
					tree.setSelectionPath( path );
					Object node = path.getLastPathComponent();
					if ( e.isPopupTrigger() ) 
					{
						// updatePopupMenu can leave popup null, for example when the waste basket
						// itself is selected, so the null check guards show.
						updatePopupMenu();
						if (popup != null) 
						{
							popup.show( e.getComponent(),e.getX(), e.getY() );
						}
					}
				}
			}
		}
	}

	/**
	 * Listens for changes to the tree model.
	 * 
	 */
	class MyTreeModelListener implements TreeModelListener 
	{
		/**
		 * Finds the node the event refers to. When the event lists child indices, the changed node
		 * is the child at the first index; otherwise getChildIndices returns null, indexing it
		 * throws NullPointerException, and the catch keeps the parent node taken from the event
		 * path.
		 */
		public void treeNodesChanged( TreeModelEvent e ) 
		{
			DefaultMutableTreeNode node;
			node = (DefaultMutableTreeNode)e.getTreePath().getLastPathComponent();
			try 
			{
				/*
				 * If the event lists children, then the changed
				 * node is the child of the node we have already
				 * gotten.  Otherwise, the changed node and the
				 * specified node are the same.
				 */
				int index = e.getChildIndices()[0];
				node = (DefaultMutableTreeNode)(node.getChildAt(index));
			} 
			catch ( NullPointerException exc ) {}
		}

		/**
		 * Insert, remove and structure events are accepted and ignored.
		 */
		public void treeNodesInserted( TreeModelEvent e ) {}

		public void treeNodesRemoved( TreeModelEvent e ) {}

		public void treeStructureChanged( TreeModelEvent e ) {}
	}


	/**
	 * Renderer that keeps the default label and colours but replaces the icon according to
	 * getType, and for projects according to the project type string.
	 */
	private class MyCellRenderer extends DefaultTreeCellRenderer 
	{
		/**
		 * Classification codes returned by getType and compared only inside this renderer.
		 */
		private static final int PROJECT    = 0;
		private static final int ROOT       = 1;
		private static final int WASTEBASKET = 2;
		private static final int NODE       = 3;

		public Component getTreeCellRendererComponent( JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus ) 
		{
			// The superclass call sets text, selection colours and a default icon; each branch
			// below only overrides the icon. The method returns this same renderer instance for
			// every cell, as DefaultTreeCellRenderer is designed to.
			super.getTreeCellRendererComponent( tree, value, sel, expanded, leaf, row, hasFocus );
			if ( getType( value ) == WASTEBASKET ) 
			{
				setIcon( IconFactory.getIcon( "images/wastebasket.gif" ) );
			}
			else if ( getType( value ) == PROJECT )
			{
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
				Project project = (Project) node.getUserObject();
				// The type is matched case-insensitively against the three values the new-project
				// commands assign: HTML, VCD and PDF. A project with any other type string gets
				// the folder icon.
				if( project.getPrjType().equalsIgnoreCase( "HTML" ) )
				{
					setIcon( IconFactory.getIcon( "images/html_small.gif" ) );
				}
				else if( project.getPrjType().equalsIgnoreCase( "VCD" ) )
				{
					setIcon( IconFactory.getIcon( "images/vcd_small.gif" ) );
				}
				else if( project.getPrjType().equalsIgnoreCase( "PDF" ) )
				{
					setIcon( IconFactory.getIcon( "images/pdf_small.gif" ) );
				}
				else 
				{
					setIcon( IconFactory.getIcon( "images/folder.gif" ) );
				}

			}
			else if ( getType( value ) == ROOT ) 
			{
				setIcon( IconFactory.getIcon( "images/folder.gif" ) );
			}
			else if ( getType( value ) == NODE ) 
			{
				setIcon( IconFactory.getIcon( "images/image_small.gif" ) );
			}
			return this;
		}

		// Classifies a tree node by the type of its user object.
		protected int getType( Object value )
		{
			// Classifies by trial casts rather than instanceof. A Project with a non-zero id is
			// PROJECT and one with id 0 is ROOT; if the Project cast fails, a Node is NODE;
			// anything else, such as the waste basket's String label, is WASTEBASKET. For example,
			// a String user object fails both casts and returns WASTEBASKET.
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
			Object userObject = node.getUserObject();
			try
			{
				Project project = (Project) userObject; 
				if( project.getPrjId() != 0 )
				{
					return PROJECT;
				}
				else
				{
					return ROOT;
				}
			}
			catch( ClassCastException cce )
			{
				try
				{
					Node nod = (Node) userObject; 
					return NODE;
				}
				catch( ClassCastException cce1 )
				{
					return WASTEBASKET;
				}
			}
		}
	}

	/**
	 * Class MenuBarFactory
	 * 
	 *<p>This class is use to create the menubar and assign the actions, which with icons. </p>  
	 *
	 */
	private class MenuBarFactory
	{
		 //bar, menu & menu item
		private JMenuBar  menuBar;
		/**
		 * menu and menuItem are reused as working variables while the bar is assembled; only the
		 * JMenuBar returned by getMenuBar is kept.
		 */
		private JMenu     menu;
		private JMenuItem menuItem;

        /**
         * Builds a brand-new bar on each call. Because refresh replaces the frame's menu bar with
         * this result, the labels follow the current language and menSave and menSaveAll are
         * reassigned to the new items.
         */
        public JMenuBar getMenuBar( ActionListener listener )
        {
            addMenu( listener );
            return menuBar;
        }

        /**
         * Builds an item with a mnemonic, an optional accelerator (null means none) and an action
         * command that the listener dispatches on. Items built here share the listener passed to
         * getMenuBar.
         */
        JMenuItem makeMenuItem( String label, int mnemonic, KeyStroke accelerator, String action, ActionListener listener ) 
        {
            JMenuItem item = new JMenuItem( label, mnemonic );
            item.setAccelerator( accelerator );
            item.setActionCommand( action );
            item.addActionListener( listener );
            return item;
        }

        /**
         * Creating the menubar, with menu, menuitems and each imageIcon.  
         * @param listener ActionListener
         */
        private void addMenu( ActionListener listener)
        {
        	
        	// Each build starts from an empty bar, so calling getMenuBar twice never duplicates
        	// menus.
        	menuBar = new JMenuBar();
        	
            //File menu
            menu = new JMenu( resourcesFactory.getResource( "menu.file" ) );
            menu.setMnemonic( KeyEvent.VK_F );
            menuBar.add( menu );
            
            //add the icon
            ImageIcon icon = IconFactory.getIcon( "images/folder.gif" );
            
            // New-project submenu. Its three items send HTML, VCD and PDF, the same commands the
            // toolbar buttons send, and each item gets its own MainActionListener instance.
            JMenu subMenu = new JMenu( resourcesFactory.getResource( "menu.newProject" ) );
            
                menuItem = new JMenuItem( resourcesFactory.getResource( "ccFrame.prjTypeHtml" ), KeyEvent.VK_H );
                //add the icon
                icon = IconFactory.getIcon( "images/html_small.gif" );
                
                menuItem.setIcon( icon );
                menuItem.setActionCommand( "HTML" );
                menuItem.addActionListener( new MainActionListener() );
                subMenu.add( menuItem );
                
                menuItem = new JMenuItem( resourcesFactory.getResource( "ccFrame.prjTypeVcd" ), KeyEvent.VK_V );
                
                //add the icon
                icon = IconFactory.getIcon( "images/vcd_small.gif" );
                menuItem.setIcon( icon );
                menuItem.setActionCommand( "VCD" );
                menuItem.addActionListener( new MainActionListener() );
                subMenu.add( menuItem );
                
                menuItem = new JMenuItem( resourcesFactory.getResource( "ccFrame.prjTypePdf" ), KeyEvent.VK_P );
                
                //add the icon
                icon = IconFactory.getIcon( "images/pdf_small.gif" );
                menuItem.setIcon( icon );
                menuItem.setActionCommand( "PDF" );
                menuItem.addActionListener( new MainActionListener() );
                subMenu.add( menuItem );
                
                menu.add( subMenu );

            menu.addSeparator();
            
            // Ctrl+F4 sends CLOSE, which acts on selectedProject; it closes that project's tabs
            // and marks the project closed, not the current tab.
            menuItem = makeMenuItem( resourcesFactory.getResource( "menu.close" ), KeyEvent.VK_C, KeyStroke.getKeyStroke( KeyEvent.VK_F4, ActionEvent.CTRL_MASK ), MainActionListener.CLOSE, listener
                    );          
            menu.add( menuItem );
            
            
            menu.addSeparator();

            // Save is enabled only if tabs exist when the bar is built. The ADD_NODE and EDIT_NODE
            // branches enable it later, and the close paths disable it once the last tab is gone.
            menSave = makeMenuItem( resourcesFactory.getResource( "menu.save" ), KeyEvent.VK_S, KeyStroke.getKeyStroke( KeyEvent.VK_S, ActionEvent.CTRL_MASK ), MainActionListener.SAVE, listener
                    );
            //Add the icon
            icon = IconFactory.getIcon( "images/save_small.gif" );
            menSave.setIcon( icon );
            menSave.setEnabled( rightPane.getTabCount() > 0 );
            menu.add( menSave );

            // The modifier masks are separate bits, so adding them combines them: CTRL_MASK 2 plus
            // SHIFT_MASK 1 gives 3, which yields Ctrl+Shift+S.
            menSaveAll = makeMenuItem( resourcesFactory.getResource( "menu.saveAll" ), KeyEvent.VK_A, KeyStroke.getKeyStroke( KeyEvent.VK_S, ActionEvent.CTRL_MASK+ ActionEvent.SHIFT_MASK ), MainActionListener.SAVE_ALL, listener
                    );
            //Add the icon
            icon = IconFactory.getIcon( "images/saveAll_small.gif" );
            menSaveAll.setIcon( icon );
            menSaveAll.setEnabled( rightPane.getTabCount() > 0 );
            menu.add( menSaveAll );
            
            menu.addSeparator();   
            
            // Language submenu. Its commands CHANGE_LANG-ZH and CHANGE_LANG-EN are split on "-" by
            // the handler, which lowercases the second part to "zh" or "en".
            JMenu lMenu = new JMenu( resourcesFactory.getResource( "menu.language" ) );
            menuItem = new JMenuItem( resourcesFactory.getResource( "menu.chinese" ) );
            menuItem.setActionCommand( "CHANGE_LANG-ZH" );
            menuItem.addActionListener( new MainActionListener() );
            lMenu.add( menuItem );
            
            menuItem = new JMenuItem( resourcesFactory.getResource( "menu.english" ) );
            menuItem.setActionCommand( "CHANGE_LANG-EN" );
            menuItem.addActionListener( new MainActionListener() );
            lMenu.add( menuItem );
            
            menu.add( lMenu );
            
//          Exit menu
            menu.addSeparator();
            // Ctrl+Q sends QUIT, which asks for confirmation before shutting down.
            menuItem = makeMenuItem( resourcesFactory.getResource( "menu.quit" ), KeyEvent.VK_Q, KeyStroke.getKeyStroke( KeyEvent.VK_Q, ActionEvent.CTRL_MASK ), MainActionListener.QUIT, listener
                    );
            menu.add( menuItem );

            //Help menu
            menu = new JMenu( resourcesFactory.getResource( "menu.help" ) );
            menu.setMnemonic( KeyEvent.VK_H );
            menuBar.add( menu );
            
            //Welcome
            menuItem = makeMenuItem( resourcesFactory.getResource( "menu.welcome" ), KeyEvent.VK_W, null, "WELCOME", listener
                    );
            menu.add( menuItem );
                        
            //Help
            menuItem = makeMenuItem( resourcesFactory.getResource( "menu.helpContent" ), KeyEvent.VK_H, KeyStroke.getKeyStroke( "F1" ), MainActionListener.HELP, listener
                    );
            menu.add( menuItem );
            
            //Quick Start Guide
            menuItem = makeMenuItem( resourcesFactory.getResource( "menu.qsg" ), KeyEvent.VK_Q, null, MainActionListener.QSG, listener
                    );
            menu.add( menuItem );
            
            //Online Documentation
            menuItem = makeMenuItem( resourcesFactory.getResource( "menu.onlineDocumentation" ), KeyEvent.VK_O, null, "ONLINE_DOC", listener
                    );
            menu.add( menuItem );
            
            menu.addSeparator();
            
            //Register
            menuItem = makeMenuItem( resourcesFactory.getResource( "menu.register" ), KeyEvent.VK_E, null, MainActionListener.REGISTER, listener
                    );
            menu.add( menuItem );
            
            menu.addSeparator();
            
            
            //Garsazo Home
            menuItem = makeMenuItem( resourcesFactory.getResource( "menu.garsazoHome" ), KeyEvent.VK_W, KeyStroke.getKeyStroke( KeyEvent.VK_W, ActionEvent.CTRL_MASK ), MainActionListener.GARSAZO_HOME, listener
                    );
            menu.add( menuItem );
            
            //Contact us
        	if( MainLauncher.isRegistered )
        	{
        		// In registered builds the contact item sits in this menu with a Ctrl+C
        		// accelerator; unregistered builds instead get a contact item without an
        		// accelerator under the order-now menu built below.
        		menuItem = makeMenuItem( resourcesFactory.getResource( "menu.contactUs" ), KeyEvent.VK_C, KeyStroke.getKeyStroke( KeyEvent.VK_C, ActionEvent.CTRL_MASK ), MainActionListener.CONTACT, listener
                        );
	            menu.add( menuItem );
        	}
            
            //About
            menuItem = makeMenuItem( resourcesFactory.getResource( "menu.about" ), KeyEvent.VK_A, null, MainActionListener.ABOUT, listener
                    );
            
            menu.add( menuItem );
            
            
        	// For unregistered builds, an extra top-level menu with red text is appended after
        	// Help and holds the ORDER and CONTACT items.
        	if( !MainLauncher.isRegistered )
        	{
	            JMenu orderNowMenu = new JMenu( resourcesFactory.getResource( "menu.orderNow" ) );
	            orderNowMenu.setForeground( Color.RED );
	            
	            // Background colour parsed from a hex string by Utility.hexString2Color; the same
	            // grey is applied to both items below.
	            orderNowMenu.setBackground ( Utility.hexString2Color( "#EAEAEA" ) );
	            orderNowMenu.setMnemonic( KeyEvent.VK_O );
	            
	            //Order
	            menuItem = makeMenuItem( resourcesFactory.getResource( "menu.order" ), KeyEvent.VK_O, null, MainActionListener.ORDER, listener
	                    );
	            menuItem.setBackground(Utility.hexString2Color( "#EAEAEA" )) ; 
	            orderNowMenu.add( menuItem );
	            
	            //Contact
	            menuItem = makeMenuItem( resourcesFactory.getResource( "menu.contactUs" ), KeyEvent.VK_C, null, MainActionListener.CONTACT, listener
	                    );
	            menuItem.setBackground(Utility.hexString2Color( "#EAEAEA" )) ; 
	            orderNowMenu.add( menuItem );
	            
	            menuBar.add( orderNowMenu );
        	}
        }
    }


	/**
	 * Class MainToolBarFactory
	 * <p>This class is use to assign the imageIcons to toolbar buttons</p>
	 *
	 */
	private class MainToolBarFactory extends ToolBarFactory
	{
        /**
         * Adds buttons in a fixed order: the three new-project buttons, save, save all, then edit,
         * delete and publish. The last three start disabled until a tree selection enables them.
         */
        protected void addButtons(ActionListener listener)
        {
            toolBar.setFloatable( true );
            toolBar.setAlignmentX( Component.LEFT_ALIGNMENT );
            
            //Create the new project buttons.
            btnHtml = makeToolBarButton( IconFactory.getIcon( "images/html.gif" ),"HTML" ,resourcesFactory.getResource( "ccFrame.html" ), listener );
            toolBar.add( btnHtml );
            
            btnVcd = makeToolBarButton( IconFactory.getIcon( "images/vcd.gif" ),"VCD" ,resourcesFactory.getResource( "ccFrame.vcd" ), listener );
            toolBar.add( btnVcd );
            
            btnPdf = makeToolBarButton( IconFactory.getIcon( "images/pdf.gif" ),"PDF" ,resourcesFactory.getResource( "ccFrame.pdf" ), listener );
            toolBar.add( btnPdf );
            
            //Create the save button.
            btnSave = makeToolBarButton( IconFactory.getIcon( "images/save.gif" ),MainActionListener.SAVE, resourcesFactory.getResource( "ccFrame.saveNode" ), listener );
            // Save buttons start enabled only when tabs exist at build time, matching the menu
            // items.
            btnSave.setEnabled( rightPane.getTabCount() > 0 );                      
            toolBar.add( btnSave );
            
            //Create the save all button.
            btnSaveAll = makeToolBarButton( IconFactory.getIcon( "images/saveAll.gif" ),MainActionListener.SAVE_ALL, resourcesFactory.getResource( "ccFrame.saveAllNode" ), listener );
            btnSaveAll.setEnabled( rightPane.getTabCount() > 0 );                      
            toolBar.add( btnSaveAll );
            
                                                           
            //Create the edit selected project shourcut
            btnEdit = makeToolBarButton( IconFactory.getIcon( "images/properties.gif" ),MainActionListener.PROPERTIES, resourcesFactory.getResource( "ccFrame.editProject" ), listener );
            btnEdit.setEnabled( false );                      
            toolBar.add( btnEdit );
            
            //Create the delete selected project shourcut
            btnDelete = makeToolBarButton( IconFactory.getIcon( "images/delete.gif" ),MainActionListener.DELETE, resourcesFactory.getResource( "ccFrame.deleteProject" ), listener );
            btnDelete.setEnabled( false );                      
            toolBar.add( btnDelete );
            
            //Create the publish selected project shourcut
            btnPublish = makeToolBarButton( IconFactory.getIcon( "images/publish.gif" ),MainActionListener.PUBLISH, resourcesFactory.getResource( "ccFrame.publish" ), listener );
            btnPublish.setEnabled( false );                      
            toolBar.add( btnPublish );
        }
    }

/**
 * Class MainActionListener 
 *
 * <p>This class is used for the ActionEvent which relate of the main frame, including the all menu or toolbar actions. </p>
 *
 */
private class MainActionListener implements ActionListener
{
    /**
     * Matched with indexOf instead of equals, so a suffix such as "-EN" after the prefix carries
     * the language code.
     */
    public static final String CHANGE_LANG     = "CHANGE_LANG";

    public static final String HTML            = "HTML";
    public static final String VCD             = "VCD";
    public static final String PDF             = "PDF";

    public static final String RENAME          = "RENAME";

    /**
     * Matched with the prefix ADD_NODE~. The full command has the form
     * ADD_NODE~subtype~resourceId, as built in updatePopupMenu.
     */
    public static final String ADD_NODE        = "ADD_NODE";
    public static final String EDIT_NODE       = "EDIT_NODE";
    public static final String DELETE_NODE     = "DELETE_NODE";

    public static final String REORDER         = "REORDER";

    public static final String OPEN            = "OPEN";
    public static final String CLOSE           = "CLOSE";

    public static final String SAVE            = "SAVE";
    public static final String SAVE_ALL        = "SAVE_ALL";

    public static final String PROPERTIES      = "PROPERTIES";

    public static final String DELETE          = "DELETE";
    public static final String TRASH           = "TRASH";
    public static final String RESTORE         = "RESTORE";

    public static final String PUBLISH         = "PUBLISH";

    public static final String ABOUT           = "ABOUT";
    public static final String HELP            = "HELP";
    public static final String REGISTER        = "REGISTER";
    public static final String QUIT            = "QUIT";

    public static final String ORDER           = "ORDER";
    public static final String CONTACT         = "CONTACT";
    public static final String GARSAZO_HOME     = "GARSAZO_HOME";
    public static final String QSG             = "QSG";

    /**
     * Dispatches on the command string. Most branches wrap their work in a Runnable queued with
     * invokeLater, so the dialogs open after the current event finishes. SAVE, SAVE_ALL, the
     * home-page command, QSG and WELCOME run directly. The outer catch prints only exceptions
     * thrown during dispatch; exceptions inside queued runnables happen later, outside this try.
     */
    public void actionPerformed( ActionEvent e ) 
    {
        String action = e.getActionCommand();
        try 
        {
            if ( action.equals( HTML ) )
            {
                Runnable runner = new Runnable() 
                {
                    public void run() 
                    {
                        // Defaults for a new HTML project: size 1024 x 768, loop back on,
                        // auto-next 10, centred navigation, status OK and opened. The name dialog
                        // can change them before the project is added.
                        Project project = new Project();
                        project.setPrjType( "HTML" );
                        project.setPrjSize( "1024 x 768" );
                        project.setPrjLoopBack( "true" );
                        project.setPrjAutoNext( 10 );
                        project.setPrjNavLayout( "center" );
                        project.setPrjStatus( "OK" );
                        project.setPrjOpen( true );

                        // isUpdated is read right after createShowGUI returns, and the project is
                        // added only when it reports true. The project returned by getProject, not
                        // necessarily the local one, is added and selected.
                        ProjectNameFrame projectNameFrame = new ProjectNameFrame( CCFrame.this, resourcesFactory, project );
                        projectNameFrame.createShowGUI();
                        if( projectNameFrame.isUpdated() )
                        {
                            // addObject with a single argument inserts under the root before the
                            // waste basket and scrolls to it. refresh then rebuilds the whole tree
                            // from the database.
                            addObject( projectNameFrame.getProject() );
                            selectedProject = projectNameFrame.getProject();
                            refresh();
                        }
                    }
                };
                SwingUtilities.invokeLater( runner );
            }
            else if ( action.equals( VCD ) )
            {
                Runnable runner = new Runnable() 
                {
                    public void run() 
                    {
                        // VCD projects get only size PAL, status OK and the open flag; none of the
                        // HTML navigation defaults are set.
                        Project project = new Project();
                        project.setPrjType( "VCD" );
                        project.setPrjSize( "PAL" );
                        project.setPrjStatus( "OK" );
                        project.setPrjOpen( true );

                        ProjectNameFrame projectNameFrame = new ProjectNameFrame( CCFrame.this, resourcesFactory, project );
                        projectNameFrame.createShowGUI();
                        if( projectNameFrame.isUpdated() )
                        {
                            addObject( projectNameFrame.getProject() );
                            selectedProject = projectNameFrame.getProject();
                            refresh();
                        }
                    }
                };
                SwingUtilities.invokeLater( runner );
            }
            else if ( action.equals( PDF ) )
            {
                Runnable runner = new Runnable() 
                {
                    public void run() 
                    {
                        // PDF projects default to size A4Portrait; otherwise they are the same as
                        // VCD.
                        Project project = new Project();
                        project.setPrjType( "PDF" );
                        project.setPrjSize( "A4Portrait" );
                        project.setPrjStatus( "OK" );
                        project.setPrjOpen( true );

                        ProjectNameFrame projectNameFrame = new ProjectNameFrame( CCFrame.this, resourcesFactory, project );
                        projectNameFrame.createShowGUI();
                        if( projectNameFrame.isUpdated() )
                        {
                            addObject( projectNameFrame.getProject() );
                            selectedProject = projectNameFrame.getProject();
                            refresh();
                        }
                    }
                };
                SwingUtilities.invokeLater( runner );
            }
            else if ( action.equals( RENAME ) )
            {
                Runnable runner = new Runnable() 
                {
                    public void run() 
                    {
                        // Works on selectedProject. The popup enables Rename only when the project
                        // is closed.
                        ProjectNameFrame projectNameFrame = new ProjectNameFrame( CCFrame.this, resourcesFactory, selectedProject );
                        projectNameFrame.createShowGUI();
                        if( projectNameFrame.isUpdated() )
                        {
                            TreePath currentSelection = tree.getSelectionPath();
                            if ( currentSelection != null ) 
                            {
                                // The project returned by the dialog becomes the selected tree
                                // node's user object, and reload on that node repaints its label
                                // without rebuilding the tree.
                                DefaultMutableTreeNode currentNode = (DefaultMutableTreeNode) ( currentSelection.getLastPathComponent() );
                                Project currentUserObject = (Project) currentNode.getUserObject();
                                currentUserObject = projectNameFrame.getProject();
                                currentNode.setUserObject( currentUserObject );
                                treeModel.reload( currentNode );
                            }
                        }
                    }
                };
                SwingUtilities.invokeLater( runner );
            }
            else if ( action.equals( REORDER ) )
            {
                Runnable runner = new Runnable() 
                {
                    public void run() 
                    {
                        // Reordering is refused when any open tab belongs to the selected project.
                        // The scan compares each tab's node project id with the selected project
                        // id, shows one alert and stops at the first match.
                        boolean reorderable = false;
                        for( int i=0;i<rightPane.getTabCount();i++ )
                        {
                            NodePane editPane = (NodePane)rightPane.getComponentAt( i );
                            if( editPane.getNode().getNodPrjId() == selectedProject.getPrjId() )
                            {
                                reorderable = true;
                                String[] message = { resourcesFactory.getResource( "ccFrame.openContentReorder" ) };
                                AlertBox alertBox = new AlertBox( CCFrame.this, resourcesFactory, resourcesFactory.getResource("ccFrame.prjReorderContent"), resourcesFactory.getResource( "ccFrame.prjReorderContent" ), message, null, IconFactory.getIcon( "images/information.gif" ) );
                                alertBox.show();
                                break;
                            }
                        }

                        if( !reorderable )
                        {                           
                            // The project's nodes are copied into a Vector for NodeReorderFrame,
                            // and refresh then reloads the tree so the new order shows.
                            Vector nodes = new Vector( selectedProject.getNodes() );                            
                            NodeReorderFrame nodeReorderFrame = new NodeReorderFrame( CCFrame.this, resourcesFactory, nodes );
                            nodeReorderFrame.createShowGUI();
                            refresh();
                        }
                    }
                };
                SwingUtilities.invokeLater( runner );                     
            }
            else if ( action.indexOf( ADD_NODE + "~" ) >=0 )
            {
                // The command is split on "~". For example, "ADD_NODE~IMAGE_FLASH~0" gives tokens
                // ADD_NODE, IMAGE_FLASH and 0, so subtype is IMAGE_FLASH, resId is 0 and the node
                // layout below becomes IMAGE_FLASHB. A command with fewer than three parts throws
                // and is printed by the outer catch.
                String[] tokens = action.split( "~" );
                final String subtype = tokens[1];
                final long   resId = Long.parseLong( tokens[2] );

                Runnable runner = new Runnable() 
                {
                    public void run() 
                    {
                        try
                        {
                            Connection connection = DbConnection.getConnection();

                            Node node = new Node();
                            node.setNodPrjId( selectedProject.getPrjId() );
                            node.setNodResId( resId );
                            node.setNodLayout( subtype + "B" );

                            NodePane nodePane = new NodePane( CCFrame.this, resourcesFactory, node, selectedProject );
                            nodePane.createShowGUI();

                            // The key is the untitled label, then the current untitledId, then the
                            // project id. It matches the tab title added below before the counter
                            // moves; with label U, counter 3 and project 7, the key is U37 and the
                            // tab title is U3.
                            oriNodHash.put( resourcesFactory.getResource( "ccFrame.untitled" ) + untitledId + node.getNodPrjId(), node.toXml() );

                            btnSave.setEnabled( true );
                            btnSaveAll.setEnabled( true );
                            menSave.setEnabled( true );
                            menSaveAll.setEnabled( true );

                            ImageIcon icon = IconFactory.getIcon( "images/folder.gif" );
                            //if image
                            icon = IconFactory.getIcon( "images/image_small.gif" );

                            // Arguments are evaluated left to right: the title reads untitledId,
                            // then the tip reads untitledId++, which yields the same value and
                            // then increments. With the counter at 3, both title and tip end in 3
                            // and the next new tab gets 4.
                            rightPane.addTab( resourcesFactory.getResource( "ccFrame.untitled" ) + untitledId, icon, nodePane, resourcesFactory.getResource( "ccFrame.untitled" ) + untitledId++ );
                            // The new tab is always last, so selecting index count minus one
                            // brings it to the front.
                            rightPane.setSelectedIndex( rightPane.getTabCount() - 1 );

                            connection.close();    

                            btnSave.setEnabled( true );
                            btnSaveAll.setEnabled( true );
                            menSave.setEnabled( true );
                            menSaveAll.setEnabled( true );     

                            splitPane.setRightComponent( rightPane );
                            validate();
                            repaint();
                        }
                        catch( SQLException sqle )
                        {

                        }
                    }
                };
                SwingUtilities.invokeLater( runner );                     
            }
            else if ( action.equals( EDIT_NODE ) )
            {
                Runnable runner = new Runnable() 
                {
                    public void run() 
                    {
                        // A NodePane is built before checking whether the node is already open.
                        // When it is, the existing tab is selected and the new pane is never
                        // added.
                        NodePane nodePane = new NodePane( CCFrame.this, resourcesFactory, selectedNode, selectedProject );
                        nodePane.createShowGUI();

                        btnSave.setEnabled( true );
                        btnSaveAll.setEnabled( true );
                        menSave.setEnabled( true );
                        menSaveAll.setEnabled( true );

                        // Whether the node is open is judged by oriNodHash under the node name
                        // plus project id. The tab is then found by rebuilding the same key from
                        // each tab's title and its node's project id.
                        if( oriNodHash.containsKey( selectedNode.getNodName() + selectedNode.getNodPrjId() ) )
                        {
                            for ( int i=0;i<rightPane.getTabCount();i++ ) 
                            {
                                NodePane ePane = (NodePane)rightPane.getComponentAt( i );
                                String title = rightPane.getTitleAt( i );
                                title  = title + ePane.getNode().getNodPrjId();
                                if ( title.equals( selectedNode.getNodName() + selectedNode.getNodPrjId() ) ) 
                                {
                                    rightPane.setSelectedIndex( i );
                                    break;
                                }
                            }
                        }
                        else
                        {
                            // The XML is recorded before the tab appears, so the close paths later
                            // see an unedited tab as unchanged. The tab is titled with the node
                            // name, which keeps the hash key and the title in step.
                            oriNodHash.put( selectedNode.getNodName() + selectedNode.getNodPrjId(), selectedNode.toXml() );
                            ImageIcon icon = IconFactory.getIcon( "images/folder.gif" );
                            //if image
                            icon = IconFactory.getIcon( "images/image_small.gif" );

                            rightPane.addTab( selectedNode.getNodName(), icon, nodePane, selectedNode.getNodName() );
                            rightPane.setSelectedIndex( rightPane.getTabCount() - 1 );
                        }
                        splitPane.setRightComponent( rightPane );
                        validate();
                        repaint();
                    }
                };
                SwingUtilities.invokeLater( runner );                     
            }
            else if( action.equals( DELETE_NODE ) )
            {
                Runnable runner = new Runnable() 
                {
                    public void run() 
                    {
                        try
                        {
                            // Works only with a current selection. The dialog returns the index of
                            // the chosen option, and OK_OPTION and YES_OPTION both equal 0, so
                            // only the first button (yes) deletes.
                            TreePath currentSelection = tree.getSelectionPath();
                            if( currentSelection != null )
                            {
                                Object[] options = {resourcesFactory.getResource("button.yes"),resourcesFactory.getResource("button.no")} ;

                                int selectedValue = JOptionPane.showOptionDialog( CCFrame.this, resourcesFactory.getResource( "ccFrame.deleteNodeConfirm" )          
                                        , resourcesFactory.getResource( "ccFrame.confirmation" )
                                        , JOptionPane.YES_NO_OPTION        
                                        , JOptionPane.QUESTION_MESSAGE          /*icon*/
                                        , null                                                /*icon*/
                                        , options                                                                                                                         
                                        , null
                                ); 

                                if( selectedValue == JOptionPane.OK_OPTION ) 
                                {
                                    Connection connection = DbConnection.getConnection();
                                    // The node row is deleted first and the tree node removed
                                    // next; the node's tab, if open, is then closed and its hash
                                    // entry dropped. refresh finally rebuilds the tree.
                                    selectedNode.del( connection );
                                    connection.close();

                                    removeCurrentNode();

                            // The open tab is found with the same name plus project id key used by
                            // EDIT_NODE; only the first match is removed.
                            if( oriNodHash.containsKey( selectedNode.getNodName() + selectedNode.getNodPrjId() ) )
                            {
                                for ( int i=0;i<rightPane.getTabCount();i++ ) 
                                {
                                    NodePane ePane = (NodePane)rightPane.getComponentAt( i );
                                    String title = rightPane.getTitleAt( i );
                                    title  = title + ePane.getNode().getNodPrjId();
                                    if ( title.equals( selectedNode.getNodName() + selectedNode.getNodPrjId() ) ) 
                                    {
                                        oriNodHash.remove( selectedNode.getNodName() + selectedNode.getNodPrjId() );
                                        rightPane.removeTabAt( i );
                                        break;
                                    }
                                }
                            }
                                    refresh();
                                }
                            }
                        }
                        catch( SupportException se ) {}
                        catch( SQLException sqle ) {}
                    }
                };
                SwingUtilities.invokeLater( runner );                     
            }
            else if ( action.equals( OPEN ) )
            {
                Runnable runner = new Runnable() 
                {
                    public void run() 
                    {
                        try
                        {
                            // Marks the project open, writes and commits it, then refresh rebuilds
                            // the tree so the project's nodes appear under it and its path is
                            // expanded.
                            Connection connection = DbConnection.getConnection();
                            selectedProject.setPrjOpen( true );
                            selectedProject.upd( connection );
                            connection.commit();
                            connection.close();           
                            refresh();
                        }
                        catch( SupportException se )
                        {
                            se.printStackTrace();
                        }
                        catch( SQLException sqle )
                        {
                            sqle.printStackTrace();
                        }
                    }
                };
                SwingUtilities.invokeLater( runner );                     
            }
            else if ( action.equals( CLOSE ) )
            {
                Runnable runner = new Runnable() 
                {
                    public void run() 
                    {
                        try
                        {
                            boolean closeConfirm = true;
                            // Scans tabs from last to first. After a tab of the selected project
                            // is removed, i is reset so the scan restarts at the new last tab.
                            // Example with tabs A(p1), B(p2), C(p1) while closing p1: C goes, the
                            // scan restarts and skips B, A goes, the scan restarts, skips B and
                            // ends, leaving only B.
                            for( int i=rightPane.getTabCount();i>0;i-- )
                            {
                                NodePane editPane = (NodePane)rightPane.getComponentAt( i-1 );
                                if( editPane.getNode().getNodPrjId()  == (selectedProject.getPrjId()) )
                                {              
                                    String oldSaveNode = (String)oriNodHash.get( rightPane.getTitleAt( i -1 ) + editPane.getNode().getNodPrjId() );

                                    // A tab whose current XML differs from the stored XML needs
                                    // confirmation. Choosing cancel stops the whole close: tabs
                                    // already removed stay closed, and the project stays open.
                                    if( !editPane.getNode().toXml().equals( oldSaveNode) )
                                    {
                                        Object[] options = {resourcesFactory.getResource("button.close"),resourcesFactory.getResource("button.cancel")} ;
                                        int selectedValue = JOptionPane.showOptionDialog( CCFrame.this, resourcesFactory.getResource( "ccFrame.modifedClose" )          
                                                , resourcesFactory.getResource( "ccFrame.confirmation" )
                                                , JOptionPane.YES_NO_OPTION        
                                                , JOptionPane.QUESTION_MESSAGE          /*icon*/
                                                , null                                                /*icon*/
                                                , options                                                                                                                         
                                                , null
                                        ); 

                                        if( selectedValue == JOptionPane.OK_OPTION )
                                        {
                                            oriNodHash.remove( rightPane.getTitleAt( i-1 ) + editPane.getNode().getNodPrjId() );
                                            rightPane.remove( i - 1 );
                                        }
                                        else
                                        {
                                            closeConfirm = false;
                                            break;
                                        }                                      
                                    }
                                    else
                                    {
                                        oriNodHash.remove( rightPane.getTitleAt( i-1 ) + editPane.getNode().getNodPrjId() );
                                        rightPane.remove( i - 1 );
                                    }

                                    // restart the scan from the last remaining tab
                                    i = rightPane.getTabCount() + 1;
                                }
                            }

                            // The save controls are disabled whenever no tabs remain, even if the
                            // close was cancelled partway.
                            if( rightPane.getTabCount() == 0 )
                            {
                                btnSave.setEnabled( false );
                                btnSaveAll.setEnabled( false );
                                menSave.setEnabled( false );
                                menSaveAll.setEnabled( false );
                            }

                            // The project is marked closed in the database only when no tab was
                            // kept by cancel; refresh then drops its nodes from the tree.
                            if( closeConfirm )
                            {
                                Connection connection = DbConnection.getConnection();
                                selectedProject.setPrjOpen( false );
                                selectedProject.upd( connection );
                                connection.commit();
                                connection.close();           
                                refresh();
                            }
                        }
                        catch( SupportException se ) {}
                        catch( SQLException sqle ) {}
                    }
                };
                SwingUtilities.invokeLater( runner );                     
            }
            else if ( action.equals( SAVE ) )
            {
                // Saves the selected tab. The index is -1 when there are no tabs, but the save
                // controls are disabled then. On success the tab is retitled with the node name,
                // and the XML is recorded under the key built from that new title.
                NodePane nodePane = (NodePane)rightPane.getComponentAt( rightPane.getSelectedIndex() );
                if( nodePane.save() )
                {
                    rightPane.setTitleAt( rightPane.getSelectedIndex(), nodePane.getNode().getNodName() );
                    oriNodHash.put( rightPane.getTitleAt( rightPane.getSelectedIndex() ) + nodePane.getNode().getNodPrjId(), nodePane.getNode().toXml() );
                }
                refresh();
            }
            else if ( action.equals( SAVE_ALL ) )
            {    
                // Saves each tab in turn, retitling and recording the ones whose save succeeds.
                // refresh runs once per tab inside the loop.
                for ( int i=0;i<rightPane.getTabCount();i++ ) 
                {
                    NodePane nodePane = (NodePane)rightPane.getComponentAt( i );
                    if( nodePane.save() )
                    {
                        rightPane.setTitleAt( i, nodePane.getNode().getNodName() );
                        oriNodHash.put( rightPane.getTitleAt( i )                         + nodePane.getNode().getNodPrjId(), nodePane.getNode().toXml() );
                    }
                    refresh();
                }
            }
            else if ( action.equals( PROPERTIES ) )
            {
                Runnable runner = new Runnable() 
                {
                    public void run() 
                    {
                        // Opens the property editor for selectedProject; the toolbar and popup
                        // enable this only for open projects.
                        ProjectEditFrame projectEditFrame = new ProjectEditFrame( CCFrame.this, resourcesFactory, selectedProject );
                        projectEditFrame.createShowGUI();
                    }
                };
                SwingUtilities.invokeLater( runner );                     
            }
            else if ( action.equals( DELETE ) )
            {
                Runnable runner = new Runnable() 
                {
                    public void run() 
                    {
                        try
                        {
                            // Soft delete after confirmation: the project's status becomes DELETED
                            // and is committed. The tree node is then moved under the waste basket
                            // and selected, without a full refresh.
                            TreePath currentSelection = tree.getSelectionPath();
                            if( currentSelection != null )
                            {
                                Object[] options = {resourcesFactory.getResource("button.yes"),resourcesFactory.getResource("button.no")} ;

                                int selectedValue = JOptionPane.showOptionDialog( CCFrame.this, resourcesFactory.getResource( "ccFrame.deleteProjectConfirm" )          
                                        , resourcesFactory.getResource( "ccFrame.confirmation" )
                                        , JOptionPane.YES_NO_OPTION        
                                        , JOptionPane.QUESTION_MESSAGE          /*icon*/
                                        , null                                                /*icon*/
                                        , options                                                                                                                         
                                        , null
                                ); 

                                if( selectedValue == JOptionPane.OK_OPTION ) 
                                {
                                    DefaultMutableTreeNode currentNode = (DefaultMutableTreeNode) ( currentSelection.getLastPathComponent() );

                                    Object currentUserObject = currentNode.getUserObject();
                                    Project project          = (Project) currentUserObject;

                                    Connection connection = DbConnection.getConnection();
                                    project.setPrjStatus( "DELETED" );
                                    project.upd( connection );
                                    connection.commit();
                                    connection.close();

                                    removeCurrentNode();
                                    // The two-argument addObject does not scroll, and children of
                                    // a non-root parent are appended, so the project becomes the
                                    // waste basket's last child.
                                    DefaultMutableTreeNode node = addObject( wasteBasketNode, project );
                                    tree.setSelectionPath( new TreePath( node.getPath() ) );
                                    selectedProject = project;
                                }
                            }
                        }
                        catch( SQLException sqe )
                        {
                            sqe.printStackTrace();
                        }
                        catch( SupportException sqe )
                        {
                            sqe.printStackTrace();
                        }
                    }
                };
                SwingUtilities.invokeLater( runner );                     
            }
            else if ( action.equals( RESTORE ) )
            {
                Runnable runner = new Runnable() 
                {
                    public void run() 
                    {
                        try
                        {
                            // Restore runs without confirmation. The status goes back to OK, the
                            // node moves from the waste basket to the root before the waste
                            // basket, the project's nodes are re-added as its children, and
                            // refresh then rebuilds from the database.
                            TreePath currentSelection = tree.getSelectionPath();
                            if( currentSelection != null )
                            {
                                DefaultMutableTreeNode currentNode = (DefaultMutableTreeNode) ( currentSelection.getLastPathComponent() );

                                Object currentUserObject = currentNode.getUserObject();
                                Project project          = (Project) currentUserObject;

                                Connection connection = DbConnection.getConnection();
                                project.setPrjStatus( "OK" );
                                project.upd( connection );
                                connection.commit();
                                connection.close();

                                removeCurrentNode();
                                DefaultMutableTreeNode node = addObject( rootNode, project );

                                Iterator it = project.getNodes().iterator();  
                                while ( it.hasNext() ) 
                                {
                                    Node element = (Node)it.next();
                                    addObject( node, element );
                                }

                                tree.setSelectionPath( new TreePath( node.getPath() ) );
                                selectedProject = project;
                                refresh();
                            }
                        }
                        catch( SQLException sqe )
                        {
                            sqe.printStackTrace();
                        }
                        catch( SupportException sqe )
                        {
                            sqe.printStackTrace();
                        }
                    }
                };
                SwingUtilities.invokeLater( runner );                     
            }
            else if ( action.equals( TRASH ) )
            {
                Runnable runner = new Runnable() 
                {
                    public void run() 
                    {
                        try
                        {
                            // Permanent removal after confirmation: the project row and all nodes
                            // with its project id are deleted on one connection and committed once
                            // after both. Only the tree node is removed; no refresh follows.
                            TreePath currentSelection = tree.getSelectionPath();
                            if( currentSelection != null )
                            {
                                Object[] options = {resourcesFactory.getResource("button.yes"),resourcesFactory.getResource("button.no")} ;
                                int selectedValue = JOptionPane.showOptionDialog( CCFrame.this, resourcesFactory.getResource( "ccFrame.trashProject" )          
                                        , resourcesFactory.getResource( "ccFrame.confirmation" )
                                        , JOptionPane.YES_NO_OPTION        
                                        , JOptionPane.QUESTION_MESSAGE          /*icon*/
                                        , null                                                /*icon*/
                                        , options                                                                                                                         
                                        , null
                                ); 

                                if( selectedValue == JOptionPane.OK_OPTION ) 
                                {
                                    DefaultMutableTreeNode currentNode = (DefaultMutableTreeNode) ( currentSelection.getLastPathComponent() );

                                    Object currentUserObject = currentNode.getUserObject();
                                    Project project          = (Project) currentUserObject;

                                    Connection connection = DbConnection.getConnection();
                                    project.del( connection );
                                    Node.delByPrjId( connection, project.getPrjId() );
                                    connection.commit();
                                    connection.close();

                                    removeCurrentNode();
                                }
                            }
                        }
                        catch( SQLException sqe )
                        {
                            sqe.printStackTrace();
                        }
                        catch( SupportException sqe )
                        {
                            sqe.printStackTrace();
                        }
                    }
                };
                SwingUtilities.invokeLater( runner );                     
            }
            else if ( action.equals( PUBLISH ) )
            {
                Runnable runner = new Runnable() 
                {
                    public void run() 
                    {
                        ExportFrame exportFrame = new ExportFrame( CCFrame.this, resourcesFactory, selectedProject );
                        exportFrame.createShowGUI();
                    }
                };
                SwingUtilities.invokeLater( runner );                     
            }
            else if ( action.indexOf( CHANGE_LANG ) >=0 )
            {
                // The command is copied into a final local because the anonymous Runnable below
                // can only capture final locals.
                final String lang = action;
                Runnable runner = new Runnable() 
                {
                    public void run() 
                    {
                        // Splitting on "-" takes the second part: "CHANGE_LANG-ZH" gives "ZH",
                        // which is lowercased to "zh" for both the resources and the stored
                        // setting.
                        final String language = lang.split( "-" )[1];
                        
                        resourcesFactory.setLang( language.toLowerCase() );
                        // store in the config table
                        try
                        {
                            Connection connection = DbConnection.getConnection();
                            // The choice is saved as a LANG config row. A database failure is
                            // ignored, so the language still changes for this session, and refresh
                            // rebuilds the bars and tree in the new language.
                            Config cfg = new Config();
                            cfg.setCfgName( "LANG" );
                            cfg.setCfgValue( language.toLowerCase() );
                            cfg.save( connection );
                            connection.close();
                        }
                        catch( SQLException sqe ) {}
                        catch( SupportException se ) {}

                        refresh();
                    }
                };
                SwingUtilities.invokeLater( runner );                     
            }
            else if ( action.equals( ABOUT ) )
            {
                Runnable runner = new Runnable() 
                {
                    public void run() 
                    {
                        // Opens the about box with the application icon.
                        AboutBox aboutBox = new AboutBox( CCFrame.this, resourcesFactory, IconFactory.getIcon( "images/catstudio.gif" ) );
                        aboutBox.show();
                    }
                };
                SwingUtilities.invokeLater( runner );                     
            }
            else if ( action.equals( HELP ) )     
            {
                Runnable runner = new Runnable() 
                {
                    public void run() 
                    {
                        try
                        {
                            // Runs the Windows command interpreter with the help file path in
                            // quotes, so spaces in the path survive. The path is the hlp folder
                            // from Config.getPath followed by the file name; an IOException is
                            // printed.
                            Runtime.getRuntime().exec( "cmd /c \"" + Config.getPath( "hlp" ) + "catstudio.chm\"" );
                        } 
                        catch( IOException ue )
                        {
                            ue.printStackTrace();
                        }
                    }
                };
                SwingUtilities.invokeLater( runner );                     
            }
            else if ( action.equals( "ONLINE_DOC" ) )        
            {
                Runnable runner = new Runnable() 
                {
                    public void run() 
                    {
                        // Opens a fixed documentation address in the default browser through
                        // BrowserControl.
                        BrowserControl.displayURL( "http://www.vendor.example/catstudio/doc/" );
                    }
                };
                SwingUtilities.invokeLater( runner );                     
            }
            else if ( action.equals( ORDER ) )    
            {
                Runnable runner = new Runnable() 
                {
                    public void run() 
                    {
                        // Delegates to LicenseKeeper.goOrder, the same call made by clicking the
                        // status bar label.
                        LicenseKeeper.goOrder();
                    }
                };
                SwingUtilities.invokeLater( runner );                     
            }
            else if ( action.equals( CONTACT ) )    
            {
                Runnable runner = new Runnable() 
                {
                    public void run() 
                    {
                        ContactBox contactBox = new ContactBox( CCFrame.this, resourcesFactory );
                        contactBox.show();
                    }
                };
                SwingUtilities.invokeLater( runner );                     
            }
            else if ( action.equals( REGISTER ) )       
            {
                Runnable runner = new Runnable() 
                {
                    public void run() 
                    {
                        // An already registered copy just shows the owner read from the OWNER
                        // property. Otherwise doRegister runs, and a failure is mapped to a
                        // message by getErrorType.
                        if( LicenseKeeper.isRegister() )
                        {
                            String owner    = PropertiesReader.getProperty( "OWNER" );
                            String msg1     = resourcesFactory.getResource( "ccFrame.registered" ) + " " + resourcesFactory.getResource( "ccFrame.owner" ) + owner;
                            String[] message  = { msg1 };
                            AlertBox alertBox = new AlertBox( CCFrame.this, resourcesFactory, resourcesFactory.getResource("ccFrame.registration"), resourcesFactory.getResource( "ccFrame.registration" ), message, null, IconFactory.getIcon( "images/information.gif" ) );
                            alertBox.show();
                        }
                        else
                        {
                            LicenseKeeper licenseKeeper = new LicenseKeeper( CCFrame.this, resourcesFactory );
                            if( !licenseKeeper.doRegister() )
                            {
                                // Error types are compared case-insensitively, except the expiry
                                // type, which is matched by prefix below.
                                if( licenseKeeper.getErrorType().equalsIgnoreCase( LicenseKeeper.CONNECTION_ERROR ) )
                                {
                                    String msg1       = resourcesFactory.getResource( "ccFrame.connectionFailMesg1" );
                                    String msg2       = resourcesFactory.getResource( "ccFrame.connectionFailMesg2" );
                                    String[] message  = { msg1, msg2 };
                                    AlertBox alertBox = new AlertBox( CCFrame.this, resourcesFactory, resourcesFactory.getResource("ccFrame.connectionFail"), resourcesFactory.getResource( "ccFrame.connectionFail" ), message, null, IconFactory.getIcon( "images/information.gif" ) );
                                    alertBox.show();
                                }
                                else if( licenseKeeper.getErrorType().equalsIgnoreCase( LicenseKeeper.DOUBLE_REGISTRATION ) )
                                {
                                    // For a double registration, the alert receives a listener
                                    // that disposes the frame and exits the process with status 0.
                                    ActionListener actionListener = new ActionListener()
                                    {
                                        public void actionPerformed( ActionEvent e )
                                        {
                                            dispose();
                                            System.exit( 0 );
                                        }
                                    };
                                    String msg1       = resourcesFactory.getResource( "ccFrame.doubleRegistrationFailMesg1" );
                                    String msg2       = resourcesFactory.getResource( "ccFrame.doubleRegistrationFailMesg2" );
                                    String[] message  = { msg1, msg2 };
                                    AlertBox alertBox = new AlertBox( CCFrame.this, resourcesFactory, resourcesFactory.getResource("ccFrame.doubleRegistrationFail"), resourcesFactory.getResource( "ccFrame.doubleRegistrationFail" ), message, actionListener, IconFactory.getIcon( "images/information.gif" ) );
                                    alertBox.show();
                                }
                                else if( licenseKeeper.getErrorType().equalsIgnoreCase( LicenseKeeper.FAKE_REGISTRATION ) )
                                {
                                    String msg1       = resourcesFactory.getResource( "ccFrame.invalidLicenseMesg1" );
                                    String[] message  = { msg1 };
                                    AlertBox alertBox = new AlertBox( CCFrame.this, resourcesFactory, resourcesFactory.getResource("ccFrame.invalidLicense"), resourcesFactory.getResource( "ccFrame.invalidLicense" ), message, null, IconFactory.getIcon( "images/information.gif" ) );
                                    alertBox.show();
                                }
                                else if( licenseKeeper.getErrorType().startsWith( LicenseKeeper.EXPIRE_REGISTRATION ) )
                                {
                                    String msg1       = resourcesFactory.getResource( "ccFrame.expireLicenseMesg1" );
                                    String msg2       = resourcesFactory.getResource( "ccFrame.expireLicenseMesg2" ) + Utility.strPretendDate( "20061110" ) + "\n" + resourcesFactory.getResource( "ccFrame.expireLicenseMesg3" ) + Utility.strPretendDate( Utility.strReplace( licenseKeeper.getErrorType(), LicenseKeeper.EXPIRE_REGISTRATION, "" ) );
                                    String[] message  = { msg1, msg2 };
                                    AlertBox alertBox = new AlertBox( CCFrame.this, resourcesFactory, resourcesFactory.getResource("ccFrame.expireLicense"), resourcesFactory.getResource( "ccFrame.expireLicense" ), message, null, IconFactory.getIcon( "images/info32.png" ) );
                                    alertBox.show();
                                }
                                else if( !licenseKeeper.getErrorType().equalsIgnoreCase( LicenseKeeper.CANCEL ) ) 
                                {
                                }
                            }
                            else
                            {
                                // Successful registration tells the user to restart; the frame
                                // itself is not rebuilt here.
                                String msg1       = resourcesFactory.getResource( "ccFrame.registrationCompleteMesg1" );
                                String msg2       = resourcesFactory.getResource( "ccFrame.restart" );
                                String[] message  = { msg1, msg2 };
                                AlertBox alertBox = new AlertBox( CCFrame.this, resourcesFactory, resourcesFactory.getResource("ccFrame.registrationComplete"), resourcesFactory.getResource( "ccFrame.registrationComplete" ), message, null, IconFactory.getIcon( "images/information.gif" ) );
                                alertBox.show();
                            }
                        }
                    }
                };
                SwingUtilities.invokeLater( runner );
            }
            else if ( action.equals( QUIT ) )
            {
                Runnable runner = new Runnable() 
                {
                    public void run() 
                    {
                        try
                        {
                            // Only the first option (yes, 0) quits. A wait cursor is shown, the
                            // SQL command "Shutdown" is executed on a fresh connection, and the
                            // frame is disposed; the thread then sleeps 1500 ms before
                            // System.exit. A SQLException aborts the quit before dispose.
                            if ( windowClosingDialog() == JOptionPane.YES_OPTION ) 
                            {
                                setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
                                Connection connection = DbConnection.getConnection();
                                PreparedStatement statement = connection.prepareStatement("Shutdown");
                                statement.executeUpdate();
                                statement.close();
                                connection.close();
                                dispose();
                                try 
                                {
                                  Thread.sleep( 1500 );
                                } 
                                catch( InterruptedException exp )
                                {
                                  exp.printStackTrace();
                                }
                                System.exit( 0 );
                            }
                        }
                        catch( SQLException sqle ) {}
                    }
                };
                SwingUtilities.invokeLater( runner );                     
            }       
            else if ( action.equals( GARSAZO_HOME ) )                     
            {
                // Opens a fixed home page address in the browser directly on the event thread,
                // without queuing a Runnable.
                BrowserControl.displayURL( "http://www.vendor.example" );
            }
            else if ( action.equals( QSG ) || action.equals( "WELCOME" ) )
            {
            	// QSG and WELCOME share this branch and show the same welcome screen, directly
            	// rather than through invokeLater.
            	WelcomeScreen welcomeScreen = new WelcomeScreen( CCFrame.this, resourcesFactory );
            	welcomeScreen.show();
            }
        } 
        catch ( Exception exp ) 
        {
            exp.printStackTrace();
        }
    }
}


    /**
     * Returns the index of the pressed option: 0 (YES_OPTION) for the first button, 1 for the
     * second, or CLOSED_OPTION (-1) when the dialog is dismissed. Callers treat only 0 as consent.
     */
    private int windowClosingDialog() 
    {
        Object[] options = {resourcesFactory.getResource("button.yes"),resourcesFactory.getResource("button.no")} ;
        int selectedValue = JOptionPane.showOptionDialog( this, resourcesFactory.getResource( "ccFrame.quitCatStudio" )
                , resourcesFactory.getResource( "ccFrame.confirmation" )
                , JOptionPane.YES_NO_OPTION
                , JOptionPane.QUESTION_MESSAGE
                , null
                , options
                , null
        );                                                
        return selectedValue;
    }


	/**
	 * Default constructor
	 *
	 */
	public CCFrame() 
	{
		// Neither constructor builds any UI; createShowGUI must be called afterwards to populate
		// the frame.
		super();
	}
	/**
	 * Constructor
	 */
	public CCFrame( String title ) 
	{
		super( title );
	}
	
	
	/**
	 * Rebuilds the toolbar, the menubar and the project tree.
	 */
	public void refresh()
	{
	    // Rebuilds in a fixed order: toolbar, menu bar, tree model and expansions, then the status
	    // pane for unregistered builds. It needs createShowGUI to have run first, since it uses
	    // the tree, rootNode, toolBar and mainActionListener.
	    try
	    {
	        //Create the toolbar
	        getContentPane().remove( toolBar );
	        // The old toolbar is removed before the new one is added at NORTH, so the frame never
	        // holds two toolbars.
	        toolBar = new MainToolBarFactory().getToolBar( resourcesFactory, mainActionListener );
	        //add toolbar to the UI
	        getContentPane().add( toolBar, BorderLayout.NORTH );

	        // Replacing the menu bar also reassigns menSave and menSaveAll to items in the new
	        // bar.
	        setJMenuBar( new MenuBarFactory().getMenuBar(mainActionListener) );

	        Connection connection = DbConnection.getConnection();
	        projects = Project.list( connection, "OK" );
	        // The root node is reused but emptied, then wrapped in a new model. createNodes
	        // refills it and resets selectedTreePaths before setModel gives the model to the tree.
	        rootNode.removeAllChildren();
	        treeModel  = new DefaultTreeModel( rootNode );
	        createNodes( rootNode );
	        tree.setModel( treeModel );

	        // The paths are expanded after setModel so they resolve in the new model. Expansion
	        // state from before the refresh is lost; only open projects and the waste basket end
	        // up expanded.
	        Iterator it = selectedTreePaths.iterator();
	        while( it.hasNext() )
	        {
	            TreePath selPath = (TreePath) it.next();
	            tree.expandPath( selPath );
	        }

	        if( !MainLauncher.isRegistered )
	        {
	            // The status pane is rebuilt only for unregistered builds, so its text follows a
	            // language change.
	            getContentPane().remove( statusPane );
	            statusPane = getStatusPane();
	            //add statusPane to the UI
	            getContentPane().add( statusPane, BorderLayout.SOUTH );
	        }


	        validate();
	        repaint();

	        // The connection is closed last, after layout; it was opened only for the project
	        // listing above.
	        connection.close();	        	        	        	        	      
	    }
	    catch( java.sql.SQLException sqle )
	    {
	        sqle.printStackTrace();
	    }
	    catch( SupportException se )
	    {
	        se.printStackTrace();
	    }
	}


	/**
	 * Builds and shows the main window, or a database lock alert when no connection is available.
	 */
	public void createShowGUI()
	{ 				        

        // The whole build is queued on the event dispatch thread, so this method returns before
        // the window exists.
        SwingUtilities.invokeLater( new Runnable() 
        {            
            public void run() 
            {  
                try
                {
                	Connection connection = DbConnection.getConnection();
                	// A null connection takes the else branch, which shows the database-lock alert
                	// and exits when it is acknowledged; nothing else is built in that case.
                	if( connection != null )
                	{
                		setIconImage( IconFactory.getIcon( "images/catstudioIcon.gif" ).getImage() );

                		// resourcesFactory is created first because every later step reads
                		// localized strings from it.
                		resourcesFactory = new ResourcesFactory();

                		// When LicenseKeeper reports the copy unregistered, license.properties is
                		// deleted and recreated empty before the unregistered box appears. The
                		// title and status bar use a different flag, MainLauncher.isRegistered.
                		if( !LicenseKeeper.isRegister() )
                		{     				    	
                			try
                			{
                				File file = new File( Config.getPath( "license.properties" ) );
                				file.delete();
                				file.createNewFile();
                			} 
                			catch( IOException ioe )
                			{
                				ioe.printStackTrace();
                			}

                			UnregisteredBox unregisteredBox = new UnregisteredBox( CCFrame.this, resourcesFactory, IconFactory.getIcon( "images/catstudioTower.gif" ) );
                			unregisteredBox.show();
                		}

                		// With MainLauncher.isRegistered false, the title gets the trial-version
                		// prefix before the localized application name.
                		String title = "";
                		if( !MainLauncher.isRegistered ) 
                		{
                			title += "***Trial Version*** ";
                		}
                		title += resourcesFactory.getResource( "ccFrame.catStudio" );
                		setTitle( title );
                		// The shared listener must exist before the toolbar and menu bar below,
                		// which receive it.
                		mainActionListener = new MainActionListener();


                		//Create the toolbar
                		toolBar = new MainToolBarFactory().getToolBar( resourcesFactory, mainActionListener );
                		//add toolbar to the UI
                		getContentPane().add( toolBar, BorderLayout.NORTH );

                		setJMenuBar( new MenuBarFactory().getMenuBar(mainActionListener) );

       	                //List Project
                		rootNode = new DefaultMutableTreeNode( Project.getRoot() );
                		treeModel  = new DefaultTreeModel( rootNode );
                		// The model listener is attached only to this first model; refresh creates
                		// models without it.
                		treeModel.addTreeModelListener( new MyTreeModelListener() );
                		// createNodes runs before the JTree exists and fills selectedTreePaths,
                		// which is expanded right after the tree is constructed.
                		createNodes( rootNode );

                		tree = new JTree( treeModel );
                		Iterator it = selectedTreePaths.iterator();
                		while( it.hasNext() )
                		{
                			TreePath selPath = (TreePath) it.next();
                			tree.expandPath( selPath );
                		}


                		// With single selection, getSelectionPath and getLastSelectedPathComponent
                		// always refer to the same single node.
                		tree.getSelectionModel().setSelectionMode( TreeSelectionModel.SINGLE_TREE_SELECTION );

                		TreeSelectionListener treeSelectionListener = new TreeSelectionListener() 
                		{
                			public void valueChanged( TreeSelectionEvent tse ) 
                			{
                				// Runs on every selection change, including programmatic ones from
                				// the popup listener and the DELETE and RESTORE branches. It
                				// records the node in the frame's currentNode field.
                				DefaultMutableTreeNode currentNode = (DefaultMutableTreeNode) ( tree.getLastSelectedPathComponent() );
                				CCFrame.this.currentNode = currentNode;
                				Project project = new Project();
                				Node nod = new Node();
                				// The selection becomes empty when nodes are removed or the model
                				// changes; the previous selectedProject and selectedNode are then
                				// kept.
                				if ( currentNode == null ) 
                				{
                					return;
                				}
                				Object currentUserObject = currentNode.getUserObject();
                				// The root is hidden, so it is normally reached only
                				// programmatically. Selecting it gives the root project, whose
                				// id-0 popup is empty.
                				if ( currentNode.isRoot() )
                				{
                					selectedProject = Project.getRoot();
                					selectedNode    = null;
           				           	btnEdit.setEnabled( false );
            			        	btnDelete.setEnabled( false );
             			        	btnPublish.setEnabled( false );
                				}
                				else
                				{
                					try
                					{
                						// A Project user object sets selectedProject. For OK
                						// status, an open project enables edit and publish, while
                						// a closed one enables only delete. DELETED disables all
                						// three. Any other status leaves the buttons as they were.
                						project = (Project) currentUserObject;
                						selectedProject = project;
                						selectedNode    = null;

                						if( selectedProject.getPrjStatus().equalsIgnoreCase( "OK" ) )
                						{
                							if( selectedProject.isPrjOpen() )
                							{
                								btnEdit.setEnabled( true );
                								btnDelete.setEnabled( false );
                								btnPublish.setEnabled( true );
                							}
                							else
                							{
                								btnEdit.setEnabled( false );
                								btnDelete.setEnabled( true );
                								btnPublish.setEnabled( false );
                							}
                						}
                						else if( selectedProject.getPrjStatus().equalsIgnoreCase( "DELETED" ) )
                						{
                							btnEdit.setEnabled( false );
                							btnDelete.setEnabled( false );
                							btnPublish.setEnabled( false );
                						}
                					}
                					catch( ClassCastException ex )
                					{
                						try
                						{
                							// For a Node, the owning project is loaded by id on a
                							// fresh connection. If loading fails, selectedProject
                							// becomes a new Project with only that id set.
                							nod = (Node) currentUserObject;
                							selectedNode = nod;
                					        try
                					        {
                					            Connection connection = DbConnection.getConnection();
                					            project = new Project();
                					            project.setPrjId( nod.getNodPrjId() );
                					            project.get( connection );
                					            connection.close();
                					        }
                					        catch( SQLException sqle ) {}
                					        catch( SupportException se ) {}

                							selectedProject = project;

                							btnEdit.setEnabled( false );
                							btnDelete.setEnabled( false );
                							btnPublish.setEnabled( false );
                						}
                						catch( ClassCastException ex1 )
                						{                        	 
                							// Any other user object, namely the waste basket's
                							// String, clears both selections, so updatePopupMenu
                							// leaves popup null and no menu appears.
                							selectedProject = null;
                							selectedNode    = null;
             				            	btnEdit.setEnabled( false );
                		 			        btnDelete.setEnabled( false );
                			 		        btnPublish.setEnabled( false );
                						}
                					}
                				}        

                			}
                		};
                		tree.addTreeSelectionListener(treeSelectionListener);
                		tree.setCellRenderer( new MyCellRenderer() );

                		CCFrame.this.tree.addMouseListener( new PopupListener() );

                		// With the root hidden, the top level shows the projects followed by the
                		// waste basket.
                		tree.setRootVisible( false );
                		//
                		// Create the scroll pane and add the tree to it.
                		tree.setBorder( BorderFactory.createEmptyBorder( 3, 3, 3, 3 ) );
                		JScrollPane treeView = new JScrollPane( tree );

                		// Left side: a one-tab pane holding the tree, with close and maximise
                		// icons turned off.
                		CloseAndMaxTabbedPane jp = new CloseAndMaxTabbedPane( true );
                		jp.setCloseIcon( false );
                		jp.setMaxIcon( false );
                		jp.add( resourcesFactory.getResource( "ccFrame.projectList" ),treeView );


                		//Create right pane
                		rightPane = new CloseAndMaxTabbedPane( true );
                		rightPane.setMaxIcon( false );
                		// Handles a click on a tab's close icon; getOverTabIndex gives the tab
                		// under the mouse. Confirmation is asked only when the node's project id
                		// is greater than 99 and its XML differs from the stored copy; otherwise
                		// the tab closes at once. Cancel keeps the tab and its hash entry.
                		rightPane.addCloseListener( new CloseListener() 
                		{
                			public void closeOperation(MouseEvent e) 
                			{
                				NodePane editPane = (NodePane)rightPane.getComponentAt( rightPane.getOverTabIndex() );
                				String oldSaveScript = (String)oriNodHash.get( rightPane.getTitleAt( rightPane.getOverTabIndex() ) + editPane.getNode().getNodPrjId() );
                				if( editPane.getNode().getNodPrjId() > 99 && !editPane.getNode().toXml().equals( oldSaveScript ) )
                				{                                
                					Object[] options = {resourcesFactory.getResource("button.close"),resourcesFactory.getResource("button.cancel")} ;
                					int selectedValue = JOptionPane.showOptionDialog( CCFrame.this, resourcesFactory.getResource( "ccFrame.modifedClose" )          
                							, resourcesFactory.getResource( "ccFrame.confirmation" )
                							, JOptionPane.YES_NO_OPTION        
                							, JOptionPane.QUESTION_MESSAGE          /*icon*/
                							, null                                                /*icon*/
                							, options                                                                                                                         
                							, null
                					); 

                					if( selectedValue == JOptionPane.OK_OPTION )
                					{
                						oriNodHash.remove( rightPane.getTitleAt( rightPane.getOverTabIndex() ) + editPane.getNode().getNodPrjId() );
                						rightPane.remove( rightPane.getOverTabIndex() );
                					}
                				}
                				else
                				{
                					oriNodHash.remove( rightPane.getTitleAt( rightPane.getOverTabIndex() ) + editPane.getNode().getNodPrjId() );
                					rightPane.remove( rightPane.getOverTabIndex() );
                				}
                				// Closing the last tab disables all four save controls.
                				if( rightPane.getTabCount() == 0 )
                				{
                					btnSave.setEnabled( false );
                					btnSaveAll.setEnabled( false );
                					menSave.setEnabled( false );
                					menSaveAll.setEnabled( false );
                				}
                			}

                		});
                		// The tree pane goes on the left and rightPane on the right, with the
                		// divider 150 pixels from the left edge.
                		splitPane = new JSplitPane( JSplitPane.HORIZONTAL_SPLIT, jp, CCFrame.this.rightPane );
                		splitPane.setOneTouchExpandable( false );
                		splitPane.setDividerLocation( 150 );

                		//add the split pane to this panel
                		getContentPane().add( splitPane, BorderLayout.CENTER );


                		if( !MainLauncher.isRegistered )
                		{
                			//add statusPane to the UI
                			statusPane = getStatusPane();
                			getContentPane().add( statusPane, BorderLayout.SOUTH );
                		}

                		new Splash( resourcesFactory, "images/Splash.gif", new JFrame(), CCFrame.this, 5000 );

                		// The startup connection is committed and closed only when the build
                		// completes; it is used only for the null check above.
                		connection.commit();
                		connection.close();

                	}
                	else
                	{
                		ActionListener actionListener = new ActionListener()
                		{
                			public void actionPerformed( ActionEvent e )
                			{
                				dispose();
                				System.exit( 0 );
                			}
                		};

                		// English resources are requested explicitly here, because this branch
                		// skips the normal resourcesFactory setup.
                		resourcesFactory = new ResourcesFactory( "en" );
                		String msg1 = resourcesFactory.getResource( "ccFrame.dbLockMesg1" );
                		String msg2 = resourcesFactory.getResource( "ccFrame.dbLockMesg2" );
                		String msg3 = resourcesFactory.getResource( "ccFrame.dbLockMesg3" );
                		String[] message  = { msg1, msg2, msg3 };
                		AlertBox alertBox = new AlertBox( CCFrame.this, resourcesFactory, resourcesFactory.getResource( "ccFrame.systemError" ), resourcesFactory.getResource( "ccFrame.dbLock" ), message, actionListener, IconFactory.getIcon( "images/information.gif" ) );
                		alertBox.show();
                	}
                }
                catch( java.sql.SQLException sqle )
                {
                	sqle.printStackTrace();
                }
            }
        });
	}

	/**
	 * Builds a left-aligned panel with one blue label. Clicking the label calls
	 * LicenseKeeper.goOrder, and hovering shows a hand cursor that is reset on exit.
	 */
	private JPanel getStatusPane()
	{
		JPanel statusPane = new JPanel( new FlowLayout( FlowLayout.LEADING ) );
		JLabel statusText = new JLabel( resourcesFactory.getResource( "unregisteredBox.statusText" ) );
		statusText.setForeground( Color.BLUE );
		statusText.addMouseListener( new MouseListener()
		{
			public void mouseClicked( MouseEvent e ) 
			{
				LicenseKeeper.goOrder();
			}

			public void mousePressed( MouseEvent e ) {}

			public void mouseReleased( MouseEvent e ) {}

			public void mouseEntered( MouseEvent e ) 
			{
				e.getComponent().setCursor( Cursor.getPredefinedCursor( Cursor.HAND_CURSOR ) );
			}

			public void mouseExited( MouseEvent e ) 
			{
				e.getComponent().setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR ) );
			}
		});

    	statusPane.add( statusText );

    	return statusPane;

	}
	/**
	 * Adds the project nodes and the waste basket under the given node.
	 * @param top DefaultMutableTreeNode
	 */
	private void createNodes( DefaultMutableTreeNode top ) 
	{
	    // Fills the given node. Each OK project gets a node, with its Node children only if the
	    // project is open. The waste basket always comes last and holds the DELETED projects
	    // without children. Example: A open with two nodes and B closed gives A[n1, n2], B, waste
	    // basket, with selectedTreePaths holding A and the waste basket.
	    try 
	    {
	        DefaultMutableTreeNode projectNode = null;

	        // The list is replaced on every call, so expansions never accumulate across rebuilds.
	        selectedTreePaths = new ArrayList();

	        Connection connection = DbConnection.getConnection();
	        projects = Project.list( connection, "OK" );

	        for( int i=0;i<projects.size();i++ )
	        {
	            Project project = (Project) projects.get( i );              
	            projectNode = new DefaultMutableTreeNode( project );
	            if( project.isPrjOpen() )
	            {
	                Iterator it = project.getNodes().iterator();                
	                while ( it.hasNext() ) 
	                {
	                    Node nod = (Node)it.next();
	                    DefaultMutableTreeNode node =new DefaultMutableTreeNode( nod );
	                    projectNode.add( node );
	                }
	            }
	            top.add( projectNode );
	            if( project.isPrjOpen() )
	            {
	                // The path is taken after top.add, so getPath walks up through the real
	                // parent. Taken earlier, it would contain only the project node.
	                selectedTreePaths.add( getPath( projectNode ) );
	            }
	        }

	        // The user object is a localized String; this is what makes the renderer and the
	        // selection listener treat the node as the waste basket.
	        wasteBasketNode = new DefaultMutableTreeNode( resourcesFactory.getResource("ccFrame.wasteBasket") );
	        ArrayList deletedProjects = Project.list( connection, "DELETED" );
	        Iterator it = deletedProjects.iterator();

	        while( it.hasNext() )
	        {
	            Project deletedProject = (Project)it.next();
	            DefaultMutableTreeNode deletedProjectNode = new DefaultMutableTreeNode( deletedProject );
	            wasteBasketNode.add( deletedProjectNode );
	        }
	        
	        top.add( wasteBasketNode );
        
	        // The waste basket is always expanded after a rebuild, so deleted projects stay
	        // visible.
	        selectedTreePaths.add( getPath( wasteBasketNode ) );
	        connection.close();
	    }
	    catch( SupportException se ) 
	    {
	        se.printStackTrace();
	    }
	    catch( SQLException sqle )
	    {
	        sqle.printStackTrace();
	    }

	}	
	
    /** 
     * Add child to the root node. 
     */ 
    public DefaultMutableTreeNode addObject( Object child ) 
    { 
        // Inserts under the root before the waste basket and scrolls to the new node, which
        // requires the tree to exist.
        return addObject( rootNode, child, true ); 
    } 

    /**
     * Inserts under the last selected node. If currentNode is null, addObject falls back to the
     * root.
     */
    public DefaultMutableTreeNode addObject2Current( Object child ) 
    { 
        return addObject( currentNode, child, false ); 
    } 

    public DefaultMutableTreeNode addObject( DefaultMutableTreeNode parent, Object child ) 
    { 
        return addObject( parent, child, false ); 
    } 

    /**
     * Wraps child in a new tree node and inserts it through treeModel so the JTree is told of the
     * insertion; a null parent means the root. The new node is returned so callers can select it.
     */
    public DefaultMutableTreeNode addObject( DefaultMutableTreeNode parent, Object child, boolean shouldBeVisible )
    { 
        DefaultMutableTreeNode childNode = new DefaultMutableTreeNode( child ); 

        if ( parent == null ) 
        {
           parent = rootNode; 
        }

        // Insert through the TreeModel so the tree is notified;
        // children of the root go just before the waste basket.

        if( parent == rootNode )
        {
            // Root children go just in front of the waste basket, keeping it last. Example: root
            // children A, B and the waste basket give index 2, so the result is A, B, the new
            // node, the waste basket. This needs wasteBasketNode to be a child of the root, since
            // getIndex returns -1 otherwise.
            treeModel.insertNodeInto( childNode, parent, parent.getIndex( wasteBasketNode ) );
        }
        else
        {
            // Under any other parent, the child is appended at the end.
            treeModel.insertNodeInto( childNode, parent, parent.getChildCount() ); 
        }
        
        if ( shouldBeVisible ) 
        {
            // Scrolling also expands the parents, so the new node becomes visible.
            tree.scrollPathToVisible( new TreePath( childNode.getPath() ) ); 
        }
        
        return childNode; 
    } 

    /** 
     * Remove the currently selected node. 
     */ 
    public void removeCurrentNode() 
    { 
        // Removes the selected node through the model so the tree is notified. Nothing happens
        // when there is no selection or when the selected node has no parent, such as the root.
        TreePath currentSelection = tree.getSelectionPath(); 
        if ( currentSelection != null ) 
        { 
            DefaultMutableTreeNode currentNode = (DefaultMutableTreeNode)( currentSelection.getLastPathComponent() ); 
            MutableTreeNode parent = (MutableTreeNode)( currentNode.getParent() ); 
            if ( parent != null ) 
            { 
                treeModel.removeNodeFromParent( currentNode ); 
            } 
            return; 
        } 
    } 	

	
	/**
	 * Rebuilds popup from the current selection. It starts from null, so the waste basket itself
	 * gets no menu. Order of cases: node menu, empty menus for project ids 0 and -1, restore or
	 * trash for DELETED projects, then the full project menu.
	 */
	public void updatePopupMenu()
	{
	    JMenuItem menuItem;
	    popup = null;

		if( selectedNode != null )
		{
            popup = new JPopupMenu();

            menuItem = new JMenuItem( resourcesFactory.getResource("ccFrame.editNode"),KeyEvent.VK_E );
            menuItem.setActionCommand( MainActionListener.EDIT_NODE );
            menuItem.addActionListener( new MainActionListener() );
            popup.add( menuItem );
            
            menuItem = new JMenuItem( resourcesFactory.getResource("ccFrame.deleteNode"),KeyEvent.VK_D );
            menuItem.setActionCommand( MainActionListener.DELETE_NODE );
            menuItem.addActionListener( new MainActionListener() );
            popup.add( menuItem );

		}
		else if( selectedProject != null )
		{
		    // Project ids 0 and -1 each get an empty popup, which is shown with no items.
		    if( selectedProject.getPrjId() == 0 )
		    {
		        popup = new JPopupMenu();
		    }
		    else if( selectedProject.getPrjId() == -1 )
		    {
		        popup = new JPopupMenu();
		    }
		    else if( selectedProject.getPrjStatus().equalsIgnoreCase( "DELETED" ) )
		    {
		        popup = new JPopupMenu();
		        
                menuItem = new JMenuItem( resourcesFactory.getResource("ccFrame.restore"),KeyEvent.VK_R );
                menuItem.setActionCommand( MainActionListener.RESTORE );
                menuItem.addActionListener( new MainActionListener() );
                popup.add( menuItem );

                menuItem = new JMenuItem( resourcesFactory.getResource("ccFrame.trash"),KeyEvent.VK_D );
                menuItem.setActionCommand( MainActionListener.TRASH );
                menuItem.addActionListener( new MainActionListener() );
                popup.add( menuItem );
		    }
			else
			{
				popup = new JPopupMenu();

				//add the Add Node menu            
				menuItem = new JMenuItem( resourcesFactory.getResource("ccFrame.resTypeImage")); 
				// The command carries the IMAGE_FLASH subtype and resource id 0, which the
				// ADD_NODE branch splits on "~"; this item is enabled regardless of the open flag.
				menuItem.setActionCommand( "ADD_NODE~IMAGE_FLASH~0" );
				menuItem.addActionListener( new MainActionListener() );
				//ImageIcon for the dir node menu item                
				ImageIcon icon = IconFactory.getIcon( "images/image_small.gif" );
				menuItem.setIcon( icon );
				popup.add( menuItem );
				
				popup.addSeparator();	

				menuItem = new JMenuItem( resourcesFactory.getResource("ccFrame.prjReorderContent"),KeyEvent.VK_R );
		        // Reorder, publish, close and properties are enabled only for open projects; open,
		        // rename and delete are enabled only for closed ones.
		        if( selectedProject.isPrjOpen() )
		        {
		            menuItem.setEnabled( true );
		        }
		        else
		        {
		            menuItem.setEnabled( false );
		        }
				menuItem.setActionCommand( MainActionListener.REORDER );
				menuItem.addActionListener( new MainActionListener() );
				popup.add( menuItem );
				
				menuItem = new JMenuItem( resourcesFactory.getResource("ccFrame.publishProject"),KeyEvent.VK_E );
				icon = IconFactory.getIcon( "images/publish_small.gif" );
				menuItem.setIcon( icon );
		        if( selectedProject.isPrjOpen() )
		        {
		            menuItem.setEnabled( true );
		        }
		        else
		        {
		            menuItem.setEnabled( false );
		        }
				menuItem.setActionCommand( MainActionListener.PUBLISH );
				menuItem.addActionListener( new MainActionListener() );
				popup.add( menuItem );	            

				popup.addSeparator();	
                
                menuItem = new JMenuItem( resourcesFactory.getResource("ccFrame.openProject"),KeyEvent.VK_O );
                if( !selectedProject.isPrjOpen() )
                {
                    menuItem.setEnabled( true );
                }
                else
                {
                    menuItem.setEnabled( false );
                }
                menuItem.setActionCommand( MainActionListener.OPEN );
                menuItem.addActionListener( new MainActionListener() );
                popup.add( menuItem );
                
                menuItem = new JMenuItem( resourcesFactory.getResource("ccFrame.closeProject"),KeyEvent.VK_C );
                if( selectedProject.isPrjOpen() )
                {
                    menuItem.setEnabled( true );
                }
                else
                {
                    menuItem.setEnabled( false );
                }
                menuItem.setActionCommand( MainActionListener.CLOSE );
                menuItem.addActionListener( new MainActionListener() );
                popup.add( menuItem );

				popup.addSeparator();	

				menuItem = new JMenuItem( resourcesFactory.getResource("ccFrame.renameProject"),KeyEvent.VK_R );
		        if( selectedProject.isPrjOpen() )
		        {
		            menuItem.setEnabled( false );
		        }
		        else
		        {
		            menuItem.setEnabled( true );
		        }
				menuItem.setActionCommand( MainActionListener.RENAME );
				menuItem.addActionListener( new MainActionListener() );
				popup.add( menuItem );

				menuItem = new JMenuItem( resourcesFactory.getResource("ccFrame.deleteProject"),KeyEvent.VK_D );                       
				icon = IconFactory.getIcon( "images/delete_small.gif" );
				menuItem.setIcon( icon );
		        if( selectedProject.isPrjOpen() )
		        {
		            menuItem.setEnabled( false );
		        }
		        else
		        {
		            menuItem.setEnabled( true );
		        }
				menuItem.setActionCommand( MainActionListener.DELETE );
				menuItem.addActionListener( new MainActionListener() );
				popup.add( menuItem );	 

				popup.addSeparator();	

				menuItem = new JMenuItem( resourcesFactory.getResource("ccFrame.editProject"),KeyEvent.VK_P );
				icon = IconFactory.getIcon( "images/properties_small.gif" );
				menuItem.setIcon( icon );
		        if( selectedProject.isPrjOpen() )
		        {
		            menuItem.setEnabled( true );
		        }
		        else
		        {
		            menuItem.setEnabled( false );
		        }
				menuItem.setActionCommand( MainActionListener.PROPERTIES );
				menuItem.addActionListener( new MainActionListener() );
				popup.add( menuItem );	
			} 
		}
	}
	
    /**
     * Walks from the node up through its parents to the top, then reverses the list. For example,
     * node n under project A under the root yields n, A, root, reversed to root, A, n, which is
     * the order TreePath expects.
     */
    private TreePath getPath( TreeNode treeNode ) 
    {
        ArrayList nodes = new ArrayList();
        TreeNode temp = treeNode;
        while ( temp != null ) 
        {
            nodes.add( temp );
            temp = temp.getParent();
        }
        Collections.reverse( nodes );
        return new TreePath( nodes.toArray() );
    }

	
	
	/**
	 * Asks the same yes/no question as QUIT; on yes it disposes the frame that raised the event
	 * and exits with status 0. Unlike QUIT, it does not run the Shutdown statement first.
	 */
	protected WindowListener windowClosing = new WindowAdapter() 
	{
		public void windowClosing( WindowEvent e )
		{
		    if ( windowClosingDialog() == JOptionPane.YES_OPTION )
		    {
			    ( (JFrame)e.getSource() ).dispose();
			    System.exit( 0 );
		    }
		}
	};
}
