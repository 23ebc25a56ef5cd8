/*
 * Holds a notification subscription: phone number, email, service id, activation date and a list
 * of City objects. parseElement fills it from the i-th element node of the XML text kept in
 * another item's href, rebuilding the city list from the cities element. toXml writes the phone,
 * email and cities back out as a notification document with escaped values.
 */
package net.peldatix.iacque.model;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.peldatix.iacque.Utils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class NotificationRequest extends MenuItem2 {

	private String email;

	private String phoneNumber;

	private String serviceId;

	/**
	 * Holds City objects; it is null until parseElement or setCities assigns it, and toXml needs
	 * it non-null.
	 */
	private ArrayList cities;
	
	private String activationDate;

	// Turns "yyyy-MM-ddTHH:mm:ss" into "dd-MM-yyyy HH:mm:ss"; falls back to
	// the input, or to the date part alone, when it is too short
	private String formatDate(String dt) {
		String formatted = dt;
		try {
			// The time slice needs at least nineteen characters; with ten to eighteen only the
			// date part, already assigned, is returned.
			formatted = dt.substring(8, 10) + "-" + dt.substring(5, 7) + "-"
					+ dt.substring(0, 4);
			formatted += " " + dt.substring(11, 19);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return formatted;
	}

	// Escapes XML special characters; null becomes "null" as in plain concatenation
	private static String escapeXml(String text) {
		// & is replaced first so entities added by the later steps stay intact; for example a"&
		// becomes a&quot;&amp;.
		return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;");
	}
	
	public String toXml() {
		String xml = "";
		try {
			xml += "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\" ?>";
			xml += "<notification>";
			xml += "<phoneNumber>" + escapeXml(phoneNumber) + "</phoneNumber>";
			xml += "<email>" + escapeXml(email) + "</email>";
			xml += "<cities>";
			// A null cities list, or an entry that is not a City, throws here; the catch then
			// returns an empty string, never a partial document.
			for (int i=0; i<cities.size(); i++) {
				City city = (City) cities.get(i);
				xml += "<city id=\"" + escapeXml(city.getId()) +"\">" + escapeXml(city.getText()) + "</city>";
			}
			xml += "</cities>";
			xml += "</notification>";

		} catch (Exception e) {
			xml = "";
		}
		return xml;
	}

	public NotificationRequest() {

	}

	public String getServiceId() {
		return serviceId;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public String getEmail() {
		return email;
	}

	public ArrayList getCities() {
		return cities;
	}

	public String getActivationDate() {
		return activationDate;
	}	
	
	public String getFormattedActivationDate() {
		return formatDate(activationDate);
	}	

	private static DocumentBuilder newDocumentBuilder()
			throws ParserConfigurationException {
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

			
			serviceId = Utils.getElementText(xmlItem, "serviceId");
			phoneNumber = Utils.getElementText(xmlItem, "phoneNumber");
			email = Utils.getElementText(xmlItem, "email");
			activationDate = Utils.getElementText(xmlItem, "activationDate");
			
			// The list is replaced before the cities element is looked up, so a document without
			// one leaves an empty list after the caught exception, not the old entries.
			cities = new ArrayList();
			Element citiesNode = (Element) xmlItem.getElementsByTagName(
					"cities").item(0);
			
			// city tags are matched at any depth under cities, and the node list is fetched again
			// for each use inside the loop.
			for (int ii=0; ii<citiesNode.getElementsByTagName("city").getLength() ;ii++) {
				City city = new City();
				// A city without an id attribute makes getNamedItem return null and throws, ending
				// the loop with the cities read so far kept.
				city.setId(citiesNode.getElementsByTagName("city").item(ii).getAttributes().getNamedItem("id").getTextContent());
				city.setText(citiesNode.getElementsByTagName("city").item(ii).getTextContent());
				cities.add(city);
			}

		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}

	public void setCities(ArrayList cities) {
		this.cities = cities;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public void setEmail(String email) {
		this.email = email;
	}

}
