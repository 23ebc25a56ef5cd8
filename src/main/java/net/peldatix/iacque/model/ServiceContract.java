/*
 * Holds one service contract read from XML. The constructor sets the header and an empty
 * InvoiceOnlineRequest. parseElement then parses the XML text in another item's href, takes the
 * i-th element node and reads the codes, start date and email, stopping on failure. Each optional
 * part (end date, online invoice request, use, status, flags, water meter, address) is read in its
 * own try block, so a missing part leaves only its own field unset. The loaded flag is never
 * changed by parsing.
 */
package net.peldatix.iacque.model;

import java.io.ByteArrayInputStream;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.peldatix.iacque.Utils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class ServiceContract extends MenuItem2 {

	private String email;

	private InvoiceOnlineRequest invoiceOnlineRequest;

	public InvoiceOnlineRequest getInvoiceOnlineRequest() {
		return invoiceOnlineRequest;
	}

	private LabeledText use;

	private Status status;

	private String selfReadingEnabled;

	private String invoiceOnLineActive;

	private Address2 waterMeter;

	private String customerCode;

	private String prog;

	private String startDate;

	private String endDate;

	private Address address;

	private String contractKey;

	/**
	 * Set false by initDefaults; only setLoaded changes it afterwards.
	 */
	private boolean loaded;

	public String getEmail() {
		return email;
	}

	private void initDefaults() {
		invoiceOnlineRequest = new InvoiceOnlineRequest();
		loaded = false;
	}

	// Turns "yyyy-MM-dd..." into "dd-MM-yyyy"; returns the input unchanged on failure
	private String formatDate(String data) {
		// Fixed positions: day from characters 8-9, month from 5-6, year from 0-3; shorter or null
		// input throws and takes the fallback.
		try {
			data = data.substring(8, 10) + "-" + data.substring(5, 7) + "-"
					+ data.substring(0, 4);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	public String getStartDate() {
		return formatDate(startDate);
	}

	public String getEndDate() {
		return formatDate(endDate);
	}

	public String getContractKey() {
		return contractKey;
	}

	public String getCustomerCode() {
		return customerCode;
	}

	public String getProg() {
		return prog;
	}

	public LabeledText getUse() {
		return use;
	}

	public Status getStatus() {
		return status;
	}

	public Address2 getWaterMeter() {
		return waterMeter;
	}

	public Address getAddress() {
		return address;
	}

	public String getSelfReadingEnabled() {
		return selfReadingEnabled;
	}

	public String getInvoiceOnLineActive() {
		return invoiceOnLineActive;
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

	// Reads the i-th <element> node of the XML held in the given item's href;
	// optional parts that are missing are skipped
	public void parseElement(MenuItem2 menuItem, int i) {
		Element xmlItem;
		try {
			DocumentBuilder docBuilder = newDocumentBuilder();
			Document doc = docBuilder.parse(new InputSource(
					new ByteArrayInputStream(menuItem.getHref().getBytes(
							"UTF-8"))));

			xmlItem = (Element) doc.getElementsByTagName("element")
					.item(i);

			// contractKey joins customerCode and prog with an underscore: customerCode C1 and prog
			// 2 give C1_2.
			contractKey = Utils.getAttributeText(xmlItem, "customerCode")
					+ "_" + Utils.getAttributeText(xmlItem, "prog");

			customerCode = Utils.getAttributeText(xmlItem, "customerCode");

			prog = Utils.getAttributeText(xmlItem, "prog");

			startDate = Utils.getElementText(xmlItem, "startDate");

			email = Utils.getElementText(xmlItem, "email");

			// The menu key appends prog once more, so the same values give the key C1_22.
			setKey(contractKey + prog);

		} catch (Exception exc) {
			exc.printStackTrace();
			// Returning here skips every optional part below; fields set earlier in this block
			// keep their new values.
			return;
		}

		try {
			endDate = Utils.getElementText(xmlItem, "endDate");
		} catch (Exception exc) {
		}

		try {
			Element invoiceOnlineRequestNode = (Element) xmlItem
					.getElementsByTagName("invoiceOnlineRequest").item(0);

			// Replaces the default request from initDefaults before its fields are read, so a
			// later failure leaves a partly filled object here.
			invoiceOnlineRequest = new InvoiceOnlineRequest();

			invoiceOnlineRequest.setEmail(Utils.getElementText(
					invoiceOnlineRequestNode, "email"));

			// The status id is read straight from the DOM; a missing status element or id
			// attribute throws, which skips setStatus and setRequestDate.
			invoiceOnlineRequest.setStatusId(invoiceOnlineRequestNode
					.getElementsByTagName("status").item(0).getAttributes()
					.getNamedItem("id").getTextContent());

			invoiceOnlineRequest.setStatus(Utils.getElementText(
					invoiceOnlineRequestNode, "status"));

			// The request date is the time of parsing, not a value from the XML.
			invoiceOnlineRequest.setRequestDate(new Date());
		} catch (Exception exc) {
		}

		try {
			Element useNode = (Element) xmlItem.getElementsByTagName("use")
					.item(0);

			use = new LabeledText();

			use.setId(Utils.getAttributeText(useNode, "id"));
			use.setShortDescription(Utils.getElementText(useNode,
					"shortDescription"));
			use.setLongDescription(Utils.getElementText(useNode, "longDescription"));

		} catch (Exception exc) {
		}

		try {
			// getElementsByTagName searches every depth in document order, so this finds the first
			// status element anywhere under the item, which can be the one inside
			// invoiceOnlineRequest.
			Element statusNode = (Element) xmlItem.getElementsByTagName(
					"status").item(0);

			status = new Status();

			status.setId(Utils.getAttributeText(statusNode, "id"));
			status.setText(statusNode.getTextContent());

		} catch (Exception exc) {
		}

		try {
			// A missing element makes item(0) null and getTextContent throw; the field then keeps
			// its previous value.
			selfReadingEnabled = ((Element) xmlItem
					.getElementsByTagName("selfReadingEnabled").item(0))
					.getTextContent();
		} catch (Exception exc) {
		}

		try {
			invoiceOnLineActive = ((Element) xmlItem
					.getElementsByTagName("invoiceOnLineActive").item(0))
					.getTextContent();
		} catch (Exception exc) {
		}

		try {
			Element waterMeterNode = (Element) xmlItem.getElementsByTagName(
					"waterMeter").item(0);

			// The water meter's values go into the Address2 setters: serialNumber into street,
			// serviceId into zone, vendorId into postal code, type into region, vendor into city
			// and numberOfDigits into country.
			waterMeter = new Address2();

			waterMeter.setStreet(Utils.getAttributeText(waterMeterNode,
					"serialNumber"));
			waterMeter.setZone(Utils.getAttributeText(waterMeterNode,
					"serviceId"));
			waterMeter.setPostalCode(Utils.getAttributeText(
					waterMeterNode, "vendorId"));

			waterMeter.setRegion(Utils.getAttributeText(waterMeterNode,
					"type"));
			waterMeter.setCity(Utils.getElementText(waterMeterNode,
					"vendor"));
			waterMeter.setCountry(Utils.getElementText(waterMeterNode,
					"numberOfDigits"));

		} catch (Exception exc) {
		}

		try {
			Element addressNode = (Element) xmlItem.getElementsByTagName(
					"address").item(0);

			address = new Address();

			// Each address field comes from the child element of the same name; the postal code is
			// read back through getZipCode.
			address.setCity(Utils.getElementText(addressNode, "city"));
			address.setDisplayStreetNumber(Utils.getElementText(
					addressNode, "displayStreetNumber"));
			address.setPostalCode(Utils.getElementText(addressNode,
					"postalCode"));
			address.setStreet(Utils.getElementText(addressNode, "street"));
			address.setStreetNumber(Utils.getElementText(addressNode,
					"streetNumber"));
			address.setStreetNumberVariant(Utils.getElementText(
					addressNode, "streetNumberVariant"));

		} catch (Exception exc) {
		}

		try {
			Element invoiceOnlineRequestNode = (Element) xmlItem
					.getElementsByTagName("invoiceOnLineRequest").item(0);
		} catch (Exception exc) {
		}

	}

	public boolean isLoaded() {
		return loaded;
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	public ServiceContract(String header) {
		// initDefaults runs first, so getInvoiceOnlineRequest returns an empty request and
		// isLoaded returns false even if parseElement is never called.
		initDefaults();
		setHeader(header);
	}

}
