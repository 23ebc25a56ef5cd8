/*
 * User account data filled by parse, which reads an XML document held in the href of the given
 * item, takes its first data element and copies the text of the first matching descendant tag into
 * each field. Absent tags leave their field unchanged, and any parse failure is printed and
 * swallowed, so a profile may end up partly filled.
 */
package net.peldatix.iacque.model;

import java.io.ByteArrayInputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class UserProfile extends MenuItem2{
	private String token2;
	private String username;
	private String firstName;
	private String lastName;
	private String email;
	private String phoneNumber;
	
	public String getAuthToken() {
		return token2;
	}
	public String getUsername() {
		return username;
	}
	public String getFirstName() {
		return firstName;
	}
	public String getLastName() {
		return lastName;
	}
	public String getEmail() {
		return email;
	}
	public String getPhoneNumber() {
		return phoneNumber;
	}
	
	/**
	 * Turns off external general entities, external parameter entities and external DTD loading; a
	 * feature the parser does not support is skipped without notice.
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
	
	public void parse(MenuItem2 item){
		try {
			
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			disableExternalEntities(dbFactory);

			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			// Any entity the parser still asks to resolve gets empty text instead of the content
			// behind its system id.
			dBuilder.setEntityResolver(new EntityResolver() {
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			// The href string is encoded to UTF-8 bytes before parsing.
			Document doc = dBuilder.parse(new InputSource(new ByteArrayInputStream(item.getHref().getBytes("UTF-8"))));
			
			// With no data element this is null and the next line throws, which the catch below
			// absorbs with every field untouched.
			Element element = (Element) doc.getElementsByTagName("data").item(0);
			// getElementsByTagName searches all descendants, so a nested tag also matches; e.g.
			// <data><user><username>x1</username></user></data> sets username to "x1".
			if (element.getElementsByTagName("token") != null && element.getElementsByTagName("token").getLength() >0){
				token2 = element.getElementsByTagName("token").item(0).getTextContent();

			}
			if (element.getElementsByTagName("username") != null && element.getElementsByTagName("username").getLength() >0){
				username = element.getElementsByTagName("username").item(0).getTextContent();
			}
			if (element.getElementsByTagName("firstName") != null && element.getElementsByTagName("firstName").getLength() >0){
				firstName = element.getElementsByTagName("firstName").item(0).getTextContent();
			}
			if (element.getElementsByTagName("lastName") != null && element.getElementsByTagName("lastName").getLength() >0){
				lastName = element.getElementsByTagName("lastName").item(0).getTextContent();
			}	
			if (element.getElementsByTagName("email") != null && element.getElementsByTagName("email").getLength() >0){
				email = element.getElementsByTagName("email").item(0).getTextContent();
			}
			if (element.getElementsByTagName("phoneNumber") != null && element.getElementsByTagName("phoneNumber").getLength() >0){
				phoneNumber = element.getElementsByTagName("phoneNumber").item(0).getTextContent();
			}
		}catch(Exception e){
			e.printStackTrace();
		}

	}
}
