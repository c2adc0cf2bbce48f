/*
 * Represents one node of a project: its table fields, plus a map of named settings parsed from the
 * XML held in nodExtra. Each persistence call builds a fresh NodeDAO on the caller's connection.
 * toXml and hashToXml instead open and close their own connections to read the project record, the
 * highest order and the sibling list. extra2Hash must run after nodExtra is set for extraHash to
 * match it, since the XML writers read only extraHash.
 */
package com.garsazo.catstudio.model;

import com.garsazo.catstudio.app.MainLauncher;
import com.garsazo.catstudio.dao.NodeDAO;
import com.garsazo.catstudio.support.DbConnection;
import com.garsazo.catstudio.support.FileManagement;
import com.garsazo.catstudio.support.SupportException;
import com.garsazo.catstudio.support.Utility;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Text;
import org.jdom.input.SAXBuilder;

public class Node {
	public static final String TAG_TITLE_NAME = "TITLE_NAME";
	public static final String TAG_TITLE_FONT = "TITLE_FONT";
	public static final String TAG_TITLE_SIZE = "TITLE_SIZE";
	public static final String TAG_TITLE_BOLD = "TITLE_BOLD";
	public static final String TAG_TITLE_ITALIC = "TITLE_ITALIC";
	public static final String TAG_TITLE_UNDERLINE = "TITLE_UNDERLINE";
	public static final String TAG_TITLE_COLOR = "TITLE_COLOR";
	public static final String TAG_BG_COLOR = "BG_COLOR";
	public static final String TAG_BG_IMAGE = "BG_IMAGE";

	public static final String TAG_HTML_SRC = "HTML_SRC";
	public static final String TAG_IMAGE_SRC = "IMAGE_SRC";
	public static final String TAG_TEXT_SRC = "TEXT_SRC";
	public static final String TAG_ATTACHMENT_SRC = "ATTACHMENT_SRC";
	public static final String TAG_ITEM_SRC = "ITEM_SRC";
	public static final String TAG_TOC_SRC = "TOC_SRC";
	public static final String TAG_CAT_LAYOUT = "CAT_LAYOUT";

	public static final String TAG_SECTION_TITLE_NAME = "SECTION_TITLE_NAME";
	public static final String TAG_SECTION_TITLE_FONT = "SECTION_TITLE_FONT";
	public static final String TAG_SECTION_TITLE_SIZE = "SECTION_TITLE_SIZE";
	public static final String TAG_SECTION_TITLE_BOLD = "SECTION_TITLE_BOLD";
	public static final String TAG_SECTION_TITLE_ITALIC = "SECTION_TITLE_ITALIC";
	public static final String TAG_SECTION_TITLE_UNDERLINE = "SECTION_TITLE_UNDERLINE";
	public static final String TAG_SECTION_TITLE_COLOR = "SECTION_TITLE_COLOR";
	public static final String TAG_PREVIEW = "PREVIEW";
	public static final String TAG_STYLE = "STYLE";

	public static final String TAG_SIZE = "SIZE";
	public static final String TAG_ITEM_START = "ITEM_START";
	public static final String TAG_ITEM_POPUP = "ITEM_POPUP";

	/**
	 * Starts at -1; the same value also names the node's folder removed by del.
	 */
	private long nodId = -1;
	private long nodPrjId;
	private String nodName = "";
	private long nodResId;
	private long nodOrder;
	private String nodExtra = "";
	private String nodLayout = "";

	/**
	 * Keys are element names from tags and values are the text or inner markup parsed from
	 * nodExtra. extra2Hash replaces this map outright rather than merging into it.
	 */
	public HashMap extraHash = new HashMap();

	/**
	 * Takes a Node, so this is an overload: HashMap and List lookups call equals(Object) and still
	 * compare by identity. Only name, raw extra XML and the parsed map are compared, so id,
	 * project, order and layout are ignored. A null argument throws NullPointerException.
	 */
	public boolean equals(Node object) {
		boolean isEqual = true;
		if (!this.nodName.equals(object.getNodName())) {
			isEqual = false;
		}
		if (!this.nodExtra.equals(object.getNodExtra())) {
			isEqual = false;
		}
		if (!this.extraHash.equals(object.extraHash)) {
			isEqual = false;
		}
		return isEqual;
	}

	public String toString() {
		return this.nodName;
	}

