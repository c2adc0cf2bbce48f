/*
 * Exports a project as static HTML into a chosen folder and exposes progress and outcome through
 * volatile fields that another thread can poll. The constructor loads the project's nodes and sets
 * the task length to their count. go then starts a SwingWorker whose construct resets the progress
 * flags and builds an ActualTask, whose constructor performs the whole export. Progress counts
 * nodes started; done turns true on completion, cancellation or any exception, and error marks the
 * exception case.
 */
package com.garsazo.catstudio.app;

import com.garsazo.catstudio.model.Config;
import com.garsazo.catstudio.model.Node;
import com.garsazo.catstudio.model.Project;
import com.garsazo.catstudio.support.DbConnection;
import com.garsazo.catstudio.support.FileManagement;
import com.garsazo.catstudio.support.SupportException;
import com.garsazo.catstudio.support.SwingWorker;
import com.garsazo.catstudio.support.Utility;
import com.garsazo.catstudio.support.XmlParser;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Export project Html task.
 */
public class ExportHtmlTask
{

    /**
     * Node count from the constructor; stays 0 when loading the nodes fails.
     */
    private int lengthOfTask;
    // read by the export dialog's timer while the worker thread runs
    private volatile int current = 0;
    /**
     * Set on normal end, on cancellation and on failure, so a poller can stop on done alone and
     * then check error.
     */
    private volatile boolean done = false;
    private volatile boolean canceled = false;
    private volatile boolean error = false;
    private Project selectedProject;
    private String exportFolder;
    private boolean hasAutoRun;
    private ArrayList nodes;


    /**
     * The export runs entirely inside this constructor, so creating an instance performs it.
     */
    class ActualTask
    {

        ActualTask()
        {
            Connection con = null;
            try
            {
                con = DbConnection.getConnection();

                // The stylesheet sits in an html subfolder of the configured xsl path, since the
                // lowercased type gives html.
                File xsl = new File(Config.getPath("xsl") + File.separator + "HTML".toLowerCase() + File.separator + "dispatcher.xsl");
                // Project files go to resource/<project id> under the export folder; mkdirs
                // creates any missing parents.
                File resource = new File(exportFolder + File.separator + "resource" + File.separator + selectedProject.getPrjId());
                resource.mkdirs();

                /*
                 * Copy source folder to export folder
                 */
                FileManagement.copyDirectory(selectedProject.getFolder(), resource);

                /*
                 * Copy support folder to export folder
                 */
                FileManagement.copyDirectory(new File(Config.getPath("resource") + File.separator + "support"), new File(exportFolder));


                /*
                 * Manage sound
                 */
                if (selectedProject.getPrjAudio().length() > 0)
                {
                    File sound = new File(selectedProject.getPrjAudio());
                    FileManagement.copyFile(sound, new File(exportFolder + File.separator + sound.getName()));
                    // index.html is read back from the export folder, so it has to be present
                    // there after the two copies above.
                    String mainFileContent = FileManagement.getStr(new File(exportFolder + File.separator + "index.html"));
                    // For example, an audio path ending in theme.mp3 copies that file to the
                    // export root and puts theme.mp3 into the page.
                    mainFileContent = Utility.strReplace(mainFileContent, "{$bgSoundFile}", sound.getName());

                    // Any case of true loops the sound endlessly; every other value plays it once.
                    if (selectedProject.getPrjAudioLoop().equalsIgnoreCase("true"))
                    {
                        mainFileContent = Utility.strReplace(mainFileContent, "{$ieLoop}", "infinite");
                        mainFileContent = Utility.strReplace(mainFileContent, "{$nsLoop}", "true");
                    }
                    else
                    {
                        mainFileContent = Utility.strReplace(mainFileContent, "{$ieLoop}", "1");
                        mainFileContent = Utility.strReplace(mainFileContent, "{$nsLoop}", "false");
                    }
                    FileManagement.writeStr(new File(exportFolder + File.separator + "index.html"), mainFileContent);
                }
                else
                {
                    // Without audio the same placeholders are still filled, so none remain in the
                    // page.
                    String mainFileContent = FileManagement.getStr(new File(exportFolder + File.separator + "index.html"));
                    mainFileContent = Utility.strReplace(mainFileContent, "{$bgSoundFile}", "");
                    mainFileContent = Utility.strReplace(mainFileContent, "{$ieLoop}", "1");
                    mainFileContent = Utility.strReplace(mainFileContent, "{$nsLoop}", "false");
                    FileManagement.writeStr(new File(exportFolder + File.separator + "index.html"), mainFileContent);
                }


                /*
                 * Manage autorun
                 */
                if (hasAutoRun == false)
                {
                    // Without autorun the two autorun files are removed from the export root;
                    // File.delete just returns false when a file is absent.
                    File autorun_inf = new File(exportFolder + File.separator + "autorun.inf");
                    autorun_inf.delete();

                    File shellexe_exe = new File(exportFolder + File.separator + "shellexe.exe");
                    shellexe_exe.delete();
                }



                /*
                 * Generate nodes html files
                 */
                Iterator i = nodes.iterator();
                // Checked before each node, so stop takes effect between nodes and the loop ends
                // with done set and error clear.
                while (i.hasNext() && !canceled)
                {
                    Node node = (Node) i.next();

                    // Counted before the node is rendered, so current is the number of nodes
                    // started.
                    current = current + 1;
                    node.extraHash.put("SIZE", selectedProject.getPrjSize());

                    // Each node is rendered through the stylesheet to node<order>.html, for
                    // example order 3 gives node3.html.
                    XmlParser.parse(node.toXml(), xsl, new File(exportFolder, "node" + node.getNodOrder() + ".html"));
                }

                // end of task
                done = true;
                con.commit();
                con.close();

            }
            catch (Exception e)
            {
                // Any exception from the steps above ends the task as done with error set, which
                // the export dialog shows as a failure.
                done = true;
                error = true;
                e.printStackTrace();
            }
            finally
            {
                try
                {
                    if (con != null)
                    {
                        con.close();
                    }
                }
                catch (SQLException e)
                {
                }
            }
        }
    }


