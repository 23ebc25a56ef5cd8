/*
 * Holds the app's in-memory model: a fixed navigation tree built when the object is constructed,
 * plus cities, configuration properties, customers, notifications, the session and the user
 * profile, which are restored from and written to files through FileCache. The constructor builds
 * the tree through initCells, and reloadAll then runs the loaders in a fixed order. The session
 * loads first because it decides whether the user-specific loads run, and properties load before
 * fountains because the fountains URL is read from them. Works, news, fountains, session, profile,
 * customers, meters and invoices are accepted only when their stored header equals getVersion(),
 * and every save stamps that header. Each load and save method catches any exception and logs it,
 * so a failed read leaves the previous state in place.
 */
package net.peldatix.iacque.model;

import android.os.Environment;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;

import net.peldatix.iacque.MainActivity;
import net.peldatix.iacque.R;
import net.peldatix.iacque.Utils;

/**
 * If an instance is serialized, every non-transient field is written with it, including the whole
 * menu tree and the lists, so their element types must be Serializable.
 */
public class DataStore implements Serializable
{

	// all cities
	private ArrayList cities;
	// properties for configuration purpose
	private ArrayList properties;
	// All cells from navs
	private ArrayList cells;

	// user profile data
	private OnboardingPage profile;

	// user customers data
	private ArrayList customers;
	// user notifications data
	private ArrayList notifications;

	/**
	 * Persisted under the "userSession" key. Its isLoggedIn() result decides whether reloadAll
	 * loads user-specific data. clearData disables it instead of setting it to null.
	 */
	private SessionState session;

	/**
	 * Written only by setSelectedCell; no method of this class reads it back.
	 */
	private MenuItem2 selectedCell;
	private String lastUserKey;
	private String deviceName;

	boolean changed = false;
	private String deviceId;
	/**
	 * Absolute path of the application's private files directory, captured once in the
	 * constructor; every FileCache in this class is created on it.
	 */
	private String filesDir;

	/**
	 * Set to false at the start of reloadAll and to true at the end of both of its branches;
	 * initCells also resets it.
	 */
	private boolean ready=false;

	/**
	 * Static, so it is evaluated once, when the class is initialised, from the public downloads
	 * directory.
	 */
	public final static String downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();



	/**
	 * The activity is used only to resolve the files directory and is not stored. initCells runs
	 * last, so the tree and the empty collections exist before any caller can reach them.
	 */
	public  DataStore(MainActivity context, String deviceId, String deviceName)
	{
		this.deviceId = deviceId;
		this.deviceName = deviceName;
		filesDir = context.getApplicationContext().getFilesDir().getAbsolutePath();
		initCells();
	}

