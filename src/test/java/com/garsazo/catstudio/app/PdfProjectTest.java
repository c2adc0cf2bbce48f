package com.garsazo.catstudio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garsazo.catstudio.model.Config;
import com.garsazo.catstudio.model.Node;
import com.garsazo.catstudio.model.Project;
import com.garsazo.catstudio.model.UUIDGenerator;
import com.garsazo.catstudio.support.DbConnection;
import com.garsazo.catstudio.support.FileManagement;
import com.garsazo.catstudio.support.ResourcesFactory;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.sql.Connection;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * PDF projects, unregistered: the preview button and publishing through FOP.
 */
public class PdfProjectTest {

    @BeforeClass
    public static void dataFolder() {
        MainLauncher.dataFolder = System.getProperty("user.dir");
    }

    /** A PDF project of the size, saved as ProjectNameFrame and ProjectEditFrame do. */
    private static Project project(String size) throws Exception {
        Connection con = DbConnection.getConnection();
        Project project = new Project();
        project.setPrjType("PDF");
        project.setPrjName("pdf" + System.nanoTime());
        project.setPrjSize(size);
        project.setPrjId(UUIDGenerator.get(con, "PROJECT"));
        project.ins(con);
        con.commit();
        con.close();
        // The folder is created after the row is saved, unlike in the HTML project helper.
        project.getFolder().mkdirs();
        return project;
    }

