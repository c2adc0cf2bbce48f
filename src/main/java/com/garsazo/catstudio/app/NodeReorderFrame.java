/*
 * Shows a modal dialog in which the user reorders a caller-supplied Vector of Node objects, moving
 * the selected entry one place up or down per click. The JList reads that same Vector, so each
 * swap shows both in the list and in the caller's Vector. Each move swaps two adjacent entries and
 * shifts their stored orders by one in opposite directions. It then writes both nodes through one
 * connection and commits, and a failure restores both positions and orders. A selection listener
 * keeps selectedIndex and selectedNode current for the buttons, and isUpdated reports whether any
 * move was committed.
 */
package com.garsazo.catstudio.app;

import com.garsazo.catstudio.model.Node;
import com.garsazo.catstudio.support.DbConnection;
import com.garsazo.catstudio.support.IconFactory;
import com.garsazo.catstudio.support.ResourcesFactory;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class NodeReorderFrame extends JDialog 
{
  private JFrame parent;
  private Node selectedNode;//user selected node
  /**
   * Index of the current list selection; it is -1 when nothing is selected, which is why the
   * buttons also test selectedNode for null.
   */
  private int selectedIndex=0;
  private Vector nodes;
  //
  private JList nodeList;
  //
  private boolean updated;
  private ResourcesFactory resourcesFactory;
  //---------------------------------------------------button define
  ActionListener actionClose = new ActionListener() 
  {
    public void actionPerformed(ActionEvent e)
    {
      dispose();
    }
  };
  //
  public NodeReorderFrame(JFrame parent,ResourcesFactory resourcesFactory,Vector nodes)
  {
    // Modal with an empty title; no components are built here, so createShowGUI must be called
    // afterwards to fill and show the dialog.
    super(parent,"",true);
    this.parent = parent;
    this.resourcesFactory=resourcesFactory;
    this.nodes=nodes;
  }
  //
  public void createShowGUI()
  {
    setTitle(resourcesFactory.getResource("nodeReorderFrame.reorder"));
    //
    getContentPane().add("Center", this.createPane());
    getContentPane().add("South", this.createButtonPane());
    pack();
    setResizable(false);
    //
    this.setLocation((parent.getToolkit().getScreenSize().width / 2) - parent.getWidth() / 2,(parent.getToolkit().getScreenSize().height / 2) - parent.getHeight() / 2);
    this.setLocationRelativeTo(parent);
    // As the dialog is modal, this call blocks until the close button disposes it.
    setVisible(true);
  }
  //
  public JPanel createPane()
  {
    JPanel contentPane = new JPanel(new BorderLayout());
    // The BorderLayout given above is replaced by a vertical BoxLayout, so the button row and the
    // scrolled list stack top to bottom and the later CENTER constraint has no layout effect.
    contentPane.setLayout(new BoxLayout(contentPane,BoxLayout.PAGE_AXIS));
    //------------------------up/down pane
    JPanel alterpane = new JPanel(new FlowLayout(FlowLayout.TRAILING));
    JButton btnUp=new JButton(IconFactory.getIcon("images/up.gif"));
    btnUp.setSize(20,20);
    btnUp.setMargin(new Insets(0,0,0,0));
    btnUp.addActionListener(
        new ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            // Nothing selected, or already first: there is no upper neighbour to swap with.
            if((selectedNode==null)||(selectedIndex==0))
              return;
            //-----------------------get swap node
            Node prenode=(Node)nodes.get(selectedIndex-1);
            //
            Node carnode=(Node)nodes.get(selectedIndex);
            // The old orders are kept so that a failed write can put both nodes back exactly as
            // they were.
            long carorder=carnode.getNodOrder();
            long preorder=prenode.getNodOrder();
            //----------------------------------swap list;
            nodes.set(selectedIndex-1,carnode);
            nodes.set(selectedIndex,prenode);
            //---------------------------------------------update
            Connection conn=null;
            try
            {
              conn=DbConnection.getConnection();
              //
              carnode.setNodOrder((carnode.getNodOrder()-1));
              carnode.upd(conn);
              //
              prenode.setNodOrder((prenode.getNodOrder()+1));
              prenode.upd(conn);
              //
              conn.commit();
              conn.close();
              updated=true;
            }
            catch(Exception ex)
            {
              ex.printStackTrace();
              //-----------------------not stored: swap back, as the list was
              nodes.set(selectedIndex-1,prenode);
              nodes.set(selectedIndex,carnode);
              carnode.setNodOrder(carorder);
              prenode.setNodOrder(preorder);
              // Closing is best-effort; an error from close is ignored, so the restored list and
              // orders still stand.
              try{ if(conn!=null) conn.close(); }catch(SQLException sqle){}
              // Returns before moving the selection, so the highlighted node stays where it was.
              return;
            }
            //
            nodeList.setSelectedIndex(selectedIndex-1);
          }
       }
    );
    alterpane.add(btnUp);
    //--------------------------down button
    JButton btnDown=new JButton(IconFactory.getIcon("images/down.gif"));
    btnDown.setSize(20,20);
    btnDown.setMargin(new Insets(0,0,0,0));
    btnDown.addActionListener(
        new ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            // Nothing selected, or already last (index size-1): there is no lower neighbour to
            // swap with.
            if((selectedNode==null)||(selectedIndex>=nodes.size()-1))
              return;
            //-----------------------get swap node
            Node nextnode=(Node)nodes.get(selectedIndex+1);
            //
            Node carnode=(Node)nodes.get(selectedIndex);
            long carorder=carnode.getNodOrder();
            long nextorder=nextnode.getNodOrder();
            //----------------------------------swap list;
            nodes.set(selectedIndex+1,carnode);
            nodes.set(selectedIndex,nextnode);
            //---------------------------------------------update
            Connection conn=null;
            try
            {
              conn=DbConnection.getConnection();
              //
              carnode.setNodOrder((carnode.getNodOrder()+1));
              carnode.upd(conn);
              //
              nextnode.setNodOrder((nextnode.getNodOrder()-1));
              nextnode.upd(conn);
              //
              conn.commit();
              conn.close();
              updated=true;
            }
            catch(Exception ex)
            {
              ex.printStackTrace();
              //-----------------------not stored: swap back, as the list was
              nodes.set(selectedIndex+1,nextnode);
              nodes.set(selectedIndex,carnode);
              carnode.setNodOrder(carorder);
              nextnode.setNodOrder(nextorder);
              try{ if(conn!=null) conn.close(); }catch(SQLException sqle){}
              return;
            }
            //
            nodeList.setSelectedIndex(selectedIndex+1);
          }
       }
    );
    alterpane.add(btnDown);
    //
    contentPane.add(alterpane);
    //-----------------------list pane
    nodeList=new JList(this.nodes);
    // Fixes each cell at 200 pixels wide, so the packed size does not depend on how long the node
    // texts are.
    nodeList.setFixedCellWidth(200);
    nodeList.addListSelectionListener(
      new ListSelectionListener()
      {
        public void valueChanged(ListSelectionEvent e)
        {
          // Also fires when the buttons call setSelectedIndex, so after a move these fields follow
          // the node to its new index and repeated clicks keep moving it.
          selectedIndex=nodeList.getSelectedIndex();
          selectedNode=(Node)nodeList.getSelectedValue();
        }
      }
    );
    //
    JScrollPane scrollpane = new JScrollPane();
    scrollpane.getViewport().add(nodeList);
    //
    contentPane.add(scrollpane,BorderLayout.CENTER);
    //
    return contentPane;
  }
  //
  public boolean isUpdated()
  {
  	// Stays true after any committed move, even if a later move fails or moves the node back.
  	return updated;
  }
  private JPanel createButtonPane()
  {
    JPanel buttonPane = new JPanel();
    JPanel group = new JPanel(new GridLayout(1, 2, 5, 5));
    //
    JButton closeButton = new JButton(resourcesFactory.getResource("button.close"));
    // Only disposes; each move is already committed on its own, so closing discards no work.
    closeButton.addActionListener(actionClose);
    group.add(closeButton);
    //
    buttonPane.add(group);
    return buttonPane;
  }
}