	/**
	 * Creates empty collections and builds the navigation tree. Later code finds nodes by
	 * position, not by key: cells.get(1) is the second root cell, and its children 0 to 4 are
	 * works, news, fountains, contact and how-to. Inserting or reordering nodes here would make
	 * loadWorks, loadNews, loadFountains and the nested lookups below reach the wrong node.
	 */
	private void initCells()
	{
		cells = new ArrayList();
		profile = new OnboardingPage();
		customers = new ArrayList();
		notifications = new ArrayList();
		cities = new ArrayList();
		properties = new ArrayList();

		ready = false;


		// ROOT MENU
		MenuItem2 parent;
		ArrayList children = null;

		MenuItem2 home = new MenuItem2();


		children = new ArrayList();


		// parent and home are reused for each node. Each add() stores the current object, so
		// reassigning afterwards does not affect what was already added.
		parent = new MenuItem2();
		// The sort order is the generated view id resource value, so it follows the layout ids
		// rather than a number chosen here.
		parent.setSortOrder(R.id.home_body_cell_1);
		parent.setKey("home_body_cell_1");
		parent.setTitle("Idrico+");
		parent.setIconRes(R.drawable.iacque_11);
		// Only this root cell calls setEnabled(true); the second root cell keeps MenuItem2's
		// default.
		parent.setEnabled(true);
		parent.setScreen(Screen.SERVICE_LIST);
		parent.setDescription("Gestisci la tua utenza idrica o attiva le notifiche lavori in corso");
		// Root index 0: the service-list entry.
		cells.add(parent);

		parent = new MenuItem2();
		parent.setSortOrder(R.id.home_body_cell_2);
		parent.setKey("home_body_cell_2");
		parent.setTitle("Mondo Idrico");
		parent.setIconRes(R.drawable.iacque_04);
		parent.setScreen(Screen.ACTION_LIST);
		parent.setDescription("Orari, contatti, informazioni, notizie, faq e l’acqua");
		// Root index 1: the parent of every second-level node built below.
		cells.add(parent);


		// SECOND LEVEL NAV
		parent = (MenuItem2)cells.get(1);
		children = new ArrayList();

		home = new MenuItem2();
		// Each child carries a back-link to its parent, in addition to the parent's children list
		// set at the end of the group.
		home.setParent(parent);
		home.setTitle("Lavori in corso");
		home.setIconRes(R.drawable.iacque_17);
		home.setScreen(Screen.BLOG_LIST);
		// Child index 0; loadWorks fetches this node by that position and replaces its children
		// from the cache.
		children.add(home);

		home = new MenuItem2();
		home.setParent(parent);
		home.setTitle("Notizie");
		home.setIconRes(R.drawable.iacque_18);
		home.setScreen(Screen.BLOG_LIST);
		// Child index 1; loadNews depends on this position.
		children.add(home);

		home = new MenuItem2();
		home.setParent(parent);
		home.setTitle("Fontanelli");
		home.setIconRes(R.drawable.iacque_14);
		home.setScreen(Screen.MAP_LIST);
		// Child index 2; loadFountains depends on this position and sets its image URL from the
		// properties.
		children.add(home);

		home = new MenuItem2();
		home.setParent(parent);
		home.setTitle("Comunica con noi");
		home.setIconRes(R.drawable.iacque_13);
		home.setScreen(Screen.ACTION_LIST);
		// Child index 3; the contact sub-level below is reached through get(3).
		children.add(home);

		home = new MenuItem2();
		home.setParent(parent);
		home.setTitle("Come fare per");
		home.setIconRes(R.drawable.iacque_16);
		home.setScreen(Screen.ACTION_LIST);
		// Child index 4; the FAQ list below is reached through get(4).
		children.add(home);

		// Attaches the five children only after all of them are built, so the get(3) and get(4)
		// lookups below must come after this call.
		parent.setChildren(children);

		// THIRD LEVEL NAV "COMUNICA"
		parent = ((MenuItem2)cells.get(1)).getChildren().get(3);
		children = new ArrayList();

		home = new MenuItem2();
		home.setParent(parent);
		home.setTitle("Uffici al pubblico");
		home.setScreen(Screen.MAP_LIST);
		home.setIconRes(R.drawable.iacque_15);
		children.add(home);

		// call center
		home = new MenuItem2();
		home.setParent(parent);
		home.setTitle("Call center");
		home.setScreen(Screen.WEB_VIEW);
		// For this WEB_VIEW entry the category holds the path of a bundled asset page; the FAQ
		// entries below use the same pattern.
		home.setCategory("file:///android_asset/call_center.html");
		home.setIconRes(R.drawable.iacque_13);
		children.add(home);

		// scrivici
		home = new MenuItem2();
		home.setParent(parent);
		home.setTitle("Scrivici");
		// Unlike the call center entry, this one uses WEB_BROWSER, and its category holds a web
		// address instead of an asset path.
		home.setScreen(Screen.WEB_BROWSER);
		home.setCategory("http://www.waterco.example/scrivici");
		home.setIconRes(R.drawable.iacque_13);
		children.add(home);


		parent.setChildren(children);

		// OFFICES SUB-LEVEL NAV "COMUNICA"
		MenuItem2 offices = ((MenuItem2)cells.get(1)).getChildren().get(3).getChildren().get(0);
		children = new ArrayList();

		// INFO
		home = new MenuItem2();
		// Each office entry below sets expanded to true and uses MAP_VIEW with its latitude and
		// longitude.
		home.setExpanded(true);
		home.setParent(offices);
		home.setTitle("PISA");
		home.setName("Via Esempio 1");
		// For offices, setName receives the street and setCode receives the opening hours text.
		home.setCode("Dal Lunedì al Venerdì dalle 8.30 alle 17.30 - Sabato dalle 8.30 alle 12.30");
		home.setLatitude(43.710075);
		home.setLongitude(10.433405);
		home.setScreen(Screen.MAP_VIEW);
		// The group holds an image asset path; entries that skip setGroup, such as the next two,
		// keep MenuItem2's default.
		home.setGroup("file://android_asset/puntoacque.jpg");
		children.add(home);

		// INFO
		home = new MenuItem2();
		home.setExpanded(true);
		home.setParent(offices);
		home.setTitle("EMPOLI (FI)");
		home.setName("Via Esempio 2");
		home.setCode("Dal Lunedì al Venerdì dalle 8.30 alle 17.30 - Sabato dalle 8.30 alle 12.30");
		home.setLatitude(43.722653);
		home.setLongitude(10.948036);
		home.setScreen(Screen.MAP_VIEW);
		home.setGroup("file://android_asset/puntoacque.jpg");
		children.add(home);

		// INFO
		home = new MenuItem2();
		home.setExpanded(true);
		home.setParent(offices);
		home.setTitle("CAPANNORI (LU)");
		home.setName("Via Esempio 3");
		home.setCode("Il martedì e il giovedì dalle ore 8.30 alle 12 e dalle 14 alle 16 e il venerdì dalle ore 8.30 alle 12.30");
		home.setLatitude(43.845727);
		home.setLongitude(10.573737);
		home.setScreen(Screen.MAP_VIEW);
		children.add(home);

		// INFO
		home = new MenuItem2();
		home.setExpanded(true);
		home.setParent(offices);
		home.setTitle("CASTELFIORENTINO (FI)");
		home.setName("Via Esempio 4");
		home.setCode("Il martedì e il giovedì dalle ore 8.30 alle 12 e dalle 14 alle 16");
		home.setLatitude(43.590711);
		home.setLongitude(10.990263);
		home.setScreen(Screen.MAP_VIEW);
		children.add(home);

		// INFO
		home = new MenuItem2();
		home.setExpanded(true);
		home.setParent(offices);
		home.setTitle("MONSUMMANO TERME (PT)");
		home.setName("Via Esempio 5");
		home.setCode("Il lunedì e il mercoledì dalle ore 8.30 alle 12 e dalle 14 alle 16 e il venerdì dalle ore 8.30 alle 12.30");
		home.setLatitude(43.869869);
		home.setLongitude(10.809503);
		home.setScreen(Screen.MAP_VIEW);
		children.add(home);

		// INFO
		home = new MenuItem2();
		home.setExpanded(true);
		home.setParent(offices);
		home.setTitle("PONTEDERA (PI)");
		home.setName("Via Esempio 6");
		home.setCode("Il martedì e il giovedì dalle ore 8.30 alle 12 e dalle 14 alle 16 e il venerdì dalle ore 8.30 alle 12.30");
		home.setLatitude(43.668306);
		home.setLongitude(10.644622);
		home.setScreen(Screen.MAP_VIEW);
		children.add(home);


		// INFO
		home = new MenuItem2();
		home.setExpanded(true);
		home.setParent(offices);
		home.setTitle("CASTELFRANCO DI SOTTO (PI)");
		home.setName("Via Esempio 7");
		home.setCode("Dal lunedì al sabato dalle ore 9 alle 13, il venerdì anche dalle 15.30 alle 18.30");
		// Only some offices set a short description, and each one holds a residency restriction
		// note.
		home.setShortDescription("[Riservato ai soli utenti residenti nei comuni di Castelfranco di Sotto, " +
				"Montopoli in Val d'Arno, Santa Croce sull'Arno, San Miniato, Santa Maria a Monte]");
		home.setLatitude(43.700590);
		home.setLongitude(10.744906);
		home.setScreen(Screen.MAP_VIEW);
		home.setGroup("file://android_asset/puntopiu.jpg");
		children.add(home);

		// INFO
		home = new MenuItem2();
		home.setExpanded(true);
		home.setParent(offices);
		home.setTitle("CERRETO GUIDI (FI)");
		home.setName("Via Esempio 8");
		home.setCode("Dal lunedì al sabato dalle ore 9 alle 13, il venerdì anche dalle 15 alle 18");
		home.setShortDescription("[Riservato ai soli utenti residenti nei comune]");
		home.setLatitude(43.759727);
		home.setLongitude(10.877697);
		home.setScreen(Screen.MAP_VIEW);
		home.setGroup("file://android_asset/puntopiu.jpg");
		children.add(home);

		// INFO
		home = new MenuItem2();
		home.setExpanded(true);
		home.setParent(offices);
		home.setTitle("FUCECCHIO (FI)");
		home.setName("Via Esempio 9");
		home.setCode("Lunedì, mercoledì, venerdì e sabato dalle ore 9 alle 13, il giovedì dalle 15 alle 19");
		home.setShortDescription("[Riservato ai soli utenti residenti nei comune]");
		home.setLatitude(43.728894);
		home.setLongitude(10.810127);
		home.setScreen(Screen.MAP_VIEW);
		home.setGroup("file://android_asset/puntopiu.jpg");
		children.add(home);

		// INFO
		home = new MenuItem2();
		home.setExpanded(true);
		home.setParent(offices);
		home.setTitle("GAMBASSI TERME (FI)");
		home.setName("Via Esempio 10");
		home.setCode("Dal lunedì al venerdì dalle ore 9 alle 13");
		home.setShortDescription("[Riservato ai soli utenti residenti nei comune]");
		home.setLatitude(43.538983);
		home.setLongitude(10.953387);
		home.setScreen(Screen.MAP_VIEW);
		home.setGroup("file://android_asset/puntopiu.jpg");
		children.add(home);

		// INFO
		home = new MenuItem2();
		home.setExpanded(true);
		home.setParent(offices);
		home.setTitle("PESCIA (PT)");
		home.setName("Via Esempio 11");
		home.setCode("Il martedì al venerdì dalle ore 8.30 alle 12.30 e il giovedì dalle ore 15 alle 17");
		home.setShortDescription("[Riservato ai soli utenti residenti nei comune]");
		home.setLatitude(43.906056);
		home.setLongitude(10.688468);
		home.setScreen(Screen.MAP_VIEW);
		home.setGroup("file://android_asset/puntopiu.jpg");
		children.add(home);

		// INFO
		home = new MenuItem2();
		home.setExpanded(true);
		home.setParent(offices);
		home.setTitle("POGGIBONSI (SI)");
		home.setName("Via Esempio 12");
		home.setCode("Il mercoledì dalle ore 10 alle 13 e il lunedì e giovedì dalle ore 14 alle 17");
		home.setShortDescription("[Riservato ai soli utenti residenti nei comuni di Poggibonsi e San Gimignano]");
		home.setLatitude(43.470900);
		home.setLongitude(11.142420);
		home.setScreen(Screen.MAP_VIEW);
		home.setGroup("file://android_asset/puntopiu.jpg");
		children.add(home);

		// Attaches all twelve offices to the office node at once.
		offices.setChildren(children);



		// THIRD LEVEL NAV "FAQ"
		parent = ((MenuItem2)cells.get(1)).getChildren().get(4);
		children = new ArrayList();

		// FAQ ITEM 1
		home = new MenuItem2();
		home.setParent(parent);
		home.setTitle("Posso gestire il contratto o la bolletta da internet?");
		home.setCategory("file:///android_asset/come_fare_per_q1.html");
		home.setIconRes(R.drawable.iacque_16);
		home.setScreen(Screen.WEB_VIEW);
		children.add(home);

		// FAQ ITEM 2
		home = new MenuItem2();
		home.setParent(parent);
		home.setTitle("Con quale periodicità arrivano le bollette?");
		home.setCategory("file:///android_asset/come_fare_per_q2.html");
		home.setIconRes(R.drawable.iacque_16);
		home.setScreen(Screen.WEB_VIEW);
		children.add(home);

		// FAQ ITEM 3
		home = new MenuItem2();
		home.setParent(parent);
		home.setTitle("Come posso modificare l’indirizzo di spedizione della bolletta?");
		home.setCategory("file:///android_asset/come_fare_per_q3.html");
		home.setIconRes(R.drawable.iacque_16);
		home.setScreen(Screen.WEB_VIEW);
		children.add(home);


		// FAQ ITEM 4
		home = new MenuItem2();
		home.setParent(parent);
		home.setTitle("Come faccio a comunicarvi l’autolettura del contatore?");
		home.setCategory("file:///android_asset/come_fare_per_q4.html");
		home.setIconRes(R.drawable.iacque_16);
		home.setScreen(Screen.WEB_VIEW);
		children.add(home);


		// FAQ ITEM 5
		home = new MenuItem2();
		home.setParent(parent);
		home.setTitle("Come posso cambiare il nominativo dell’intestatario dell’utenza?");
		home.setCategory("file:///android_asset/come_fare_per_q5.html");
		home.setIconRes(R.drawable.iacque_16);
		home.setScreen(Screen.WEB_VIEW);
		children.add(home);

		// FAQ ITEM 6
		home = new MenuItem2();
		home.setParent(parent);
		home.setTitle("Come faccio ad attivare la domiciliazione bancaria della bolletta?");
		home.setCategory("file:///android_asset/come_fare_per_q6.html");
		home.setIconRes(R.drawable.iacque_16);
		home.setScreen(Screen.WEB_VIEW);
		children.add(home);

		// FAQ ITEM 7
		home = new MenuItem2();
		home.setParent(parent);
		home.setTitle("Come devo fare per pagare una bolletta se non ho il bollettino?");
		home.setCategory("file:///android_asset/come_fare_per_q7.html");
		home.setIconRes(R.drawable.iacque_16);
		home.setScreen(Screen.WEB_VIEW);
		children.add(home);

		// FAQ ITEM 8
		home = new MenuItem2();
		home.setParent(parent);
		home.setTitle("Ho smarrito la bolletta o credo non mi sia arrivata. Cosa devo fare?");
		home.setCategory("file:///android_asset/come_fare_per_q8.html");
		home.setIconRes(R.drawable.iacque_16);
		home.setScreen(Screen.WEB_VIEW);
		children.add(home);

		// FAQ ITEM 9
		home = new MenuItem2();
		home.setParent(parent);
		home.setTitle("Come posso verificare se c’è una perdita nell’impianto privato?");
		home.setCategory("file:///android_asset/come_fare_per_q9.html");
		home.setIconRes(R.drawable.iacque_16);
		home.setScreen(Screen.WEB_VIEW);
		children.add(home);

		// FAQ ITEM 10
		home = new MenuItem2();
		home.setParent(parent);
		home.setTitle("È possibile rateizzare il pagamento \ndelle bollette?");
		home.setCategory("file:///android_asset/come_fare_per_q10.html");
		home.setIconRes(R.drawable.iacque_16);
		home.setScreen(Screen.WEB_VIEW);
		children.add(home);

		// FAQ ITEM 11
		home = new MenuItem2();
		home.setParent(parent);
		home.setTitle("Che devo fare se i metri cubi indicati nella bolletta di saldo non corrispondono a quelli indicati dal contatore?");
		home.setCategory("file:///android_asset/come_fare_per_q11.html");
		home.setIconRes(R.drawable.iacque_16);
		home.setScreen(Screen.WEB_VIEW);
		children.add(home);

		// FAQ ITEM 12
		home = new MenuItem2();
		home.setParent(parent);
		home.setTitle("Sulla bolletta la cifra da pagare è negativa. Che significa?");
		home.setCategory("file:///android_asset/come_fare_per_q12.html");
		home.setIconRes(R.drawable.iacque_16);
		home.setScreen(Screen.WEB_VIEW);
		children.add(home);

		// FAQ ITEM 13
		home = new MenuItem2();
		home.setParent(parent);
		home.setTitle("Come faccio a modificare la tariffa da “non residente” a “residente”?");
		home.setCategory("file:///android_asset/come_fare_per_q13.html");
		home.setIconRes(R.drawable.iacque_16);
		home.setScreen(Screen.WEB_VIEW);
		children.add(home);

		// FAQ ITEM 14
		home = new MenuItem2();
		home.setParent(parent);
		home.setTitle("Sono in ritardo nel pagamento di una bolletta. Cosa succede?");
		home.setCategory("file:///android_asset/come_fare_per_q14.html");
		home.setIconRes(R.drawable.iacque_16);
		home.setScreen(Screen.WEB_VIEW);
		children.add(home);


		// Attaches the FAQ list, which completes the tree; the dynamic children of works, news and
		// fountains are filled later by the loaders.
		parent.setChildren(children);



	}

