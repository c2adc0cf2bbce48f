package com.garsazo.catstudio.app;

import com.garsazo.catstudio.model.Config;
import com.garsazo.catstudio.model.Node;
import com.garsazo.catstudio.model.Project;
import com.garsazo.catstudio.support.DbConnection;
import com.garsazo.catstudio.support.ImageUtil;
import com.garsazo.catstudio.support.PdfFont;
import com.garsazo.catstudio.support.SupportException;
import com.garsazo.catstudio.support.SwingWorker;
import com.garsazo.catstudio.support.XmlParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.imageio.ImageIO;

import org.apache.fop.apps.Driver;
import org.apache.fop.image.FopImageFactory;
import org.xml.sax.InputSource;

/**
 * Exports every node of one project to a single PDF through an XSL-FO stylesheet and FOP, while
 * the export dialog polls current, done and error. Progress counts three steps per node: one per
 * node in the loop, then nodes.size() after the transform and again after rendering. So 4 nodes
 * reach 12, which equals lengthOfTask.
 */
public class ExportPdfTask {
    private int lengthOfTask;
    // read by the export dialog's timer while the worker thread runs
    private volatile int current = 0;
    private volatile boolean done = false;
    private volatile boolean canceled = false;
    private volatile boolean error = false;
    private Project selectedProject;
    private String exportFolder;
    private ArrayList nodes;
 
    /**
     * The actual long running task.  This runs in a SwingWorker thread.
     */
    class ActualTask {
        /**
         * The whole export runs inside this constructor, which go() invokes from the worker
         * thread.
         */
        ActualTask() {
            Connection con = null;
            try {
                con = DbConnection.getConnection();
                // If this stylesheet is missing, no node XML is appended and the transform is
                // skipped.
                File file = new File(Config.getPath("xsl") + File.separator + "PDF".toLowerCase()+ File.separator + "foDispatcher.xsl");
                StringBuffer sb = new StringBuffer();
                sb.append("<node_list>");
                for (Iterator iter = nodes.iterator(); iter.hasNext();) {
                    Node node = (Node) iter.next();
                    // A background image is flattened onto a white page-sized canvas and saved as
                    // a JPEG in temp. The node's BG_IMAGE is then repointed at that file, so the
                    // stylesheet only sees the composed page. A blank value gives a plain white
                    // page.
                    if(node.extraHash.get("BG_IMAGE") != null){
                        String fileBp = (String) node.extraHash.get("BG_IMAGE");
                        BufferedImage imgBp = fileBp.trim().length() > 0 ? ImageIO.read(new File(fileBp)) : null;
              		    int iWidth = 0;
                        int iHeight = 0;
	                    // Canvas size per page size; landscape swaps the two values. Any other
	                    // size leaves both at 0, BufferedImage rejects a zero size, and the export
	                    // ends with error set.
	                    if(selectedProject.getPrjSize().equalsIgnoreCase("A4Portrait")){
	    	                iWidth = 595;
	    	                iHeight = 841;
	                    }
	                    else if(selectedProject.getPrjSize().equalsIgnoreCase("A4Landscape")){
	    	                iWidth = 841;
	    	                iHeight = 595;
	                    }
	                    else if(selectedProject.getPrjSize().equalsIgnoreCase("LetterPortrait")){
	    	                iWidth = 612;
	    	                iHeight = 791;
	                    }
	                    else if(selectedProject.getPrjSize().equalsIgnoreCase("LetterLandscape")){
	    	                iWidth = 791;
	    	                iHeight = 612;
	                    }
                        BufferedImage newImage = new BufferedImage(iWidth, iHeight, BufferedImage.TYPE_INT_RGB);
                        Graphics2D g = newImage.createGraphics();
                        g.setBackground(Color.white);
                        g.clearRect(0, 0, iWidth, iHeight);
                        if(imgBp != null){
                            int imgWidth = imgBp.getWidth();
                            int imgHeight = imgBp.getHeight();
                            int width = newImage.getWidth();
                            int height = newImage.getHeight();
                            // Centres the image. An image larger than the page is pinned to the
                            // top-left corner and cropped: 700 wide on 595 gives 297 - 350 = -53,
                            // clamped to 0.
                            int imgLeft = width/2 - imgWidth/2;
                            int imgTop = height/2 - imgHeight/2;
                            if(imgLeft < 0){
                                imgLeft = 0;
                            }
                            if(imgTop < 0){
                                imgTop = 0;
                            }
                            // The white background colour fills any transparent pixels of the
                            // image.
                            g.drawImage(imgBp, imgLeft, imgTop, Color.WHITE, null);
                        }
                        // 1.0f:best and 0.0f:fastest.
                        FileOutputStream bgOut = new FileOutputStream(Config.getPath("temp")+File.separator+selectedProject.getPrjId()+"T"+node.getNodId()+".jpg");
                        ImageUtil.write(newImage, 1f, bgOut);
                        bgOut.close();
                        // Must be the same path that was just written.
                        node.extraHash.put("BG_IMAGE", Config.getPath("temp")+File.separator+selectedProject.getPrjId()+"T"+node.getNodId()+".jpg");  
                    }
                    current++;
                    // Set on every node, with or without a background, so the stylesheet can lay
                    // out the page size.
                    node.extraHash.put("SIZE", selectedProject.getPrjSize());
                    if (file.exists()) {
                    	sb.append(node.toXml());
                    }
                }
                // The marker goes inside node_list, after all the nodes.
                if (!MainLauncher.isRegistered){
                	sb.append("<isRegistered>false</isRegistered>");
                }
                sb.append("</node_list>");
                
	            PdfFont.set();                
                String fo = "";
                if (file.exists()) {
                     fo = XmlParser.parse(sb.toString(), file, new StringWriter());
                }
                // Second third of the progress: the transform is done.
                current += nodes.size();
                FileOutputStream out = new FileOutputStream(new File(exportFolder + File.separator + selectedProject.getPrjName() + ".pdf"));
        		Driver driver = new Driver(new InputSource(new ByteArrayInputStream(fo.getBytes("UTF-8"))), out);
                // PDF renderer
                driver.setRenderer(Driver.RENDER_PDF); 
                // the page JPEGs keep their names in temp/: FOP must not reuse the images of an earlier export
                FopImageFactory.resetCache();
                driver.run();
                out.close();

                current += nodes.size();
            	// done is set before the commit; if the commit throws, the catch sets done again
            	// along with error.
            	done = true;
                con.commit();
                con.close();
            } catch (Exception e) {
            	done = true;
            	error = true;
                e.printStackTrace();
            } finally {
                try {
                    // Also runs after the close above; closing an already closed JDBC connection
                    // has no effect.
                    if (con != null) con.close();
                } catch (SQLException e) {
                }
            }
        }
    }
 
