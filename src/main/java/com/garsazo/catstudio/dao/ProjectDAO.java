/*
 * Maps the project table to Project objects over a caller-supplied JDBC Connection. get fills a
 * Project by id and throws if it is absent; list and count see only projects with prj_id above 99
 * and the given prj_status; ins, upd and del write single rows. prj_open is stored as the text
 * "true" or "false" and read back case-insensitively into a boolean. Every method closes its
 * statement in a finally block through close and wraps SQLException in SupportException.
 */
package com.garsazo.catstudio.dao;

import com.garsazo.catstudio.model.Project;
import com.garsazo.catstudio.support.SupportException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class ProjectDAO
{
    /**
     * SQL_GET, SQL_LIST and SQL_INS share one column list, and get and list copy the columns the
     * same way; adding a column means changing all of them together with the binds in ins and upd.
     */
    private String SQL_GET  = " SELECT prj_id, prj_name, prj_type, prj_skin, prj_autonext,"+
                              " prj_loopback, prj_nav_layout, "+ 
                              " prj_size, prj_status, prj_audio, prj_audio_loop, prj_open, prj_watermark"+
                              " FROM project"+
                              " WHERE prj_id = ? ";

    /**
     * prj_id > 99 leaves ids 0 to 99 out of the listing; get and del have no such bound and reach
     * any id.
     */
    private String SQL_LIST = " SELECT prj_id, prj_name, prj_type, prj_skin, prj_autonext,"+
                              " prj_loopback, prj_nav_layout, "+ 
                              " prj_size, prj_status, prj_audio, prj_audio_loop, prj_open, prj_watermark"+
	                          " FROM project"+
                              " WHERE prj_id > 99"+
                              " AND prj_status = ?"+ 
                              " ORDER BY prj_name ASC ";

    /**
     * Uses the same filter as SQL_LIST, so for one status the count matches the size of the list.
     */
    private String SQL_COUNT = " SELECT count(prj_id) AS prj_cnt"+
                               " FROM project"+
                               " WHERE prj_id > 99"+
                               " AND prj_status = ? ";

    private String SQL_INS  = " INSERT INTO project (prj_id, prj_name, prj_type, prj_skin, prj_autonext,"+
                              " prj_loopback, prj_nav_layout, "+ 
                              " prj_size, prj_status, prj_audio, prj_audio_loop, prj_open, prj_watermark)"+
                              " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";

    private String SQL_UPD  = " UPDATE project"+
                              " SET prj_name = ?,"+
                              " prj_type = ?,"+ 
                              " prj_skin = ?,"+
                              " prj_autonext = ?,"+
                              " prj_loopback = ?, "+
                              " prj_nav_layout = ?,"+ 
                              " prj_size = ?,"+
                              " prj_status = ?,"+
                              " prj_audio = ?,"+
                              " prj_audio_loop = ?,"+
                              " prj_open = ?,"+
                              " prj_watermark = ?"+
                              " WHERE prj_id = ? ";

    private String SQL_DEL  = " DELETE FROM project"+
                              " WHERE prj_id = ? ";
//******************************************************************
//  GET 
//******************************************************************
    public void get(Connection con, Project project) throws SupportException {
        PreparedStatement pstmt   = null;
        ResultSet         rset    = null;
        int               i       = 1;
        boolean           found   = false;

        try {
            pstmt = con.prepareStatement(SQL_GET);

            // Only prj_id is read from the incoming project; every other field is replaced from
            // the row.
            pstmt.setLong(i++, project.getPrjId());
            rset=pstmt.executeQuery();
            if (rset.next()) {
                project.setPrjId(rset.getLong("prj_id"));
                project.setPrjName(rset.getString("prj_name"));
                project.setPrjType(rset.getString("prj_type"));
                project.setPrjSkin(rset.getString("prj_skin"));
                project.setPrjAutoNext(rset.getLong("prj_autonext"));
                project.setPrjLoopBack(rset.getString("prj_loopback"));
                project.setPrjNavLayout(rset.getString("prj_nav_layout"));
                project.setPrjSize(rset.getString("prj_size"));
                project.setPrjStatus(rset.getString("prj_status"));
                project.setPrjAudio(rset.getString("prj_audio"));
                project.setPrjAudioLoop(rset.getString("prj_audio_loop"));
                // Any case of "true" sets the flag; any other text reads as false.
                if (rset.getString("prj_open").equalsIgnoreCase("true")) {
                    project.setPrjOpen(true);
                } else {
                    project.setPrjOpen(false);
                }
                project.setPrjWatermark(rset.getString("prj_watermark"));
                found = true;
            }

			// SupportException is not an SQLException, so it passes the catch below unchanged, and
			// the finally block still closes the statement.
			if (!found) {
				throw new SupportException("Cannot access record");
			}
        } catch (SQLException ex) {
            throw new SupportException(ex);
        } finally {
            // Runs on success, on a missing record and on a failed query alike.
            close(pstmt);
        }
    }

//******************************************************************
// COUNT 
//******************************************************************
    public long count(Connection con, String status) throws SupportException {
        PreparedStatement pstmt     = null;
        ResultSet         rset      = null;
        // Stays 0 only if no row comes back; COUNT itself gives 0 for a status with no projects.
        long              count     = 0;
        int               i         = 1;

        try {
            pstmt = con.prepareStatement(SQL_COUNT);
            pstmt.setString(i++, status);

            rset=pstmt.executeQuery();
            if (rset.next()) {
                count = rset.getLong("prj_cnt");
            }
        } catch(SQLException ex) { throw new SupportException(ex); }
        finally { close(pstmt); }
        return count;
    }

//******************************************************************
// LIST 
//******************************************************************
    public ArrayList list(Connection con, String status) throws SupportException {
        ArrayList         aList     = new ArrayList();
        Project           project   = null;
        PreparedStatement pstmt     = null;
        ResultSet         rset      = null;
        int               i         = 1;

        try {
            pstmt = con.prepareStatement(SQL_LIST);

            pstmt.setString(i++, status);
            rset=pstmt.executeQuery();
            // Rows arrive sorted by prj_name, so the list keeps that order.
            while (rset.next()) {
                project = new Project();
                project.setPrjId(rset.getLong("prj_id"));
                project.setPrjName(rset.getString("prj_name"));
                project.setPrjType(rset.getString("prj_type"));
                project.setPrjSkin(rset.getString("prj_skin"));
                project.setPrjAutoNext(rset.getLong("prj_autonext"));
                project.setPrjLoopBack(rset.getString("prj_loopback"));
                project.setPrjNavLayout(rset.getString("prj_nav_layout"));
                project.setPrjSize(rset.getString("prj_size"));
                project.setPrjStatus(rset.getString("prj_status"));
                project.setPrjAudio(rset.getString("prj_audio"));
                project.setPrjAudioLoop(rset.getString("prj_audio_loop"));
                if (rset.getString("prj_open").equalsIgnoreCase("true")) {
                    project.setPrjOpen(true);
                } else {
                    project.setPrjOpen(false);
                }
                project.setPrjWatermark(rset.getString("prj_watermark"));
                aList.add(project);
            }
        } catch(SQLException ex) { throw new SupportException(ex); }
        finally { close(pstmt); }
        return(aList);
    }

//******************************************************************
//  INS 
//******************************************************************
   public void ins(Connection con, Project project) throws SupportException {
       PreparedStatement pstmt      = null;
       int i=1;

       try {
           pstmt = con.prepareStatement(SQL_INS);

           // prj_id comes from the caller; nothing here generates it.
           pstmt.setLong(i++, project.getPrjId());
           pstmt.setString(i++, project.getPrjName());
           pstmt.setString(i++, project.getPrjType());
           pstmt.setString(i++, project.getPrjSkin());
           pstmt.setLong(i++, project.getPrjAutoNext());
           pstmt.setString(i++, project.getPrjLoopBack());
           pstmt.setString(i++, project.getPrjNavLayout());
           pstmt.setString(i++, project.getPrjSize());
           pstmt.setString(i++, project.getPrjStatus());
           pstmt.setString(i++, project.getPrjAudio());
           pstmt.setString(i++, project.getPrjAudioLoop());
           // Written in lower case; get and list compare ignoring case, so either form reads back
           // as true.
           if (project.isPrjOpen()) {
               pstmt.setString(i++, "true");
           } else {
               pstmt.setString(i++, "false");
           }
           pstmt.setString(i++, project.getPrjWatermark());
           pstmt.executeUpdate();
       } catch(SQLException ex) { throw new SupportException(ex); }
       finally { close(pstmt); }
    }

//******************************************************************
//  UPD 
//******************************************************************
   public void upd(Connection con, Project project) throws SupportException {
       PreparedStatement pstmt      = null;
       int i=1;

       try {
           pstmt = con.prepareStatement(SQL_UPD);
           // Binds follow the SET list in order, from prj_name to prj_watermark.
           pstmt.setString(i++, project.getPrjName());
           pstmt.setString(i++, project.getPrjType());
           pstmt.setString(i++, project.getPrjSkin());
           pstmt.setLong(i++, project.getPrjAutoNext());
           pstmt.setString(i++, project.getPrjLoopBack());
           pstmt.setString(i++, project.getPrjNavLayout());
           pstmt.setString(i++, project.getPrjSize());
           pstmt.setString(i++, project.getPrjStatus());
           pstmt.setString(i++, project.getPrjAudio());
           pstmt.setString(i++, project.getPrjAudioLoop());
           if (project.isPrjOpen()) {
               pstmt.setString(i++, "true");
           } else {
               pstmt.setString(i++, "false");
           }
           pstmt.setString(i++, project.getPrjWatermark());
           // prj_id goes last because it fills the WHERE clause after the twelve SET values.
           pstmt.setLong(i++, project.getPrjId());
           pstmt.executeUpdate();
       } catch(SQLException ex) { throw new SupportException(ex);  }
       finally { close(pstmt); }
   }

//******************************************************************
//  DEL 
//******************************************************************
    public void del(Connection con, Project project) throws SupportException {
        PreparedStatement pstmt         = null;
        int i = 1;

        try {
            pstmt = con.prepareStatement(SQL_DEL);

            pstmt.setLong(i++, project.getPrjId());
            // Removes only the project row; node rows with this id in nod_prj_id stay unless
            // NodeDAO.delByPrjId is also called.
            pstmt.executeUpdate();
        } catch(SQLException ex) { throw new SupportException(ex); }
        finally { close(pstmt); }
    }

    // closed also when the statement fails; closing it closes its result set
    private static void close(PreparedStatement pstmt) {
        // A failure while closing is dropped, so it cannot replace the result or exception of the
        // calling method.
        try {
            if (pstmt != null) pstmt.close();
        } catch(SQLException ex) { }
    }

}