	/**
	 * Replaces any current session with a new enabled one for the user and writes it straight
	 * away, so the "userSession" file is overwritten even if a session was loaded before.
	 */
	public void startSession(UserProfile user)
	{
		SessionState s = new SessionState(user);
		s.setEnabled(true);
		session = s;
		saveSession();
	}
	/**
	 * The session is disabled and saved, not discarded. A later reloadAll still loads it but skips
	 * every user-specific load because isLoggedIn() is false.
	 */
	public void clearData()
	{
		// The in-memory lists are emptied in place, so holders of the list references see them
		// empty; the cached files on disk are not touched here.
		if (customers != null)
			customers.clear();
		if (notifications != null)
			notifications.clear();
		if(session != null)
		{
			session.setEnabled(false);
			saveSession();
		}
	}


	/**
	 * Replaces the list reference; a later loadCities merges cached entries into whatever list is
	 * held at that time.
	 */
	public void setCities(ArrayList all)
	{
		cities = all;
	}
	public void setProperties(ArrayList all)
	{
		this.properties = all;
	}
	/**
	 * Looks up the property entry by name in the properties list. A missing entry leaves url as
	 * "", and a null or empty value also falls back to the built-in map address. Example: with no
	 * matching entry the fallback is returned; with an entry whose value is "x", the result is
	 * "x".
	 */
	public String getFountainsUrl()
	{
		XmlElement e = Utils.findEntryByName(properties, "config.url.fountainslist");
		String url = "";
		if (e != null)
			url = e.getValue();
		return ((url == null) || url.equalsIgnoreCase("")) ?
				"https://maps.google.it/maps/ms?msid=YOUR_MAP_ID&msa=0&ie=UTF8&t=m&source=embed&output=kml" : url;
	}