	/**
	 * Element names that parseNodes stores as map entries. Any other element found inside one of
	 * these is kept as markup within that entry's value.
	 */
	private static String tags[] = { TAG_TITLE_NAME, TAG_TITLE_FONT, TAG_TITLE_SIZE, TAG_TITLE_BOLD, TAG_TITLE_ITALIC,
			TAG_TITLE_UNDERLINE, TAG_TITLE_COLOR, TAG_BG_COLOR, TAG_BG_IMAGE, TAG_HTML_SRC, TAG_IMAGE_SRC, TAG_TEXT_SRC,
			TAG_TOC_SRC, TAG_ATTACHMENT_SRC, TAG_ITEM_SRC, TAG_CAT_LAYOUT,
			TAG_SECTION_TITLE_NAME, TAG_SECTION_TITLE_FONT, TAG_SECTION_TITLE_SIZE, TAG_SECTION_TITLE_BOLD,
			TAG_SECTION_TITLE_ITALIC, TAG_SECTION_TITLE_UNDERLINE, TAG_SECTION_TITLE_COLOR, TAG_PREVIEW,
			TAG_STYLE ,
			TAG_SIZE, TAG_ITEM_START, TAG_ITEM_POPUP };

	public void get(Connection cn) throws SupportException {
		NodeDAO nodeDao = new NodeDAO();
		nodeDao.get(cn, this);
	}

	public static boolean duplicateName(Connection cn, Node node) throws SupportException {
		NodeDAO nodeDao = new NodeDAO();
		return nodeDao.duplicateName(cn, node);
	}

	public static long getMaxOrder(Connection cn, long prjId) throws SupportException {
		NodeDAO nodeDao = new NodeDAO();
		return nodeDao.getMaxOrder(cn, prjId);
	}

	public void ins(Connection cn) throws SupportException {
		NodeDAO nodeDao = new NodeDAO();
		nodeDao.addOrder(cn, this);
		nodeDao.ins(cn, this);
	}

	public void upd(Connection cn) throws SupportException {
		NodeDAO nodeDao = new NodeDAO();
		nodeDao.upd(cn, this);
	}

	/**
	 * The node's folder, project folder + "node" + nodId (for example .../node/12 for id 12), is
	 * deleted only after both DAO calls. If either call throws SupportException, the folder stays.
	 */
	public void del(Connection cn) throws SupportException {
		NodeDAO nodeDao = new NodeDAO();
		nodeDao.del(cn, this);
		nodeDao.delOrder(cn, this);

		Project project = new Project();
		project.setPrjId(nodPrjId);
		File dir = new File(project.getFolder() + File.separator +"node" + File.separator + nodId);
		FileManagement.deleteDirectory(dir);
	}

	public static void swapOrder(Connection cn, long prjId, long fromOrder, long toOrder) throws SupportException {
		NodeDAO nodeDao = new NodeDAO();
		nodeDao.swapOrder(cn, prjId, fromOrder, toOrder);
	}

	public static ArrayList list(Connection cn, long prjId) throws SupportException {
		NodeDAO nodeDao = new NodeDAO();
		return nodeDao.list(cn, prjId);
	}

	public static void delByPrjId(Connection cn, long prjId) throws SupportException {
		NodeDAO nodeDao = new NodeDAO();
		nodeDao.delByPrjId(cn, prjId);
	}

	/**
	 * Short entry used by hashToXml for the TOC_SRC listing; only id, order and the escaped name
	 * are written.
	 */
	public String toTocXml() {
		StringBuffer sb = new StringBuffer();
		sb.append("<node" + " id=\"" + nodId + "\" order=\"" + this.nodOrder + "\">");
		sb.append("<name>" + Utility.esc4Xml(this.nodName) + "</name>");
		sb.append("</node>");
		return sb.toString();
	}

	public String toXml() {
		return toXml(false);
	}

	/**
	 * Reads the highest order and the project record on a connection of its own, closed in
	 * finally. A SupportException is printed and the XML is still built, with maxOrder 0 and
	 * whatever the Project already held. The name is escaped but nodLayout is inserted as is, so
	 * it must already be valid XML content.
	 */
	public String toXml(boolean isCloned) {
		long maxOrder = 0;
		Project project = new Project();
		Connection cn = DbConnection.getConnection();
		try {
			maxOrder = Node.getMaxOrder(cn, this.nodPrjId);
			project.setPrjId(nodPrjId);
			project.get(cn);
		} catch (SupportException e) {
			e.printStackTrace();
		} finally {
			close(cn);
		}

		StringBuffer sb = new StringBuffer();
		sb.append("<node" + " cloned=\"" + isCloned + "\"" + " id=\"" + nodId + "\"" + " prj_id=\"" + nodPrjId + "\""
				+ " res_id=\"" + nodResId + "\"" + " order=\"" + this.nodOrder + "\"" + " maxOrder=\"" + maxOrder
				+ "\">");
		sb.append("<isRegistered>" + MainLauncher.isRegistered + "</isRegistered>");
		sb.append("<app_path>" + Config.getPath("APP_PATH") + "</app_path>");
		// The project id is appended directly after the resource path with no separator between
		// them, unlike hashToString.
		sb.append("<prj_path>" + Config.getPath("resource") + (this.nodPrjId) + File.separator + "</prj_path>");
		sb.append(project.toXml());
		sb.append("<name>" + Utility.esc4Xml(this.nodName) + "</name>");
		sb.append("<layout>" + nodLayout + "</layout>");
		sb.append(this.hashToXml());
		sb.append("</node>");
		return sb.toString();
	}

