/*
 * Persists nodes of the node table, each tied to a project by nod_prj_id and placed in that
 * project's sequence by nod_order. Besides get, list, ins, upd and del, it has statements that
 * shift the nod_order of a project's other nodes by one, move the node at one position to another,
 * and find the highest position in use. A caller combines these with the row writes to reposition
 * nodes around an insert, a removal or a move. Reads copy each column into a Node and then call
 * extra2Hash on it. All work runs on a caller-supplied Connection, wraps SQLException in
 * SupportException and commits nothing.
 */
package com.garsazo.catstudio.dao;

import com.garsazo.catstudio.model.Node;
import com.garsazo.catstudio.support.SupportException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class NodeDAO
{
	private String SQL_GET  	= " SELECT nod_id, nod_prj_id, nod_name, nod_res_id, nod_order, nod_extra, nod_layout"+
	 							  " FROM node "+
	 							  " WHERE nod_id = ? ";

	/**
	 * Matches another node of the same project with the same name; excluding the node's own nod_id
	 * lets a node being saved under its current name not count as its own duplicate.
	 */
	private String SQL_GET_NAME = " SELECT nod_name"+
                                  " FROM node"+
								  " WHERE nod_prj_id = ?"+
                                  " AND nod_name = ?"+
                                  " AND nod_id != ? ";

	/**
	 * Sorted by nod_order ascending so list returns a project's nodes in position order.
	 */
	private String SQL_LIST 	= " SELECT nod_id, nod_prj_id, nod_name, nod_res_id, nod_order, nod_extra, nod_layout"+
								  " FROM node "+
								  " WHERE nod_prj_id = ?"+
 								  " ORDER BY nod_order ASC ";

	private String SQL_INS 		= " INSERT INTO node (nod_id, nod_prj_id, nod_name, nod_res_id, nod_order, nod_extra, nod_layout)"+
						  		  " VALUES (?, ?, ?, ?, ?, ?, ?) ";

	private String SQL_UPD  	= " UPDATE node"+
								  " SET nod_prj_id = ?,"+
								  " nod_name = ?,"+ 
								  " nod_res_id = ?,"+
								  " nod_order = ?,"+
								  " nod_extra = ?,"+
								  " nod_layout = ? "+
								  " WHERE nod_id = ? ";

	/**
	 * Moves every node of the project whose order is strictly above the given one up by one; given
	 * 3, nodes at 4 and 5 become 5 and 6, leaving 4 free while the node at 3 stays put.
	 */
	private String SQL_ADD_ORDER  = " UPDATE node"+
								  	" SET nod_order = nod_order+1 "+
								  	" WHERE nod_prj_id = ?"+
								  	" AND nod_order > ? ";

	/**
	 * The reverse shift: given 3, nodes at 4 and 5 become 3 and 4, closing the gap a removed node
	 * at 3 leaves behind.
	 */
	private String SQL_DEL_ORDER  = " UPDATE node"+
								  	" SET nod_order = nod_order-1 "+
								  	" WHERE nod_prj_id = ?"+
								  	" AND nod_order > ? ";

	/**
	 * Changes only rows currently at oldOrder; a node that already sits at newOrder keeps that
	 * value until another call moves it.
	 */
	private String SQL_SWAP_ORDER = " UPDATE node"+
                                    " SET nod_order = ?"+
                                    " WHERE nod_prj_id = ?"+
                                    " AND nod_order = ? ";

	/**
	 * Without GROUP BY the aggregate returns one row; MAX is NULL for a project with no nodes.
	 */
	private String SQL_GET_MAX_ORDER  = " SELECT MAX(nod_order) AS max_nod_order"+
										" FROM node"+
										" WHERE nod_prj_id = ? ";

    private String SQL_DEL      = " DELETE FROM node"+
                                  " WHERE nod_id = ? ";

    private String SQL_DEL_BY_PRJ_ID  = " DELETE FROM node"+
                                  	    " WHERE nod_prj_id = ? ";

//******************************************************************
// GET_MAX_ORDER 
//******************************************************************
	public long getMaxOrder(Connection con, long projectId) throws SupportException {
		PreparedStatement pstmt			= null;
		ResultSet         rset          = null;
		long			  maxOrder		= 0;
	    int i=1;

		try {
            pstmt = con.prepareStatement(SQL_GET_MAX_ORDER);
	
			pstmt.setLong(i++, projectId);
	
			rset=pstmt.executeQuery();
            // getLong reads a NULL MAX as 0, so a project with no nodes also yields 0 on this
            // branch.
            if (rset.next()) {
                maxOrder = rset.getLong("max_nod_order");
            } else {
                maxOrder = 0;
            }
            rset.close();
            pstmt.close();
		} catch (SQLException ex) {
			throw new SupportException(ex);
		}
		return maxOrder;
	}

//******************************************************************
// GET 
//******************************************************************
	public void get(Connection con, Node node) throws SupportException {
	    PreparedStatement pstmt	    = null;
	    ResultSet         rset      = null;
	    boolean			  found		= false;
	    int i=1;

	    try {
            pstmt = con.prepareStatement(SQL_GET);
	
	        // Only nod_id is read from the incoming node; every other field is overwritten from
	        // the row.
	        pstmt.setLong(i++, node.getNodId());
	        rset=pstmt.executeQuery();
            if (rset.next()) {
                node.setNodId(rset.getLong("nod_id"));
                node.setNodPrjId(rset.getLong("nod_prj_id"));
                node.setNodName(rset.getString("nod_name"));
                node.setNodResId(rset.getLong("nod_res_id"));
                node.setNodOrder(rset.getLong("nod_order"));
                node.setNodExtra(rset.getString("nod_extra"));
                node.setNodLayout(rset.getString("nod_layout"));
                // Called once all fields are set, the same step list takes for each node, so a
                // Node from either read has been through it.
                node.extra2Hash();
                found = true;
            }
            rset.close();
            pstmt.close();
            // Unlike a silent miss, an unknown id is reported as an error, so the caller never
            // gets a node still holding only its id.
            if (!found) {
                 throw new SupportException("Cannot access record");
            }
	    } catch(SQLException ex) { throw new SupportException(ex); }
	}

//******************************************************************
// DUPLICATE_NAME 
//******************************************************************
    public boolean duplicateName(Connection con, Node node) throws SupportException {
        PreparedStatement pstmt         = null;
        ResultSet         rset          = null;
        boolean           found         = false;
        int i=1;

        try {
            pstmt = con.prepareStatement(SQL_GET_NAME);

            // Bound as project, name, then own id, in the order of the WHERE clause.
            pstmt.setLong(i++, node.getNodPrjId());
            pstmt.setString(i++, node.getNodName());
            pstmt.setLong(i++, node.getNodId());
            rset=pstmt.executeQuery();
            // Only whether any row exists matters; the returned name is not read.
            if (rset.next()) {
                found = true;
            }
            rset.close();
            pstmt.close();
        } catch(SQLException ex) { throw new SupportException(ex); }
        return (found);
   }

//******************************************************************
// LIST 
//******************************************************************
 	public ArrayList list(Connection con, long prjId)  throws SupportException {
 	    // Returned empty, not null, when the project has no nodes; it holds Node objects.
 	    ArrayList 		  vList 		= new ArrayList();
		Node 			  node 			= null;
		PreparedStatement pstmt			= null;
	    ResultSet         rset          = null;
	    int i=1;

	    try {
            pstmt = con.prepareStatement(SQL_LIST);
	
	        pstmt.setLong(i++, prjId);
	        rset=pstmt.executeQuery();
            while (rset.next()) {
                node = new Node();
                node.setNodId(rset.getLong("nod_id"));
                node.setNodPrjId(rset.getLong("nod_prj_id"));
                node.setNodName(rset.getString("nod_name"));
                node.setNodResId(rset.getLong("nod_res_id"));
                node.setNodOrder(rset.getLong("nod_order"));
                node.setNodExtra(rset.getString("nod_extra"));
                node.setNodLayout(rset.getString("nod_layout"));
                node.extra2Hash();
                vList.add(node);
            }
	    } catch(SQLException ex) { throw new SupportException(ex); }
	    finally {
	        // closed also when the query fails; closing it closes its result set
	        try {
	            if (pstmt != null) pstmt.close();
	        } catch(SQLException ex) { }
	    }
		return(vList);
	}

//******************************************************************
//  INS 
//******************************************************************
   public void ins(Connection con, Node node) throws SupportException {
	   PreparedStatement pstmt			= null;
	   int i=1;

	   try {
           pstmt = con.prepareStatement(SQL_INS);

	       // nod_id comes from the caller; no key is generated here.
	       pstmt.setLong(i++, node.getNodId());
	       pstmt.setLong(i++, node.getNodPrjId());
	       pstmt.setString(i++, node.getNodName());
	       pstmt.setLong(i++, node.getNodResId());
	       pstmt.setLong(i++, node.getNodOrder());
	       pstmt.setString(i++, node.getNodExtra());
	       pstmt.setString(i++, node.getNodLayout());
           pstmt.executeUpdate();
           pstmt.close();
	   }
	   catch(SQLException ex) { throw new SupportException(ex); }
   }

//******************************************************************
//  UPD 
//******************************************************************
   	public void upd(Connection con, Node node) throws SupportException {
   		PreparedStatement pstmt			= null;
   		int i=1;

   	    try {
            pstmt = con.prepareStatement(SQL_UPD);
	
	        // nod_id is bound last because it belongs to the WHERE clause; all six other columns
	        // are overwritten from the node.
	        pstmt.setLong(i++, node.getNodPrjId());
	        pstmt.setString(i++, node.getNodName());
	        pstmt.setLong(i++, node.getNodResId());
	        pstmt.setLong(i++, node.getNodOrder());
	        pstmt.setString(i++, node.getNodExtra());
	        pstmt.setString(i++, node.getNodLayout());
	        pstmt.setLong(i++, node.getNodId());
            pstmt.executeUpdate();
            pstmt.close();
   	    } catch(SQLException ex) { throw new SupportException(ex); }
    }

		
//******************************************************************
//  DEL  
//******************************************************************
	public void del(Connection con, Node node) throws SupportException {
		PreparedStatement pstmt			= null;
		int i=1;
	
		try {
			pstmt = con.prepareStatement(SQL_DEL);

			// Removes only this row; other nodes of the project keep their nod_order until
			// delOrder shifts them down.
			pstmt.setLong(i++, node.getNodId());
			pstmt.executeUpdate();
            pstmt.close();
		} catch(SQLException ex) { throw new SupportException(ex); }
	}

//******************************************************************
// ADD_ORDER 
//******************************************************************
    public void addOrder(Connection con,Node node) throws SupportException {
        PreparedStatement pstmt     = null;
        int i=1;

        try {
            pstmt = con.prepareStatement(SQL_ADD_ORDER);

            pstmt.setLong(i++, node.getNodPrjId());
            // The node's own order is the threshold, so the node itself is not shifted.
            pstmt.setLong(i++, node.getNodOrder());
            pstmt.executeUpdate();
            pstmt.close();
        } catch(SQLException ex) { throw new SupportException(ex); }
    }

//******************************************************************
// DEL_ORDER 
//******************************************************************
    public void delOrder(Connection con,Node node) throws SupportException {
        PreparedStatement pstmt     = null;
        int i=1;

        try {
            pstmt = con.prepareStatement(SQL_DEL_ORDER);

            pstmt.setLong(i++, node.getNodPrjId());
            pstmt.setLong(i++, node.getNodOrder());
            pstmt.executeUpdate();
            pstmt.close();
        } catch(SQLException ex) { throw new SupportException(ex); }
    }

//******************************************************************
// SWAP_ORDER 
//******************************************************************
    public void swapOrder(Connection con, long prjId, long oldOrder, long newOrder)  throws SupportException {
        PreparedStatement pstmt     = null;
        int i=1;

        try {
            pstmt = con.prepareStatement(SQL_SWAP_ORDER);

            // newOrder goes first as the SET value, then project and oldOrder for the WHERE.
            pstmt.setLong(i++, newOrder);
            pstmt.setLong(i++, prjId);
            pstmt.setLong(i++, oldOrder);
            pstmt.executeUpdate();
            pstmt.close();
        } catch(SQLException ex) { throw new SupportException(ex); }
    }

//******************************************************************
//  DEL_BY_PRJ_ID 
//******************************************************************
    public void delByPrjId(Connection con, long prjId) throws SupportException {
        PreparedStatement pstmt         = null;
        int i=1;

        try {
            // Removes every node of the project in one statement, regardless of order.
            pstmt = con.prepareStatement(SQL_DEL_BY_PRJ_ID);
            pstmt.setLong(i++, prjId);
            pstmt.executeUpdate();
            pstmt.close();
        } catch(SQLException ex) { throw new SupportException(ex); }
    }


}
