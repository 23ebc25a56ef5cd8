/*
 * Reads one entry from an XML document held in an item's href. parseElement takes the element tag
 * at the given position and stores its name attribute and the text of its first value descendant.
 * It also stores the version attribute of the first data element as the header, which setHeader
 * and getHeader expose.
 */
package net.peldatix.iacque.model;

import java.io.ByteArrayInputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.peldatix.iacque.Utils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class XmlElement extends MenuItem2{

	private String name2;
	private String value;
	private String version;
	private String title2;
	
	public String getElementName() {
		return name2;
	}
	
	public String getValue() {
		return value;
	}
		
	/**
	 * position is zero-based over all element tags in document order; an out-of-range position
	 * yields a null element, the next access throws, and the catch leaves all fields unchanged.
	 */
	public void parseElement(MenuItem2 item, int position){
		try {
			
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			disableExternalEntities(dbFactory);

			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			dBuilder.setEntityResolver(new EntityResolver() {
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			Document doc = dBuilder.parse(new InputSource(new ByteArrayInputStream(item.getHref().getBytes("UTF-8"))));
			
			Element element = (Element) doc.getElementsByTagName("element").item(position);
			name2 = Utils.getAttributeText(element, "name");
			Element valueNode = (Element)element.getElementsByTagName("value").item(0);
			value = valueNode.getTextContent();
			// title2 mirrors the element name.
			title2 = name2;
			
			// Name and value are already stored here, so a missing data element or version
			// attribute fails only the header.
			Element versionNode = (Element)doc.getElementsByTagName("data").item(0);
			Node attribute = versionNode.getAttributes().getNamedItem("version");
			version = attribute.getTextContent();
		}catch(Exception e){
			e.printStackTrace();
		}

	}
	
	/**
	 * Turns off external entities and external DTD loading; features the parser rejects are
	 * skipped.
	 */
	private static void disableExternalEntities(DocumentBuilderFactory dbFactory) {
		String[] features = {
				"http://xml.org/sax/features/external-general-entities",
				"http://xml.org/sax/features/external-parameter-entities",
				"http://apache.org/xml/features/nonvalidating/load-external-dtd" };
		for (String feature : features) {
			try {
				dbFactory.setFeature(feature, false);
			} catch (ParserConfigurationException e) {
			}
		}
	}
	
	@Override
	public void setHeader(String value) {
		version = value;
	}

	@Override
	public String getHeader() {
		return version;
	}
}