	public void setLastUserKey(String key)
	{
		lastUserKey = key;
	}
	public void setSelectedCell(MenuItem2 cell)
	{
		selectedCell = cell;
	}

	public String getDeviceId()
	{
		return deviceId;
	}

	public String getDeviceName()
	{
		return deviceName;
	}

	/**
	 * This constant is written as the header on every save and compared on load, so changing it
	 * makes every versioned cache entry mismatch and be ignored. reloadAll then restamps the
	 * profile's data version.
	 */
	public String getVersion()
	{
		return "4.1120161004-02";
	}

	public String getFilesDir()
	{
		return filesDir;
	}
	/**
	 * Returns the live list rather than a copy, so callers and the load methods share the same
	 * tree.
	 */
	public ArrayList<MenuItem2> getCells()
	{
		return cells;
	}
	public ArrayList getCities()
	{
		return cities;
	}
	public ArrayList getProperties()
	{
		return properties;
	}
	public ArrayList<Customer> getCustomers()
	{
		return customers;
	}

	public ArrayList getNotifications()
	{
		return notifications;
	}

	public SessionState getSession()
	{
		return session;
	}

	public OnboardingPage getProfile()
	{
		return profile;
	}
	public String getLastUserKey()
	{
		return lastUserKey;
	}
	public boolean isReady()
	{
		return ready;
	}