    /** A picture of one colour in the project's folder. */
    private static String picture(Project project, String name, Color color, int w, int h) throws Exception {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, w, h);
        File file = new File(project.getFolder(), name);
        ImageIO.write(img, "jpg", file);
        return file.getAbsolutePath();
    }

    /** A page of the title, with the extra keys given in pairs, saved as NodePane.save does. */
    private static Node page(Project project, String title, String[] extra) throws Exception {
        Connection con = DbConnection.getConnection();
        Node node = new Node();
        node.setNodPrjId(project.getPrjId());
        node.setNodName(title);
        node.setNodLayout("IMAGEB");
        node.setNodId(UUIDGenerator.get(con, "NODE"));
        node.setNodOrder(Node.getMaxOrder(con, project.getPrjId()) + 1);
        node.extraHash.put("TITLE_NAME", title);
        node.extraHash.put("TITLE_SIZE", "7");
        // Keys and values alternate. An odd-length array throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < extra.length; i += 2) node.extraHash.put(extra[i], extra[i + 1]);
        node.setNodExtra(node.hashToString());
        node.ins(con);
        con.commit();
        con.close();
        return node;
    }

    /** Publishes as ExportFrame drives it; the PDF written. */
    private static File export(Project project) throws Exception {
        File out = new File(System.getProperty("user.dir"), "export" + project.getPrjId());
        out.mkdirs();
        ExportPdfTask task = new ExportPdfTask(project, out.getAbsolutePath());
        task.go();
        // This polls for at most 300 x 100 ms = 30 s.
        for (int i = 0; i < 300 && !task.isDone(); i++) Thread.sleep(100);
        assertTrue(task.isDone());
        assertFalse(task.isError());
        // The PDF is named after the project.
        return new File(out, project.getPrjName() + ".pdf");
    }

    private static String text(PDDocument doc, int page) throws Exception {
        PDFTextStripper stripper = new PDFTextStripper();
        // PDFTextStripper pages count from 1, while getPage counts from 0.
        stripper.setStartPage(page);
        stripper.setEndPage(page);
        return stripper.getText(doc);
    }

    @Test
    public void publishWritesOnePagePerNodeInOrder() throws Exception {
        Project project = project("LetterLandscape");
        page(project, "First", new String[] { "BG_IMAGE", picture(project, "bg.jpg", Color.RED, 40, 30),
                "IMAGE_SRC", picture(project, "cat.jpg", Color.BLUE, 200, 100) });
        File words = new File(project.getFolder(), "words.txt");
        FileManagement.writeStr(words, "Some words");
        page(project, "Second", new String[] { "BG_COLOR", "#00FF00", "TEXT_SRC", words.getAbsolutePath() });

        PDDocument doc = PDDocument.load(export(project));
        try {
            assertEquals(2, doc.getNumberOfPages());
            for (int i = 0; i < 2; i++) {
                PDRectangle box = doc.getPage(i).getMediaBox();
                // LetterLandscape is 11 x 8.5 in, which is 792 x 612 points at 72 points per inch.
                assertEquals(792, box.getWidth(), 1);
                assertEquals(612, box.getHeight(), 1);
                // The project is unregistered, so every page carries the trial notice.
                assertTrue(text(doc, i + 1).contains("trial version"));
            }
            assertTrue(text(doc, 1).contains("First"));
            String second = text(doc, 2);
            assertTrue(second.contains("Second"));
            assertTrue(second.contains("Some words"));
            // the background and the picture
            int images = 0;
            // The first page holds two image objects: the background and the picture.
            for (Object name : doc.getPage(0).getResources().getXObjectNames()) images++;
            assertEquals(2, images);
        } finally {
            doc.close();
        }
    }

    @Test
    public void publishWithAnEmptyBackgroundPath() throws Exception {
        // a page whose background path was cleared, and one whose background no image reader takes
        Project project = project("A4Portrait");
        // The background path is empty, not absent. Publishing must still succeed.
        page(project, "Plain", new String[] { "BG_IMAGE", "" });
        File notes = new File(project.getFolder(), "notes.jpg");
        // The .jpg name holds plain text, which no image reader takes.
        FileManagement.writeStr(notes, "not a picture");
        page(project, "Odd", new String[] { "BG_IMAGE", notes.getAbsolutePath() });
        PDDocument doc = PDDocument.load(export(project));
        try {
            assertTrue(text(doc, 1).contains("Plain"));
            assertTrue(text(doc, 2).contains("Odd"));
        } finally {
            doc.close();
        }
    }

    private static int corner(File pdf) throws Exception {
        PDDocument doc = PDDocument.load(pdf);
        try {
            // The page is rendered at scale 0.25 (18 dpi). The pixel at (2, 2) is masked to RGB,
            // without alpha.
            return new PDFRenderer(doc).renderImage(0, 0.25f).getRGB(2, 2) & 0xFFFFFF;
        } finally {
            doc.close();
        }
    }

    @Test
    public void republishShowsTheNewBackground() throws Exception {
        Project project = project("A4Portrait");
        Node node = page(project, "Again", new String[] { "BG_IMAGE", picture(project, "red.jpg", Color.RED, 900, 900) });
        // Above 0xE00000 means the red byte is over 0xE0.
        assertTrue(corner(export(project)) > 0xE00000);

        // the page JPEG in temp/ keeps its name
        Connection con = DbConnection.getConnection();
        node.extraHash.put("BG_IMAGE", picture(project, "blue.jpg", Color.BLUE, 900, 900));
        node.setNodExtra(node.hashToString());
        // The same node is updated, so the page's temp JPEG keeps its earlier name.
        node.upd(con);
        con.commit();
        con.close();
        // Below 0x2020FF means the red byte is at most 0x20, so the old red no longer shows.
        assertTrue(corner(export(project)) < 0x2020FF);
    }

    private static JButton previewButton(Container c, String tip) {
        Component[] children = c.getComponents();
        for (int i = 0; i < children.length; i++) {
            // This returns the first button with the tooltip, depth-first, or null.
            if (children[i] instanceof JButton && tip.equals(((JButton) children[i]).getToolTipText())) return (JButton) children[i];
            if (children[i] instanceof Container) {
                JButton found = previewButton((Container) children[i], tip);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void previewButtonWritesThePageToTemp() throws Exception {
        Project project = project("A4Landscape");
        Node node = new Node();
        node.setNodPrjId(project.getPrjId());
        node.setNodLayout("IMAGET");
        node.extraHash.put("TITLE_NAME", "Peek");
        ResourcesFactory rf = new ResourcesFactory();
        NodePane pane = new NodePane(new JFrame(), rf, node, project);
        pane.createShowGUI();
        final JButton button = previewButton(pane, rf.getResource("tip.preview"));

        // One second of slack allows for coarse file modification times.
        long start = System.currentTimeMillis() - 1000;
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                button.doClick();
            }
        });
        // the button hands its work to the event queue
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
        File[] files = new File(Config.getPath("temp")).listFiles();
        File pdf = null;
        for (int i = 0; i < files.length; i++) {
            // This picks a tmp<digits>.pdf written since the start. If none is found, pdf stays
            // null and load fails.
            if (files[i].getName().matches("tmp\\d+\\.pdf") && files[i].lastModified() >= start) pdf = files[i];
        }
        PDDocument doc = PDDocument.load(pdf);
        try {
            assertEquals(1, doc.getNumberOfPages());
            // A4Landscape is 842 points wide.
            assertEquals(842, doc.getPage(0).getMediaBox().getWidth(), 1);
            String text = text(doc, 1);
            assertTrue(text.contains("Peek"));
            assertTrue(text.contains("trial version"));
        } finally {
            doc.close();
        }
    }
}