    /**
     * Lists the project's nodes up front so the length is known before go. SQL or support errors
     * are printed, leaving nodes null and the length 0.
     */
    public ExportHtmlTask(Project project, String pExportFolder, boolean pHasAutoRun)
    {
        selectedProject = project;
        exportFolder = pExportFolder;
        hasAutoRun = pHasAutoRun;

        Connection con = null;
        try
        {
            con = DbConnection.getConnection();
            nodes = Node.list(con, project.getPrjId());
            con.close();
            lengthOfTask = nodes.size();

        }
        catch (SQLException e1)
        {
            e1.printStackTrace();
        }
        catch (SupportException e1)
        {
            e1.printStackTrace();
        }
        finally
        {
            try
            {
                if (con != null)
                {
                    con.close();
                }
            }
            catch (SQLException e1)
            {
            }
        }
    }


    public void go()
    {
        final SwingWorker worker = new SwingWorker()
        {
            // Resets progress, done and canceled before building the ActualTask, which runs the
            // export.
            public Object construct()
            {
                current = 0;
                done = false;
                canceled = false;
                return new ExportHtmlTask.ActualTask();
            }
        };
        worker.start();
    }


    public int getLengthOfTask()
    {
        return lengthOfTask;
    }


    public int getCurrent()
    {
        return current;
    }


    /**
     * Only requests cancellation; the node loop sees it before its next node.
     */
    public void stop()
    {
        canceled = true;
    }


    public boolean isDone()
    {
        return done;
    }


    public boolean isCanceled()
    {
        return canceled;
    }


    public void setCanceled(boolean canceled)
    {
        this.canceled = canceled;
    }


    public void setDone(boolean done)
    {
        this.done = done;
    }

    /**
     * Read after done; true only when the export threw.
     */
    public boolean isError()
    {
        return error;
    }


    public void setError(boolean error)
    {
        this.error = error;
    }

}
