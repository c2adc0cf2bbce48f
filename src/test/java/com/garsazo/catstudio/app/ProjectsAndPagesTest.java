/*
 * Drives projects and pages through the real dialogs and the shared database. Modal dialogs are
 * shown on their own threads; helpers wait for the window, find components by type, click buttons
 * on the event thread and read and close the AlertBox. Database failures are made by renaming the
 * database's properties file away around a click, then back in a finally block. Each test builds
 * its own PDF project through ProjectNameFrame, then checks the stored rows through fresh
 * connections.
 */
package com.garsazo.catstudio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.garsazo.catstudio.model.Node;
import com.garsazo.catstudio.model.Project;
import com.garsazo.catstudio.model.UUIDGenerator;
import com.garsazo.catstudio.support.DbConnection;
import com.garsazo.catstudio.support.FileManagement;
import com.garsazo.catstudio.support.ResourcesFactory;
import com.garsazo.catstudio.support.SupportException;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Projects and pages as the main window's menus, tree and dialogs run them.
 */
public class ProjectsAndPagesTest {

    /**
     * Gives the button labels and messages the helpers look for; made after the data folder is
     * set.
     */
    private static ResourcesFactory rf;

    @BeforeClass
    public static void dataFolder() {
        MainLauncher.dataFolder = System.getProperty("user.dir");
        rf = new ResourcesFactory();
    }

    /** The first showing window of the class, waited for. */
    private static Window showing(Class type) throws InterruptedException {
        // Polls up to 100 times, 100 ms apart, about 10 s; fail throws, so the null return is
        // never reached.
        for (int t = 0; t < 100; t++) {
            Window[] windows = Window.getWindows();
            for (int i = 0; i < windows.length; i++) {
                if (type.isInstance(windows[i]) && windows[i].isShowing()) return windows[i];
            }
            Thread.sleep(100);
        }
        fail("no " + type.getName() + " showed");
        return null;
    }

    /** The components of the type under parent, in order. */
    private static ArrayList find(Container parent, Class type, ArrayList found) {
        Component[] children = parent.getComponents();
        for (int i = 0; i < children.length; i++) {
            if (type.isInstance(children[i])) found.add(children[i]);
            if (children[i] instanceof Container) find((Container) children[i], type, found);
        }
        return found;
    }

