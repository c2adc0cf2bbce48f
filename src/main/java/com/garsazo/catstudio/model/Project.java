/*
 * Holds one project's settings and its node list, turns the settings into an XML fragment, and
 * moves the project to and from the database through ProjectDAO and NodeDAO. Each persistence
 * method takes a Connection from the caller and builds a new DAO for that call, so the object
 * keeps no connection or DAO of its own. A project is filled by get, which loads its own fields
 * and then its nodes. list does the same node loading for each project the DAO returns. getRoot
 * builds an unsaved placeholder that sits at the top of the project list.
 */
package com.garsazo.catstudio.model;

import com.garsazo.catstudio.dao.NodeDAO;
import com.garsazo.catstudio.dao.ProjectDAO;
import com.garsazo.catstudio.support.SupportException;
import com.garsazo.catstudio.support.Utility;

import java.io.File;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Iterator;

public class Project {
	/**
	 * Id given to the placeholder that getRoot builds.
	 */
	public static final long GLOBAL = 0;

	/**
	 * Known values for prjType; nothing in this class checks prjType against them.
	 */
	public static final String TYPE_HTML = "HTML";
	public static final String TYPE_VCD = "VCD";
	public static final String TYPE_PDF = "PDF";

	private long prjId;
	private String prjName;
	private String prjType;
	private String prjSkin;
	private long prjAutoNext;
	private String prjLoopBack;
	private String prjNavLayout;
	private String prjSize;
	private String prjStatus;
	private String prjAudio;
	private String prjAudioLoop;
	private boolean prjOpen = false;
	private String prjWatermark;

	/**
	 * Raw lists; get and getDetails replace nodes as a whole with whatever the DAO returns.
	 */
	private ArrayList attributes;
	private ArrayList nodes;

	public Project() {
		attributes = new ArrayList();
		nodes = new ArrayList();

		// An id of -1 marks a project not yet loaded or inserted; the unescaped string fields
		// start empty, not null, so toXml writes empty elements for them instead of the text null.
		prjId = -1;
		prjName = "";
		prjType = "";
		prjSkin = "";
		// New projects default to an auto-next value of 5, loop-back on and centred navigation;
		// loop-back is kept as the text "true", not as a boolean.
		prjAutoNext = 5;
		prjLoopBack = "true";
		prjNavLayout = "center";
		prjSize = "";
		prjStatus = "";
		prjAudio = "";
		prjAudioLoop = "";
		prjOpen = false;
		prjWatermark = "";

	}

	public String toString() {
		return prjName;
	}

	/**
	 * Builds one project element with the id as an attribute and one child per setting; only name,
	 * skin and audio go through Utility.esc4Xml. Watermark and the open flag are not written. For
	 * a new Project the output starts <project id="-1"><name></name> and later holds
	 * <autonext>5</autonext>.
	 */
	public String toXml() {
		StringBuffer xml = new StringBuffer();

		xml.append("<project id=\"" + prjId + "\">");
		xml.append("<name>" + Utility.esc4Xml(prjName) + "</name>");
		xml.append("<type>" + prjType + "</type>");
		xml.append("<skin>" + Utility.esc4Xml(prjSkin) + "</skin>");
		xml.append("<autonext>" + prjAutoNext + "</autonext>");
		xml.append("<loopback>" + prjLoopBack + "</loopback>");
		xml.append("<navlayout>" + prjNavLayout + "</navlayout>");
		xml.append("<size>" + prjSize + "</size>");
		xml.append("<status>" + prjStatus + "</status>");
		xml.append("<audio>" + Utility.esc4Xml(prjAudio) + "</audio>");
		xml.append("<audio_loop>" + prjAudioLoop + "</audio_loop>");
		xml.append("</project>");

		return xml.toString();
	}

	/**
	 * The folder is named by the numeric id under the configured resource path, so id 42 gives
	 * resource/42; the File is only built here, not created on disk.
	 */
	public File getFolder() {
		return new File(Config.getPath("resource") + File.separator + prjId);
	}

	//
	// Static
	//

	public static Project getRoot() {
		// Nothing is read from the database; only the id and the display name are set.
		Project pg = new Project();
		pg.setPrjId(Project.GLOBAL);
		pg.setPrjName("Project List");

		return pg;
	}

	//
	// Object Level
	//

	public void get(Connection conn) throws SupportException {
		// ProjectDAO fills this object's fields first, because both node loads read prjId
		// afterwards. nodes is set by getDetails and then set again from Node.list, so the value
		// from Node.list is the one kept.
		ProjectDAO dao = new ProjectDAO();
		dao.get(conn, this);
		getDetails(conn);
		
		//nodes 
		nodes = Node.list(conn, prjId);
	}

