package de.miletor.vokabelTrainer.xml;

import android.util.Log;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Reads the XML answers of the server into a DOM and gives the values of its
 * elements and attributes.
 */
public class XMLParser {

	public Document getDomElement(String xml) {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			Log.e("XMLParser", "no XML: " + e.getMessage());
			return null;
		}
	}

	/**
	 * @return the attribute as a number, -1 if it is missing or no number
	 */
	public int getAttribute(Element e, String name) {
		try {
			return Integer.parseInt(e.getAttribute(name).trim());
		} catch (NumberFormatException ex) {
			return -1;
		}
	}

	/**
	 * @return the text of the first element with the given tag inside item,
	 *         the constant "" if there is none or it is empty
	 */
	public String getValue(Element item, String tag) {
		return getElementValue(item.getElementsByTagName(tag).item(0));
	}

	public String getElementValue(Node elem) {
		if (elem == null || elem.getTextContent().length() == 0) {
			return "";
		}
		return elem.getTextContent();
	}
}
