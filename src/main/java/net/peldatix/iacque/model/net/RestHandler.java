/*
 * Builds one HTTP request from the part list, sends it, and turns the XML reply into MenuItem2
 * entries. Header parts become headers, REQUEST parts become parameters and the BODY part becomes
 * the body. The parts named url, method and content-type choose the target, the verb and whether
 * the reply is saved to a file. The parsed document's first result text becomes each item's token,
 * and each element node gives one item typed by its xsi:type attribute. Results pile up in the
 * items field, so repeated parse calls on one instance return a growing list.
 */
package net.peldatix.iacque.model.net;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import net.peldatix.iacque.Utils;
import net.peldatix.iacque.model.MenuItem2;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public class RestHandler extends DefaultHandler {
	
	private MenuItem2 currentItem = new MenuItem2();
	private List items = new ArrayList();
	/**
	 * Request description, walked in order on every parse call.
	 */
	private ArrayList parts;
	
	public RestHandler(ArrayList parts) {
		super();
		this.parts = parts;
	}
	
	public List parse(MenuItem2 item) {
		
		try {
			Node element_data = null;
			// The url part is required; if it is missing, the exception is caught below and the
			// list returned as it stands.
			HttpRequest request = new HttpRequest(Utils.findPartByName(parts, "url").value);
			
			RequestPart part;
			
			for (int i = 0; i < parts.size(); i++) {
				part = (RequestPart) parts.get(i);
				if (part.type.equals(PartType.HEADER)) {
					request.addHeader(part.name, part.value);
				}
			}

			// If several BODY parts exist, each setBody call replaces the last, so the final one
			// wins.
			for (int i = 0; i < parts.size(); i++) {
				part = (RequestPart) parts.get(i);
				if (part.type.equals(PartType.REQUEST)) {
					request.addParam(part.name, part.value);
				}
				
				if (part.type.equals(PartType.BODY)) {
					request.setBody(part.value);
				}
			}

			File file = null;
			if (Utils.findPartByName(parts, "content-type") != null && Utils.findPartByName(parts, "content-type").value.equalsIgnoreCase("application/pdf")) {
				// For a PDF reply, the item's badge is the parent directory and its extra is the
				// file name.
				file = new File(item.getBadge(), item.getExtra());
			}
			
			// The verb is matched case-insensitively.
			if (Utils.findPartByName(parts, "method").value.equalsIgnoreCase("get")) request.send(HttpMethod.GET, file);
			if (Utils.findPartByName(parts, "method").value.equalsIgnoreCase("post")) request.send(HttpMethod.POST, file);
			if (Utils.findPartByName(parts, "method").value.equalsIgnoreCase("put")) request.send(HttpMethod.PUT, file);
			if (Utils.findPartByName(parts, "method").value.equalsIgnoreCase("delete")) request.send(HttpMethod.DELETE, file);
			
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			// The reply text is re-encoded as UTF-8 bytes so the DOM parser reads it from memory.
			InputSource is = new InputSource(new ByteArrayInputStream(request.getResponseBody().getBytes("UTF-8")));

			// a downloaded PDF is listed as its own item
			if (file != null) {
				// This item is added before the XML is parsed, so it is returned even when parsing
				// then fails.
				currentItem = new MenuItem2();
				currentItem.setToken("0");
				currentItem.setTooltip("application/pdf");
				currentItem.setHref(file.getAbsolutePath());
				
				currentItem.setBadge(item.getBadge());
				currentItem.setExtra(item.getExtra());

				items.add(currentItem);
			}
			
			Document doc = db.parse(is);
			
			NodeList nl_result = doc.getElementsByTagName("result");
			Node element = null;
			// Only the first result element is used; its text becomes the token of every item
			// built below.
			if (nl_result != null && nl_result.getLength() > 0) element = nl_result.item(0);
			
			NodeList nl_data = doc.getElementsByTagName("data");
			if (nl_data != null && nl_data.getLength() > 0) element_data = nl_data.item(0);
			NodeList nl_action = doc.getElementsByTagName("element");
			
			// Each element node yields one item; the whole reply body becomes the href only when a
			// data node exists.
			if (nl_action != null && nl_action.getLength() > 0) {
				for (int j = 0; j < nl_action.getLength(); j++) {
					
					Node fstElmnt = nl_action.item(j);
					
			  		currentItem = new MenuItem2();
			  		currentItem.setToken(element.getTextContent());
			  		
			  		currentItem.setTooltip(fstElmnt.getAttributes().getNamedItem("xsi:type").getTextContent());
			  		
			  		if (element_data != null) currentItem.setHref(request.getResponseBody());
			  		
			  		items.add(currentItem);
				}
			} else {
		  		// With no element nodes, a single item is built, typed from the data node if there
		  		// is one.
		  		currentItem = new MenuItem2();
		  		currentItem.setToken(element.getTextContent());
		  		
		  		if (element_data != null) {
			  		currentItem.setTooltip(element_data.getAttributes().getNamedItem("xsi:type").getTextContent());
			  		currentItem.setHref(request.getResponseBody());
		  		}
		  		
		  		items.add(currentItem);
			}
				
		} catch (Exception e) {
			// Any failure is only logged; the items gathered so far are still returned.
			Log.e("REST Handler", e.toString());
		}
		
		return items; 
	}
}