	public static long count(Connection conn, String extraCriteria) throws SupportException {
		// extraCriteria goes to the DAO unchanged; how it narrows the count is up to ProjectDAO.
		ProjectDAO dao = new ProjectDAO();
		return dao.count(conn, extraCriteria);
	}
	
	public void ins(Connection conn) throws SupportException {
		ProjectDAO dao = new ProjectDAO();
		// ins, upd and del each pass this whole object to a new ProjectDAO along with the caller's
		// connection.
		dao.ins(conn, this);
	}

	public void upd(Connection conn) throws SupportException {
		ProjectDAO dao = new ProjectDAO();
		dao.upd(conn, this);
	}

	public void del(Connection conn) throws SupportException {
		ProjectDAO dao = new ProjectDAO();
		dao.del(conn, this);
	}

	//
	// Static Level
	//

	public static ArrayList list(Connection conn, String extraCriteria)	throws SupportException {
		ProjectDAO dao = new ProjectDAO();
		ArrayList objs = dao.list(conn, extraCriteria);

		// Each project gets one NodeDAO list call on the same connection, so listing n projects
		// makes n node queries after the project query. The returned list is new but holds the
		// same objects.
		ArrayList newObjs = new ArrayList();
		Iterator iter = objs.iterator();
		while (iter.hasNext()) {
			Project obj = (Project) iter.next();
			obj.getDetails(conn);
			newObjs.add(obj);
		}

		return newObjs;
	}

	//
	// View Level
	//

	public void getDetails(Connection conn) throws SupportException {
		NodeDAO dao = new NodeDAO();
		// Discards any earlier nodes; attributes is not touched.
		nodes = dao.list(conn, this.getPrjId());
	}

	//
	// Getters & Setters
	//

	public String getPrjName() {
		return prjName;
	}

	public void setPrjName(String prjName) {
		this.prjName = prjName;
	}

	public long getPrjId() {
		return prjId;
	}

	public void setPrjId(long prjId) {
		this.prjId = prjId;
	}

	public long getPrjAutoNext() {
		return prjAutoNext;
	}

	public void setPrjAutoNext(long prjAutoNext) {
		this.prjAutoNext = prjAutoNext;
	}

	public String getPrjLoopBack() {
		return prjLoopBack;
	}

	public void setPrjLoopBack(String prjLoopBack) {
		this.prjLoopBack = prjLoopBack;
	}

	public String getPrjNavLayout() {
		return prjNavLayout;
	}

	public void setPrjNavLayout(String prjNavLayout) {
		this.prjNavLayout = prjNavLayout;
	}

	public String getPrjSize() {
		return prjSize;
	}

	public void setPrjSize(String prjSize) {
		this.prjSize = prjSize;
	}

	public String getPrjSkin() {
		return prjSkin;
	}

	public void setPrjSkin(String prjSkin) {
		this.prjSkin = prjSkin;
	}

	public String getPrjType() {
		return prjType;
	}

	public void setPrjType(String prjType) {
		this.prjType = prjType;
	}

	public String getPrjStatus() {
		return prjStatus;
	}

	public void setPrjStatus(String prjStatus) {
		this.prjStatus = prjStatus;
	}

	public ArrayList getAttributes() {
		// Returns the live list rather than a copy, so changes the caller makes show in the
		// project.
		return attributes;
	}

	public void setAttributes(ArrayList attributes) {
		this.attributes = attributes;
	}

	public ArrayList getNodes() {
		return nodes;
	}

	public void setNodes(ArrayList nodes) {
		this.nodes = nodes;
	}

	public String getPrjAudio() {
		return prjAudio;
	}

	public void setPrjAudio(String prjAudio) {
		this.prjAudio = prjAudio;
	}

	public String getPrjAudioLoop() {
		return prjAudioLoop;
	}

	public void setPrjAudioLoop(String prjAudioLoop) {
		this.prjAudioLoop = prjAudioLoop;
	}

	/**
	 * Neither the open flag nor the watermark appears in toXml output.
	 */
	public boolean isPrjOpen() {
		return prjOpen;
	}

	public void setPrjOpen(boolean prjOpen) {
		this.prjOpen = prjOpen;
	}

	public String getPrjWatermark() {
		return prjWatermark;
	}

	public void setPrjWatermark(String prjWatermark) {
		this.prjWatermark = prjWatermark;
	}
	
}
