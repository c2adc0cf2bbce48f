/*
 * Exercises HTML output end to end: helpers store a project and its pages in the database and put
 * real files in the project folder, ExportHtmlTask writes the site, NodePane's live preview is
 * driven through its Swing components, and single pages are rendered by passing hand-built node
 * XML through XmlParser with the html dispatcher.xsl. The project and page helpers each open their
 * own connection, commit and close, so every test sees its rows as stored. MainLauncher.dataFolder
 * is set once before any test, and projects are never removed, so their names carry
 * System.nanoTime() to stay distinct.
 */
package com.garsazo.catstudio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garsazo.catstudio.model.Config;
import com.garsazo.catstudio.model.Node;
import com.garsazo.catstudio.model.Project;
import com.garsazo.catstudio.model.UUIDGenerator;
import com.garsazo.catstudio.support.DbConnection;
import com.garsazo.catstudio.support.FileManagement;
import com.garsazo.catstudio.support.ResourcesFactory;
import com.garsazo.catstudio.support.XmlParser;

import java.awt.Component;
import java.awt.Container;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.StringWriter;
import java.sql.Connection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * HTML projects: publishing, the live preview, and the page links.
 */
public class HtmlProjectTest {

    /**
     * Runs once before the tests, so the code that reads MainLauncher.dataFolder resolves it to
     * the working folder.
     */
    @BeforeClass
    public static void dataFolder() {
        MainLauncher.dataFolder = System.getProperty("user.dir");
    }

    /** An HTML project with a looping WAV, saved as ProjectNameFrame and ProjectEditFrame do. */
    private static Project project(String type) throws Exception {
        Connection con = DbConnection.getConnection();
        Project project = new Project();
        project.setPrjType(type);
        // The nanoTime suffix keeps each run's project name distinct, because earlier runs'
        // projects stay in the database.
        project.setPrjName("html" + System.nanoTime());
        project.setPrjSize("800 x 600");
        project.setPrjLoopBack("false");
        project.setPrjId(UUIDGenerator.get(con, "PROJECT"));
        project.getFolder().mkdirs();
        File wav = new File(project.getFolder(), "tune.wav");
        // The test only checks that the export copies this file into the output folder, so a
        // four-byte text body is enough.
        FileManagement.writeStr(wav, "RIFF");
        project.setPrjAudio(wav.getAbsolutePath());
        project.setPrjAudioLoop("true");
        // The row is committed before the connection closes, so the insert is kept for the export
        // and the preview, which open their own connections.
        project.ins(con);
        con.commit();
        con.close();
        return project;
    }

