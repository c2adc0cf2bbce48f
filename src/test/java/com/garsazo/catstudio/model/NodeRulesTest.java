/*
 * Checks the database-backed rules for page records: per-class id counters from UUIDGenerator,
 * page order arithmetic in NodeDAO, the round trip of a node's extras map through its text form,
 * and the XML form of a photo list. The database tests open a connection from DbConnection and
 * close it at the end. The order test works under a project id drawn fresh from the counter, so
 * rows from earlier runs cannot interfere.
 */
package com.garsazo.catstudio.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garsazo.catstudio.app.MainLauncher;
import com.garsazo.catstudio.dao.NodeDAO;
import com.garsazo.catstudio.support.DbConnection;
import com.garsazo.catstudio.support.FileManagement;

import java.awt.image.BufferedImage;
import java.io.File;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules pages rest on: ids, page order, and the stored extras.
 */
public class NodeRulesTest {

    @BeforeClass
    public static void dataFolder() {
        MainLauncher.dataFolder = System.getProperty("user.dir");
    }

    @Test
    public void uuidStartsAt100AndCountsUpPerClass() throws Exception {
        Connection con = DbConnection.getConnection();
        // The nanoTime suffix makes a class name no earlier run has used, so its counter starts at
        // 100.
        String type = "TEST" + System.nanoTime();
        assertEquals(100, UUIDGenerator.get(con, type));
        assertEquals(101, UUIDGenerator.get(con, type));
        // The NODE counter has been used before, so only its step of one is checked. Drawing from
        // it between the type's draws, with 102 still next, shows the counters are kept per class.
        long node = UUIDGenerator.get(con, UUIDGenerator.NODE);
        assertEquals(node + 1, UUIDGenerator.get(con, UUIDGenerator.NODE));
        assertEquals(102, UUIDGenerator.get(con, type));
        con.close();
    }

    /**
     * Builds name plus order for each page in the order Node.list returns them, e.g. "a1b2c3", so
     * the expected strings also pin that listing order.
     */
    private static String orders(Connection con, long prjId) throws Exception {
        String orders = "";
        Iterator it = Node.list(con, prjId).iterator();
        while (it.hasNext()) {
            Node node = (Node) it.next();
            orders += node.getNodName() + node.getNodOrder();
        }
        return orders;
    }

    private static Node node(Connection con, long prjId, String name, long order) throws Exception {
        Node node = new Node();
        // Takes a fresh NODE id on each call, and serializes the empty extras map so nodExtra is
        // set before ins.
        node.setNodId(UUIDGenerator.get(con, UUIDGenerator.NODE));
        node.setNodPrjId(prjId);
        node.setNodName(name);
        node.setNodOrder(order);
        node.setNodExtra(node.hashToString());
        return node;
    }

    @Test
    public void orderArithmetic() throws Exception {
        Connection con = DbConnection.getConnection();
        long prjId = UUIDGenerator.get(con, UUIDGenerator.PROJECT);
        NodeDAO dao = new NodeDAO();
        // A new project has no pages, so the maximum order is 0 and the first page gets 0+1.
        assertEquals(0, dao.getMaxOrder(con, prjId));
        node(con, prjId, "a", 1).ins(con);
        Node b = node(con, prjId, "b", dao.getMaxOrder(con, prjId) + 1);
        b.ins(con);
        node(con, prjId, "c", dao.getMaxOrder(con, prjId) + 1).ins(con);
        assertEquals(3, dao.getMaxOrder(con, prjId));
        assertEquals("a1b2c3", orders(con, prjId));

        // addOrder moves each page after b up by one, opening a slot right after b: c goes from 3
        // to 4, while a and b stay.
        dao.addOrder(con, b);
        assertEquals("a1b2c4", orders(con, prjId));
        // delOrder undoes that shift, pulling later pages down by one.
        dao.delOrder(con, b);
        assertEquals("a1b2c3", orders(con, prjId));
        // Moves the page at order 3 to 9. No page held 9, so nothing takes 3.
        dao.swapOrder(con, prjId, 3, 9);
        assertEquals("a1b2c9", orders(con, prjId));
        Node.delByPrjId(con, prjId);
        // Once the project's pages are gone, the maximum falls back to 0.
        assertEquals(0, dao.getMaxOrder(con, prjId));
        con.close();
    }

    @Test
    public void extrasSurviveHashToStringAndBack() {
        Node node = new Node();
        node.setNodPrjId(123);
        // The title mixes &, <, >, quotes, an apostrophe and a non-ASCII character, which the text
        // form must escape and restore. The empty font value checks that an empty entry survives
        // as empty.
        node.extraHash.put(Node.TAG_TITLE_NAME, "Tea & <Cake> \"5'\" \u8c93");
        node.extraHash.put(Node.TAG_TITLE_BOLD, "true");
        node.extraHash.put(Node.TAG_TITLE_SIZE, "4");
        node.extraHash.put(Node.TAG_BG_COLOR, "#FF0066");
        node.extraHash.put(Node.TAG_IMAGE_SRC, "/a b/node/1/pic.jpg");
        node.extraHash.put(Node.TAG_TITLE_FONT, "");
        // A copy is kept because extraHash is replaced below.
        HashMap saved = new HashMap(node.extraHash);

        node.setNodExtra(node.hashToString());
        // A new empty map proves the values come back from nodExtra, not from leftovers.
        node.extraHash = new HashMap();
        node.extra2Hash();
        assertEquals(saved, node.extraHash);

        // extraHash still holds six entries here. A size of 1 after parsing shows that extra2Hash
        // starts from an empty map and drops tags it does not know.
        node.setNodExtra("<extra><TITLE_NAME>t</TITLE_NAME><UNKNOWN>x</UNKNOWN></extra>");
        node.extra2Hash();
        assertEquals(1, node.extraHash.size());
        assertEquals("t", node.extraHash.get(Node.TAG_TITLE_NAME));
    }

    @Test
    public void photoListReadsBackWhatItWrites() throws Exception {
        File png = new File(System.getProperty("user.dir"), "photo.png");
        // A 4x3 picture gives the dimensions the XML must carry. notes.jpg has a picture name but
        // text content, and must still round trip by name and path.
        ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", png);
        File notes = new File(System.getProperty("user.dir"), "notes.jpg");
        FileManagement.writeStr(notes, "not a picture");
        ArrayList photos = new ArrayList();
        File files[] = { png, notes };
        for (int i = 0; i < files.length; i++) {
            Photo photo = new Photo();
            photo.setPhotoName("photo " + i);
            photo.setPhotoFile(files[i].getAbsolutePath());
            photos.add(photo);
        }
        String xml = Photo.toXml(photos, 1, 1);
        // Only the real picture is checked for its size attribute.
        assertTrue(xml.contains("<photo width=\"4\" height=\"3\">"));
        ArrayList back = Photo.xml2Obj(xml);
        assertEquals(2, back.size());
        for (int i = 0; i < files.length; i++) {
            assertEquals("photo " + i, ((Photo) back.get(i)).getPhotoName());
            assertEquals(files[i].getAbsolutePath(), ((Photo) back.get(i)).getPhotoFile());
        }
    }
}
