/*
 * Exports a project's slides as one animated GIF or as a video file on a background thread, and
 * exposes progress counters that another thread can poll. The constructor loads the project's
 * nodes and sets the task length. go() starts a SwingWorker whose construct() builds an
 * ActualTask, and the whole export runs inside that object's constructor. VcdImageParser renders
 * each node at a resolution chosen from the project size. For video, the frames are written as
 * numbered JPEGs in the temp folder and passed to VideoRecorder, with the project audio, a looped
 * copy of it, or no audio.
 */
package com.garsazo.catstudio.app;

import com.garsazo.catstudio.model.Config;
import com.garsazo.catstudio.model.Node;
import com.garsazo.catstudio.model.Project;
import com.garsazo.catstudio.model.VcdImageParser;
import com.garsazo.catstudio.support.AnimatedGifEncoder;
import com.garsazo.catstudio.support.DbConnection;
import com.garsazo.catstudio.support.FileManagement;
import com.garsazo.catstudio.support.ImageFileComparator;
import com.garsazo.catstudio.support.ImageUtil;
import com.garsazo.catstudio.support.ImagesDataSource;
import com.garsazo.catstudio.support.JPEGDirectoryFetcher;
import com.garsazo.catstudio.support.MediaUtil;
import com.garsazo.catstudio.support.SupportException;
import com.garsazo.catstudio.support.SwingWorker;
import com.garsazo.catstudio.support.VideoRecorder;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

