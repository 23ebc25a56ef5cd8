/*
 * Holds one city as an id and a text. parseElement builds a DOM from the XML string kept in
 * another item's href, takes the i-th element node and copies its id attribute and full text
 * content here. NotificationRequest also fills City objects through the setters and writes them
 * back out in its toXml.
 */
package net.peldatix.iacque.model;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.peldatix.iacque.Utils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class City extends MenuItem2 {

	private String id;

	private String text;

	public String getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	private static DocumentBuilder newDocumentBuilder()
			throws ParserConfigurationException {
		// Each feature is switched off on its own: a factory that does not know one throws
		// ParserConfigurationException, which is ignored so the remaining features are still
		// tried.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		String[] features = {
				"http://xml.org/sax/features/external-general-entities",
				"http://xml.org/sax/features/external-parameter-entities",
				"http://apache.org/xml/features/nonvalidating/load-external-dtd" };
		for (String feature : features) {
			try {
				factory.setFeature(feature, false);
			} catch (ParserConfigurationException e) {
			}
		}
		return factory.newDocumentBuilder();
	}

	// Reads the i-th <element> node of the XML held in the given item's href
	public void parseElement(MenuItem2 menuItem, int i) {
		try {
			DocumentBuilder docBuilder = newDocumentBuilder();
			Document doc = docBuilder.parse(new InputSource(
					new ByteArrayInputStream(menuItem.getHref().getBytes(
							"UTF-8"))));

			Element xmlItem = (Element) doc.getElementsByTagName("element")
					.item(i);
			setId(Utils.getAttributeText(xmlItem, "id"));

			setText(xmlItem.getTextContent());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setText(String text) {
		this.text = text;
	}

	public City() {
	}

}