	/**
	 * Items must be Customer objects, because reloadAll casts each extra to Customer to load
	 * meters and invoices. The profile file is saved under the username of the inner profile.
	 */
	public void setProfileItems(ArrayList items)
	{
		if(profile == null)
			profile = new OnboardingPage();
		profile.setExtras(items);
		saveProfile(profile.getProfile().getUsername());
	}
	public void setNotifications(ArrayList n)
	{
		notifications = n;
	}
	/**
	 * A different username clears the in-memory customers and notifications. Example: stored "a",
	 * incoming "b", so both lists are cleared. With no stored profile or a null stored username,
	 * nothing is cleared, and the same username clears nothing either. The profile is saved under
	 * the new username afterwards.
	 */
	public void setCustomerProfile(UserProfile user)
	{
		if(profile == null)
			profile = new OnboardingPage();
		if(profile.getProfile() != null && profile.getProfile().getUsername() != null
				&& !profile.getProfile().getUsername().equals(user.getUsername()))
		{ // this is a new customer!
			customers.clear();
			notifications.clear();
		}
		profile.setProfile(user);
		saveProfile(user.getUsername());
	}

	/**
	 * Sets the feed URL and clears the selection before reading the cache, so both apply even when
	 * the read fails. The cached children replace the node's children only when the cached header
	 * equals getVersion(); otherwise the node keeps its current children.
	 */
	public void loadWorks()
	{
		// All changes below apply to the shared tree.
		MenuItem2 works = ((MenuItem2)cells.get(1)).getChildren().get(0);
		works.setImageUrl("http://www.waterco.example/notizie-e-attivita/lavori-in-corso/rss.xml");
		works.setSelected(false);
		try
		{
			Object data = new FileCache(filesDir).load("dataItemLavori");
			if (data != null)
			{
				MenuItem2 item = (MenuItem2)data;
				if (item.getHeader().equals(getVersion()))
					works.setChildren(item.getChildren());
			}

		}catch(Exception e)
		{
			Log.e("DATA_FRAME", e.getMessage());
		}
	}