    /**
     * Loads the node list on the caller's thread. If loading fails, nodes stays null and
     * lengthOfTask stays 0. The worker's first use of nodes then throws, so the run ends with
     * error set.
     */
    public ExportPdfTask(Project project, String exportFolder) {
    	this.selectedProject = project;
    	this.exportFolder = exportFolder;
		Connection con = null;
		try {
			con = DbConnection.getConnection();
			nodes = Node.list(con, project.getPrjId());
			con.close();
			// Three progress steps per node, matching the increments in ActualTask.
			lengthOfTask = nodes.size() * 3;
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (SupportException e) {
			e.printStackTrace();
		} finally {
			try {
				if (con != null) con.close();
			} catch (SQLException e) {
			}
		}
    }

    /**
     * Starts the task.
     */
    public void go() {
        final SwingWorker worker = new SwingWorker() {
            public Object construct() {
                // Flags are reset before the work starts so a reused task doesn't report the
                // previous run; error is not reset here.
                current = 0;
                done = false;
                canceled = false;
                return new ActualTask();
            }
        };
        worker.start();
    }
 
    /**
     * Tells how much work needs to be done.
     */
    public int getLengthOfTask() {
        return lengthOfTask;
    }
 
    /**
     * Tells how much has been done.
     */
    public int getCurrent() {
        return current;
    }
 
    public void stop() {
        canceled = true;
    }
 
    /**
     * Tells if the task has completed.
     */
    public boolean isDone() {
        return done;
    }
 
    /**
     * Returns the canceled.
     * @return boolean
     */
    public boolean isCanceled() {
        return canceled;
    }
 
    /**
     * Sets the canceled.
     * @param canceled The canceled to set
     */
    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }
 
    /**
     * Sets the done.
     * @param done The done to set.
     */
    public void setDone(boolean done) {
        this.done = done;
    }

	public boolean isError() {
		return error;
	}

	public void setError(boolean error) {
		this.error = error;
	}

}