    /** A picture file of the project's folder. */
    private static File picture(Project project, String name) throws Exception {
        File file = new File(project.getFolder(), "node" + File.separator + name);
        file.getParentFile().mkdirs();
        // A 4 x 3 image: the preview test later expects the width 4 from this file in the page's
        // img tag.
        ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /** Saves a page as NodePane.save does. */
    private static void page(Project project, String title) throws Exception {
        Connection con = DbConnection.getConnection();
        Node node = new Node();
        node.setNodPrjId(project.getPrjId());
        node.setNodName(title);
        node.setNodLayout("IMAGE_FLASHB");
        node.setNodId(UUIDGenerator.get(con, "NODE"));
        // Order is the stored maximum plus one, so two calls give orders 1 and 2, which the export
        // writes as node1.html and node2.html.
        node.setNodOrder(Node.getMaxOrder(con, project.getPrjId()) + 1);
        node.extraHash.put("TITLE_NAME", title);
        // The picture is named after the node id, so setNodId must come first; the file lands in
        // the project's node folder.
        node.extraHash.put("IMAGE_SRC", picture(project, node.getNodId() + ".png").getAbsolutePath());
        // The extra values reach the row only through this string, so every put must come before
        // hashToString.
        node.setNodExtra(node.hashToString());
        node.ins(con);
        con.commit();
        con.close();
    }

    @Test
    public void publishWritesOnePagePerNodeAndTheIndex() throws Exception {
        Project project = project("HTML");
        page(project, "\u6a19\u984c1");
        page(project, "\u6a19\u984c2");
        File out = new File(System.getProperty("user.dir"), "export" + project.getPrjId());
        out.mkdirs();

        // as ExportFrame drives it
        ExportHtmlTask task = new ExportHtmlTask(project, out.getAbsolutePath(), false);
        // Two pages were saved, and the task length equals that count.
        assertEquals(2, task.getLengthOfTask());
        task.go();
        // go() returns before the export ends; the loop waits up to 300 x 100 ms = 30 s for
        // isDone.
        for (int i = 0; i < 300 && !task.isDone(); i++) {
            Thread.sleep(100);
        }
        assertTrue(task.isDone());
        assertFalse(task.isError());

        String page1 = FileManagement.getStr(new File(out, "node1.html"));
        // The title comes out as decimal character references: 0x6A19 = 27161 and 0x984C = 38988,
        // followed by the plain 1.
        assertTrue(page1.contains("&#27161;&#38988;1"));
        assertTrue(page1.contains("href=\"node2.html\""));
        Matcher src = Pattern.compile("<img[^>]* src=\"([^\"]+)\"").matcher(page1);
        assertTrue(src.find());
        // Pictures are linked by a relative path under resource/<project id>/, and the next
        // assertion checks that the file was copied there.
        assertTrue(src.group(1).startsWith("resource/" + project.getPrjId() + "/"));
        assertTrue(new File(out, src.group(1)).isFile());
        assertTrue(FileManagement.getStr(new File(out, "node2.html")).contains("&#27161;&#38988;2"));
        assertFalse(new File(out, "node3.html").exists());

        String index = FileManagement.getStr(new File(out, "index.html"));
        // No {$ placeholder of the index template may be left unfilled.
        assertFalse(index.contains("{$"));
        assertTrue(index.contains("\"tune.wav\""));
        // prjAudioLoop "true" becomes the loop value "infinite" next to the quoted file name.
        assertTrue(index.contains("\"infinite\""));
        assertTrue(index.contains("node1.html"));
        assertTrue(new File(out, "tune.wav").isFile());
        // With the constructor's third argument false, no autorun.inf is written.
        assertFalse(new File(out, "autorun.inf").exists());
    }

    /**
     * Depth-first search that adds every component of the type in tree order; the raw List is
     * filled in place.
     */
    private static void find(Container parent, Class type, java.util.List found) {
        Component[] children = parent.getComponents();
        for (int i = 0; i < children.length; i++) {
            if (type.isInstance(children[i])) found.add(children[i]);
            if (children[i] instanceof Container) find((Container) children[i], type, found);
        }
    }

    @Test
    public void livePreviewShowsThePageAndFollowsTheTitle() throws Exception {
        // Both project types must give the same live preview, so the same checks run for each.
        String[] types = { "HTML", "PDF" };
        for (int t = 0; t < types.length; t++) {
            Project project = project(types[t]);
            // a new page, as CCFrame's Add Image opens it
            Node node = new Node();
            node.setNodPrjId(project.getPrjId());
            node.setNodLayout("IMAGE_FLASHB");
            File pic = picture(project, "new.png");
            node.extraHash.put("IMAGE_SRC", pic.getAbsolutePath());
            NodePane pane = new NodePane(new JFrame(), new ResourcesFactory(), node, project);
            pane.createShowGUI();

            java.util.List fields = new java.util.ArrayList();
            find(pane, JTextField.class, fields);
            JTextField title = null;
            // The title field is told apart as the text field with 30 columns; if more than one
            // matches, the last one found wins, and if none matches, title stays null and setText
            // throws.
            for (int i = 0; i < fields.size(); i++) {
                if (((JTextField) fields.get(i)).getColumns() == 30) title = (JTextField) fields.get(i);
            }
            // The preview is read right after setText with no wait, so the test relies on the pane
            // updating on the text change itself.
            title.setText("\u8c93 cats & dogs");

            java.util.List panes = new java.util.ArrayList();
            find(pane, JEditorPane.class, panes);
            JEditorPane preview = (JEditorPane) panes.get(0);
            // The document text is the rendered text, where & shows as typed; getText below gives
            // the HTML source with the picture's src attribute.
            String text = preview.getDocument().getText(0, preview.getDocument().getLength());
            assertTrue(types[t], text.contains("\u8c93 cats & dogs"));
            assertTrue(types[t], preview.getText().contains("src=\"file:" + pic.getAbsolutePath() + "\""));
        }
    }

    /** The live preview of a page whose picture is a Flash movie, whose text file is gone, with an item value, and then a picture named with &. */
    @Test
    public void previewOfOddFilesStillShowsThePage() throws Exception {
        Project project = project("HTML");
        Node node = new Node();
        node.setNodPrjId(project.getPrjId());
        node.setNodLayout("IMAGE_FLASHB");
        node.extraHash.put("TITLE_NAME", "Odd page");
        // A Flash movie as IMAGE_SRC, a TEXT_SRC file that does not exist and a plain ITEM_SRC
        // value must still render the page title.
        File swf = new File(project.getFolder(), "movie.swf");
        FileManagement.writeStr(swf, "FWS");
        node.extraHash.put("IMAGE_SRC", swf.getAbsolutePath());
        node.extraHash.put("TEXT_SRC", new File(project.getFolder(), "gone.txt").getAbsolutePath());
        node.extraHash.put("ITEM_SRC", "item 7");
        node.extraHash.put("PREVIEW", "true");
        // The stylesheet path is the configured xsl folder followed by html/dispatcher.xsl; render
        // uses the same path.
        File xsl = new File(Config.getPath("xsl") + "html" + File.separator + "dispatcher.xsl");
        String xml = node.toXml();
        assertTrue(xml.contains("<ITEM_SRC>item 7</ITEM_SRC>"));
        assertTrue(XmlParser.parse(xml, xsl, new StringWriter()).contains("Odd page"));

        // A name with a space and & must still appear in the src attribute, with width 4 from the
        // 4 x 3 picture.
        File pic = picture(project, "cats & dogs.png");
        node.extraHash.put("IMAGE_SRC", pic.getAbsolutePath());
        String page = XmlParser.parse(node.toXml(), xsl, new StringWriter());
        assertTrue(page.contains("width=\"4\" src=\"file:" + pic.getAbsolutePath() + "\""));
    }

    /** The page of order of max pages, PREVIEW set or not, as Node.toXml() gives it. */
    private static String render(int order, int max, String loopback, boolean preview) throws Exception {
        // order and maxOrder drive the navigation links; the PREVIEW element is added to extra
        // only when preview is true.
        String xml = "<node cloned=\"false\" id=\"7\" prj_id=\"5\" res_id=\"0\" order=\"" + order + "\" maxOrder=\"" + max + "\">"
                + "<isRegistered>true</isRegistered><app_path>/a/</app_path><prj_path>/a/resource/5/</prj_path>"
                + "<project id=\"5\"><name>p</name><type>HTML</type><skin></skin><autonext>5</autonext><loopback>" + loopback
                + "</loopback><navlayout>left</navlayout><size>800 x 600</size><status>OK</status><audio></audio><audio_loop></audio_loop></project>"
                + "<name>n</name><layout>IMAGEB</layout><extra><TITLE_NAME>t</TITLE_NAME>"
                + (preview ? "<PREVIEW>true</PREVIEW>" : "") + "</extra></node>";
        return XmlParser.parse(xml, new File(Config.getPath("xsl") + "html" + File.separator + "dispatcher.xsl"), new StringWriter());
    }

    /** The address of the link whose text is given, or null. */
    private static String link(String html, String text) {
        // The text is placed in the pattern unescaped, so callers pass it as it appears in the
        // HTML, such as &lt;&lt; for the previous link and &gt;&gt; for the next.
        Matcher m = Pattern.compile("<a href=\"([^\"]+)\">" + text + "</a>").matcher(html);
        return m.find() ? m.group(1) : null;
    }

    @Test
    public void linksAtTheFirstAndLastPageFollowLoopback() throws Exception {
        // First of three pages without loopback: no previous link, next is node2.html, and the
        // page refreshes to node2.html.
        String first = render(1, 3, "false", false);
        assertNull(link(first, "&lt;&lt;"));
        assertEquals("node2.html", link(first, "&gt;&gt;"));
        assertTrue(first.contains("url=node2.html"));

        // Last of three without loopback: previous is node2.html, there is no next link and no
        // refresh.
        String last = render(3, 3, "false", false);
        assertEquals("node2.html", link(last, "&lt;&lt;"));
        assertNull(link(last, "&gt;&gt;"));
        assertFalse(last.contains("refresh"));

        // With loopback the first page's previous link wraps to the last page, node3.html, where
        // maxOrder is 3.
        first = render(1, 3, "true", false);
        assertEquals("node3.html", link(first, "&lt;&lt;"));
        assertEquals("node2.html", link(first, "&gt;&gt;"));

        // With loopback the last page's next link and refresh wrap to node1.html.
        last = render(3, 3, "true", false);
        assertEquals("node2.html", link(last, "&lt;&lt;"));
        assertEquals("node1.html", link(last, "&gt;&gt;"));
        assertTrue(last.contains("url=node1.html"));

        // A preview page has no anchor at all, even where loopback would give links.
        assertFalse(render(3, 3, "true", true).contains("<a "));
    }
}