	public void loadNews()
	{
		// Same pattern as loadWorks, applied to child index 1 with its own feed and cache key.
		MenuItem2 news = ((MenuItem2)cells.get(1)).getChildren().get(1);
		news.setImageUrl("http://www.waterco.example/comunicazioni/notizie/rss.xml");
		news.setSelected(false);
		try
		{
			Object data = new FileCache(filesDir).load("dataItemNotizie");
			if (data != null)
			{
				MenuItem2 item = (MenuItem2)data;
				if (item.getHeader().equals(getVersion()))
					news.setChildren(item.getChildren());
			}

		}catch(Exception e)
		{
			Log.e("DATA_FRAME", e.getMessage());
		}
	}

	public void loadFountains()
	{
		MenuItem2 fontanelli = ((MenuItem2)cells.get(1)).getChildren().get(2);
		// The URL comes from the properties, so loadProperties must run first; reloadAll keeps
		// that order.
		fontanelli.setImageUrl(getFountainsUrl());

		try
		{
			Object data = new FileCache(filesDir).load("dataItemFontanelli");
			if (data != null)
			{
				MenuItem2 item = (MenuItem2)data;
				if (item.getHeader().equals(getVersion()))
					fontanelli.setChildren(item.getChildren());
			}

		}catch(Exception e)
		{
			Log.e("DATA_FRAME", e.getMessage());
		}
	}