	/**
	 * Writes every map entry as an element with an escaped value inside an extra element. Its path
	 * attribute is the resource path + separator + project id. No key gets special handling here,
	 * and entry order follows HashMap iteration, so it is not stable.
	 */
	public String hashToString() {
		String extra = "<extra" + " path=\"" + Config.getPath("resource") + File.separator + this.nodPrjId + "\">";
		Iterator iKeys = this.extraHash.keySet().iterator();
		while (iKeys.hasNext()) {
			String key = (String) iKeys.next();
			String value = (String) this.extraHash.get(key);
			extra += "<" + key + ">" + Utility.esc4Xml(value) + "</" + key + ">";
		}
		extra += "</extra>";
		return extra;
	}

	/**
	 * Keys are compared ignoring case. Four of them get special output; every other key becomes an
	 * element holding its escaped value, in HashMap iteration order.
	 */
	public String hashToXml() {
		String extra = "<extra>";
		Iterator iKeys = this.extraHash.keySet().iterator();
		while (iKeys.hasNext()) {
			String key = (String) iKeys.next();
			String value = (String) extraHash.get(key);

			if (key.equalsIgnoreCase(Node.TAG_ITEM_SRC)) {
				// For ITEM_SRC the escaped value is written unchanged. The project is loaded on a
				// separate connection, closed in finally, and a SupportException there is only
				// printed.
				Connection cn = DbConnection.getConnection();
				extra += "<" + key + ">" + Utility.esc4Xml(value);
				try {
					Project project = new Project();
					project.setPrjId(this.nodPrjId);
					project.get(cn);
					project.getAttributes();
				} catch (SupportException e) {
					e.printStackTrace();
				} finally {
					close(cn);
				}
				extra += "</" + key + ">";
			} else if (key.equalsIgnoreCase(Node.TAG_TOC_SRC)) {
				// The stored value is not used here: the entry becomes a toc element listing each
				// node of the project through toTocXml, in the order Node.list returns. A failed
				// listing leaves the toc element empty.
				extra += "<toc>";
				Connection cn = DbConnection.getConnection();
				try {
					ArrayList nodeList = Node.list(cn, this.nodPrjId);
					Iterator iNodes = nodeList.iterator();
					while (iNodes.hasNext()) {
						Node node = (Node) iNodes.next();
						extra += node.toTocXml();
					}
				} catch (SupportException e) {
					e.printStackTrace();
				} finally {
					close(cn);
				}
				extra += "</toc>";
			} else if (key.equalsIgnoreCase(Node.TAG_TEXT_SRC)) {
				try {
					extra += "<" + key + ">";

					// The value is a file path; the file's contents are escaped and embedded, not
					// the path itself.
					extra += (Utility.esc4Xml(FileManagement.getStr(new File(value))));
				} catch (IOException e) {
					// unreadable text file: the entry is left empty
				}
				extra += "</" + key + ">";
			} else if (key.equalsIgnoreCase(Node.TAG_IMAGE_SRC)) {
				try {
					BufferedImage bi = ImageIO.read(new File(value));
					// no reader for its format (a Flash movie): skipped as an unreadable image
					if (bi != null) {
						// Attributes come from the decoded image, so a 640x480 file gives
						// width="640" height="480"; the element's text is the escaped path.
						extra += "<" + key + " width=\"" + bi.getWidth() + "\"" + " height=\"" + bi.getHeight() + "\">";
						extra += Utility.esc4Xml(value);
						extra += "</" + key + ">";
					}
				} catch (IOException e) {
					// unreadable image: the entry is skipped
				}

			} else {
				extra += "<" + key + ">" + Utility.esc4Xml(value) + "</" + key + ">";
			}
		}
		extra += "</extra>";
		return extra;

	}