public class ExportVcdTask {
    /**
     * Upper bound for current: the node count for GIF and three times the node count for video,
     * matching the increments made in ActualTask.
     */
    private int lengthOfTask;
    // read by the export dialog's timer while the worker thread runs
    private volatile int current = 0;
    private volatile boolean done = false;
    private volatile boolean canceled = false;
    /**
     * Set together with done when the export throws, so a poller has to check this after done to
     * tell a failure from a success.
     */
    private volatile boolean error = false;
    private Project selectedProject;
    private String exportFolder;
    private String format;
    /**
     * Raw list of Node objects, loaded once in the constructor; it stays null if that load fails.
     */
    private ArrayList nodes;
    /**
     * The actual long running task.  This runs in a SwingWorker thread.
     */
    class ActualTask {
        /**
         * All the export work runs in this constructor, so building the object on the worker
         * thread is what performs the export. Any exception sets done and error, and the finally
         * block closes the GIF stream and the connection.
         */
        ActualTask() {
            Connection con = null;
            FileOutputStream gifOut = null;
            try {
                con = DbConnection.getConnection();
                // A size string that matches none of the cases below keeps this 800 x 600 default.
                int iWidth = 800;
                int iHeight = 600;
                if(selectedProject.getPrjSize().equalsIgnoreCase("PAL") ){
                	iWidth = 352;
                	iHeight = 288;
                }
                else if(selectedProject.getPrjSize().equalsIgnoreCase("NTSC")){
                	iWidth = 352;
                	iHeight = 240;
                }
                else if(selectedProject.getPrjSize().equalsIgnoreCase("800 x 600")){
	                iWidth = 800;
	                iHeight = 600;
                }
                else if(selectedProject.getPrjSize().equalsIgnoreCase("1024 x 768")){
	                iWidth = 1024;
	                iHeight = 768;
                }
                if (format.equalsIgnoreCase("GIF")){
                    AnimatedGifEncoder e = new AnimatedGifEncoder();
                    gifOut = new FileOutputStream(exportFolder + File.separator + selectedProject.getPrjName() + "." + format);
                    e.start(gifOut);
                    // The cast applies to the slide time before the multiply, so an auto-next of
                    // 2.5 gives a delay of 2000 ms per frame.
                    e.setDelay((int) selectedProject.getPrjAutoNext() * 1000);
                    for (Iterator iter = nodes.iterator(); iter.hasNext();) {
                        Node node = (Node) iter.next();
                        node.extraHash.put("PREVIEW", "true");
                        // A new parser is built for each node at the chosen resolution, and every
                        // image it returns becomes one GIF frame.
                        VcdImageParser vcdImageParser = new VcdImageParser(iWidth, iHeight);
                        vcdImageParser.parse(node);
                        for (Iterator iter2 = vcdImageParser.getBufferedImages().iterator(); iter2.hasNext();){
                        	BufferedImage img = (BufferedImage) iter2.next();
                        	// Unregistered copies get the watermark drawn centred at 20% opacity:
                        	// an 800 x 600 frame with a 200 x 100 mark places it at (300, 250).
                        	// The mark file is read again for every frame.
                        	if (!MainLauncher.isRegistered) {
                        		BufferedImage imgWM = ImageIO.read(new File(Config.getPath("APP_PATH") + File.separator + "images" + File.separator +"watermark.gif")); 
                        		Graphics2D g2 = img.createGraphics(); 
                        		g2.setComposite( AlphaComposite.getInstance( AlphaComposite.SRC_OVER, 0.2f ) );              
                        		g2.drawImage( imgWM, (img.getWidth() - imgWM.getWidth() ) / 2, (img.getHeight() - imgWM.getHeight()) / 2, null );
                        		g2.dispose();
                        	}
                        	e.addFrame(img);
                        }
                        // One step per node, so after the loop current equals the node count,
                        // which is the GIF lengthOfTask.
                        current++;
                    }
                    e.finish();
                    gifOut.close();
                    done = true;
                }
                else{
                	float frameRate = 10f;
                    ImageFileComparator imageFileComparator = new ImageFileComparator();
                    File dir = new File(Config.getPath("temp"));
                    dir.mkdirs();
                    // The temp folder is created if it is missing and then emptied, so the
                    // directory fetcher later sees only the JPEGs from this export.
                    FileManagement.emptyDirectory(dir);
                	// Running index for the JPEG names image0.jpg, image1.jpg and so on, shared
                	// across all nodes.
                	int imgCount = 0;
                    for (Iterator iter = nodes.iterator(); iter.hasNext();) {
                        Node node = (Node) iter.next();
                        node.extraHash.put("PREVIEW", "true");
                        VcdImageParser vcdImageParser = new VcdImageParser(iWidth, iHeight);
                        vcdImageParser.parse(node);
                        for (Iterator iter2 = vcdImageParser.getBufferedImages().iterator(); iter2.hasNext();){
                            BufferedImage img = (BufferedImage) iter2.next();
                            // the first frame is encoded, the rest of the slide's frames are copies of it
                        	for (int i = 0; i < (int) (frameRate * selectedProject.getPrjAutoNext()) ; i++){
                            	if (i == 0){
		                        	// The imgCount++ in the name uses up the index, so the copy
		                        	// branch reads image(imgCount - 1), which is the file just
		                        	// written.
		                        	FileOutputStream out = new FileOutputStream(new File(dir, "image" + imgCount++ + ".jpg"));
	                        		if (!MainLauncher.isRegistered) {
		                        		BufferedImage imgWM = ImageIO.read(new File(Config.getPath("APP_PATH") + File.separator + "images" + File.separator +"watermark.gif")); 
		                        		Graphics2D g2 = img.createGraphics(); 
		                        		g2.setComposite( AlphaComposite.getInstance( AlphaComposite.SRC_OVER, 0.2f ) );              
		                        		g2.drawImage( imgWM, (img.getWidth() - imgWM.getWidth() ) / 2, (img.getHeight() - imgWM.getHeight()) / 2, null );
		                        		g2.dispose();
		                        	}
		                        	// quality 0 ~ 1
		                        	ImageUtil.write(img, 1f, out);
		                        	out.close();                           		
                            	}
                            	else{
                               		FileManagement.copyFile(new File(dir, "image" + (imgCount -1) + ".jpg"), new File(dir, "image" + imgCount++ + ".jpg")); 
                            	}
                        	}
                        }
                        // After this loop current equals the node count, the first third of the
                        // video lengthOfTask.
                        current++;
                    }
                  	File file = new File(selectedProject.getPrjAudio());
                    // Three ways to record: with looped audio, with the audio file as it is, or
                    // with no audio when the audio path does not exist.
                    if(file.exists()){
                    	if (selectedProject.getPrjAudioLoop().equalsIgnoreCase("true")){
                    		// repeat the audio until it covers the whole video
                    		float tot = current * selectedProject.getPrjAutoNext();
                    		File audioFile2 = new File(selectedProject.getPrjAudio());
                    	    AudioInputStream fStream = AudioSystem.getAudioInputStream(audioFile2);
                    	    // Clip length in seconds is the number of sample frames divided by the
                    	    // frames per second.
                    	    float len = (float) fStream.getFrameLength()/fStream.getFormat().getFrameRate();
                    	    // current still equals the node count here, so 5 slides at 4 s give
                    	    // tot = 20, and a 6 s clip gives newCnt = ceil(20 / 6) = 4 copies.
                    	    int newCnt = (int) Math.ceil(tot/(len));
                    	    Vector v = new Vector();
                    	    for (int i = 0; i < newCnt ; i++){
                    	    	v.add(audioFile2.toURI().toURL() + "");
                    	    }
        	        		File tempFile = new File(Config.getPath("temp") + File.separator + audioFile2.getName());
        	        		// MediaUtil joins the repeated clip URLs into a temp file that has the
        	        		// source's name; that file is the soundtrack and is deleted after
        	        		// recording.
        	        		MediaUtil mu = new MediaUtil(v, tempFile.toURI().toURL() + ""); 
        	        		mu.concat();
                            // Second third of the progress, added before the slow recording step.
                            current += nodes.size();
             	            // Create a data source from the generated images
                            JPEGDirectoryFetcher imagesFetcher = new JPEGDirectoryFetcher(dir, JPEGDirectoryFetcher.JPEG_FILTER, imageFileComparator);
                            ImagesDataSource jpegDataSrc = 
                                      new ImagesDataSource(
                                              imagesFetcher,
                                              imagesFetcher.getSuggestedSize(),
                                              frameRate);
               	            VideoRecorder.record(jpegDataSrc, tempFile, new File(exportFolder + File.separator + selectedProject.getPrjName() + "." + format));                    		
           	            	tempFile.delete();
                    	}
                    	else{
                            current += nodes.size();
             	            // Create a data source from the generated images
                            JPEGDirectoryFetcher imagesFetcher = new JPEGDirectoryFetcher(dir, JPEGDirectoryFetcher.JPEG_FILTER, imageFileComparator);
                            ImagesDataSource jpegDataSrc = 
                                      new ImagesDataSource(
                                              imagesFetcher,
                                              imagesFetcher.getSuggestedSize(),
                                              frameRate);
               	            VideoRecorder.record(jpegDataSrc, new File(selectedProject.getPrjAudio()), new File(exportFolder + File.separator + selectedProject.getPrjName() + "." + format));
                    	}
                    }
                    else{
                    	current += nodes.size();
        	            // Create a data source from the generated images
                        JPEGDirectoryFetcher imagesFetcher = new JPEGDirectoryFetcher(dir, JPEGDirectoryFetcher.JPEG_FILTER, imageFileComparator);
                        ImagesDataSource jpegDataSrc = 
                                  new ImagesDataSource(
                                          imagesFetcher,
                                          imagesFetcher.getSuggestedSize(),
                                          frameRate);
           	            VideoRecorder.record(jpegDataSrc, new File(exportFolder + File.separator + selectedProject.getPrjName() + "." + format));
                    }
                    // Final third, bringing the total to three times the node count to match the
                    // video lengthOfTask.
                    current += nodes.size();
                    done = true;
                }
                // Commit and close happen only on success; on a failure, the finally block closes
                // the connection.
                con.commit();
                con.close();
            } catch (Exception e) {
            	done = true;
            	error = true;
                e.printStackTrace();
            } finally {
                try {
                    if (gifOut != null) gifOut.close();
                    if (con != null) con.close();
                } catch (Exception e) {
                }
            }
        }
    }
 
    /**
     * Loads the nodes through its own connection and sets lengthOfTask. On an SQL or support error
     * it only prints the trace, so nodes stays null and lengthOfTask stays 0.
     */
    public ExportVcdTask(Project project, String exportFolder, String format) {
    	this.selectedProject = project;
    	this.exportFolder = exportFolder;
    	this.format = format;
		Connection con = null;
		try {
			con = DbConnection.getConnection();
			nodes = Node.list(con, project.getPrjId());
			con.close();
			if (format.equalsIgnoreCase("GIF")) {
				lengthOfTask = nodes.size() ;
			}
			else{
				lengthOfTask = nodes.size() * 3;
			}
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
        // construct() resets current, done and canceled on each start, then builds ActualTask on
        // the worker thread.
        final SwingWorker worker = new SwingWorker() {
            public Object construct() {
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
        // Sets the canceled flag, which go() clears again on the next start.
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

	/**
	 * True after a failed run; ActualTask's catch block sets it together with done.
	 */
	public boolean isError() {
		return error;
	}

	public void setError(boolean error) {
		this.error = error;
	}

}