	/**
	 * A missing file or a header mismatch leaves the current session as it is, which is null on
	 * first start.
	 */
	public void loadSession()
	{
		try
		{
			Object data = new FileCache(filesDir).load("userSession");

			if(data != null)
			{
				SessionState s = (SessionState)data;
				if (s.getHeader().equals(getVersion()))
				{
					session = s;
				}
			}
		}catch(Exception e)
		{
			Log.e("DATA_FRAME", e.getMessage());
		}
	}
	/**
	 * Merges cached cities into the current list and skips any that the list already contains by
	 * equals, so repeated loads do not duplicate entries. No version check is applied. A failed
	 * cast stops the loop, but entries already added stay.
	 */
	public void loadCities()
	{
		try
		{
			Object data = new FileCache(filesDir).load("dataItemCities");
			if(data != null)
			{
				ArrayList tempList = (ArrayList)data;
				if (tempList != null)
				{
					for (int i = 0; i < tempList.size(); i++)
					{
						if (!cities.contains(tempList.get(i)))
							cities.add((City)tempList.get(i));
					}
				}
			}

		}catch(Exception e)
		{
			Log.e("DATA_FRAME", e.getMessage());
		}
	}
	/**
	 * Same merge as loadCities, for XmlElement properties; getFountainsUrl reads from this list.
	 */
	public void loadProperties()
	{
		try
		{
			Object data = new FileCache(filesDir).load("dataItemProperties");
			if(data != null)
			{
				ArrayList tempList = (ArrayList)data;
				if (tempList != null)
				{
					for (int i = 0; i < tempList.size(); i++)
					{
						if (!properties.contains(tempList.get(i)))
							properties.add((XmlElement)tempList.get(i));
					}
				}
			}

		}catch(Exception e)
		{
			Log.e("DATA_FRAME", e.getMessage());
		}
	}

	/**
	 * The cache key uses the username after stripInvalidChars. Only the first element's header is
	 * checked, and on a match the whole list replaces customers. An empty cached list makes get(0)
	 * throw, which the catch logs, so customers stays unchanged.
	 */
	public void loadConsumers(String userName)
	{
		try
		{
			Object data = new FileCache(filesDir).load("dataItemCustomers_"+Utils.stripInvalidChars(userName));

			if(data != null)
			{
				ArrayList tempList = (ArrayList)data;
				if(tempList != null && getVersion().equals(((Customer)tempList.get(0)).getHeader()))
					customers = tempList;
			}
		}catch(Exception e)
		{
			Log.e("DATA_FRAME", e.getMessage());
		}
	}

	/**
	 * Finds the customer by code, then merges the cached contracts into its services by contract
	 * key: a matching key replaces the contract in place, and a new key is appended. Example:
	 * services A and B with cache B' and C become A, B' and C. The cache key uses the raw
	 * consumerId. If no customer matches, k is -1 and customers.get throws, which the catch logs.
	 */
	public void loadConsumerMeters(String consumerId)
	{
		try
		{
			int k = Utils.indexOfByCustomerCode(customers, consumerId);
			Object data = new FileCache(filesDir).load("dataItemConsumers_"+consumerId);

			if(data != null)
			{
				ArrayList tempList = (ArrayList)data;

				if(tempList != null && getVersion().equals(((ServiceContract)tempList.get(0)).getHeader()))
				{
					for(int i = 0; i < tempList.size(); i++)
					{
						int j = Utils.indexOfByContractKey(((Customer)customers.get(k)).getServices(), ((ServiceContract)tempList.get(i)).getContractKey());
						if(j>=0)
							((Customer)customers.get(k)).getServices().set(j, (ServiceContract)tempList.get(i));
						else
							((Customer)customers.get(k)).getServices().add((ServiceContract)tempList.get(i));
					}
				}
			}
		}catch(Exception e)
		{
			Log.e("DATA_FRAME", e.getMessage());
		}
	}

	// concat all existing invoices
	public void loadConsumerInvoices(String consumerId)
	{
		try
		{
			int k = Utils.indexOfByCustomerCode(customers, consumerId);
			Object data = new FileCache(filesDir).load("dataItemInvoices_"+consumerId);
			if(data != null)
			{
				ArrayList tempList = (ArrayList)data;
				if(tempList != null && getVersion().equals(((Invoice)tempList.get(0)).getHeader()))
				{
					for(int i = 0; i < tempList.size(); i++)
					{
						int j = Utils.indexOfByIdentifier(((Customer)customers.get(k)).getMenuItems(), ((Invoice)tempList.get(i)).getIdentifier());
						if(j>=0)
							((Customer)customers.get(k)).getMenuItems().set(j, (Invoice)tempList.get(i));
						else
							((Customer)customers.get(k)).getMenuItems().add((Invoice)tempList.get(i));
					}
				}
			}

		}catch(Exception e)
		{
			Log.e("DATA_FRAME", e.getMessage());
		}
	}

