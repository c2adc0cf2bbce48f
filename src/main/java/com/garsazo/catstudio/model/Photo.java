/*
 * Converts between XML of PHOTO elements with NAME and FILE children and a list of Photo objects,
 * and writes such a list back as a photo_list element. xml2Obj parses with JDOM and passes the
 * tree to the recursive parseNodes. parseNodes creates a Photo at each PHOTO element and adds it
 * after its children have filled in the name and file. The list writer joins each photo's own
 * toXml, which reads pixel sizes from the image file only when both ids differ from -1.
 */
package com.garsazo.catstudio.model;

import com.garsazo.catstudio.support.Utility;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Text;
import org.jdom.input.SAXBuilder;

public class Photo {
	private String photoName;
	private String photoFile;

	public String toString() {
		return this.photoName;
	}

	/**
	 * photo and fieldType are passed down by value, so a new Photo or a field choice lasts only
	 * for that element's subtree; element names are compared ignoring case. Text under NAME or
	 * FILE, at any depth, sets that field, and a later text node overwrites it. Text elsewhere is
	 * ignored because fieldType is still "". Example:
	 * <list><PHOTO><NAME>Cat</NAME><FILE>a.png</FILE></PHOTO></list> gives one Photo named "Cat"
	 * with file "a.png".
	 */
	public static void parseNodes(ArrayList photoList, Photo photo, String fieldType, Object obj, int count) {
		if (obj instanceof Element) {
			Element e = (Element) obj;

			if (e.getName().equalsIgnoreCase("PHOTO")) {
				photo = new Photo();
			}
			if (e.getName().equalsIgnoreCase("NAME")) {
				fieldType = "NAME";
			} else if (e.getName().equalsIgnoreCase("FILE")) {
				fieldType = "FILE";
			}

			List list = e.getContent();
			Iterator itr = list.iterator();
			while (itr.hasNext()) {
				Object tempObj = itr.next();
				parseNodes(photoList, photo, fieldType, tempObj, count + 1);
			}

			if (e.getName().equalsIgnoreCase("PHOTO")) {
				photoList.add(photo);
			}
		} else if (obj instanceof Document) {
			Document doc = (Document) obj;

			List list = doc.getContent();
			Iterator itr = list.iterator();
			while (itr.hasNext()) {
				Object tempObj = itr.next();
				parseNodes(photoList, photo, fieldType, tempObj, count + 1);
			}
		} else if (obj instanceof Text) {
			Text text = (Text) obj;

			if (fieldType.equalsIgnoreCase("NAME")) {
				photo.setPhotoName(text.getText());
			} else if (fieldType.equalsIgnoreCase("FILE")) {
				photo.setPhotoFile(text.getText());
			}
		}
	}

	/**
	 * With either id equal to -1, a plain photo element is written with no size. Otherwise a
	 * missing or undecodable file gives width and height 0, and a read error is printed and also
	 * gives 0. photoFile must be set in that case, or new File throws. Name and file are escaped.
	 */
	public String toXml(long prjId, long resId) {
		StringBuffer buf = new StringBuffer();

		if (prjId != -1 && resId != -1) {
			//Gets the image dimensions
			File file = new File(this.photoFile);
			try {
				BufferedImage bi = file.exists() ? ImageIO.read(file) : null;
				if (bi != null) {
					buf.append("<photo" + " width=\"" + bi.getWidth() + "\" height=\"" + bi.getHeight() + "\">");
				} else {
					buf.append("<photo" + " width=\"0\" height=\"0\">");
				}

			} catch (IOException e) {
				e.printStackTrace();
				buf.append("<photo" + " width=\"0\" height=\"0\">");
			}
		} else {
			buf.append("<photo>");
		}

		buf.append("<name>" + Utility.esc4Xml(photoName) + "</name>");
		buf.append("<file>" + Utility.esc4Xml(photoFile) + "</file>");
		buf.append("</photo>");
		return buf.toString();
	}

	/**
	 * xml must not be null. Blank or whitespace-only input returns an empty list without parsing,
	 * and malformed XML is printed and also returns an empty list.
	 */
	public static ArrayList xml2Obj(String xml) {
		StringReader strReader = new StringReader(xml);
		ArrayList al = new ArrayList();
		if (xml.trim().length() > 0) {
			SAXBuilder saxBuilder = new SAXBuilder();
			// external entities are not resolved
			saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			try {
				Document doc = saxBuilder.build(strReader);
				parseNodes(al, new Photo(), "", doc, 0);
			} catch (JDOMException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return al;
	}

	/**
	 * Keeps the list's order; an empty list gives "<photo_list></photo_list>". Every element must
	 * be a Photo, or the cast throws ClassCastException.
	 */
	public static String toXml(ArrayList photoList, long prjId, long resId) {
		StringBuffer buf = new StringBuffer();
		buf.append("<photo_list>");
		Iterator itr = photoList.iterator();
		while (itr.hasNext()) {
			Photo p = (Photo) itr.next();
			buf.append(p.toXml(prjId, resId));
		}
		buf.append("</photo_list>");
		return buf.toString();
	}

	/**
	 *
	 * @return Returns the photoFile.
	 */
	public String getPhotoFile() {
		return photoFile;
	}

	/**
	 *
	 * @param photoFile
	 *            The photoFile to set.
	 */
	public void setPhotoFile(String photoFile) {
		this.photoFile = photoFile;
	}

	/**
	 *
	 * @return Returns the photoName.
	 */
	public String getPhotoName() {
		return photoName;
	}

	/**
	 *
	 * @param photoName
	 *            The photoName to set.
	 */
	public void setPhotoName(String photoName) {
		this.photoName = photoName;
	}
}