	/**
	 * A failure to close is printed and not rethrown, so it never replaces the caller's result.
	 */
	private static void close(Connection cn) {
		try {
			cn.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds extraHash from nodExtra with JDOM. On a parse error the error is printed and
	 * extraHash becomes an empty map, which drops any earlier entries. A null nodExtra likewise
	 * yields an empty map.
	 */
	public void extra2Hash() {
		HashMap hash = new HashMap();

		if (this.nodExtra != null) {
			String xmlString = this.nodExtra;
			StringReader strReader = new StringReader(xmlString);
			SAXBuilder saxBuilder = new SAXBuilder();
			// external entities are not resolved
			saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			try {
				Document doc = saxBuilder.build(strReader);
				parseNodes(hash, new StringBuffer(), doc, 0);
			} catch (JDOMException e) {
				e.printStackTrace(); 
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		this.extraHash = hash;
	}

	/**
	 * Walks the tree recursively. An element named in tags gets a fresh buffer, collects the text
	 * and markup of its children, and is stored under its name; a later element with the same name
	 * overwrites the earlier one. Other elements are copied into the current buffer as bare start
	 * and end tags, with attributes dropped and text unescaped. A tagged element nested in another
	 * gets its own entry and adds nothing to the outer value. Content that is not an element,
	 * document or text, such as comments, is skipped.
	 */
	public static void parseNodes(HashMap hash, StringBuffer strBuf, Object obj, int count) {
		// Example: <extra><TITLE_NAME>A<b>x</b></TITLE_NAME></extra> stores TITLE_NAME =
		// "A<b>x</b>". The "<extra>" markup goes into the buffer created in the Document branch,
		// which is then discarded.
		if (obj instanceof Element) {
			Element e = (Element) obj;
			String name = e.getName();

			if (Utility.strArray2Vector(tags).contains(name)) {
				strBuf = new StringBuffer();
				List elemList = e.getContent();
				Iterator iElems = elemList.iterator();

				while (iElems.hasNext()) {
					Object tempObj = iElems.next();
					parseNodes(hash, strBuf, tempObj, count + 1);
				}

				hash.put(name, strBuf.toString());
				strBuf = new StringBuffer();
			} else {
				strBuf.append("<" + name + ">");

				List elemList = e.getContent();
				Iterator iElems = elemList.iterator();
				while (iElems.hasNext()) {
					Object tempObj = iElems.next();
					parseNodes(hash, strBuf, tempObj, count + 1);
				}

				strBuf.append("</" + name + ">");
			}
		} else if (obj instanceof Document) {
			Document doc = (Document) obj;
			List elemList = doc.getContent();
			Iterator iElems = elemList.iterator();
			while (iElems.hasNext()) {
				Object tempObj = iElems.next();
				parseNodes(hash, new StringBuffer(), tempObj, count + 1);
			}
		} else if (obj instanceof Text) {
			Text text = (Text) obj;
			strBuf.append(text.getText());
		}

	}

	/**
	 *
	 * @return Returns the nodExtra.
	 */
	public String getNodExtra() {
		return nodExtra;
	}

	/**
	 *
	 * @param nodExtra
	 *            The nodExtra to set.
	 */
	public void setNodExtra(String nodExtra) {
		this.nodExtra = nodExtra;
	}

	/**
	 *
	 * @return Returns the nodId.
	 */
	public long getNodId() {
		return nodId;
	}

	/**
	 *
	 * @param nodId
	 *            The nodId to set.
	 */
	public void setNodId(long nodId) {
		this.nodId = nodId;
	}

	/**
	 *
	 * @return Returns the nodName.
	 */
	public String getNodName() {
		return nodName;
	}

	/**
	 *
	 * @param nodName
	 *            The nodName to set.
	 */
	public void setNodName(String nodName) {
		this.nodName = nodName;
	}

	/**
	 *
	 * @return Returns the nodOrder.
	 */
	public long getNodOrder() {
		return nodOrder;
	}

	/**
	 *
	 * @param nodOrder
	 *            The nodOrder to set.
	 */
	public void setNodOrder(long nodOrder) {
		this.nodOrder = nodOrder;
	}

	/**
	 *
	 * @return Returns the nodPrjId.
	 */
	public long getNodPrjId() {
		return nodPrjId;
	}

	/**
	 *
	 * @param nodPrjId
	 *            The nodPrjId to set.
	 */
	public void setNodPrjId(long nodPrjId) {
		this.nodPrjId = nodPrjId;
	}

	/**
	 *
	 * @return Returns the nodResId.
	 */
	public long getNodResId() {
		return nodResId;
	}

	/**
	 *
	 * @param nodResId
	 *            The nodResId to set.
	 */
	public void setNodResId(long nodResId) {
		this.nodResId = nodResId;
	}

	/**
	 *
	 * @return Returns the nodLayout.
	 */
	public String getNodLayout() {
		return nodLayout;
	}

	/**
	 *
	 * @param nodLayout
	 *            The nodLayout to set.
	 */
	public void setNodLayout(String nodLayout) {
		this.nodLayout = nodLayout;
	}
}