	/**
	 * Merges cached notifications into the current list and skips duplicates by equals; unlike
	 * customers, no version check is applied.
	 */
	public void loadNotifications(String userName)
	{
		try
		{
			Object data = new FileCache(filesDir).load("dataItemNotifications_"+Utils.stripInvalidChars(userName));
			if(data != null)
			{

				ArrayList tempList = (ArrayList)data;
				if(tempList != null)
				{
					for (int i = 0; i < tempList.size(); i++)
					{
						if (!notifications.contains(tempList.get(i)))
							notifications.add((NotificationRequest)tempList.get(i));
					}
				}
			}

		}catch(Exception e)
		{
			Log.e("DATA_FRAME", e.getMessage());
		}
	}



	/**
	 * Replaces profile only when the cached header matches; otherwise the profile built by
	 * initCells, or the one already loaded, stays.
	 */
	public void loadUserProfile(String userName)
	{
		try
		{
			Object data = new FileCache(filesDir).load("userProfile_"+Utils.stripInvalidChars(userName));
			if(data != null)
			{
				OnboardingPage tempProfile = (OnboardingPage)data;

				if(tempProfile.getHeader().equals(getVersion()))
					profile = tempProfile;
			}
		}catch(Exception e)
		{
			Log.e("DATA_FRAME", e.getMessage());
		}
	}

	/**
	 * The order matters: session first, because it gates the user-specific loads, and properties
	 * before fountains, because loadFountains reads the URL from them. The shared lists are loaded
	 * before the user data.
	 */
	public void reloadAll()
	{
		ready = false;
		loadSession();
		loadProperties();
		loadWorks();
		loadNews();
		loadFountains();
		loadCities();

		// The profile loads only for a logged-in session, so a disabled session leaves the default
		// profile, whose data version is null, and the else branch runs.
		if(getSession() != null && getSession().isLoggedIn())
			loadUserProfile(getSession().getProfile().getUsername());

		// Consumer, meter, invoice and notification data load only when the profile's data version
		// equals the current version. Otherwise the version is stamped as its data version and the
		// profile is saved without loading them. ready ends true on both paths.
		if(getProfile() != null && getProfile().getDataVersion() != null
				&& getVersion().equalsIgnoreCase(getProfile().getDataVersion()))
		{
			if(getSession() != null && getSession().isLoggedIn())
				loadConsumers(getSession().getProfile().getUsername());

			// Meters and invoices are loaded for each customer code listed in the profile extras,
			// not for each entry of customers; each lookup finds the matching entry in customers
			// by code.
			for(int i=0; i < getProfile().getExtras().size(); i++)
			{
				loadConsumerMeters(((Customer)getProfile().getExtras().get(i)).getCustomerCode());
				loadConsumerInvoices(((Customer)getProfile().getExtras().get(i)).getCustomerCode());
			}
			if(getSession() != null && getSession().isLoggedIn())
				loadNotifications(getSession().getProfile().getUsername());
			ready = true;
		}
		else
		{
			// The current version is stamped as the data version. The profile is persisted only
			// when an enabled session supplies a username.
			profile.setDataVersion(getVersion());
			if(getSession() != null && getSession().isLoggedIn())
				saveProfile(getSession().getProfile().getUsername());
			ready = true;
		}
	}

	/**
	 * tempSession aliases session, so the header is stamped on the live object as well as on the
	 * saved one.
	 */
	public void saveSession()
	{
		try
		{
			SessionState tempSession = session;
			tempSession.setHeader(getVersion());
			new FileCache(getFilesDir()).save(tempSession, "userSession");
		}catch(Exception e)
		{
			Log.e("DATA_FRAME", e.getMessage());
		}
	}
	public void saveProfile(String userName)
	{
		try
		{
			// This aliases profile, so the version and data version are written onto the live
			// profile before it is saved.
			OnboardingPage tempProfile = profile;
			tempProfile.setHeader(getVersion());
			tempProfile.setDataVersion(getVersion());
			// The file key uses the username after stripInvalidChars, matching the key that
			// loadUserProfile reads.
			new FileCache(getFilesDir()).save(tempProfile, "userProfile_"+Utils.stripInvalidChars(userName));
		}catch(Exception e)
		{
			Log.e("DATA_FRAME", e.getMessage());
		}
	}

}
