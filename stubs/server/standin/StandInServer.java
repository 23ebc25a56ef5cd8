// Stand-in for the water utility's web service, RSS feeds, article pages, images and fountains KML,
// which can't be had here. One JDK program: HTTPS on 443 for the API host, HTTP on 80 for the
// www hosts (stubs/hosts points those names at 127.0.0.1). Its state is seeded from data.txt and
// lives in memory; every reply is built from that state and the request.
// Run alone: java stubs/server/standin/StandInServer.java [data file] [keystore] [password]
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class StandInServer {
	static final String API = "/wsrouter/service/";
	static final String IMAGES = "/sites/default/files/styles/formato_200_150/public/field/image/";
	static final String WWW = "http://www.waterutility.example";

	static class User { String email, password, firstName, lastName, phone, state, token; }
	static class Contract {
		String customerCode, prog, statusId, statusText, useId, useText, street, streetNumber, city, postalCode,
				startDate, endDate, serial, vendor, digits, selfReading, invoiceEmail, invoiceStatus;
		final List<String> readings = new ArrayList<>();
	}
	static class Customer {
		String code, taxCode, name, user;
		final List<Contract> contracts = new ArrayList<>();
		final List<String[]> invoices = new ArrayList<>();
	}
	static class Notification { String serviceId, user, email, phone, date; final Map<String, String> cities = new LinkedHashMap<>(); }

	final Map<String, User> users = new LinkedHashMap<>();
	final Map<String, Customer> customers = new LinkedHashMap<>();
	final Map<String, String> cities = new LinkedHashMap<>();
	final Map<String, String> properties = new LinkedHashMap<>();
	/** Feed items and fountains, in served order; kept in the system properties like the journal, so that a test can change them. */
	public static final List<String[]> feedItems = shared("standin.feedItems");
	public static final List<String[]> fountains = shared("standin.fountains");
	final List<Notification> notifications = new ArrayList<>();
	final Map<String, String> sessions = new HashMap<>();
	/** What the service did that a user sees elsewhere (mails sent, readings stored), newest last;
	 * kept in the system properties so that every class loader of the JVM shares it. */
	public static final List<String> journal = shared("standin.journal");
	private static StandInServer running;

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? args[0] : "stubs/server/data.txt", args.length > 1 ? args[1] : "target/standin-server.jks",
				args.length > 2 ? args[2] : "changeit");
		System.out.println("Stand-in server listening on 127.0.0.1:443 (TLS) and 127.0.0.1:80");
	}

	/** Starts the server once per JVM; later calls return the running one. */
	public static StandInServer start(String dataFile, String keystore, String password) throws Exception {
		synchronized (System.class) {
			if (running != null || System.getProperty("standin.running") != null) return running;
			StandInServer server = new StandInServer();
			server.load(dataFile);
			KeyStore ks = KeyStore.getInstance("JKS");
			try (InputStream in = new FileInputStream(keystore)) {
				ks.load(in, password.toCharArray());
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, password.toCharArray());
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			https.createContext("/", server::handle);
			https.start();
			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			http.createContext("/", server::handle);
			http.start();
			System.setProperty("standin.running", "true");
			running = server;
			return server;
		}
	}

	@SuppressWarnings("unchecked")
	private static <T> List<T> shared(String name) {
		synchronized (System.class) {
			Object list = System.getProperties().get(name);
			if (list == null) System.getProperties().put(name, list = new CopyOnWriteArrayList<T>());
			return (List<T>) list;
		}
	}

	void load(String dataFile) throws Exception {
		for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
			if (line.isBlank() || line.startsWith("#")) continue;
			String[] f = line.split("\\|", -1);
			switch (f[0]) {
			case "user": {
				User u = new User();
				u.email = f[1]; u.password = f[2]; u.firstName = f[3]; u.lastName = f[4]; u.phone = f[5]; u.state = f[6];
				users.put(u.email, u);
				break;
			}
			case "customer": {
				Customer c = new Customer();
				c.code = f[1]; c.taxCode = f[2]; c.name = f[3]; c.user = f[4];
				customers.put(c.code, c);
				break;
			}
			case "contract": {
				Contract k = new Contract();
				k.customerCode = f[1]; k.prog = f[2]; k.statusId = f[3]; k.statusText = f[4]; k.useId = f[5]; k.useText = f[6];
				k.street = f[7]; k.streetNumber = f[8]; k.city = f[9]; k.postalCode = f[10]; k.startDate = f[11]; k.endDate = f[12];
				k.serial = f[13]; k.vendor = f[14]; k.digits = f[15]; k.selfReading = f[16]; k.invoiceEmail = f[17]; k.invoiceStatus = f[18];
				customers.get(k.customerCode).contracts.add(k);
				break;
			}
			case "invoice":
				customers.get(f[1]).invoices.add(f);
				break;
			case "city":
				cities.put(f[1], f[2]);
				break;
			case "property":
				properties.put(f[1], f[2]);
				break;
			case "feed":
				feedItems.add(f);
				break;
			case "fountain":
				fountains.add(f);
				break;
			case "notification": {
				Notification n = new Notification();
				n.serviceId = String.valueOf(1000 + notifications.size());
				n.user = f[1]; n.email = f[2]; n.phone = f[3]; n.date = f[4];
				for (String id : f[5].split(",")) n.cities.put(id, cities.get(id));
				notifications.add(n);
				break;
			}
			default:
				throw new IllegalArgumentException("unknown record " + f[0]);
			}
		}
	}

	synchronized void handle(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = ex.getRequestBody().readAllBytes();
			if (path.startsWith(API)) {
				reply(ex, 200, "application/xml", api(ex, path.substring(API.length()), body));
			} else if (path.endsWith("/rss.xml")) {
				reply(ex, 200, "application/rss+xml", rss(path.substring(0, path.length() - "/rss.xml".length())).getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith(IMAGES)) {
				reply(ex, 200, "image/png", image(path.substring(IMAGES.length())));
			} else if (path.equals("/fontanelli.kml")) {
				reply(ex, 200, "application/vnd.google-earth.kml+xml", kml().getBytes(StandardCharsets.UTF_8));
			} else {
				String[] item = feedItem(path);
				if (item == null) reply(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				else reply(ex, 200, "text/html", article(item).getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				reply(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			} catch (Exception ignored) {
			}
		}
	}

	static void reply(HttpExchange ex, int code, String type, byte[] data) throws Exception {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length);
		ex.getResponseBody().write(data);
		ex.close();
	}

	// ---- web service ----

	byte[] api(HttpExchange ex, String path, byte[] body) throws Exception {
		String method = ex.getRequestMethod();
		Map<String, String> form = form(method.equals("GET") || method.equals("DELETE") ? ex.getRequestURI().getRawQuery()
				: new String(body, StandardCharsets.UTF_8));
		String[] p = path.split("/");
		switch (path) {
		case "cities": {
			StringBuilder data = new StringBuilder();
			cities.forEach((id, name) -> data.append(element("city", "id", id, esc(name))));
			return result("0", "cityList", data);
		}
		case "properties/version":
			return result("0", "xs:string", new StringBuilder(propertiesVersion()));
		case "properties": {
			StringBuilder data = new StringBuilder();
			properties.forEach((k, v) -> data.append(element("property", "name", k, "<value>" + esc(v) + "</value>")));
			return xml("0", "<data xsi:type=\"propertyList\" version=\"" + propertiesVersion() + "\">" + data + "</data>");
		}
		case "member/signup":
			return signup(form);
		case "member/login":
			return login(ex, form);
		case "member/changepassword":
			return changePassword(ex, form);
		case "member/resetpassword":
			return resetPassword(form);
		default:
		}
		User user = sessionUser(ex);
		if (user == null) return result("11", null, null);
		if (path.equals("customers")) {
			StringBuilder data = new StringBuilder();
			for (Customer c : customers.values())
				if (user.email.equals(c.user)) data.append(element("customer", "id", c.code, "<displayName>" + esc(c.name)
						+ "</displayName><taxCode>" + esc(c.taxCode) + "</taxCode><vatNumber></vatNumber>"));
			return result("0", "customerList", data);
		}
		if (path.equals("notification")) return addNotification(user, body);
		if (path.equals("notifications")) {
			StringBuilder data = new StringBuilder();
			for (Notification n : notifications)
				if (n.user.equals(user.email)) data.append(notification(n));
			return result("0", "notificationList", data);
		}
		if (p.length == 2 && p[1].equals("link")) return link(user, p[0], form);
		Customer customer = customers.get(p[0]);
		if (customer == null || !user.email.equals(customer.user)) return result("16", null, null);
		if (p.length == 2 && p[1].equals("consumers")) {
			StringBuilder data = new StringBuilder();
			for (Contract k : customer.contracts) data.append(contract(k));
			return result("0", "consumerList", data);
		}
		if (p.length == 2 && p[1].equals("invoices")) {
			StringBuilder data = new StringBuilder();
			for (String[] i : customer.invoices) data.append(invoice(i));
			return result("0", "invoiceList", data);
		}
		if (p.length == 6 && p[1].equals("invoice") && p[5].equals("download")) {
			for (String[] i : customer.invoices)
				if (i[2].equals(p[2]) && i[3].equals(p[3]) && i[4].equals(p[4]) && i[12].equals("true")) return pdf(customer, i);
			return result("16", null, null);
		}
		Contract contract = null;
		for (Contract k : customer.contracts)
			if (p.length == 3 && k.prog.equals(p[1])) contract = k;
		if (contract == null) return result("16", null, null);
		if (p[2].equals("invoiceonline")) {
			if (method.equals("DELETE")) {
				contract.invoiceEmail = "";
				contract.invoiceStatus = "";
			} else {
				contract.invoiceEmail = xmlText(parse(body), "email");
				contract.invoiceStatus = "ATTIVA";
			}
			log("e-invoice " + contract.customerCode + "/" + contract.prog + ": " + method + " " + contract.invoiceEmail);
			return result("0", null, null);
		}
		if (p[2].equals("selfreading")) {
			if (!"true".equals(contract.selfReading)) return result("15", null, null);
			String value = form.getOrDefault("value", "");
			if (value.length() != Integer.parseInt(contract.digits) || !value.chars().allMatch(Character::isDigit))
				return result("14", null, null);
			contract.readings.add(form.get("date") + " " + value);
			log("reading " + contract.customerCode + "/" + contract.prog + " of " + form.get("date") + ": " + value);
			return result("0", null, null);
		}
		return result("16", null, null);
	}

	String propertiesVersion() {
		return Integer.toHexString(properties.hashCode());
	}

	static Map<String, String> form(String encoded) throws Exception {
		Map<String, String> form = new HashMap<>();
		if (encoded == null || encoded.isEmpty() || encoded.startsWith("<")) return form;
		for (String pair : encoded.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return form;
	}

	User sessionUser(HttpExchange ex) {
		String session = null;
		List<String> cookies = ex.getRequestHeaders().get("Cookie");
		if (cookies != null)
			for (String header : cookies)
				for (String c : header.split(";"))
					if (c.trim().startsWith("WSR_SESSION=")) session = c.trim().substring("WSR_SESSION=".length());
		User user = session == null ? null : users.get(sessions.get(session));
		String token = ex.getRequestHeaders().getFirst("auth-token");
		if (user == null || (token != null && !token.isEmpty() && !token.equals(user.token))) return null;
		return user;
	}

	void openSession(HttpExchange ex, User user) {
		String session = UUID.randomUUID().toString();
		user.token = UUID.randomUUID().toString();
		sessions.values().removeIf(user.email::equals);
		sessions.put(session, user.email);
		ex.getResponseHeaders().add("Set-Cookie", "WSR_SESSION=" + session + "; Path=/");
	}

	byte[] signup(Map<String, String> form) throws Exception {
		String email = form.getOrDefault("email", "");
		if (email.isEmpty()) return result("4", null, null);
		if (users.containsKey(email)) return result("2", null, null);
		User u = new User();
		u.email = email; u.firstName = form.get("firstName"); u.lastName = form.get("lastName"); u.phone = form.get("phoneNumber");
		mailTemporaryPassword(u);
		users.put(email, u);
		return result("0", null, null);
	}

	void mailTemporaryPassword(User u) {
		u.password = "T" + UUID.randomUUID().toString().substring(0, 8);
		u.state = "temporary";
		log("mail to " + u.email + ": la tua password di attivazione è " + u.password);
	}

	byte[] login(HttpExchange ex, Map<String, String> form) throws Exception {
		User u = users.get(form.getOrDefault("username", ""));
		if (u == null || !u.password.equals(form.get("password"))) return result("1", null, null);
		if (u.state.equals("expired")) return result("7", null, null);
		openSession(ex, u);
		return profile(u.state.equals("temporary") ? "3" : "0", u);
	}

	byte[] changePassword(HttpExchange ex, Map<String, String> form) throws Exception {
		User u = users.get(form.getOrDefault("username", ""));
		if (u == null || !u.password.equals(form.get("password"))) return result("1", null, null);
		String next = form.getOrDefault("newPassword", "");
		if (next.isEmpty() || next.equals(u.password)) return result("5", null, null);
		u.password = next;
		u.state = "ok";
		openSession(ex, u);
		return profile("0", u);
	}

	byte[] resetPassword(Map<String, String> form) throws Exception {
		User u = users.get(form.getOrDefault("email", ""));
		if (u == null) return result("4", null, null);
		mailTemporaryPassword(u);
		return result("0", null, null);
	}

	byte[] profile(String code, User u) throws Exception {
		return xml(code, "<data xsi:type=\"userProfile\"><token>" + u.token + "</token><username>" + esc(u.email) + "</username><firstName>"
				+ esc(u.firstName) + "</firstName><lastName>" + esc(u.lastName) + "</lastName><email>" + esc(u.email)
				+ "</email><phoneNumber>" + esc(u.phone) + "</phoneNumber></data>");
	}

	byte[] link(User user, String code, Map<String, String> form) throws Exception {
		Customer c = customers.get(code);
		if (c == null || !c.taxCode.equalsIgnoreCase(form.getOrDefault("personalIdentifier", "").trim())) return result("12", null, null);
		if (c.user != null && !c.user.isEmpty() && !c.user.equals(user.email)) return result("13", null, null);
		c.user = user.email;
		return result("0", null, null);
	}

	byte[] addNotification(User user, byte[] body) throws Exception {
		Document doc = parse(body);
		Notification n = new Notification();
		n.user = user.email;
		n.serviceId = String.valueOf(1000 + notifications.size());
		n.email = xmlText(doc, "email");
		n.phone = xmlText(doc, "phoneNumber");
		n.date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
		NodeList list = doc.getElementsByTagName("city");
		for (int i = 0; i < list.getLength(); i++)
			n.cities.put(((Element) list.item(i)).getAttribute("id"), list.item(i).getTextContent());
		if (n.cities.isEmpty() || (n.email.isEmpty() && n.phone.isEmpty())) return result("17", null, null);
		notifications.add(n);
		return result("0", null, null);
	}

	static void log(String event) {
		journal.add(event);
		System.out.println("[stand-in] " + event);
	}

	static String notification(Notification n) {
		StringBuilder c = new StringBuilder();
		n.cities.forEach((id, name) -> c.append("<city id=\"" + esc(id) + "\">" + esc(name) + "</city>"));
		return "<element xsi:type=\"notification\"><serviceId>" + n.serviceId + "</serviceId><phoneNumber>" + esc(n.phone)
				+ "</phoneNumber><email>" + esc(n.email) + "</email><activationDate>" + n.date + "</activationDate><cities>" + c
				+ "</cities></element>";
	}

	static String contract(Contract k) {
		boolean active = !k.invoiceStatus.isEmpty();
		return "<element xsi:type=\"consumer\" customerCode=\"" + k.customerCode + "\" prog=\"" + k.prog + "\">"
				+ "<status id=\"" + k.statusId + "\">" + esc(k.statusText) + "</status>"
				+ "<startDate>" + k.startDate + "T00:00:00</startDate><endDate>" + (k.endDate.isEmpty() ? "" : k.endDate + "T00:00:00")
				+ "</endDate>" + (active ? "<email>" + esc(k.invoiceEmail) + "</email>" : "")
				+ "<use id=\"" + esc(k.useText) + "\"><shortDescription>" + esc(k.useId) + "</shortDescription><longDescription>"
				+ esc(k.useText) + "</longDescription></use>"
				+ "<address><street>" + esc(k.street) + "</street><streetNumber>" + esc(k.streetNumber) + "</streetNumber><displayStreetNumber>"
				+ esc(k.streetNumber) + "</displayStreetNumber><city>" + esc(k.city) + "</city><postalCode>" + k.postalCode + "</postalCode></address>"
				+ "<waterMeter serialNumber=\"" + esc(k.serial) + "\" type=\"meter\"><vendor>" + esc(k.vendor) + "</vendor><numberOfDigits>"
				+ k.digits + "</numberOfDigits></waterMeter>"
				+ "<selfReadingEnabled>" + k.selfReading + "</selfReadingEnabled><invoiceOnLineActive>" + active + "</invoiceOnLineActive>"
				+ "<invoiceOnlineRequest>" + (active ? "<email>" + esc(k.invoiceEmail) + "</email>" : "") + "<status id=\"" + (active ? "1" : "0") + "\">"
				+ k.invoiceStatus + "</status></invoiceOnlineRequest></element>";
	}

	/** Record: invoice|customer|groupProg|billingPeriodId|prog|number|issue|due|amount|paid|paymentDate|period|downloadable */
	static String invoice(String[] i) {
		return "<element xsi:type=\"invoice\" customerCode=\"" + i[1] + "\" groupProg=\"" + i[2] + "\" billingPeriodId=\"" + i[3]
				+ "\" prog=\"" + i[4] + "\"><identifier>" + i[5] + "</identifier><issueDate>" + i[6] + "T00:00:00</issueDate><dueDate>"
				+ i[7] + "T00:00:00</dueDate><totalAmount>" + i[8] + "</totalAmount><totalPaid>" + i[9] + "</totalPaid><totalToBePaid>"
				+ String.format(Locale.ROOT, "%.2f", Double.parseDouble(i[8]) - Double.parseDouble(i[9])) + "</totalToBePaid><paymentDate>"
				+ i[10] + "</paymentDate><byInstalments>false</byInstalments><billingPeriod id=\"" + i[3] + "\"><shortDescription>"
				+ esc(i[11]) + "</shortDescription><longDescription>Periodo di fatturazione " + esc(i[11])
				+ "</longDescription></billingPeriod><downloadable>" + i[12] + "</downloadable></element>";
	}

	/** A one-page PDF with the invoice's data, offsets counted so the file is valid. */
	static byte[] pdf(Customer c, String[] i) {
		String text = "BT /F1 14 Tf 50 780 Td (Fattura " + i[5] + " - cliente " + c.code + ") Tj 0 -24 Td (Periodo " + i[11]
				+ " - importo " + i[8] + " EUR - scadenza " + i[7] + ") Tj ET";
		String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
				"<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream", "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
		StringBuilder out = new StringBuilder("%PDF-1.4\n");
		StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
		for (int n = 0; n < objects.length; n++) {
			xref.append(String.format("%010d 00000 n \n", out.length()));
			out.append(n + 1).append(" 0 obj\n").append(objects[n]).append("\nendobj\n");
		}
		int start = out.length();
		out.append(xref).append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
		return out.toString().getBytes(StandardCharsets.ISO_8859_1);
	}

	static String element(String type, String attribute, String value, String content) {
		return "<element xsi:type=\"" + type + "\" " + attribute + "=\"" + esc(value) + "\">" + content + "</element>";
	}

	static byte[] result(String code, String dataType, StringBuilder data) throws Exception {
		return xml(code, dataType == null ? "" : "<data xsi:type=\"" + dataType + "\">" + data + "</data>");
	}

	static byte[] xml(String code, String data) {
		return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><response xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><result>"
				+ code + "</result>" + data + "</response>").getBytes(StandardCharsets.UTF_8);
	}

	static Document parse(byte[] body) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(body));
	}

	static String xmlText(Document doc, String tag) {
		NodeList list = doc.getElementsByTagName(tag);
		return list.getLength() == 0 ? "" : list.item(0).getTextContent();
	}

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ---- feeds, articles, images, KML ----

	/** Record: feed|feed path|slug|title|pubDate (RFC 822)|creator|description */
	String rss(String feedPath) {
		StringBuilder items = new StringBuilder();
		for (String[] f : feedItems) {
			if (!f[1].equals(feedPath)) continue;
			String link = WWW + f[1] + "/" + f[2];
			items.append("<item><title>" + esc(f[3]) + "</title><link>" + link + "</link><guid>" + link + "</guid><pubDate>" + f[4]
					+ "</pubDate><dc:creator>" + esc(f[5]) + "</dc:creator><description>" + esc("<p>" + f[6] + "</p>")
					+ "</description></item>");
		}
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><channel>"
				+ "<title>" + feedPath + "</title><link>" + WWW + "</link>" + items + "</channel></rss>";
	}

	String[] feedItem(String path) {
		for (String[] f : feedItems)
			if (path.equals(f[1] + "/" + f[2])) return f;
		return null;
	}

	static String article(String[] f) {
		return "<html><head><title>" + esc(f[3]) + "</title></head><body><h1>" + esc(f[3]) + "</h1><img src=\"http://www.utility.example"
				+ IMAGES + f[2] + ".png\" alt=\"\"/><p>" + esc(f[6]) + "</p></body></html>";
	}

	/** A 400x300 picture in a colour of its own name, with a white band. */
	static byte[] image(String name) throws Exception {
		BufferedImage img = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.7f, 0.8f));
		g.fillRect(0, 0, 400, 300);
		g.setColor(Color.WHITE);
		g.fillRect(0, 120, 400, 60);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** Record: fountain|name|longitude|latitude|snippet */
	String kml() {
		StringBuilder places = new StringBuilder();
		for (String[] f : fountains)
			places.append("<Placemark><name>" + esc(f[1]) + "</name><Snippet>" + esc(f[4]) + "</Snippet><Point><coordinates>" + f[2] + ","
					+ f[3] + ",0</coordinates></Point></Placemark>");
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document>" + places
				+ "</Document></kml>";
	}
}
