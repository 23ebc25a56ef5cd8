/*
 * Models a customer as a menu node. The constructor first builds four fixed child entries that
 * point back to this customer and open the invoice list, online invoice request, consumer list and
 * self-reading screens, then stores the header and creates empty services and menuItems lists.
 * parseElement later fills the identifying fields from the i-th element node of the XML string
 * held in another item's href.
 */
package net.peldatix.iacque.model;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.peldatix.iacque.R;
import net.peldatix.iacque.Utils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class Customer extends MenuItem2 {

	private String id;

	private ArrayList services;

	private ArrayList menuItems;

	private String customerCode;

	private String displayName;

	private String taxCode;

	private String vatNumber;

	public String getId() {
		return id;
	}

	public String getCustomerCode() {
		return customerCode;
	}

	public String getDisplayName() {
		return displayName;
	}

	private void buildMenu() {

		// This local list shadows the menuItems field: it ends up as the inherited children list,
		// and the field is not touched here.
		ArrayList menuItems = new ArrayList();
		
		MenuItem2 menuItem = new MenuItem2();

		// Each of the four entries gets this customer as parent and is enabled; they differ only
		// in description, key, title, icon and Screen.
		menuItem.setParent(this);
		menuItem
				.setDescription("Visualizza le tue bollette e controlla lo stato dei pagamenti");
		menuItem.setEnabled(true);
		menuItem.setKey("visualizzaBollette");
		menuItem.setTitle("Bolletta");
		menuItem.setIconRes(R.drawable.iacque_06);
		menuItem.setScreen(Screen.INVOICE_LIST);
		menuItems.add(menuItem);

		menuItem = new MenuItem2();
		menuItem.setParent(this);
		menuItem
				.setDescription("Attiva l’invio della bolletta per email, sospendi quella per posta ordinaria");
		menuItem.setEnabled(true);
		menuItem.setKey("richiediBollettaOnline");
		menuItem.setTitle("Richiedi bolletta elettronica");
		menuItem.setIconRes(R.drawable.iacque_07);
		menuItem.setScreen(Screen.INVOICE_ONLINE_ACTIVATION_LIST);
		menuItems.add(menuItem);

		menuItem = new MenuItem2();
		menuItem.setParent(this);
		menuItem.setDescription("Visualizza l’elenco delle utenze intestate.");
		menuItem.setEnabled(true);
		menuItem.setKey("elencoUtenze");
		menuItem.setTitle("Elenco utenze");
		menuItem.setIconRes(R.drawable.iacque_09);
		menuItem.setScreen(Screen.CONSUMER_LIST);
		menuItems.add(menuItem);

		menuItem = new MenuItem2();
		menuItem.setParent(this);
		menuItem
				.setDescription("Comunica i consumi indicati dal tuo contatore.");
		menuItem.setEnabled(true);
		menuItem.setKey("autolettura");
		menuItem.setTitle("Autolettura");
		menuItem.setIconRes(R.drawable.iacque_08);
		menuItem.setScreen(Screen.SELF_READING_LIST);
		menuItems.add(menuItem);
		
		setChildren(menuItems);
	}

	private String header2;

	public ArrayList getServices() {
		return services;
	}

	public ArrayList getMenuItems() {
		return menuItems;
	}

	public Customer(String header) {
		// buildMenu runs first, so children already holds the four entries when the header is set;
		// services and menuItems then start as empty lists rather than null.
		buildMenu();
		setHeader(header);
		services = new ArrayList();
		menuItems = new ArrayList();
	}

	private static DocumentBuilder newDocumentBuilder()
			throws ParserConfigurationException {
		// Features the factory does not recognise throw ParserConfigurationException, which is
		// ignored so the remaining features are still switched off.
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
			// Both id and customerCode are read from the same id attribute, so after a successful
			// parse they hold the same value.
			id = Utils.getAttributeText(xmlItem, "id");
			customerCode = Utils.getAttributeText(xmlItem, "id");
			displayName = Utils.getElementText(xmlItem, "displayName");
			taxCode = Utils.getElementText(xmlItem, "taxCode");
			vatNumber = Utils.getElementText(xmlItem, "vatNumber");

		} catch (Exception exc) {
			// On failure the exception is printed; fields assigned before the failing read keep
			// their new values, later ones keep their previous values.
			exc.printStackTrace();
		}
	}

	public void setMenuItems(ArrayList consumerMenuItems) {
		this.menuItems = consumerMenuItems;
	}

	@Override
	public void setHeader(String header) {
		// The header lives in header2, so for a Customer the inherited MenuItem2 header field is
		// never written.
		this.header2 = header;
	}
	
	@Override
	public String getHeader() {
		return header2;
	}

}