    /** Clicks the button of the text, as a user does. */
    private static void click(Container parent, String text) {
        // The first button whose text matches exactly is clicked; the click runs later on the
        // event thread so a modal dialog it opens does not block the test thread.
        ArrayList buttons = find(parent, AbstractButton.class, new ArrayList());
        for (int i = 0; i < buttons.size(); i++) {
            final AbstractButton button = (AbstractButton) buttons.get(i);
            if (text.equals(button.getText())) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() { button.doClick(); }
                });
                return;
            }
        }
        fail("no button " + text);
    }

    /** Waits for the alert box, closes it and gives its texts. */
    private static String alert() throws InterruptedException {
        // Every JTextArea's text is joined with newlines; disposing the box lets the thread that
        // showed it go on.
        Window box = showing(AlertBox.class);
        String texts = "";
        ArrayList areas = find(box, JTextArea.class, new ArrayList());
        for (int i = 0; i < areas.size(); i++) texts += ((JTextArea) areas.get(i)).getText() + "\n";
        box.dispose();
        return texts;
    }

    /** Shows the modal dialog of ProjectNameFrame, names the project and saves. */
    private static ProjectNameFrame name(Project project, String name) throws Exception {
        // createShowGUI blocks while the modal dialog is open, so it runs on another thread and
        // showing waits for the window.
        final ProjectNameFrame frame = new ProjectNameFrame(new CCFrame(), rf, project);
        Thread shown = new Thread() {
            public void run() { frame.createShowGUI(); }
        };
        shown.start();
        showing(ProjectNameFrame.class);
        // An id of -1 marks an unsaved project: saving it with no name must alert and leave it
        // unsaved.
        if (project.getPrjId() == -1) {
            click(frame, rf.getResource("button.save"));
            assertTrue(alert().contains(rf.getResource("projectNameFrame.prjNameRequired")));
            assertEquals(-1, project.getPrjId());
        }
        ((JTextField) find(frame, JTextField.class, new ArrayList()).get(0)).setText(name);
        click(frame, rf.getResource("button.save"));
        // The thread ends when the dialog closes after a good save; join waits up to 10 s.
        shown.join(10000);
        assertFalse(frame.isShowing());
        return frame;
    }

    /**
     * Reads the row through a new connection, so the checks see what was stored, not the object in
     * memory.
     */
    private static Project load(long prjId) throws Exception {
        Connection con = DbConnection.getConnection();
        Project project = new Project();
        project.setPrjId(prjId);
        project.get(con);
        con.close();
        return project;
    }

    /** A new PDF project, as File > New Project > PDF makes it. */
    private static Project newProject(String name) throws Exception {
        Project project = new Project();
        project.setPrjType("PDF");
        project.setPrjSize("A4Portrait");
        project.setPrjStatus("OK");
        project.setPrjOpen(true);
        // isUpdated is true only after a save that went through.
        assertTrue(name(project, name).isUpdated());
        return project;
    }

    @Test
    public void newProjectNeedsANameAndRenameKeepsTheId() throws Exception {
        Project project = newProject("Spring");
        // The stored project gets an id of at least 100 and a folder on disk.
        assertTrue(project.getPrjId() >= 100);
        assertTrue(project.getFolder().isDirectory());
        Project stored = load(project.getPrjId());
        assertEquals("Spring", stored.getPrjName());
        assertEquals("PDF", stored.getPrjType());
        assertTrue(stored.isPrjOpen());

        // The open flag is cleared before the rename, and the stored row must show it too.
        project.setPrjOpen(false);
        assertTrue(name(project, "Autumn").isUpdated());
        stored = load(project.getPrjId());
        assertEquals("Autumn", stored.getPrjName());
        assertFalse(stored.isPrjOpen());

        // a rename that the database cannot store keeps the dialog open, not updated
        final ProjectNameFrame frame = new ProjectNameFrame(new CCFrame(), rf, project);
        Thread shown = new Thread() {
            public void run() { frame.createShowGUI(); }
        };
        shown.start();
        showing(ProjectNameFrame.class);
        // Without the properties file no connection can be made, so the save that follows fails.
        File props = new File(DbConnection.DB_NAME + ".properties");
        File away = new File(DbConnection.DB_NAME + ".away");
        assertTrue(props.renameTo(away));
        try {
            click(frame, rf.getResource("button.save"));
            // Waits until the click queued with invokeLater has run on the event thread, so the
            // file is restored only after the failing save.
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() { }
            });
        } finally {
            away.renameTo(props);
        }
        assertTrue(frame.isShowing());
        assertFalse(frame.isUpdated());
        // Cancel closes the dialog, which ends the thread that showed it.
        click(frame, rf.getResource("button.cancel"));
        shown.join(10000);
        assertFalse(frame.isShowing());
    }

    /** Project > Properties: a save that the database refuses is not updated and keeps the dialog. */
    @Test
    public void propertiesSaveThatFailsIsNotUpdated() throws Exception {
        Project project = newProject("Sizes");
        final ProjectEditFrame frame = new ProjectEditFrame(new CCFrame(), rf, project);
        // The test goes on after this call, so unlike ProjectNameFrame the frame is shown without
        // blocking the event thread.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() { frame.createShowGUI(); }
        });
        // An empty task: invokeAndWait on it waits for the clicks already queued on the event
        // thread.
        Runnable flush = new Runnable() {
            public void run() { }
        };
        File props = new File(DbConnection.DB_NAME + ".properties");
        File away = new File(DbConnection.DB_NAME + ".away");
        assertTrue(props.renameTo(away));
        try {
            click(frame, rf.getResource("button.save"));
            SwingUtilities.invokeAndWait(flush);
        } finally {
            away.renameTo(props);
        }
        assertFalse(frame.isUpdated());
        assertTrue(frame.isShowing());
        // With the file back the same save goes through, is updated and closes the frame.
        click(frame, rf.getResource("button.save"));
        SwingUtilities.invokeAndWait(flush);
        assertTrue(frame.isUpdated());
        assertFalse(frame.isShowing());
    }

    /** The project of the status as the tree lists it, or null. */
    private static Project listed(String status, long prjId) throws Exception {
        Connection con = DbConnection.getConnection();
        // The list is read before the connection closes and searched afterwards in memory.
        Iterator it = Project.list(con, status).iterator();
        con.close();
        while (it.hasNext()) {
            Project project = (Project) it.next();
            if (project.getPrjId() == prjId) return project;
        }
        return null;
    }

    /** A page of the project, saved through NodePane as the Save button does; its tree node is the project's. */
    private static boolean save(CCFrame frame, Project project, Node node) {
        // The tree's root holds the project, so NodePane.save can add the saved page under it; the
        // check of getChildAt(0) relies on this.
        frame.currentNode = new DefaultMutableTreeNode(project);
        frame.treeModel = new DefaultTreeModel(frame.currentNode);
        return new NodePane(frame, rf, node, project).save();
    }

    /** Saves a page that NodePane refuses: gives the alert's texts. */
    private static String refused(final CCFrame frame, final Project project, final Node node) throws Exception {
        // Starts at true so assertFalse shows that save returned false. Save runs on its own
        // thread because the refusal's alert is modal; alert() waits for it and closes it.
        final boolean[] saved = { true };
        Thread saving = new Thread() {
            public void run() { saved[0] = save(frame, project, node); }
        };
        saving.start();
        String alert = alert();
        saving.join(10000);
        assertFalse(saved[0]);
        // A refused page keeps the unsaved id -1.
        assertEquals(-1, node.getNodId());
        return alert;
    }

    private static Node page(Project project, String name) {
        Node node = new Node();
        node.setNodPrjId(project.getPrjId());
        node.setNodName(name);
        node.setNodLayout("IMAGE_FLASHB");
        return node;
    }

    private static ArrayList pages(Project project) throws Exception {
        Connection con = DbConnection.getConnection();
        ArrayList nodes = Node.list(con, project.getPrjId());
        con.close();
        return nodes;
    }

    /**
     * Each page gives its order and name with no space between, joined by spaces, for example
     * "1Chairs 2Lamps".
     */
    private static String names(Project project) throws Exception {
        String names = "";
        Iterator it = pages(project).iterator();
        while (it.hasNext()) {
            Node node = (Node) it.next();
            names += node.getNodOrder() + node.getNodName() + " ";
        }
        return names.trim();
    }

    @Test
    public void deleteRestoreAndTrash() throws Exception {
        Project project = newProject("Basket");
        assertTrue(save(new CCFrame(), project, page(project, "p")));
        // Delete, Restore and Trash as CCFrame runs them on the tree's project
        Connection con = DbConnection.getConnection();
        // Delete only changes the status to DELETED: the project drops out of the OK list but
        // keeps its page.
        project.setPrjStatus("DELETED");
        project.upd(con);
        con.close();
        assertNull(listed("OK", project.getPrjId()));
        project = listed("DELETED", project.getPrjId());
        assertEquals(1, project.getNodes().size());

        con = DbConnection.getConnection();
        project.setPrjStatus("OK");
        project.upd(con);
        con.close();
        assertNull(listed("DELETED", project.getPrjId()));
        assertEquals(1, listed("OK", project.getPrjId()).getNodes().size());

        con = DbConnection.getConnection();
        // Trash removes the project row and then its pages; loading the id afterwards throws
        // SupportException.
        project.del(con);
        Node.delByPrjId(con, project.getPrjId());
        con.close();
        assertEquals(0, pages(project).size());
        try {
            load(project.getPrjId());
            fail("trashed project still there");
        } catch (SupportException expected) {
        }
    }

    @Test
    public void savePageNeedsAUniqueNameAndCopiesItsFiles() throws Exception {
        Project project = newProject("Pages");
        File picture = File.createTempFile("pic", ".jpg");
        FileManagement.writeStr(picture, "jpeg");
        CCFrame frame = new CCFrame();

        // A name of one space counts as empty and is refused.
        assertTrue(refused(frame, project, page(project, " ")).contains(rf.getResource("nodeFrame.nameRequired")));
        Node first = page(project, "Chairs");
        first.extraHash.put("IMAGE_SRC", picture.getAbsolutePath());
        first.extraHash.put("BG_IMAGE", picture.getAbsolutePath());
        assertTrue(save(frame, project, first));
        assertTrue(first.getNodId() >= 100);
        assertEquals(1, first.getNodOrder());
        // Saving copies each picture into node/<page id>/ in the project folder and points
        // IMAGE_SRC and BG_IMAGE at the copy.
        File copy = new File(project.getFolder(), "node" + File.separator + first.getNodId() + File.separator + picture.getName());
        assertTrue(copy.isFile());
        assertEquals(copy.getAbsolutePath(), first.extraHash.get("IMAGE_SRC"));
        assertEquals(copy.getAbsolutePath(), first.extraHash.get("BG_IMAGE"));
        // The tree gets the same Node object, not a copy.
        assertSame(first, ((DefaultMutableTreeNode) frame.currentNode.getChildAt(0)).getUserObject());

        // A second page named Chairs is refused, so only the first is stored.
        assertTrue(refused(frame, project, page(project, "Chairs")).contains(rf.getResource("nodeFrame.nameDuplicate")));
        assertEquals("1Chairs", names(project));

        // editing the saved page keeps its name, id and order
        first.extraHash.put("TITLE_NAME", "Sale");
        // Saving the stored page again updates it: still order 1 and one Chairs, with the new
        // title.
        assertTrue(save(frame, project, first));
        assertTrue(save(frame, project, page(project, "Lamps")));
        assertEquals("1Chairs 2Lamps", names(project));
        assertEquals("Sale", ((Node) pages(project).get(0)).extraHash.get("TITLE_NAME"));
        picture.delete();
    }

    @Test
    public void deletePageShiftsTheLaterPagesAndReorderSwaps() throws Exception {
        Project project = newProject("Order");
        CCFrame frame = new CCFrame();
        String[] names = { "a", "b", "c", "d" };
        for (int i = 0; i < names.length; i++) assertTrue(save(frame, project, page(project, names[i])));

        // Delete on the page's popup
        Node b = (Node) pages(project).get(1);
        File folder = new File(project.getFolder(), "node" + File.separator + b.getNodId());
        assertTrue(folder.isDirectory());
        Connection con = DbConnection.getConnection();
        // Deleting b removes its folder and moves c and d up: 1a 2c 3d.
        b.del(con);
        con.close();
        assertFalse(folder.exists());
        assertEquals("1a 2c 3d", names(project));

        // Reorder Content: the up and down buttons of NodeReorderFrame
        NodeReorderFrame reorder = new NodeReorderFrame(frame, rf, new Vector(pages(project)));
        JPanel pane = reorder.createPane();
        // The list is the view of the first scroll pane; the first button found moves the
        // selection up and the second down.
        JList list = (JList) ((JScrollPane) find(pane, JScrollPane.class, new ArrayList()).get(0)).getViewport().getView();
        ArrayList buttons = find(pane, AbstractButton.class, new ArrayList());
        assertFalse(reorder.isUpdated());
        // d at index 2 moves up: 1a 2d 3c, and the frame counts as updated.
        list.setSelectedIndex(2);
        ((AbstractButton) buttons.get(0)).doClick();
        assertEquals("1a 2d 3c", names(project));
        assertTrue(reorder.isUpdated());
        // a at index 0 moves down to 1d 2a 3c, and the selection follows it to index 1.
        list.setSelectedIndex(0);
        ((AbstractButton) buttons.get(1)).doClick();
        assertEquals("1d 2a 3c", names(project));
        assertEquals(1, list.getSelectedIndex());

        // moves that the database cannot store leave the list as stored
        File props = new File(DbConnection.DB_NAME + ".properties");
        File away = new File(DbConnection.DB_NAME + ".away");
        // With no database, up and down on a at index 1 must leave the selection, the list's
        // orders and the stored rows unchanged.
        assertTrue(props.renameTo(away));
        try {
            ((AbstractButton) buttons.get(0)).doClick();
            ((AbstractButton) buttons.get(1)).doClick();
        } finally {
            away.renameTo(props);
        }
        assertEquals(1, list.getSelectedIndex());
        String shown = "";
        for (int i = 0; i < list.getModel().getSize(); i++) {
            Node node = (Node) list.getModel().getElementAt(i);
            shown += node.getNodOrder() + node.getNodName() + " ";
        }
        assertEquals("1d 2a 3c ", shown);
        assertEquals("1d 2a 3c", names(project));
    }
}
