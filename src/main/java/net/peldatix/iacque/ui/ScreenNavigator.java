/*
 * Renders every app screen into one central FrameLayout by walking a tree of MenuItem2 nodes, and
 * wires the top-bar buttons and a side menu built in code. showItem is the public entry: it clears
 * the title, back button, menu overlay and dialog, then dispatches on the node's Screen to one
 * show or open method and records the node in currentItem, which goBack climbs through getParent.
 * List screens rebuild a node's children from DataStore data and may start one ServiceInvokerTask
 * targeting that node. Form screens turn the node's token into a dialog before the form or instead
 * of it. showDialog keeps one dialog reference, which showItem dismisses on every navigation.
 */
package net.peldatix.iacque.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.peldatix.iacque.MainActivity;
import net.peldatix.iacque.R;
import net.peldatix.iacque.Utils;
import net.peldatix.iacque.model.City;
import net.peldatix.iacque.model.Customer;
import net.peldatix.iacque.model.DataStore;
import net.peldatix.iacque.model.Invoice;
import net.peldatix.iacque.model.MenuItem2;
import net.peldatix.iacque.model.MenuItemType;
import net.peldatix.iacque.model.NotificationRequest;
import net.peldatix.iacque.model.Screen;
import net.peldatix.iacque.model.ServiceContract;
import net.peldatix.iacque.model.XmlElement;
import net.peldatix.iacque.model.net.ApiAction;
import net.peldatix.iacque.model.net.ServiceInvokerTask;

/**
 * Drives every screen of the app inside centerLayout by walking a tree of MenuItem2 nodes. A
 * node's token field doubles as its load state. Null or "" means nothing has been requested yet,
 * and "-1" means a background request was started. On form screens any other value is a result
 * code, which Utils.getErrorMessage turns into the text shown to the user.
 */
public class ScreenNavigator {
	public MainActivity activity;
	/**
	 * Shared state read by the screens: customers, notifications, cities, the profile and its
	 * user, the properties list that supplies labels and messages, the login session, and the
	 * isReady flag that picks between the two empty-list messages.
	 */
	DataStore appState;
	/**
	 * Node last dispatched by showItem, or null on the home screen. isRoot reports the null case,
	 * goBack shows this node's parent, and showMenu reparents the menu entries to it.
	 */
	private MenuItem2 currentItem;
	/**
	 * Built once by setupMenu; only its child list matters, and showMenuList shows those children
	 * as the side menu.
	 */
	MenuItem2 menuRoot;
	/**
	 * Each showDialog call replaces this reference and hideDialog dismisses it and sets it to
	 * null, so only the latest dialog can be dismissed through it.
	 */
	AlertDialog dialog;
	LinearLayout topBar;
	android.support.v4.app.FragmentManager fragmentManager;
	SupportMapFragment mapFragment;
	/**
	 * Taken from the fragment inside mapLayout on the first successful map visit and then reused;
	 * while that lookup keeps failing it stays null and the next visit tries again.
	 */
	com.google.android.gms.maps.GoogleMap googleMap;
	/**
	 * Fetched lazily in showMapView and kept; showMapList looks up its own LocationManager on each
	 * call instead.
	 */
	LocationManager locationManager;
	/**
	 * Inflated once in the constructor and reattached on each map visit, so the map fragment
	 * inside it and googleMap persist between visits.
	 */
	RelativeLayout mapLayout;
	/**
	 * Holds the current screen as child 0. While the side menu is open its list sits on top as
	 * child 1, and showMenuList tells the two states apart by the child count.
	 */
	FrameLayout centerLayout;
	RelativeLayout bottomBar;
	LinearLayout splashLayout;
	/**
	 * Set when the menu list is added to centerLayout and cleared when it is removed; isMenuOpen
	 * exposes it.
	 */
	boolean menuOpen = false;
	LayoutInflater inflater;

	/**
	 * Looks up the bars, the center area and the splash layout by id, so the activity's content
	 * view must already contain those ids when the navigator is created.
	 */
	public ScreenNavigator(MainActivity activity) {
		this.activity = activity;
		this.dialog = null;
		this.appState = activity.getSession();
		this.topBar = (LinearLayout) activity.findViewById(R.id.layoutTop);
		this.centerLayout = (FrameLayout) activity.findViewById(R.id.layoutCenter);
		this.bottomBar = (RelativeLayout) activity.findViewById(R.id.layoutBottom);
		this.splashLayout = (LinearLayout) activity.findViewById(R.id.layoutSplash);
		this.inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.fragmentManager = activity.getSupportFragmentManager();
		this.mapLayout = (RelativeLayout) this.inflater.inflate(
				R.layout.mapview, null);
		// Runs last because it hides topBar and bottomBar and writes the status view, which must
		// already be reachable through the fields set above.
		setupMenu();
	}

	/**
	 * Inflates a fresh home layout on each call and makes its two cells clickable; the direction
	 * only selects the animation and whether the previous screen is removed.
	 */
	private void showHome(NavigationDirection direction) {
		DataStore store = this.appState;
		if (this.activity != null) {
			NavigationDirection effective = direction != null ? direction
					: NavigationDirection.NONE;
			FrameLayout layout = (FrameLayout) this.inflater.inflate(
					R.layout.home, null);
			// Unlike the other screens, NONE does not clear centerLayout: home is added on top of
			// whatever is there and slides in from the right, with a SlideAnimationListener bound
			// to this navigator attached to that animation.
			if (effective.equals(NavigationDirection.NONE)) {
				Animation translation = AnimationUtils.loadAnimation(
						this.activity, R.anim.slide_in_from_right);
				translation.setAnimationListener(new SlideAnimationListener(this));
				if (layout != null) {
					this.centerLayout.addView(layout);
					layout.startAnimation(translation);
				}
			}
			// FORWARD and BACKWARD start the exit animation on child 0 and then remove every child
			// at once, so centerLayout must hold at least one view. The new layout slides in from
			// the side opposite the exit.
			if (effective.equals(NavigationDirection.FORWARD)) {
				// Animazioni
				this.centerLayout.getChildAt(0).startAnimation(
						AnimationUtils.loadAnimation(this.activity,
								R.anim.slide_out_to_left));
				this.centerLayout.removeAllViews();
				if (layout != null) {
					layout.startAnimation(AnimationUtils.loadAnimation(
							this.activity, R.anim.slide_in_from_right));
					this.centerLayout.addView(layout);
				}
			}
			if (effective.equals(NavigationDirection.BACKWARD)) {
				// Animazioni
				this.centerLayout.getChildAt(0).startAnimation(
						AnimationUtils.loadAnimation(this.activity,
								R.anim.slide_out_to_right));
				this.centerLayout.removeAllViews();
				if (layout != null) {
					layout.startAnimation(AnimationUtils.loadAnimation(
							this.activity, R.anim.slide_in_from_left));
					this.centerLayout.addView(layout);
				}
			}
			Utils.fillViews(activity, layout);

			// Resolves the ids home_body_cell_1 and home_body_cell_2 by name through
			// getIdentifier, so the home layout must define both. Each cell's CellClickListener
			// receives the store and the id string it was found by.
			for (int i = 1; i <= 2; i++) {
				String id = "home_body_cell_" + i;
				View view = layout
						.findViewById(activity.getResources().getIdentifier(
								id, "id", activity.getPackageName()));
				view.setOnClickListener(new CellClickListener(this, store, id));
			}
		}
	}

	/**
	 * Shows the title view only for a non-empty string and collapses it with GONE for the empty
	 * string, so showItem's reset leaves no gap. A null title counts as non-empty and keeps the
	 * view visible.
	 */
	private void setTitle(String title) {
		TextView titleTextView = (TextView) this.activity
				.findViewById(R.id.title);
		titleTextView.setText(title);
		if (!"".equals(title)) {
			titleTextView.setVisibility(View.VISIBLE);
		} else {
			titleTextView.setVisibility(View.GONE);
		}
	}

	/**
	 * Lists a node's existing children with ActionItemAdapter, adding a header of title, customer
	 * code and display name when the node is a Customer. Nothing is fetched here, so an empty or
	 * absent child list only yields a dialog, worded by appState.isReady as either no data or data
	 * still loading.
	 */
	private void showActionList(MenuItem2 root, NavigationDirection direction) {
		if (this.activity != null) {
			NavigationDirection effective = direction != null ? direction
					: NavigationDirection.NONE;
			RelativeLayout layout = (RelativeLayout) this.inflater.inflate(
					R.layout.actionlist, null);
			if (effective.equals(NavigationDirection.NONE)) {
				this.centerLayout.removeAllViews();
				if (layout != null) {
					this.centerLayout.addView(layout);
				}
			}
			if (effective.equals(NavigationDirection.FORWARD)) {
				// Animazioni
				this.centerLayout.getChildAt(0).startAnimation(
						AnimationUtils.loadAnimation(this.activity,
								R.anim.slide_out_to_left));
				this.centerLayout.removeAllViews();
				if (layout != null) {
					layout.startAnimation(AnimationUtils.loadAnimation(
							this.activity, R.anim.slide_in_from_right));
					this.centerLayout.addView(layout);
				}
			}
			if (effective.equals(NavigationDirection.BACKWARD)) {
				// Animazioni
				this.centerLayout.getChildAt(0).startAnimation(
						AnimationUtils.loadAnimation(this.activity,
								R.anim.slide_out_to_right));
				this.centerLayout.removeAllViews();
				if (layout != null) {
					layout.startAnimation(AnimationUtils.loadAnimation(
							this.activity, R.anim.slide_in_from_left));
					this.centerLayout.addView(layout);
				}
			}

			if (root.getChildren() != null && root.getChildren().size() != 0) {
				if (root != null && root instanceof Customer) {
					MenuItem2 item = (MenuItem2) root;
					TextView title = (TextView) layout
							.findViewById(R.id.actionlist_title);
					title.setText(((Customer) item).getTitle() + " "
							+ ((Customer) item).getCustomerCode() + " - "
							+ ((Customer) item).getDisplayName());
					title.setVisibility(View.VISIBLE);
					((TextView) layout.findViewById(R.id.actionlist_title_div))
							.setVisibility(View.VISIBLE);
				}

				// The adapter wraps the node's own child list, and the click listener gets that
				// same adapter, so a tapped position resolves to one of these MenuItem2 rows.
				ActionItemAdapter adapter = new ActionItemAdapter(
						this.activity, root.getChildren(),
						R.layout.actionlist_item);
				ListView listView = (ListView) layout
						.findViewById(R.id.actionlist_body);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(new ActionItemClickListener(this,
						adapter));
			} else {
				// The dialog opens over the empty list layout that was already swapped in above.
				if (appState.isReady()) {
					showDialog(DialogType.MESSAGE, "Nessun dato disponibile.");
				} else {
					showDialog(
							DialogType.MESSAGE,
							"Nessun dato ancora disponibile.\n\nCaricamento dei dati in corso...\nRiprova tra qualche istante.");
				}
			}
		}
	}

	/**
	 * Builds the top-level services list in a fixed order: customers from appState, then
	 * notification requests, then the first two profile items, and finally section headers stored
	 * in each row's footer. The list is rebuilt from appState on every call, so rows reflect
	 * whatever appState holds at the moment the screen is drawn.
	 */
	private void showServiceList(MenuItem2 root, NavigationDirection direction) {
		if (this.activity != null) {
			NavigationDirection effective = direction != null ? direction
					: NavigationDirection.NONE;
			RelativeLayout layout = (RelativeLayout) this.inflater.inflate(
					R.layout.servicelist, null);
			if (effective.equals(NavigationDirection.NONE)) {
				this.centerLayout.removeAllViews();
				if (layout != null) {
					this.centerLayout.addView(layout);
				}
			}
			if (effective.equals(NavigationDirection.FORWARD)) {
				// Animazioni
				this.centerLayout.getChildAt(0).startAnimation(
						AnimationUtils.loadAnimation(this.activity,
								R.anim.slide_out_to_left));
				this.centerLayout.removeAllViews();
				if (layout != null) {
					layout.startAnimation(AnimationUtils.loadAnimation(
							this.activity, R.anim.slide_in_from_right));
					this.centerLayout.addView(layout);
				}
			}
			if (effective.equals(NavigationDirection.BACKWARD)) {
				// Animazioni
				this.centerLayout.getChildAt(0).startAnimation(
						AnimationUtils.loadAnimation(this.activity,
								R.anim.slide_out_to_right));
				this.centerLayout.removeAllViews();
				if (layout != null) {
					layout.startAnimation(AnimationUtils.loadAnimation(
							this.activity, R.anim.slide_in_from_left));
					this.centerLayout.addView(layout);
				}
			}
			// Emptying the children first makes every visit start from appState alone, so the
			// indexOf checks below only prevent duplicates within this one pass.
			if (root != null && root.getChildren() != null) {
				root.getChildren().clear();
			}
			// Unlike the other list screens, this request has no network check. It starts only
			// when no token is set, and while the node keeps the value written after execute,
			// later visits skip it.
			if (root.getToken() == null
					|| root.getToken().equalsIgnoreCase("")) {
				ServiceInvokerTask task = new ServiceInvokerTask(this.activity);
				task.action = ApiAction.GET_CUSTOMERS;
				task.target = root;
				task.targetDirection = NavigationDirection.NONE;
				task.execute(this.activity);
				root.setToken("-1");
			}

			// Each customer's row fields are overwritten on every visit: key and first line from
			// the customer code, second line from the display name, ACTION_LIST as the screen,
			// plus a default title and description that the labels below may replace.
			for (int i = 0; i < this.appState.getCustomers().size(); i++) {
				Customer customer = (Customer) this.appState.getCustomers()
						.get(i);
				customer.setParent(root);
				customer.setEnabled(true);
				customer.setKey(customer.getCustomerCode());
				customer.setTitle("Cliente");
				customer.setName(customer.getCustomerCode() + "\n"
						+ customer.getDisplayName());
				customer.setIconRes(R.drawable.iacque_02);
				customer.setScreen(Screen.ACTION_LIST);
				customer.setDescription("Bollette, pagamenti, scadenze, consumi, contatore ecc");
				// Label overrides apply only to customers not yet in the list. The S1X title loses
				// its {0} placeholder, and the F1 to F4 labels rename the customer's children 0 to
				// 3 in order, so a customer needs at least four children whenever those labels
				// exist.
				if (-1 == root.getChildren().indexOf(customer)) {
					XmlElement customerTitle = Utils.findEntryByName(
							this.appState.getProperties(),
							"label.S1X.view.title");
					if (customerTitle != null) {
						customer.setTitle(customerTitle.getValue().replace(
								"{0}", ""));
					}
					XmlElement customerDescription = Utils.findEntryByName(
							this.appState.getProperties(),
							"label.S1X.view.description");
					if (customerDescription != null) {
						customer.setDescription(customerDescription.getValue());
					}

					XmlElement invoicelistTitle = Utils.findEntryByName(
							this.appState.getProperties(),
							"label.F1.view.title");
					if (invoicelistTitle != null) {
						((MenuItem2) customer.getChildren().get(0))
								.setTitle(invoicelistTitle.getValue());
					}
					XmlElement invoicelistDescription = Utils
							.findEntryByName(this.appState.getProperties(),
									"label.F1.view.description");
					if (invoicelistDescription != null) {
						((MenuItem2) customer.getChildren().get(0))
								.setDescription(invoicelistDescription.getValue());
					}

					XmlElement oninvoicingTitle = Utils.findEntryByName(
							this.appState.getProperties(),
							"label.F2.view.title");
					if (oninvoicingTitle != null) {
						((MenuItem2) customer.getChildren().get(1))
								.setTitle(oninvoicingTitle.getValue());
					}
					XmlElement oninvoicingDescription = Utils
							.findEntryByName(this.appState.getProperties(),
									"label.F2.view.description");
					if (oninvoicingDescription != null) {
						((MenuItem2) customer.getChildren().get(1))
								.setDescription(oninvoicingDescription.getValue());
					}

					XmlElement selfreadingTitle = Utils.findEntryByName(
							this.appState.getProperties(),
							"label.F3.view.title");
					if (selfreadingTitle != null) {
						((MenuItem2) customer.getChildren().get(2))
								.setTitle(selfreadingTitle.getValue());
					}
					XmlElement selfreadingDescription = Utils
							.findEntryByName(this.appState.getProperties(),
									"label.F3.view.description");
					if (selfreadingDescription != null) {
						((MenuItem2) customer.getChildren().get(2))
								.setDescription(selfreadingDescription.getValue());
					}

					XmlElement activationTitle = Utils.findEntryByName(
							this.appState.getProperties(),
							"label.F4.view.title");
					if (activationTitle != null) {
						((MenuItem2) customer.getChildren().get(3))
								.setTitle(activationTitle.getValue());
					}
					XmlElement activationDescription = Utils
							.findEntryByName(this.appState.getProperties(),
									"label.F4.view.description");
					if (activationDescription != null) {
						((MenuItem2) customer.getChildren().get(3))
								.setDescription(activationDescription.getValue());
					}

					root.getChildren().add(customer);
				}
			}
			// Notification rows take the activation date as key and a two-line name of formatted
			// date, then email and phone. Their screen is NOTIFICATION_REVISION_FORM, which fills
			// a form from the request.
			for (int i = 0; i < this.appState.getNotifications().size(); i++) {
				NotificationRequest notification = (NotificationRequest) this.appState
						.getNotifications().get(i);
				notification.setParent(root);
				notification.setEnabled(true);
				notification.setKey(notification.getActivationDate());
				notification.setTitle("Notifiche lavori in corso");
				notification.setName(notification.getFormattedActivationDate()
						+ "\n" + notification.getEmail() + " "
						+ notification.getPhoneNumber());
				notification.setIconRes(R.drawable.iacque_05);
				notification.setScreen(Screen.NOTIFICATION_REVISION_FORM);
				notification.setDescription("");
				// A notification is added only when it is not already present by equals and
				// Utils.findItemByKey finds no child for its key, so a second request whose key is
				// already listed is skipped.
				if (-1 == root.getChildren().indexOf(notification)) {
					// Se non c'è va creato
					if (Utils.findItemByKey(root.getChildren(),
							notification.getKey()) == null) {
						XmlElement activationTitle = Utils.findEntryByName(
								this.appState.getProperties(),
								"label.S2X.view.title");
						if (activationTitle != null) {
							notification.setTitle(activationTitle.getValue());
						}
						XmlElement activationDescription = Utils.findEntryByName(
								this.appState.getProperties(),
								"label.S2X.view.description");
						if (activationDescription != null) {
							notification.setDescription(activationDescription.getValue());
						}
						root.getChildren().add(notification);
					}
				}
			}

			// The profile must hold at least two items. The first two become the fixed service
			// entries and are reparented to this node on every visit, even when already listed.
			MenuItem2 s1 = (MenuItem2) this.appState.getProfile().getItems().get(0);
			s1.setParent(root);
			MenuItem2 s2 = (MenuItem2) this.appState.getProfile().getItems().get(1);
			s2.setParent(root);
			// When the S1 or S2 title label exists, the entry's title is blanked and the label
			// becomes its name with a fixed icon. Without the label the entry keeps its current
			// name and icon.
			if (-1 == root.getChildren().indexOf(s1)) {
				XmlElement label = Utils.findEntryByName(
						this.appState.getProperties(), "label.S1.view.title");
				if (label != null) {
					s1.setTitle("");
					s1.setName(label.getValue());
					s1.setIconRes(R.drawable.iacque_02p);
				}
				label = Utils.findEntryByName(this.appState.getProperties(),
						"label.S1.view.description");
				if (label != null) {
					s1.setDescription(label.getValue());
				}

				root.getChildren().add(s1);
			}
			if (-1 == root.getChildren().indexOf(s2)) {
				XmlElement label = Utils.findEntryByName(
						this.appState.getProperties(), "label.S2.view.title");
				if (label != null) {
					s2.setTitle("");
					s2.setName(label.getValue());
					s2.setIconRes(R.drawable.iacque_03);
				}
				label = Utils.findEntryByName(this.appState.getProperties(),
						"label.S2.view.description");
				if (label != null) {
					s2.setDescription(label.getValue());
				}
				root.getChildren().add(s2);
			}
			// Footers act as section headers. Every footer is reset first so headers from an
			// earlier visit vanish, and row 0 gets the customers header whatever its type. Example
			// with customer, customer, notification, service, service: row 0 gets the customers
			// header, row 2 the notification history header, row 3 the services header, and rows 1
			// and 4 none.
			if (root.getChildren() != null && root.getChildren().size() != 0) {
				for (int i = 0; i < root.getChildren().size(); i++) {
					((MenuItem2) root.getChildren().get(i)).setFooter("");
					if (i == 0) {
						((MenuItem2) root.getChildren().get(i)).setFooter("Clienti");
					}
					// i2 is the previous row. With customer then service, the service row gets the
					// services header from the second test; with notification then service it
					// comes from the third.
					int i2 = i - 1;
					if ((i2 >= 0)
							&& (root.getChildren().get(i2) instanceof Customer)
							&& (root.getChildren().get(i) instanceof NotificationRequest)) {
						((MenuItem2) root.getChildren().get(i)).setFooter("\n\nStorico attivazione notifiche");
					}
					if ((i2 >= 0)
							&& (root.getChildren().get(i2) instanceof Customer)
							&& !(root.getChildren().get(i) instanceof Customer)
							&& !(root.getChildren().get(i) instanceof NotificationRequest)) {
						((MenuItem2) root.getChildren().get(i)).setFooter("\n\nAttivazione servizi");
					}
					if ((i2 >= 0)
							&& (root.getChildren().get(i2) instanceof NotificationRequest)
							&& !(root.getChildren().get(i) instanceof NotificationRequest)) {
						((MenuItem2) root.getChildren().get(i)).setFooter("\n\nAttivazione servizi");
					}
				}
				// ServiceItemClickListener shares the adapter, so a tap maps back to the row
				// objects built above.
				ServiceListAdapter adapter = new ServiceListAdapter(
						this.activity, root.getChildren(),
						R.layout.servicelist_item);
				ListView listView = (ListView) layout
						.findViewById(R.id.servicelist_body);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(new ServiceItemClickListener(
						this, adapter));
			} else {
				if (appState.isReady()) {
					showDialog(DialogType.MESSAGE, "Nessun dato disponibile.");
				} else {
					showDialog(
							DialogType.MESSAGE,
							"Nessun dato ancora disponibile.\n\nCaricamento dei dati in corso...\nRiprova tra qualche istante.");
				}
			}
		}
	}

	/**
	 * Lists the service contracts of the Customer that is this node's parent, so the node must sit
	 * directly under a Customer. A GET_CONSUMERS request carrying the profile user's auth token
	 * and the customer code starts whenever the token is anything other than "-1" and the network
	 * is up, and any exception while building or starting it is dropped.
	 */
	private void showConsumerList(MenuItem2 root, NavigationDirection direction) {
		if (this.activity != null) {
			NavigationDirection effective = direction != null ? direction
					: NavigationDirection.NONE;
			RelativeLayout layout = (RelativeLayout) this.inflater.inflate(
					R.layout.consumerlist, null);
			if (effective.equals(NavigationDirection.NONE)) {
				this.centerLayout.removeAllViews();
				if (layout != null) {
					this.centerLayout.addView(layout);
				}
			}
			if (effective.equals(NavigationDirection.FORWARD)) {
				// Animazioni
				this.centerLayout.getChildAt(0).startAnimation(
						AnimationUtils.loadAnimation(this.activity,
								R.anim.slide_out_to_left));
				this.centerLayout.removeAllViews();
				if (layout != null) {
					layout.startAnimation(AnimationUtils.loadAnimation(
							this.activity, R.anim.slide_in_from_right));
					this.centerLayout.addView(layout);
				}
			}
			if (effective.equals(NavigationDirection.BACKWARD)) {
				// Animazioni
				this.centerLayout.getChildAt(0).startAnimation(
						AnimationUtils.loadAnimation(this.activity,
								R.anim.slide_out_to_right));
				this.centerLayout.removeAllViews();
				if (layout != null) {
					layout.startAnimation(AnimationUtils.loadAnimation(
							this.activity, R.anim.slide_in_from_left));
					this.centerLayout.addView(layout);
				}
			}

			Customer customer = (Customer) root.getParent();
			if (root.getToken() == null
					|| !root.getToken().equalsIgnoreCase("-1")) {
				// Recupero online dei dati della lista
				if (Utils.isNetworkAvailable(this.activity)) {
					try {
						ServiceInvokerTask task = new ServiceInvokerTask(
								this.activity);
						task.action = ApiAction.GET_CONSUMERS;
						task.target = root;
						task.targetDirection = NavigationDirection.NONE;
						task.authToken = this.appState.getProfile()
								.getUser().getAuthToken();
						task.customerCode = customer.getCustomerCode();
						root.setToken("-1");
						task.execute(this.activity);
					} catch (Exception e) {
					}
				}
			}
			// Children are rebuilt only when the customer has services. Otherwise the old children
			// stay untouched and a dialog explains the state.
			if ((customer.getServices() != null)
					&& (customer.getServices().size() != 0)) {
				root.getChildren().clear();

				for (int i = 0; i < customer.getServices().size(); i++) {
					ServiceContract consumer = (ServiceContract) customer
							.getServices().get(i);
					// Only contracts whose customer code matches the parent's, ignoring case, are
					// listed. Rows take the contract key as key and get no screen, so showItem
					// dispatches nothing for them.
					if (consumer.getCustomerCode().equalsIgnoreCase(
							customer.getCustomerCode())) {
						consumer.setParent(root);
						consumer.setKey(consumer.getContractKey());
						consumer.setEnabled(true);
						consumer.setIconRes(R.drawable.iacque_09);
						consumer.setScreen(null);
						consumer.setLoaded(true);
						root.getChildren().add(consumer);
					}
				}
				if (root.getChildren() != null && root.getChildren().size() != 0) {
					ConsumerListAdapter adapter = new ConsumerListAdapter(
							this.activity, root.getChildren(),
							R.layout.consumerlist_item);
					ListView listView = (ListView) layout
							.findViewById(R.id.consumerlist_body);
					listView.setAdapter(adapter);
					listView.setOnItemClickListener(new ConsumerItemClickListener(
							this, adapter));
				} else {
					if (appState.isReady()) {
						showDialog(DialogType.MESSAGE,
								"Nessun dato disponibile.");
					} else {
						showDialog(
								DialogType.MESSAGE,
								"Nessun dato ancora disponibile.\n\nCaricamento dei dati in corso...\nRiprova tra qualche istante.");
					}
				}
			} else {
				// With no services yet, the node's token picks the wording: "-1" gives the
				// still-loading text and anything else the no-data text. Both dialogs carry the
				// node, so ItemActionListener receives it on OK.
				if (root.getToken() != null
						&& root.getToken().equalsIgnoreCase("-1")) {
					showDialog(
							DialogType.MESSAGE,
							"Nessun dato ancora disponibile.\n\nCaricamento dei dati in corso...\nRiprova tra qualche istante.",
							root);
				} else {
					showDialog(DialogType.MESSAGE, "Nessun dato disponibile.",
							root);
				}
			}
		}
	}

	/**
	 * Same flow as showConsumerList, but it first requires a child list. It keeps only contracts
	 * whose status id is "2", and routes taps through ConsumerSelectionListener to rows whose
	 * screen is INVOICE_ONLINE_ACTIVATION_FORM.
	 */
	private void showOnlineConsumerList(MenuItem2 root, NavigationDirection direction) {
		if (this.activity != null) {
			NavigationDirection effective = direction != null ? direction
					: NavigationDirection.NONE;
			RelativeLayout layout = (RelativeLayout) this.inflater.inflate(
					R.layout.consumerlist, null);
			if (effective.equals(NavigationDirection.NONE)) {
				this.centerLayout.removeAllViews();
				if (layout != null) {
					this.centerLayout.addView(layout);
				}
			}
			if (effective.equals(NavigationDirection.FORWARD)) {
				// Animazioni
				this.centerLayout.getChildAt(0).startAnimation(
						AnimationUtils.loadAnimation(this.activity,
								R.anim.slide_out_to_left));
				this.centerLayout.removeAllViews();
				if (layout != null) {
					layout.startAnimation(AnimationUtils.loadAnimation(
							this.activity, R.anim.slide_in_from_right));
					this.centerLayout.addView(layout);
				}
			}
			if (effective.equals(NavigationDirection.BACKWARD)) {
				// Animazioni
				this.centerLayout.getChildAt(0).startAnimation(
						AnimationUtils.loadAnimation(this.activity,
								R.anim.slide_out_to_right));
				this.centerLayout.removeAllViews();
				if (layout != null) {
					layout.startAnimation(AnimationUtils.loadAnimation(
							this.activity, R.anim.slide_in_from_left));
					this.centerLayout.addView(layout);
				}
			}
			// A node without a child list gets a dialog and a status line, and no request is
			// started.
			if (root.getChildren() == null) {
				showDialog(DialogType.MESSAGE, "Nessun dato disponibile.");
				setStatus("Nessun dato da visualizzare");
			} else {
				Customer customer = (Customer) root.getParent();
				if (root.getToken() == null
						|| !root.getToken().equalsIgnoreCase("-1")) {
					// Recupero online dei dati della lista
					if (Utils.isNetworkAvailable(this.activity)) {
						try {
							ServiceInvokerTask task = new ServiceInvokerTask(
									this.activity);
							task.action = ApiAction.GET_CONSUMERS;
							task.target = root;
							task.targetDirection = NavigationDirection.NONE;
							task.authToken = this.appState.getProfile()
									.getUser().getAuthToken();
							task.customerCode = customer.getCustomerCode();
							root.setToken("-1");
							task.execute(this.activity);
						} catch (Exception e) {
						}
					}
				}
				if ((customer.getServices() != null)
						&& (customer.getServices().size() != 0)) {
					root.getChildren().clear();

					for (int i = 0; i < customer.getServices().size(); i++) {
						ServiceContract consumer = (ServiceContract) customer
								.getServices().get(i);
						// Two filters apply: a matching customer code ignoring case, and a status
						// id equal to "2".
						if (consumer.getCustomerCode().equalsIgnoreCase(
								customer.getCustomerCode())
								&& consumer.getStatus().getId()
										.equalsIgnoreCase("2")) {
							consumer.setParent(root);
							consumer.setKey(consumer.getContractKey());
							consumer.setEnabled(true);
							consumer.setIconRes(R.drawable.iacque_09);
							consumer.setScreen(Screen.INVOICE_ONLINE_ACTIVATION_FORM);
							root.getChildren().add(consumer);
						}
					}
					// The instruction header appears only when at least one contract passed both
					// filters.
					if (root.getChildren() != null && root.getChildren().size() != 0) {
						TextView title = (TextView) layout
								.findViewById(R.id.consumerlist_title);
						title.setText("Seleziona un'utenza per continuare");
						title.setVisibility(View.VISIBLE);
						((TextView) layout
								.findViewById(R.id.consumerlist_title_div))
								.setVisibility(View.VISIBLE);
						ConsumerListAdapter adapter = new ConsumerListAdapter(
								this.activity, root.getChildren(),
								R.layout.consumerlist_item);
						ListView listView = (ListView) layout
								.findViewById(R.id.consumerlist_body);
						listView.setAdapter(adapter);
						listView.setOnItemClickListener(new ConsumerSelectionListener(
								this, adapter));
					} else {
						if (appState.isReady()) {
							showDialog(DialogType.MESSAGE,
									"Nessun dato disponibile.");
						} else {
							showDialog(
									DialogType.MESSAGE,
									"Nessun dato ancora disponibile.\n\nCaricamento dei dati in corso...\nRiprova tra qualche istante.");
						}
					}
				} else {
					if (root.getToken() != null
							&& root.getToken().equalsIgnoreCase("-1")) {
						showDialog(
								DialogType.MESSAGE,
								"Nessun dato ancora disponibile.\n\nCaricamento dei dati in corso...\nRiprova tra qualche istante.",
								root);
					} else {
						showDialog(DialogType.MESSAGE,
								"Nessun dato disponibile.", root);
					}
				}
			}
		}
	}

	/**
	 * Lists the invoices held on the parent Customer, each opening its PDF through the
	 * INVOICE_FILE screen. GET_INVOICES starts only when the token is empty, unlike the contract
	 * lists, which retry whenever it isn't "-1". Here the token is written after execute.
	 */
	private void showInvoiceList(MenuItem2 root, NavigationDirection direction) {
		if (this.activity != null) {
			NavigationDirection effective = direction != null ? direction
					: NavigationDirection.NONE;
			RelativeLayout layout = (RelativeLayout) this.inflater.inflate(
					R.layout.invoicelist, null);
			if (effective.equals(NavigationDirection.NONE)) {
				this.centerLayout.removeAllViews();
				if (layout != null) {
					this.centerLayout.addView(layout);
				}
			}
			if (effective.equals(NavigationDirection.FORWARD)) {
				// Animazioni
				this.centerLayout.getChildAt(0).startAnimation(
						AnimationUtils.loadAnimation(this.activity,
								R.anim.slide_out_to_left));
				this.centerLayout.removeAllViews();
				if (layout != null) {
					layout.startAnimation(AnimationUtils.loadAnimation(
							this.activity, R.anim.slide_in_from_right));
					this.centerLayout.addView(layout);
				}
			}
			if (effective.equals(NavigationDirection.BACKWARD)) {
				// Animazioni
				this.centerLayout.getChildAt(0).startAnimation(
						AnimationUtils.loadAnimation(this.activity,
								R.anim.slide_out_to_right));
				this.centerLayout.removeAllViews();
				if (layout != null) {
					layout.startAnimation(AnimationUtils.loadAnimation(
							this.activity, R.anim.slide_in_from_left));
					this.centerLayout.addView(layout);
				}
			}

			Customer customer = (Customer) root.getParent();
			if (root.getToken() == null
					|| root.getToken().equalsIgnoreCase("")) {
				// Recupero online dei dati della lista
				if (Utils.isNetworkAvailable(this.activity)) {
					try {
						ServiceInvokerTask task = new ServiceInvokerTask(
								this.activity);
						task.action = ApiAction.GET_INVOICES;
						task.target = root;
						task.targetDirection = NavigationDirection.NONE;
						task.authToken = this.appState.getProfile()
								.getUser().getAuthToken();
						task.customerCode = customer.getCustomerCode();
						task.execute(this.activity);
						root.setToken("-1");
					} catch (Exception e) {
					}
				}
			}

			if ((customer.getMenuItems() != null)
					&& (customer.getMenuItems().size() != 0)) {
				// The sorted list is stored back on the customer, so rows follow
				// Utils.sortByIssueDate order on this and later visits.
				customer.setMenuItems(Utils.sortByIssueDate(customer.getMenuItems()));

				root.getChildren().clear();

				for (int i = 0; i < customer.getMenuItems().size(); i++) {
					Invoice invoice = (Invoice) customer.getMenuItems()
							.get(i);
					// Only invoices whose customer code matches the parent's are listed. Each
					// takes its identifier as key and its invoice number as title, and showItem
					// later shows that number as the screen title when the invoice is tapped.
					if (invoice.getCustomerCode().equalsIgnoreCase(
							customer.getCustomerCode())) {
						invoice.setParent(root);
						invoice.setKey(invoice.getIdentifier());
						invoice.setEnabled(true);
						invoice.setTitle(invoice.getInvoiceNumber());
						invoice.setIconRes(R.drawable.iacque_06);
						invoice.setScreen(Screen.INVOICE_FILE);
						root.getChildren().add(invoice);
					}
				}
				if (root.getChildren() != null && root.getChildren().size() != 0) {
					InvoiceListAdapter adapter = new InvoiceListAdapter(
							this.activity, root.getChildren(),
							R.layout.invoicelist_item);
					ListView listView = (ListView) layout
							.findViewById(R.id.invoicelist_body);
					listView.setAdapter(adapter);
					listView.setOnItemClickListener(new InvoiceItemClickListener(
							this, adapter));
				} else {
					if (appState.isReady()) {
						showDialog(DialogType.MESSAGE,
								"Nessun dato disponibile.");
					} else {
						showDialog(
								DialogType.MESSAGE,
								"Nessun dato ancora disponibile.\n\nCaricamento dei dati in corso...\nRiprova tra qualche istante.");
					}
				}
			} else {
				if (root.getToken() != null
						&& root.getToken().equalsIgnoreCase("-1")) {
					showDialog(
							DialogType.MESSAGE,
							"Nessun dato ancora disponibile.\n\nCaricamento dei dati in corso...\nRiprova tra qualche istante.",
							root);
				} else {
					showDialog(DialogType.MESSAGE, "Nessun dato disponibile.",
							root);
				}
			}
		}
	}

	/**
	 * Puts the chrome in its start state and builds the side menu. Both bars start invisible,
	 * every action button except title and menu starts GONE, each button gets its listener, and
	 * menuRoot receives seven MENU entries. For WEB_BROWSER and WEB_VIEW entries the category
	 * holds the address: openBrowser hands it to another app, while showWebView loads it in place.
	 */
	private void setupMenu() {
		if (this.activity != null) {
			// INVISIBLE keeps the bars' space in the layout, while the buttons below use GONE and
			// take no space.
			this.topBar.setVisibility(View.INVISIBLE);
			this.bottomBar.setVisibility(View.INVISIBLE);
			setStatus("");
			this.activity.findViewById(R.id.action_home).setVisibility(
					View.GONE);
			this.activity.findViewById(R.id.action_back).setVisibility(
					View.GONE);
			this.activity.findViewById(R.id.action_info).setVisibility(
					View.GONE);
			this.activity.findViewById(R.id.action_help).setVisibility(
					View.GONE);
			this.activity.findViewById(R.id.action_facebook).setVisibility(
					View.GONE);
			this.activity.findViewById(R.id.action_twitter).setVisibility(
					View.GONE);
			this.activity.findViewById(R.id.action_youtube).setVisibility(
					View.GONE);
			this.activity.findViewById(R.id.action_flickr).setVisibility(
					View.GONE);
			this.activity.findViewById(R.id.action_title).setOnClickListener(
					new TitleClickListener(this));
			this.activity.findViewById(R.id.action_home).setOnClickListener(
					new HomeClickListener(this));
			this.activity.findViewById(R.id.action_info).setOnClickListener(
					new AboutClickListener(this));
			this.activity.findViewById(R.id.action_help).setOnClickListener(
					new HelpClickListener(this));
			this.activity.findViewById(R.id.action_back).setOnClickListener(
					new BackClickListener(this));
			this.activity.findViewById(R.id.action_menu).setOnClickListener(
					new MenuClickListener(this));
			this.activity.findViewById(R.id.action_facebook)
					.setOnClickListener(new HideMenuClickListener(this));
			this.activity.findViewById(R.id.action_twitter)
					.setOnClickListener(new TwitterClickListener(this));
			this.activity.findViewById(R.id.action_youtube)
					.setOnClickListener(new YouTubeClickListener(this));
			this.activity.findViewById(R.id.action_flickr).setOnClickListener(
					new FlickrClickListener(this));

			// menuRoot has no screen or title; it only carries the entry list.
			this.menuRoot = new MenuItem2();
			ArrayList<MenuItem2> roots = new ArrayList<MenuItem2>();

			MenuItem2 entry;
			
			// The authentication entry opens AUTHENTICATION_FORM through showItem, which checks
			// for a network before showing it.
			entry = new MenuItem2();
			entry.setType(MenuItemType.MENU);
			entry.setTitle("Autenticazione");
			entry.setIconRes(R.drawable.iacque_02);
			entry.setScreen(Screen.AUTHENTICATION_FORM);
			roots.add(entry);
			
			entry = new MenuItem2();
			entry.setType(MenuItemType.MENU);
			entry.setTitle("Vai al sito");
			entry.setCategory("http://www.water-utility.example");
			entry.setIconRes(R.drawable.iacque_12);
			entry.setScreen(Screen.WEB_BROWSER);
			roots.add(entry);

			entry = new MenuItem2();
			entry.setType(MenuItemType.MENU);
			entry.setTitle("Facebook");
			entry.setCategory("https://www.facebook.com/example.utility");
			entry.setIconRes(R.drawable.sn_facebook);
			entry.setScreen(Screen.WEB_BROWSER);
			roots.add(entry);

			entry = new MenuItem2();
			entry.setType(MenuItemType.MENU);
			entry.setTitle("Twitter");
			entry.setCategory("https://twitter.com/ExampleUtility");
			entry.setIconRes(R.drawable.sn_twitter);
			entry.setScreen(Screen.WEB_BROWSER);
			roots.add(entry);

			entry = new MenuItem2();
			entry.setType(MenuItemType.MENU);
			entry.setTitle("YouTube");
			entry.setCategory("http://www.youtube.com/exampleutility");
			entry.setIconRes(R.drawable.sn_youtube);
			entry.setScreen(Screen.WEB_BROWSER);
			roots.add(entry);

			entry = new MenuItem2();
			entry.setType(MenuItemType.MENU);
			entry.setTitle("Flickr");
			entry.setCategory("http://www.flickr.com/photos/00000000@N00/");
			entry.setIconRes(R.drawable.sn_flickr);
			entry.setScreen(Screen.WEB_BROWSER);
			roots.add(entry);

			// This entry points at a bundled asset, so it opens in the in-app WebView rather than
			// in an external app.
			entry = new MenuItem2();
			entry.setType(MenuItemType.MENU);
			entry.setTitle("Info App");
			entry.setCategory("file:///android_asset/info.html");
			entry.setIconRes(R.drawable.iacque_20);
			entry.setScreen(Screen.WEB_VIEW);
			roots.add(entry);

			this.menuRoot.setChildren(roots);
		}
	}

	/**
	 * Opens or closes the side menu as a second child of centerLayout, over the current screen. A
	 * null node, a missing activity, or a null or NONE direction does nothing. FORWARD while the
	 * menu is already open turns into BACKWARD, so calling showMenu twice toggles it.
	 */
	private void showMenuList(MenuItem2 root, NavigationDirection direction) {
		if ((root == null) || (this.activity == null) || direction == null
				|| direction.equals(NavigationDirection.NONE)) {
			return;
		}
		RelativeLayout layout = (RelativeLayout) this.inflater.inflate(
				R.layout.menulist, null);
		if (direction.equals(NavigationDirection.FORWARD)) {
			if (this.centerLayout.getChildCount() > 1) {
				direction = NavigationDirection.BACKWARD;
			} else {
				if (layout != null) {
					layout.startAnimation(AnimationUtils.loadAnimation(
							this.activity, R.anim.slide_in_from_right));
					this.centerLayout.addView(layout);
					this.menuOpen = true;
				}
			}
		}
		// Closing needs a second child. With only the screen present, BACKWARD removes nothing,
		// which lets hideMenu run on every navigation.
		if (direction.equals(NavigationDirection.BACKWARD)
				&& this.centerLayout.getChildCount() > 1) {
			this.centerLayout.getChildAt(1).startAnimation(
					AnimationUtils.loadAnimation(this.activity,
							R.anim.slide_out_to_right));
			this.centerLayout.removeViewAt(1);
			this.menuOpen = false;
		}

		// The list is filled even when closing; that layout is then never attached, so the work
		// only touches a detached view.
		if (root.getChildren() == null) {
			showDialog(DialogType.MESSAGE, "Nessun dato disponibile.");
			setStatus("Nessun dato da visualizzare");
		} else {
			MenuListAdapter adapter = new MenuListAdapter(
					this.activity, root.getChildren(),
					R.layout.menulist_item);
			ListView listView = (ListView) layout
					.findViewById(R.id.menulist_body);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new SectionItemClickListener(this,
					adapter));
		}
	}

	/**
	 * Opens a bundled page in the WebView as a throwaway node whose parent is the current item, so
	 * goBack returns to the screen that asked for it.
	 */
	final void showAbout() {
		MenuItem2 entry = new MenuItem2();
		entry.setTitle("L'Azienda: profilo e missione");
		entry.setParent(this.currentItem);
		entry.setCategory("file:///android_asset/azienda_profilo_e_missione.html");
		entry.setScreen(Screen.WEB_VIEW);
		showItem(entry, NavigationDirection.FORWARD);
	}

	/**
	 * Lists map points sorted by distance from the device. The distance, its label and an icon are
	 * written onto the child nodes themselves before Utils.sortByDistance reorders them.
	 */
	private void showMapList(MenuItem2 root, NavigationDirection direction) {
		if (this.activity != null) {
			NavigationDirection effective = direction != null ? direction
					: NavigationDirection.NONE;
			RelativeLayout layout = (RelativeLayout) this.inflater.inflate(
					R.layout.maplist, null);
			if (effective.equals(NavigationDirection.NONE)) {
				this.centerLayout.removeAllViews();
				if (layout != null) {
					this.centerLayout.addView(layout);
				}
			}
			if (effective.equals(NavigationDirection.FORWARD)) {
				// Animazioni
				this.centerLayout.getChildAt(0).startAnimation(
						AnimationUtils.loadAnimation(this.activity,
								R.anim.slide_out_to_left));
				this.centerLayout.removeAllViews();
				if (layout != null) {
					layout.startAnimation(AnimationUtils.loadAnimation(
							this.activity, R.anim.slide_in_from_right));
					this.centerLayout.addView(layout);
				}
			}
			if (effective.equals(NavigationDirection.BACKWARD)) {
				// Animazioni
				this.centerLayout.getChildAt(0).startAnimation(
						AnimationUtils.loadAnimation(this.activity,
								R.anim.slide_out_to_right));
				this.centerLayout.removeAllViews();
				if (layout != null) {
					layout.startAnimation(AnimationUtils.loadAnimation(
							this.activity, R.anim.slide_in_from_left));
					this.centerLayout.addView(layout);
				}
			}

			// The network test is part of the condition, so offline the token stays empty and the
			// request is tried again on a later visit.
			if ((root.getToken() == null || root.getToken().equalsIgnoreCase(""))
					&& Utils.isNetworkAvailable(this.activity)) {
				ServiceInvokerTask task = new ServiceInvokerTask(this.activity);
				task.action = ApiAction.GET_FOUNTAINS;
				task.target = root;
				task.targetDirection = NavigationDirection.NONE;
				task.execute(this.activity);
				root.setToken("-1");
			}

			if (root.getChildren() != null && root.getChildren().size() != 0) {
				// The location fix is best effort. The best enabled provider is registered and
				// immediately unregistered around reading its last known location, and any
				// exception leaves position null.
				Location position = null;
				try {
					LocationManager lm = (LocationManager) this.activity
							.getSystemService(android.content.Context.LOCATION_SERVICE);
					String key = lm.getBestProvider(new Criteria(), true);
					lm.requestLocationUpdates(key, 1000, 1, this.activity);
					position = lm.getLastKnownLocation(key);
					lm.removeUpdates(this.activity);
				} catch (Exception e) {
				}

				for (int i = 0; i < root.getChildren().size(); i++) {
					MenuItem2 item = (MenuItem2) root.getChildren().get(i);
					// Without a position, each node keeps the distance and label from an earlier
					// visit, or none.
					if (position != null) {
						Location destination = new Location("");
						destination.setLatitude(item.getLatitude());
						destination.setLongitude(item.getLongitude());
						// distanceTo returns meters. The number goes into the node's altitude
						// field and the readable label into its url field.
						double distance = destination.distanceTo(position);
						((MenuItem2) root.getChildren().get(i)).setAltitude(distance);
						// "#.0" keeps one decimal and drops a zero integer part. For example,
						// 850.26 m becomes "850.3 m", 12345 m is divided by 1000 and becomes "12.3
						// km", and 0.5 m becomes ".5 m". An exact zero distance gets an empty
						// label.
						DecimalFormat df = new DecimalFormat("#.0");
						String label = "";
						if (distance == 0) {
							label = "";
						} else {
							if (distance < 1000) {
								label = "Distanza: " + df.format(distance)
										+ " m";
							} else {
								label = "Distanza: "
										+ df.format(distance / 1000) + " km";
							}
						}
						((MenuItem2) root.getChildren().get(i)).setUrl(label);
					}
					// Icons are built once per node and cached on it. The first choice is an asset
					// named by the group field, cropped with Utils.cropCenter to 150 by 150 and
					// rounded by Utils.roundCorners at 16. The fallback is the parent's icon
					// resource, so a node without a usable group needs a parent.
					if (item.getIcon() == null) {
						Bitmap bitmap = null;
						if (item.getGroup() != null && !item.getGroup().equals("")) {
							bitmap = Utils.loadAssetBitmap(this.activity,
									item.getGroup(), 1);
							bitmap = Utils.cropCenter(bitmap, 150, 150);
							bitmap = Utils.roundCorners(bitmap, 16.0F);
						}
						if (bitmap == null) {
							bitmap = Utils.loadBitmapResource(
									this.activity,
									item.getParent().getIconRes(), 1);
						}
						if (bitmap != null) {
							item.setIcon(bitmap);
						}
					}
				}
				// Rows are reordered by Utils.sortByDistance after the distances are set, and the
				// sorted list replaces the children.
				root.setChildren(Utils.sortByDistance(root.getChildren()));
				MapListAdapter adapter = new MapListAdapter(this.activity,
						root.getChildren(), R.layout.maplist_item);
				ListView listView = (ListView) layout
						.findViewById(R.id.maplist_body);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(new MapItemClickListener(
						this, adapter));
			} else {
				if (root.getToken() != null
						&& root.getToken().equalsIgnoreCase("-1")) {
					showDialog(
							DialogType.MESSAGE,
							"Nessun dato ancora disponibile.\n\nCaricamento dei dati in corso...\nRiprova tra qualche istante.",
							root);
				} else {
					showDialog(DialogType.MESSAGE, "Nessun dato disponibile.",
							root);
				}
			}
		}
	}

	/**
	 * Same as showAbout, but with the bundled help page.
	 */
	final void showHelp() {
		MenuItem2 entry = new MenuItem2();
		entry.setTitle("Aiuto");
		entry.setParent(this.currentItem);
		entry.setCategory("file:///android_asset/help.html");
		entry.setScreen(Screen.WEB_VIEW);
		showItem(entry, NavigationDirection.FORWARD);
	}

	/**
	 * Lists blog entries held as the node's children. GET_BLOGS is requested when the token is
	 * empty and the network is up. No item click listener is attached, so rows only display.
	 */
	private void showBlogList(MenuItem2 root, NavigationDirection direction) {
		if (this.activity != null) {
			NavigationDirection effective = direction != null ? direction
					: NavigationDirection.NONE;
			RelativeLayout layout = (RelativeLayout) this.inflater.inflate(
					R.layout.bloglist, null);
			if (effective.equals(NavigationDirection.NONE)) {
				this.centerLayout.removeAllViews();
				if (layout != null) {
					this.centerLayout.addView(layout);
				}
			}
			if (effective.equals(NavigationDirection.FORWARD)) {
				// Animazioni
				this.centerLayout.getChildAt(0).startAnimation(
						AnimationUtils.loadAnimation(this.activity,
								R.anim.slide_out_to_left));
				this.centerLayout.removeAllViews();
				if (layout != null) {
					layout.startAnimation(AnimationUtils.loadAnimation(
							this.activity, R.anim.slide_in_from_right));
					this.centerLayout.addView(layout);
				}
			}
			if (effective.equals(NavigationDirection.BACKWARD)) {
				// Animazioni
				this.centerLayout.getChildAt(0).startAnimation(
						AnimationUtils.loadAnimation(this.activity,
								R.anim.slide_out_to_right));
				this.centerLayout.removeAllViews();
				if (layout != null) {
					layout.startAnimation(AnimationUtils.loadAnimation(
							this.activity, R.anim.slide_in_from_left));
					this.centerLayout.addView(layout);
				}
			}

			if ((root.getToken() == null || root.getToken().equalsIgnoreCase(""))
					&& Utils.isNetworkAvailable(this.activity)) {
				ServiceInvokerTask task = new ServiceInvokerTask(this.activity);
				task.action = ApiAction.GET_BLOGS;
				task.target = root;
				task.targetDirection = NavigationDirection.NONE;
				task.execute(this.activity);
				root.setToken("-1");
			}
			if (root.getChildren() != null && root.getChildren().size() != 0) {
				BlogListAdapter adapter = new BlogListAdapter(this.activity,
						root.getChildren(), R.layout.bloglist_item);
				ListView listView = (ListView) layout
						.findViewById(R.id.bloglist_body);
				listView.setAdapter(adapter);
			} else {
				if (root.getToken() != null
						&& root.getToken().equalsIgnoreCase("-1")) {
					showDialog(
							DialogType.MESSAGE,
							"Nessun dato ancora disponibile.\n\nCaricamento dei dati in corso...\nRiprova tra qualche istante.",
							root);
				} else {
					showDialog(DialogType.MESSAGE, "Nessun dato disponibile.",
							root);
				}
			}
		}
	}

	/**
	 * When the current screen is a CONTENT node, every menu entry is reparented to it, so goBack
	 * from a screen opened through the menu returns there. Otherwise entries keep the parent they
	 * had, null at first, which leads goBack home. The menu is then opened, or closed if it is
	 * already open.
	 */
	final void showMenu() {
		if ((this.menuRoot != null) && (this.menuRoot.getChildren() != null)
				&& (this.currentItem != null)) {
			if (this.currentItem.getType().equals(MenuItemType.CONTENT)) {
				for (int i = 0; i < this.menuRoot.getChildren().size(); i++) {
					((MenuItem2) this.menuRoot.getChildren().get(i))
							.setParent(this.currentItem);
				}
			}
		}
		showMenuList(this.menuRoot, NavigationDirection.FORWARD);
	}

	/**
	 * Hands the node's category to whichever app handles ACTION_VIEW for it. The screen here does
	 * not change, and showItem does not update currentItem for this case, so the title reverts to
	 * the previous item's.
	 */
	private void openBrowser(MenuItem2 item, NavigationDirection direction) {
		if (item != null) {
			Intent i = new Intent(Intent.ACTION_VIEW,
					Uri.parse(item.getCategory()));
			setStatus("");
			this.activity.startActivity(i);
		}
	}

	/**
	 * Loads the node's category into the layout's WebView. The node must have a child list, even
	 * an empty one; otherwise only a dialog and a status line appear over the blank layout.
	 */
	private void showWebView(MenuItem2 root, NavigationDirection direction) {
		if (this.activity != null) {
			NavigationDirection effective = direction != null ? direction
					: NavigationDirection.NONE;
			RelativeLayout layout = (RelativeLayout) this.inflater.inflate(
					R.layout.webview, null);
			if (effective.equals(NavigationDirection.NONE)) {
				this.centerLayout.removeAllViews();
				if (layout != null) {
					this.centerLayout.addView(layout);
				}
			}
			if (effective.equals(NavigationDirection.FORWARD)) {
				// Animazioni
				this.centerLayout.getChildAt(0).startAnimation(
						AnimationUtils.loadAnimation(this.activity,
								R.anim.slide_out_to_left));
				this.centerLayout.removeAllViews();
				if (layout != null) {
					layout.startAnimation(AnimationUtils.loadAnimation(
							this.activity, R.anim.slide_in_from_right));
					this.centerLayout.addView(layout);
				}
			}
			if (effective.equals(NavigationDirection.BACKWARD)) {
				// Animazioni
				this.centerLayout.getChildAt(0).startAnimation(
						AnimationUtils.loadAnimation(this.activity,
								R.anim.slide_out_to_right));
				this.centerLayout.removeAllViews();
				if (layout != null) {
					layout.startAnimation(AnimationUtils.loadAnimation(
							this.activity, R.anim.slide_in_from_left));
					this.centerLayout.addView(layout);
				}
			}

			if (root.getChildren() == null) {
				showDialog(DialogType.MESSAGE, "Nessun dato disponibile.");
				setStatus("Nessun dato da visualizzare");
			} else {
				WebView webView = (WebView) layout
						.findViewById(R.id.webview_body);
				// Transparent, so the layout background shows through.
				webView.setBackgroundColor(Color.TRANSPARENT);
				// Pages are never served from the cache.
				webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
				webView.loadUrl(root.getCategory());
				webView.setWebViewClient(new LinkWebViewClient(this, root));
			}
		}
	}

	/**
	 * Shows every sibling of the node as a marker on the shared map, and hands the node's own
	 * marker to MapCameraListener. It sets currentItem itself before the dispatcher does, and it
	 * reuses mapLayout instead of inflating, so the map keeps its fragment.
	 */
	private void showMapView(MenuItem2 root, NavigationDirection direction) {
		if ((root != null) && (this.activity != null)
				&& (this.mapLayout != null)) {
			this.currentItem = root;
			NavigationDirection effective = direction != null ? direction
					: NavigationDirection.NONE;
			if (root.getChildren() == null) {
				showDialog(DialogType.MESSAGE, "Nessun dato disponibile.");
				setStatus("Nessun dato da visualizzare");
			} else {
				if (effective.equals(NavigationDirection.NONE)) {
					this.centerLayout.removeAllViews();
					if (this.mapLayout != null) {
						this.centerLayout.addView(this.mapLayout);
					}
				}
				if (effective.equals(NavigationDirection.FORWARD)) {
					// Animazioni
					this.centerLayout.getChildAt(0).startAnimation(
							AnimationUtils.loadAnimation(this.activity,
									R.anim.slide_out_to_left));
					this.centerLayout.removeAllViews();
					if (this.mapLayout != null) {
						this.mapLayout.startAnimation(AnimationUtils
								.loadAnimation(this.activity,
										R.anim.slide_in_from_right));
						this.centerLayout.addView(this.mapLayout);
					}
				}
				if (effective.equals(NavigationDirection.BACKWARD)) {
					// Animazioni
					this.centerLayout.getChildAt(0).startAnimation(
							AnimationUtils.loadAnimation(this.activity,
									R.anim.slide_out_to_right));
					this.centerLayout.removeAllViews();
					if (this.mapLayout != null) {
						this.mapLayout.startAnimation(AnimationUtils
								.loadAnimation(this.activity,
										R.anim.slide_in_from_left));
						this.centerLayout.addView(this.mapLayout);
					}
				}

				// The first successful lookup enables gestures, compass, zoom buttons and the
				// my-location layer, and installs MapInfoWindowAdapter. Later visits keep these
				// settings.
				if (this.googleMap == null) {
					try {
						this.mapFragment = (SupportMapFragment) this.fragmentManager
								.findFragmentById(R.id.mapview_body);
						this.googleMap = this.mapFragment.getMap();
						this.googleMap.getUiSettings().setAllGesturesEnabled(true);
						this.googleMap.getUiSettings().setCompassEnabled(true);
						this.googleMap.getUiSettings().setMyLocationButtonEnabled(true);
						this.googleMap.getUiSettings().setZoomControlsEnabled(true);
						this.googleMap.setMyLocationEnabled(true);
						this.googleMap.setInfoWindowAdapter(new MapInfoWindowAdapter(
								this.activity));
					} catch (Exception e) {
					}
				}
				// Without a map, markers and camera moves are skipped, but the map layout stays on
				// screen.
				if (this.googleMap != null) {
					if (this.locationManager == null) {
						this.locationManager = (LocationManager) this.activity
								.getSystemService(android.content.Context.LOCATION_SERVICE);
					}
					// Clearing first drops markers from an earlier visit, which may have come from
					// another list.
					this.googleMap.clear();
					Location position = null;
					try {
						Criteria criteria = new Criteria();
						String key = this.locationManager.getBestProvider(
								criteria, true);
						position = this.locationManager
								.getLastKnownLocation(key);
					} catch (Exception e) {
					}

					// Markers come from the parent's children, so the node is expected to be one
					// row of a list. Each row's subtitle is overwritten with its marker id, so the
					// row can later be matched to its marker.
					com.google.android.gms.maps.model.Marker selectedMarker = null;
					if ((root != null) && (root.getParent() != null)
							&& (root.getParent().getChildren().size() > 0)) {
						for (int i = 0; i < root.getParent().getChildren().size(); i++) {
							MenuItem2 item = (MenuItem2) root.getParent()
									.getChildren().get(i);
							MarkerOptions markerOptions = new MarkerOptions()
									.position(new LatLng(item.getLatitude(),
											item.getLongitude()));
							// Each marker icon is the parent's icon resource shrunk by 4 on each
							// side, for example 96 by 96 pixels down to 24 by 24. The cast
							// requires that resource to be a bitmap drawable.
							BitmapDrawable d = (BitmapDrawable) this.activity
									.getResources().getDrawable(
											item.getParent().getIconRes());
							Bitmap b = d.getBitmap();
							int s = 4;
							Bitmap bitmapr = Bitmap.createScaledBitmap(b,
									b.getWidth() / s, b.getHeight() / s, false);
							markerOptions
									.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory
											.fromBitmap(bitmapr));
							markerOptions.title(item.getTitle());
							markerOptions.snippet(item.getName());
							com.google.android.gms.maps.model.Marker marker = this.googleMap
									.addMarker(markerOptions);
							((MenuItem2) root.getParent().getChildren().get(i))
									.setSubtitle(marker.getId());
							// Comparing each row with equals selects the node's own marker; if no
							// row matches, MapCameraListener receives null.
							if (((MenuItem2) root.getParent().getChildren()
									.get(i)).equals(root)) {
								selectedMarker = marker;
							}
						}
					}

					// The camera centres on the last known device position and then animates to
					// zoom 10. With no fix the camera stays where it was.
					if (position != null) {
						double latitude = position.getLatitude();
						double longitude = position.getLongitude();
						com.google.android.gms.maps.CameraUpdate cameraUpdate = com.google.android.gms.maps.CameraUpdateFactory.newLatLng(new LatLng(
								latitude, longitude));
						com.google.android.gms.maps.CameraUpdate zoomUpdate = com.google.android.gms.maps.CameraUpdateFactory.zoomTo(10.0F);
						this.googleMap.moveCamera(cameraUpdate);
						this.googleMap.animateCamera(zoomUpdate);
					}

					this.googleMap.setOnCameraChangeListener(new MapCameraListener(this,
							selectedMarker));
				}
			}
		}
	}

	/**
	 * Swaps in the mail form with the usual animation. No fields are filled and no listeners are
	 * set here.
	 */
	private void showMailForm(MenuItem2 root, NavigationDirection direction) {
		if (this.activity != null) {
			NavigationDirection effective = direction != null ? direction
					: NavigationDirection.NONE;
			RelativeLayout layout = (RelativeLayout) this.inflater.inflate(
					R.layout.mailform, null);
			if (effective.equals(NavigationDirection.NONE)) {
				this.centerLayout.removeAllViews();
				if (layout != null) {
					this.centerLayout.addView(layout);
				}
			}
			if (effective.equals(NavigationDirection.FORWARD)) {
				// Animazioni
				this.centerLayout.getChildAt(0).startAnimation(
						AnimationUtils.loadAnimation(this.activity,
								R.anim.slide_out_to_left));
				this.centerLayout.removeAllViews();
				if (layout != null) {
					layout.startAnimation(AnimationUtils.loadAnimation(
							this.activity, R.anim.slide_in_from_right));
					this.centerLayout.addView(layout);
				}
			}
			if (effective.equals(NavigationDirection.BACKWARD)) {
				// Animazioni
				this.centerLayout.getChildAt(0).startAnimation(
						AnimationUtils.loadAnimation(this.activity,
								R.anim.slide_out_to_right));
				this.centerLayout.removeAllViews();
				if (layout != null) {
					layout.startAnimation(AnimationUtils.loadAnimation(
							this.activity, R.anim.slide_in_from_left));
					this.centerLayout.addView(layout);
				}
			}
		}
	}

	/**
	 * Shows the login form when signed out and the account panel when signed in, after reporting
	 * any result code stored in the token. Codes "3" and "7" divert to the change-password form
	 * instead, and the token is cleared before that call so the form does not report the same code
	 * again. Code "0" gives a plain dialog and any other code a dialog bound to the node; both are
	 * followed by the form.
	 */
	private void showAuthenticationForm(MenuItem2 root, NavigationDirection direction) {
		if (this.activity != null) {
			String message = Utils.getErrorMessage(
					this.appState.getProperties(), root.getToken());
			if (root != null && root.getToken() != null
					&& !root.getToken().equalsIgnoreCase("")) {
				if (root.getToken().equalsIgnoreCase("0")) {
					showDialog(DialogType.MESSAGE, message);
				} else if (root.getToken().equalsIgnoreCase("3")) {
					showDialog(DialogType.MESSAGE, message);
					root.setToken("");
					showChangePasswordForm(root, direction);
					return;
				} else if (root.getToken().equalsIgnoreCase("7")) {
					showDialog(DialogType.MESSAGE, message);
					root.setToken("");
					showChangePasswordForm(root, direction);
					return;
				} else {
					showDialog(DialogType.MESSAGE, message, root);
				}
				// With the token cleared after reporting, a later redraw of this form shows no
				// dialog.
				root.setToken("");
			}
			NavigationDirection effective = direction != null ? direction
					: NavigationDirection.NONE;
			RelativeLayout layout = (RelativeLayout) this.inflater.inflate(
					R.layout.authentication_form, null);
			if (effective.equals(NavigationDirection.NONE)) {
				this.centerLayout.removeAllViews();
				if (layout != null) {
					this.centerLayout.addView(layout);
				}
			}
			if (effective.equals(NavigationDirection.FORWARD)) {
				// Animazioni
				this.centerLayout.getChildAt(0).startAnimation(
						AnimationUtils.loadAnimation(this.activity,
								R.anim.slide_out_to_left));
				this.centerLayout.removeAllViews();
				if (layout != null) {
					layout.startAnimation(AnimationUtils.loadAnimation(
							this.activity, R.anim.slide_in_from_right));
					this.centerLayout.addView(layout);
				}
			}
			if (effective.equals(NavigationDirection.BACKWARD)) {
				// Animazioni
				this.centerLayout.getChildAt(0).startAnimation(
						AnimationUtils.loadAnimation(this.activity,
								R.anim.slide_out_to_right));
				this.centerLayout.removeAllViews();
				if (layout != null) {
					layout.startAnimation(AnimationUtils.loadAnimation(
							this.activity, R.anim.slide_in_from_left));
					this.centerLayout.addView(layout);
				}
			}

			((TextView) layout.findViewById(R.id.authentication_message))
					.setText("");
			// Visibility is toggled in two groups. Signed out shows username, password, login,
			// registration and password recovery. Signed in shows the user's name, username and
			// phone, plus change-password and logout.
			if (this.appState.getSession() == null
					|| !this.appState.getSession()
							.isLoggedIn()) {
				layout.findViewById(R.id.authentication_form_login_username_lab)
						.setVisibility(View.VISIBLE);
				layout.findViewById(R.id.authentication_form_login_username)
						.setVisibility(View.VISIBLE);
				layout.findViewById(R.id.authentication_form_login_password_lab)
						.setVisibility(View.VISIBLE);
				layout.findViewById(R.id.authentication_form_login_password)
						.setVisibility(View.VISIBLE);
				layout.findViewById(R.id.authentication_form_login)
						.setVisibility(View.VISIBLE);
				layout.findViewById(R.id.authentication_form_registration)
						.setVisibility(View.VISIBLE);
				layout.findViewById(R.id.authentication_form_recovery_password)
						.setVisibility(View.VISIBLE);
				layout.findViewById(R.id.authentication_form_change_password)
						.setVisibility(View.GONE);
				layout.findViewById(R.id.authentication_form_logout_username_lab)
						.setVisibility(View.GONE);
				layout.findViewById(R.id.authentication_form_logout_username)
						.setVisibility(View.GONE);
				layout.findViewById(R.id.authentication_form_logout)
						.setVisibility(View.GONE);
			} else {
				((TextView) layout
						.findViewById(R.id.authentication_form_logout_username_lab))
						.setText(this.appState.getSession()
								.getUser().getFirstName()
								+ " "
								+ this.appState.getSession()
										.getUser().getLastName());
				((TextView) layout
						.findViewById(R.id.authentication_form_logout_username))
						.setText(this.appState.getSession()
								.getUser().getUsername()
								+ "\n"
								+ this.appState.getSession()
										.getUser().getPhoneNumber());

				layout.findViewById(R.id.authentication_form_login_username_lab)
						.setVisibility(View.GONE);
				layout.findViewById(R.id.authentication_form_login_username)
						.setVisibility(View.GONE);
				layout.findViewById(R.id.authentication_form_login_password_lab)
						.setVisibility(View.GONE);
				layout.findViewById(R.id.authentication_form_login_password)
						.setVisibility(View.GONE);
				layout.findViewById(R.id.authentication_form_login)
						.setVisibility(View.GONE);
				layout.findViewById(R.id.authentication_form_registration)
						.setVisibility(View.GONE);
				layout.findViewById(R.id.authentication_form_recovery_password)
						.setVisibility(View.GONE);
				layout.findViewById(R.id.authentication_form_change_password)
						.setVisibility(View.VISIBLE);
				layout.findViewById(R.id.authentication_form_logout_username_lab)
						.setVisibility(View.VISIBLE);
				layout.findViewById(R.id.authentication_form_logout_username)
						.setVisibility(View.VISIBLE);
				layout.findViewById(R.id.authentication_form_logout)
						.setVisibility(View.VISIBLE);
			}

			Utils.fillViews(activity, layout);
			// Each listener receives the node this form was shown for; the login listener also
			// gets the layout.
			layout.findViewById(R.id.authentication_form_login)
					.setOnClickListener(
							new LoginClickListener(this, root, layout));

			layout.findViewById(R.id.authentication_form_logout)
					.setOnClickListener(new LogoutClickListener(this, root));
			layout.findViewById(R.id.authentication_form_registration)
					.setOnClickListener(
							new RegistrationClickListener(this, root));
			layout.findViewById(R.id.authentication_form_recovery_password)
					.setOnClickListener(new RecoveryPasswordClickListener(this,
							root));
			layout.findViewById(R.id.authentication_form_change_password)
					.setOnClickListener(new ChangePasswordClickListener(this,
							root));
		}
	}

	/**
	 * With a stored result code, only the dialog appears, bound to the node, and the token is
	 * cleared. The form is not rebuilt, so the previous screen stays under the dialog. Without a
	 * code the form is shown with the phone field prefilled from TelephonyManager.getLine1Number,
	 * which returns null when the number is unavailable.
	 */
	final void showRegistrationForm(MenuItem2 root, NavigationDirection direction) {
		if (this.activity != null) {
			String message = Utils.getErrorMessage(
					this.appState.getProperties(), root.getToken());
			if (root != null && root.getToken() != null
					&& !root.getToken().equalsIgnoreCase("")) {
				if (root.getToken().equalsIgnoreCase("0")) {
					showDialog(DialogType.MESSAGE, message, root);
				} else {
					showDialog(DialogType.MESSAGE, message, root);
				}
				root.setToken("");
			} else {
				NavigationDirection effective = direction != null ? direction
						: NavigationDirection.NONE;
				RelativeLayout layout = (RelativeLayout) this.inflater.inflate(
						R.layout.registration_form, null);
				if (effective.equals(NavigationDirection.NONE)) {
					this.centerLayout.removeAllViews();
					if (layout != null) {
						this.centerLayout.addView(layout);
					}
				}
				if (effective.equals(NavigationDirection.FORWARD)) {
					// Animazioni
					this.centerLayout.getChildAt(0).startAnimation(
							AnimationUtils.loadAnimation(this.activity,
									R.anim.slide_out_to_left));
					this.centerLayout.removeAllViews();
					if (layout != null) {
						layout.startAnimation(AnimationUtils.loadAnimation(
								this.activity, R.anim.slide_in_from_right));
						this.centerLayout.addView(layout);
					}
				}
				if (effective.equals(NavigationDirection.BACKWARD)) {
					// Animazioni
					this.centerLayout.getChildAt(0).startAnimation(
							AnimationUtils.loadAnimation(this.activity,
									R.anim.slide_out_to_right));
					this.centerLayout.removeAllViews();
					if (layout != null) {
						layout.startAnimation(AnimationUtils.loadAnimation(
								this.activity, R.anim.slide_in_from_left));
						this.centerLayout.addView(layout);
					}
				}
				TelephonyManager tMgr = (TelephonyManager) this.activity
						.getSystemService(Context.TELEPHONY_SERVICE);
				EditText phone = (EditText) layout
						.findViewById(R.id.registration_form_phone_number);
				phone.setText(tMgr.getLine1Number());
				Utils.fillViews(activity, layout);
				layout.findViewById(R.id.registration_form_send)
						.setOnClickListener(
								new RegistrationSubmitListener(this, layout,
										root));
			}
		}
	}

	/**
	 * Shows the recovery form without reading or clearing the token; the submit listener gets the
	 * node and the layout.
	 */
	final void showRecoveryPasswordForm(MenuItem2 root,
			NavigationDirection direction) {
		if (this.activity != null) {
			NavigationDirection effective = direction != null ? direction
					: NavigationDirection.NONE;
			RelativeLayout layout = (RelativeLayout) this.inflater.inflate(
					R.layout.recovery_password_form, null);
			if (effective.equals(NavigationDirection.NONE)) {
				this.centerLayout.removeAllViews();
				if (layout != null) {
					this.centerLayout.addView(layout);
				}
			}
			if (effective.equals(NavigationDirection.FORWARD)) {
				// Animazioni
				this.centerLayout.getChildAt(0).startAnimation(
						AnimationUtils.loadAnimation(this.activity,
								R.anim.slide_out_to_left));
				this.centerLayout.removeAllViews();
				if (layout != null) {
					layout.startAnimation(AnimationUtils.loadAnimation(
							this.activity, R.anim.slide_in_from_right));
					this.centerLayout.addView(layout);
				}
			}
			if (effective.equals(NavigationDirection.BACKWARD)) {
				// Animazioni
				this.centerLayout.getChildAt(0).startAnimation(
						AnimationUtils.loadAnimation(this.activity,
								R.anim.slide_out_to_right));
				this.centerLayout.removeAllViews();
				if (layout != null) {
					layout.startAnimation(AnimationUtils.loadAnimation(
							this.activity, R.anim.slide_in_from_left));
					this.centerLayout.addView(layout);
				}
			}

			Utils.fillViews(activity, layout);
			layout.findViewById(R.id.recovery_password_form_send)
					.setOnClickListener(
							new RecoveryPasswordSubmitListener(this, root,
									layout));
		}
	}

	/**
	 * A code other than "0" shows a plain dialog, clears the token and calls this method again;
	 * the second call sees an empty token and builds the form. Code "0" shows a dialog bound to
	 * the node and then the form.
	 */
	final void showChangePasswordForm(MenuItem2 root,
			NavigationDirection direction) {
		if (this.activity != null) {
			String message = Utils.getErrorMessage(
					this.appState.getProperties(), root.getToken());
			if (root != null && root.getToken() != null
					&& !root.getToken().equalsIgnoreCase("")) {
				if (root.getToken().equalsIgnoreCase("0")) {
					showDialog(DialogType.MESSAGE, message, root);
				} else {
					showDialog(DialogType.MESSAGE, message);
					root.setToken("");
					showChangePasswordForm(root, direction);
					return;
				}
				root.setToken("");
			}
			NavigationDirection effective = direction != null ? direction
					: NavigationDirection.NONE;
			RelativeLayout layout = (RelativeLayout) this.inflater.inflate(
					R.layout.change_password_form, null);
			if (effective.equals(NavigationDirection.NONE)) {
				this.centerLayout.removeAllViews();
				if (layout != null) {
					this.centerLayout.addView(layout);
				}
			}
			if (effective.equals(NavigationDirection.FORWARD)) {
				// Animazioni
				this.centerLayout.getChildAt(0).startAnimation(
						AnimationUtils.loadAnimation(this.activity,
								R.anim.slide_out_to_left));
				this.centerLayout.removeAllViews();
				if (layout != null) {
					layout.startAnimation(AnimationUtils.loadAnimation(
							this.activity, R.anim.slide_in_from_right));
					this.centerLayout.addView(layout);
				}
			}
			if (effective.equals(NavigationDirection.BACKWARD)) {
				// Animazioni
				this.centerLayout.getChildAt(0).startAnimation(
						AnimationUtils.loadAnimation(this.activity,
								R.anim.slide_out_to_right));
				this.centerLayout.removeAllViews();
				if (layout != null) {
					layout.startAnimation(AnimationUtils.loadAnimation(
							this.activity, R.anim.slide_in_from_left));
					this.centerLayout.addView(layout);
				}
			}

			((TextView) layout.findViewById(R.id.change_password__message))
					.setText("");
			((EditText) layout.findViewById(R.id.change_password_password))
					.setText(this.appState.getLastUserKey());

			// The password field above is prefilled with appState.getLastUserKey before the submit
			// listener is bound.
			layout.findViewById(R.id.change_password_send).setOnClickListener(
					new ChangePasswordSubmitListener(this, root, layout));
		}
	}

	/**
	 * Uses the same code handling as the registration form. Without a code it shows the activation
	 * form, sets the confirmation caption, and binds CustomerActivationListener to the node and
	 * the layout.
	 */
	private void showCustomerActivationForm(final MenuItem2 root, final NavigationDirection direction) {
		if (this.activity != null) {
			String message = Utils.getErrorMessage(
					this.appState.getProperties(), root.getToken());
			if (root != null && root.getToken() != null && !root.getToken().equalsIgnoreCase("")) {
				if (root.getToken().equalsIgnoreCase("0")) {
					showDialog(DialogType.MESSAGE, message, root);
				} else {
					showDialog(DialogType.MESSAGE, message, root);
				}
				root.setToken("");
			} else {
				NavigationDirection effective = direction != null ? direction
						: NavigationDirection.NONE;
				RelativeLayout layout = (RelativeLayout) this.inflater.inflate(
						R.layout.customer_activation_form, null);
				if (effective.equals(NavigationDirection.NONE)) {
					this.centerLayout.removeAllViews();
					if (layout != null) {
						this.centerLayout.addView(layout);
					}
				}
				if (effective.equals(NavigationDirection.FORWARD)) {
					// Animazioni
					this.centerLayout.getChildAt(0).startAnimation(
							AnimationUtils.loadAnimation(this.activity,
									R.anim.slide_out_to_left));
					this.centerLayout.removeAllViews();
					if (layout != null) {
						layout.startAnimation(AnimationUtils.loadAnimation(
								this.activity, R.anim.slide_in_from_right));
						this.centerLayout.addView(layout);
					}
				}
				if (effective.equals(NavigationDirection.BACKWARD)) {
					// Animazioni
					this.centerLayout.getChildAt(0).startAnimation(
							AnimationUtils.loadAnimation(this.activity,
									R.anim.slide_out_to_right));
					this.centerLayout.removeAllViews();
					if (layout != null) {
						layout.startAnimation(AnimationUtils.loadAnimation(
								this.activity, R.anim.slide_in_from_left));
						this.centerLayout.addView(layout);
					}
				}

				((TextView) layout.findViewById(R.id.customer_activation_form_message)).setText("");
				((TextView) layout.findViewById(R.id.label_P1_send_view_description)).setText("Conferma l'attivazione");
				Utils.fillViews(activity, layout);
				layout.findViewById(R.id.customer_activation_form_send).setOnClickListener(
								new CustomerActivationListener(this, root, layout));
			}
		}

	}

	/**
	 * Works like showConsumerList, but rows must also have status id "2" and a self-reading flag
	 * equal to "true", ignoring case. Each row opens SELF_READING_FORM. The header is set as soon
	 * as the customer has any services, even if the filters then leave none.
	 */
	private void showSelfReadingList(MenuItem2 root, NavigationDirection direction) {
		if (this.activity != null) {
			NavigationDirection effective = direction != null ? direction : NavigationDirection.NONE;
			RelativeLayout layout = (RelativeLayout) this.inflater.inflate(R.layout.consumerlist, null);
			if (effective.equals(NavigationDirection.NONE)) {
				this.centerLayout.removeAllViews();
				if (layout != null) {
					this.centerLayout.addView(layout);
				}
			}
			if (effective.equals(NavigationDirection.FORWARD)) {
				// Animazioni
				this.centerLayout.getChildAt(0).startAnimation(
						AnimationUtils.loadAnimation(this.activity,R.anim.slide_out_to_left));
				this.centerLayout.removeAllViews();
				if (layout != null) {
					layout.startAnimation(AnimationUtils.loadAnimation(
							this.activity, R.anim.slide_in_from_right));
					this.centerLayout.addView(layout);
				}
			}
			if (effective.equals(NavigationDirection.BACKWARD)) {
				// Animazioni
				this.centerLayout.getChildAt(0).startAnimation(
						AnimationUtils.loadAnimation(this.activity,
								R.anim.slide_out_to_right));
				this.centerLayout.removeAllViews();
				if (layout != null) {
					layout.startAnimation(AnimationUtils.loadAnimation(
							this.activity, R.anim.slide_in_from_left));
					this.centerLayout.addView(layout);
				}
			}

			Customer customer = (Customer) root.getParent();
			if (root.getToken() == null
					|| !root.getToken().equalsIgnoreCase("-1")) {
				// Recupero online dei dati della lista
				if (Utils.isNetworkAvailable(this.activity)) {
					try {
						ServiceInvokerTask task = new ServiceInvokerTask(
								this.activity);
						task.action = ApiAction.GET_CONSUMERS;
						task.target = root;
						task.targetDirection = NavigationDirection.NONE;
						task.authToken = this.appState.getProfile()
								.getUser().getAuthToken();
						task.customerCode = customer.getCustomerCode();
						root.setToken("-1");
						task.execute(this.activity);
					} catch (Exception e) {
					}
				}
			}
			if ((customer.getServices() != null)
					&& (customer.getServices().size() != 0)) {
				TextView title = (TextView) layout.findViewById(R.id.consumerlist_title);
				title.setText("Seleziona un'utenza per continuare");
				title.setVisibility(View.VISIBLE);
				((TextView) layout.findViewById(R.id.consumerlist_title_div)).setVisibility(View.VISIBLE);

				root.getChildren().clear();
				for (int i = 0; i < customer.getServices().size(); i++) {
					ServiceContract consumer = (ServiceContract) customer.getServices().get(i);
					if (consumer.getCustomerCode().equalsIgnoreCase(customer.getCustomerCode()) && consumer.getStatus().getId().equalsIgnoreCase("2") && consumer.getSelfReadingEnabled().equalsIgnoreCase("true")) {
						consumer.setParent(root);
						consumer.setKey(consumer.getContractKey());
						consumer.setEnabled(true);
						consumer.setIconRes(R.drawable.iacque_09);
						consumer.setScreen(Screen.SELF_READING_FORM);
						root.getChildren().add(consumer);
					}
				}

				if (root.getChildren() != null && root.getChildren().size() != 0) {
					ConsumerListAdapter adapter = new ConsumerListAdapter(
							this.activity, root.getChildren(),
							R.layout.consumerlist_item);
					ListView listView = (ListView) layout
							.findViewById(R.id.consumerlist_body);
					listView.setAdapter(adapter);
					listView.setOnItemClickListener(new SelfReadingItemClickListener(this, adapter));
				} else {
					if (appState.isReady()) {
						showDialog(DialogType.MESSAGE,"Nessun dato disponibile.");
					} else {
						showDialog(DialogType.MESSAGE,
								"Nessun dato ancora disponibile.\n\nCaricamento dei dati in corso...\nRiprova tra qualche istante.");
					}
				}
			} else {
				if (root.getToken() != null && root.getToken().equalsIgnoreCase("-1")) {
					showDialog(DialogType.MESSAGE,
							"Nessun dato ancora disponibile.\n\nCaricamento dei dati in corso...\nRiprova tra qualche istante.",root);
				} else {
					showDialog(DialogType.MESSAGE, "Nessun dato disponibile.",root);
				}
			}
		}
	}
	
	/**
	 * Builds a meter-reading form for a ServiceContract node: address line, meter line, the
	 * current date, and one digit counter per meter digit, each with its own plus and minus
	 * buttons. A stored result code yields only a dialog instead, and the token is cleared.
	 */
	private void showSelfReadingForm(final MenuItem2 root, final NavigationDirection direction) {
		if (this.activity != null) {
			String message = Utils.getErrorMessage(
					this.appState.getProperties(), root.getToken());
			if (root != null && root.getToken() != null && !root.getToken().equalsIgnoreCase("")) {
				if (root.getToken().equalsIgnoreCase("0")) {
					showDialog(DialogType.MESSAGE, message, root);
				} else {
					showDialog(DialogType.MESSAGE, message, root);
				}
				root.setToken("");
			} else {
				NavigationDirection effective = direction != null ? direction
						: NavigationDirection.NONE;
				RelativeLayout layout = (RelativeLayout) this.inflater.inflate(
						R.layout.self_reading_form, null);
				if (effective.equals(NavigationDirection.NONE)) {
					this.centerLayout.removeAllViews();
					if (layout != null) {
						this.centerLayout.addView(layout);
					}
				}
				if (effective.equals(NavigationDirection.FORWARD)) {
					// Animazioni
					this.centerLayout.getChildAt(0).startAnimation(
							AnimationUtils.loadAnimation(this.activity,
									R.anim.slide_out_to_left));
					this.centerLayout.removeAllViews();
					if (layout != null) {
						layout.startAnimation(AnimationUtils.loadAnimation(
								this.activity, R.anim.slide_in_from_right));
						this.centerLayout.addView(layout);
					}
				}
				if (effective.equals(NavigationDirection.BACKWARD)) {
					// Animazioni
					this.centerLayout.getChildAt(0).startAnimation(
							AnimationUtils.loadAnimation(this.activity,
									R.anim.slide_out_to_right));
					this.centerLayout.removeAllViews();
					if (layout != null) {
						layout.startAnimation(AnimationUtils.loadAnimation(
								this.activity, R.anim.slide_in_from_left));
						this.centerLayout.addView(layout);
					}
				}

				((TextView) layout.findViewById(R.id.self_reading_form_message)).setText("");
				// The node must be a ServiceContract. Its code field is overwritten with street,
				// number and city joined by spaces, and then shown as the consumer line.
				ServiceContract service = (ServiceContract) root;
				service.setCode(service.getAddress().getStreet()
						+ " "
						+ service.getAddress().getStreetNumber()
						+ " "
						+ service.getAddress().getCity());
				((TextView) layout.findViewById(R.id.self_reading_form_consumer)).setText(service.getCode());
				((TextView) layout.findViewById(R.id.self_reading_form_watermeter)).setText(service.getWaterMeter().getCity() + " " + service.getWaterMeter().getStreet());
				TextView date = (TextView) layout.findViewById(R.id.self_reading_form_date);
				Calendar calendar = Calendar.getInstance();
				// Calendar.MONTH counts from 0, hence the +1. The parts are joined as day, month
				// and year with dashes, padded to 2, 2 and 4 places.
				date.setText(Utils.padNumber(
						calendar.get(Calendar.DAY_OF_MONTH), 2)
						+ "-"
						+ Utils.padNumber(
								calendar.get(Calendar.MONTH) + 1, 2)
						+ "-"
						+ Utils.padNumber(calendar.get(Calendar.YEAR), 4));

				// The label is read after Utils.fillViews, so the digit count is appended to
				// whatever text that call left in it.
				TextView value = (TextView) layout
						.findViewById(R.id.label_F4_value_view_title);
				Utils.fillViews(activity, layout);
				value.setText(value.getText() + " (" + service.getWaterMeter().getCountry()
						+ " cifre)");
				if (service != null && service.getWaterMeter() != null
						&& service.getWaterMeter().getCountry() != null) {
					// The digit count is parsed from the meter's country field. With "5", counters
					// 1 to 5 become visible, start at "0" and get their buttons, while the others
					// keep their layout visibility. The layout must define the _v, _p and _m ids
					// for each index reached, and a non-numeric value throws
					// NumberFormatException.
					for (int i = 1; i <= Integer.parseInt(service.getWaterMeter()
							.getCountry()); i++) {
						View view = layout
								.findViewById(activity
										.getResources()
										.getIdentifier(
												"self_reading_form_counter_" + i,
												"id",
												activity.getPackageName()));
						view.setVisibility(View.VISIBLE);
						EditText digit = (EditText) layout
								.findViewById(activity
										.getResources()
										.getIdentifier(
												"self_reading_form_counter_" + i + "_v",
												"id",
												activity.getPackageName()));
						digit.setText("0");
						view = layout
								.findViewById(activity
										.getResources()
										.getIdentifier(
												"self_reading_form_counter_" + i + "_p",
												"id",
												activity.getPackageName()));
						((Button) view).setOnClickListener(new IncrementDigitListener(this, digit));
						view = layout
								.findViewById(activity
										.getResources()
										.getIdentifier(
												"self_reading_form_counter_" + i + "_m",
												"id",
												activity.getPackageName()));
						((Button) view).setOnClickListener(new DecrementDigitListener(this, digit));
					}
				}
				// The submit listener gets the node, the layout and the same object cast to
				// ServiceContract.
				layout.findViewById(R.id.self_reading_form_send).setOnClickListener(
								new SelfReadingSubmitListener(this, root, layout, service));
			}
		}
	}

	/**
	 * Shows the online-invoice request state of a ServiceContract node and offers create, update
	 * or delete, depending on its active flag. A stored result code yields only a dialog instead,
	 * and the token is cleared.
	 */
	private void showInvoiceOnlineActivationForm(final MenuItem2 root, final NavigationDirection direction) {
		if (this.activity != null) {
			String message = Utils.getErrorMessage(
					this.appState.getProperties(), root.getToken());
			if (root != null && root.getToken() != null && !root.getToken().equalsIgnoreCase("")) {
				if (root.getToken().equalsIgnoreCase("0")) {
					showDialog(DialogType.MESSAGE, message, root);
				} else {
					showDialog(DialogType.MESSAGE, message, root);
				}
				root.setToken("");
			} else {
				NavigationDirection effective = direction != null ? direction
						: NavigationDirection.NONE;
				RelativeLayout layout = (RelativeLayout) this.inflater.inflate(
						R.layout.invoice_online_activation_form, null);
				if (effective.equals(NavigationDirection.NONE)) {
					this.centerLayout.removeAllViews();
					if (layout != null) {
						this.centerLayout.addView(layout);
					}
				}
				if (effective.equals(NavigationDirection.FORWARD)) {
					// Animazioni
					this.centerLayout.getChildAt(0).startAnimation(
							AnimationUtils.loadAnimation(this.activity,
									R.anim.slide_out_to_left));
					this.centerLayout.removeAllViews();
					if (layout != null) {
						layout.startAnimation(AnimationUtils.loadAnimation(
								this.activity, R.anim.slide_in_from_right));
						this.centerLayout.addView(layout);
					}
				}
				if (effective.equals(NavigationDirection.BACKWARD)) {
					// Animazioni
					this.centerLayout.getChildAt(0).startAnimation(
							AnimationUtils.loadAnimation(this.activity,
									R.anim.slide_out_to_right));
					this.centerLayout.removeAllViews();
					if (layout != null) {
						layout.startAnimation(AnimationUtils.loadAnimation(
								this.activity, R.anim.slide_in_from_left));
						this.centerLayout.addView(layout);
					}
				}

				((TextView) layout.findViewById(R.id.invoice_online_activation_form_message)).setText("");
				ServiceContract service = (ServiceContract) root;
				service.setCode(service.getAddress().getStreet()
						+ " " + service.getAddress().getStreetNumber()
						+ " " + service.getAddress().getCity());
				((TextView) layout.findViewById(R.id.invoice_online_activation_form_consumer)).setText(service.getCode());
				// The status text is set in up to four steps, and the last one that applies wins:
				// the raw status, a property named after it, the raw status again when non-empty,
				// and a fixed default when the text equals the empty string. As a result, a
				// non-empty status shows raw, and the property text survives only for an empty or
				// null status.
				TextView status = (TextView) layout.findViewById(R.id.invoice_online_activation_form_status);
				status.setText(service.getInvoiceOnlineRequest().getStatus());
				XmlElement xmlElement = Utils.findEntryByName(this.appState.getProperties(), "message.invoiceOnlineRequest.status."
								+ service.getInvoiceOnlineRequest().getStatus());
				if (xmlElement != null) {
					status.setText(xmlElement.getValue());
				}
				if (service.getInvoiceOnlineRequest().getStatus() != null && !service.getInvoiceOnlineRequest().getStatus().equalsIgnoreCase("")) {
					status.setText(service.getInvoiceOnlineRequest().getStatus());
				}
				if(status.getText().equals("")){
					status.setText("Non attiva");
				}
				// When a request date exists, it is appended on a new line after the status,
				// formatted by Utils.formatDate.
				if (service.getInvoiceOnlineRequest().getRequestDate() != null) {
					status.setText(status.getText()
							+ "\n(al "
							+ Utils.formatDate(service.getInvoiceOnlineRequest().getRequestDate())
							+ ")");
				}

				// All three buttons start hidden. An active flag of "true" reveals update and
				// delete, "false" reveals create, and any other value reveals none.
				layout.findViewById(R.id.invoice_online_activation_form_create).setVisibility(View.GONE);
				layout.findViewById(R.id.invoice_online_activation_form_update).setVisibility(View.GONE);
				layout.findViewById(R.id.invoice_online_activation_form_delete).setVisibility(View.GONE);
				if (service.getInvoiceOnLineActive().equalsIgnoreCase("true")) {
					layout.findViewById(R.id.invoice_online_activation_form_update).setVisibility(View.VISIBLE);
					layout.findViewById(R.id.invoice_online_activation_form_delete).setVisibility(View.VISIBLE);
				}
				if (service.getInvoiceOnLineActive().equalsIgnoreCase("false")) {
					layout.findViewById(R.id.invoice_online_activation_form_create).setVisibility(View.VISIBLE);
				}

				// Email is chosen in rising priority: the profile user's email first, then the
				// contract's, then the request's, each replacing the previous one when not null.
				EditText email = (EditText) layout.findViewById(R.id.invoice_online_activation_form_email);
				email.setText(this.appState.getProfile().getUser()
						.getEmail());
				if (service != null && service.getEmail() != null) {
					email.setText(service.getEmail());
				}
				// Se ho delle info le uso a priorità maggiore
				if (service != null && service.getInvoiceOnlineRequest() != null && service.getInvoiceOnlineRequest().getEmail() != null) {
					email.setText(service.getInvoiceOnlineRequest().getEmail());
				}

				Utils.fillViews(activity, layout);

				// All three listeners share the node, the contract and the layout. A button left
				// GONE keeps its listener but cannot be tapped.
				layout.findViewById(R.id.invoice_online_activation_form_create)
						.setOnClickListener(
								new InvoiceActivationCreateListener(this, root,
										service, layout));

				layout.findViewById(R.id.invoice_online_activation_form_update)
						.setOnClickListener(
								new InvoiceActivationUpdateListener(this, root,
										service, layout));

				layout.findViewById(R.id.invoice_online_activation_form_delete)
						.setOnClickListener(
								new InvoiceActivationDeleteListener(this, root,
										service, layout));
			}
		}
	}

	/**
	 * With a stored code, only a dialog appears and the token is cleared. Otherwise the form is
	 * shown, and because the token is empty at this point, GET_CITIES starts whenever the network
	 * is up. The form is filled only when appState already holds cities; if not, a still-loading
	 * dialog bound to the node opens over it. A later visit that finds "-1" takes the code branch
	 * and clears it.
	 */
	private void showNotificationActivationForm(MenuItem2 root, NavigationDirection direction) {
		if (this.activity != null) {
			String message = Utils.getErrorMessage(
					this.appState.getProperties(), root.getToken());
			if (root != null && root.getToken() != null && !root.getToken().equalsIgnoreCase("")) {
				if (root.getToken().equalsIgnoreCase("0")) {
					showDialog(DialogType.MESSAGE, message, root);
				} else {
					showDialog(DialogType.MESSAGE, message, root);
				}
				root.setToken("");
			} else {
				NavigationDirection effective = direction != null ? direction
						: NavigationDirection.NONE;
				RelativeLayout layout = (RelativeLayout) this.inflater.inflate(
						R.layout.notification_activation_form, null);
				if (effective.equals(NavigationDirection.NONE)) {
					this.centerLayout.removeAllViews();
					if (layout != null) {
						this.centerLayout.addView(layout);
					}
				}
				if (effective.equals(NavigationDirection.FORWARD)) {
					// Animazioni
					this.centerLayout.getChildAt(0).startAnimation(
							AnimationUtils.loadAnimation(this.activity,
									R.anim.slide_out_to_left));
					this.centerLayout.removeAllViews();
					if (layout != null) {
						layout.startAnimation(AnimationUtils.loadAnimation(
								this.activity, R.anim.slide_in_from_right));
						this.centerLayout.addView(layout);
					}
				}
				if (effective.equals(NavigationDirection.BACKWARD)) {
					// Animazioni
					this.centerLayout.getChildAt(0).startAnimation(
							AnimationUtils.loadAnimation(this.activity,
									R.anim.slide_out_to_right));
					this.centerLayout.removeAllViews();
					if (layout != null) {
						layout.startAnimation(AnimationUtils.loadAnimation(
								this.activity, R.anim.slide_in_from_left));
						this.centerLayout.addView(layout);
					}
				}

				if ((root.getToken() == null || root.getToken().equalsIgnoreCase(""))
						&& Utils.isNetworkAvailable(this.activity)) {
					ServiceInvokerTask task = new ServiceInvokerTask(
							this.activity);
					task.action = ApiAction.GET_CITIES;
					task.target = root;
					task.targetDirection = NavigationDirection.NONE;
					task.execute(this.activity);
					root.setToken("-1");
				}
				if ((appState.getCities() != null)
						&& (appState.getCities().size() != 0)) {
					((TextView) layout
							.findViewById(R.id.notification_activation_form_message))
							.setText("");
					// City names are copied into a plain list. The picker listener gets that list,
					// an empty selection list created for this showing, and the city field.
					List<String> cities = new ArrayList<String>();
					for (int i = 0; i < appState.getCities().size(); i++) {
						cities.add(((City) appState.getCities().get(i)).getText());
					}
					ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
							this.activity, android.R.layout.simple_spinner_item, cities);
					dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

					EditText email = (EditText) layout.findViewById(R.id.notification_activation_form_email);
					if (this.appState.getProfile() != null
							&& this.appState.getProfile().getUser() != null) {
						email.setText(this.appState.getProfile()
								.getUser().getEmail());
					}
					EditText phone = (EditText) layout
							.findViewById(R.id.notification_activation_form_phonenumber);
					if (this.appState.getProfile() != null
							&& this.appState.getProfile().getUser() != null) {
						phone.setText(this.appState.getProfile()
								.getUser().getPhoneNumber());
					}
					final EditText cityField = (EditText) layout
							.findViewById(R.id.notification_activation_form_city);
					cityField.setText("");
					Utils.fillViews(activity, layout);

					final ArrayList<City> selectedCities = new ArrayList<City>();
					layout.findViewById(R.id.notification_activation_form_select_city)
							.setOnClickListener(new CityPickerClickListener(this, cities, selectedCities, cityField));
					layout.findViewById(R.id.notification_activation_form_send)
							.setOnClickListener(new NotificationActivationListener(this, layout, root));
				} else {
					showDialog(
							DialogType.MESSAGE,
							"Nessun dato ancora disponibile.\n\nCaricamento dei dati in corso...\nRiprova tra qualche istante.",
							root);
				}
			}
		}
	}

	/**
	 * Fills a form from the NotificationRequest node: activation date, email, phone, and its
	 * cities one per line. Unlike the other forms, the token's message, when non-null and
	 * non-empty, opens over the form, and the token is not cleared.
	 */
	private void showNotificationRevisionForm(MenuItem2 root, NavigationDirection direction) {
		if (this.activity != null) {
			NavigationDirection effective = direction != null ? direction
					: NavigationDirection.NONE;
			RelativeLayout layout = (RelativeLayout) this.inflater.inflate(
					R.layout.notification_revision_form, null);
			if (effective.equals(NavigationDirection.NONE)) {
				this.centerLayout.removeAllViews();
				if (layout != null) {
					this.centerLayout.addView(layout);
				}
			}
			if (effective.equals(NavigationDirection.FORWARD)) {
				// Animazioni
				this.centerLayout.getChildAt(0).startAnimation(
						AnimationUtils.loadAnimation(this.activity,
								R.anim.slide_out_to_left));
				this.centerLayout.removeAllViews();
				if (layout != null) {
					layout.startAnimation(AnimationUtils.loadAnimation(
							this.activity, R.anim.slide_in_from_right));
					this.centerLayout.addView(layout);
				}
			}
			if (effective.equals(NavigationDirection.BACKWARD)) {
				// Animazioni
				this.centerLayout.getChildAt(0).startAnimation(
						AnimationUtils.loadAnimation(this.activity,
								R.anim.slide_out_to_right));
				this.centerLayout.removeAllViews();
				if (layout != null) {
					layout.startAnimation(AnimationUtils.loadAnimation(
							this.activity, R.anim.slide_in_from_left));
					this.centerLayout.addView(layout);
				}
			}

			String message = Utils.getErrorMessage(
					this.appState.getProperties(), root.getToken());
			if (message != null && message != "") {
				showDialog(DialogType.MESSAGE, message);
			}
			NotificationRequest info = (NotificationRequest) root;
			EditText date = (EditText) layout
					.findViewById(R.id.notification_revision_form_date);
			date.setText("");
			if (info != null) {
				date.setText(info.getFormattedActivationDate());
			}
			EditText email = (EditText) layout
					.findViewById(R.id.notification_revision_form_email);
			email.setText("");
			if (info != null) {
				email.setText(info.getEmail());
			}
			EditText phone = (EditText) layout
					.findViewById(R.id.notification_revision_form_phonenumber);
			phone.setText("");
			if (info != null) {
				phone.setText(info.getPhoneNumber());
			}
			EditText cities = (EditText) layout
					.findViewById(R.id.notification_revision_form_city);
			cities.setText("");
			// Each city name is followed by a line break, so two cities give two lines plus a
			// trailing break, and no cities give an empty field.
			String cityList = "";
			if (info != null && info.getCities() != null) {
				for (int i = 0; i < info.getCities().size(); i++) {
					cityList = cityList
							+ ((City) info.getCities().get(i)).getText()
							+ "\n";
				}
			}
			cities.setText(cityList);

			Utils.fillViews(activity, layout);
		}
	}

	/**
	 * Opens a downloaded invoice PDF in an external viewer. The file is the extra field taken as a
	 * name inside the badge field taken as a directory, and nothing happens unless that file
	 * exists. After a launch attempt the extra is cleared, so another tap does nothing until it is
	 * set again. A missing viewer shows a toast, and other exceptions are printed.
	 */
	private void openPdf(MenuItem2 item, NavigationDirection direction) {
		try {
			File file = null;
			if (item != null && item.getExtra() != null
					&& item.getExtra() != "") {
				file = new File(item.getBadge(), item.getExtra());
			}
			if (file != null && file.exists()) {
				Uri pdfPath = Uri.fromFile(file);
				Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
				pdfIntent.setDataAndType(pdfPath, "application/pdf");
				pdfIntent
						.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				try {
					this.activity.startActivity(pdfIntent);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(
							this.activity,
							"Nessuna applicazione disponibile per visualizzare file PDF",
							Toast.LENGTH_SHORT).show();
				}
				item.setExtra("");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the shared status line under the screens; setupMenu and openBrowser blank it with the
	 * empty string.
	 */
	public void setStatus(String message) {
		((TextView) this.activity.findViewById(R.id.status)).setText(message);
	}

	/**
	 * Navigates to a node. It hides the back button, closes the menu overlay and any dialog, and
	 * puts the app name and version in the title as a fallback. A null node means home and clears
	 * currentItem. Otherwise the node's screen selects one show or open method: the checks are
	 * separate ifs, but each tests a different Screen value, so one branch runs at most.
	 */
	public void showItem(MenuItem2 item, NavigationDirection direction) {
		setTitle("");
		this.activity.findViewById(R.id.action_back)
				.setVisibility(View.INVISIBLE);
		hideMenu();
		hideDialog();

		// The title is cleared first, so if the package lookup fails it stays empty and hidden.
		try {
			PackageInfo pInfo = this.activity
					.getPackageManager().getPackageInfo(this.activity.getPackageName(), 0);
			setTitle(this.activity.getText(R.string.app_name) + " "
					+ pInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (item == null) {
			showHome(direction);
			this.currentItem = null;
		} else {
			if (item.getScreen() != null) {
				// Enabled nodes need a signed-in session. Without one, and with a network, the
				// login form is shown for this node, which becomes currentItem, so its own screen
				// is not reached from here. Without a network only a toast appears and nothing
				// else changes.
				if (item.isEnabled() 
					&& (this.appState.getSession() == null
						|| !this.appState.getSession().isLoggedIn())) {
					if (!Utils.isNetworkAvailable(this.activity)) {
						Toast.makeText(this.activity,
								R.string.message_stop_no_connected, Toast.LENGTH_LONG)
								.show();
						return;
					}
					showAuthenticationForm(item, direction);
					this.currentItem = item;
					return;
				}
				else
				{
					// Offline, the login, browser, customer activation, notification activation,
					// self-reading form and online-invoice form screens return early with
					// message_stop_no_connected. List, map, web and invoice screens show
					// message_alert_no_connected and open anyway with the data already held.
					if (item.getScreen().equals(Screen.AUTHENTICATION_FORM)) {
						if (!Utils.isNetworkAvailable(this.activity)) {
							Toast.makeText(this.activity,
									R.string.message_stop_no_connected, Toast.LENGTH_LONG)
									.show();
							return;
						}
						showAuthenticationForm(item, direction);
						this.currentItem = item;
					}
					if (item.getScreen().equals(Screen.HOME)) {
						showHome(direction);
						this.currentItem = item;
					}
					if (item.getScreen().equals(Screen.ACTION_LIST)) {
						showActionList(item, direction);
						this.currentItem = item;
					}

					// Map screens also warn when location is off but open anyway, leaving
					// distances or the camera position unset.
					if (item.getScreen().equals(Screen.MAP_LIST)) {
						if (!Utils.isNetworkAvailable(this.activity)) {
							Toast.makeText(this.activity,
									R.string.message_alert_no_connected, Toast.LENGTH_LONG)
									.show();
						}
						if (!Utils.isGpsEnabled(this.activity)) {
							Toast.makeText(this.activity,
									R.string.message_alert_no_location, Toast.LENGTH_LONG)
									.show();
						}
						showMapList(item, direction);
						this.currentItem = item;
					}
					if (item.getScreen().equals(Screen.BLOG_LIST)) {
						if (!Utils.isNetworkAvailable(this.activity)) {
							Toast.makeText(this.activity,
									R.string.message_alert_no_connected, Toast.LENGTH_LONG)
									.show();
						}
						showBlogList(item, direction);
						this.currentItem = item;
					}
					if (item.getScreen().equals(Screen.WEB_VIEW)) {
						if (!Utils.isNetworkAvailable(this.activity)) {
							Toast.makeText(this.activity,
									R.string.message_alert_no_connected, Toast.LENGTH_LONG)
									.show();
						}
						showWebView(item, direction);
						this.currentItem = item;
					}
					if (item.getScreen().equals(Screen.WEB_BROWSER)) {
						if (!Utils.isNetworkAvailable(this.activity)) {
							Toast.makeText(this.activity,
									R.string.message_stop_no_connected, Toast.LENGTH_LONG)
									.show();
							return;
						}
						openBrowser(item, direction);
					}
					if (item.getScreen().equals(Screen.MAP_VIEW)) {
						if (!Utils.isNetworkAvailable(this.activity)) {
							Toast.makeText(this.activity,
									R.string.message_alert_no_connected, Toast.LENGTH_LONG)
									.show();
						}
						if (!Utils.isGpsEnabled(this.activity)) {
							Toast.makeText(this.activity,
									R.string.message_alert_no_location, Toast.LENGTH_LONG)
									.show();
						}
						showMapView(item, direction);
						this.currentItem = item;
					}
					if (item.getScreen().equals(Screen.MAIL_FORM)) {
						showMailForm(item, direction);
						this.currentItem = item;
					}
					// For an invoice, currentItem becomes the invoice while its list stays on
					// screen, so the title shows the invoice number and goBack redraws the parent
					// list.
					if (item.getScreen().equals(Screen.INVOICE_FILE)) {
						if (!Utils.isNetworkAvailable(this.activity)) {
							Toast.makeText(this.activity,
									R.string.message_alert_no_connected, Toast.LENGTH_LONG)
									.show();
						}
						openPdf(item, direction);
						this.currentItem = item;
					}
					if (item.getScreen().equals(Screen.CUSTOMER_ACTIVATION_FORM)) {
						if (!Utils.isNetworkAvailable(this.activity)) {
							Toast.makeText(this.activity,
									R.string.message_stop_no_connected, Toast.LENGTH_LONG)
									.show();
							return;
						}
						showCustomerActivationForm(item, direction);
						this.currentItem = item;
					}
					if (item.getScreen() .equals(Screen.NOTIFICATION_ACTIVATION_FORM)) {
						if (!Utils.isNetworkAvailable(this.activity)) {
							Toast.makeText(this.activity,
									R.string.message_stop_no_connected, Toast.LENGTH_LONG)
									.show();
							return;
						}
						showNotificationActivationForm(item, direction);
						this.currentItem = item;
					}
					if (item.getScreen() .equals(Screen.NOTIFICATION_REVISION_FORM)) {
						showNotificationRevisionForm(item, direction);
						this.currentItem = item;
					}
					
					if (item.getScreen().equals(Screen.SELF_READING_LIST)) {
						if (!Utils.isNetworkAvailable(this.activity)) {
							Toast.makeText(this.activity,
									R.string.message_alert_no_connected, Toast.LENGTH_LONG)
									.show();
						}
						showSelfReadingList(item, direction);
						this.currentItem = item;
					}
					if (item.getScreen().equals(Screen.SELF_READING_FORM)) {
						if (!Utils.isNetworkAvailable(this.activity)) {
							Toast.makeText(this.activity,
									R.string.message_stop_no_connected, Toast.LENGTH_LONG)
									.show();
							return;
						}
						showSelfReadingForm(item, direction);
						this.currentItem = item;
					}

					if (item.getScreen()
							.equals(Screen.INVOICE_ONLINE_ACTIVATION_LIST)) {
						if (!Utils.isNetworkAvailable(this.activity)) {
							Toast.makeText(this.activity,
									R.string.message_alert_no_connected, Toast.LENGTH_LONG)
									.show();
						}
						showOnlineConsumerList(item, direction);
						this.currentItem = item;
					}
					if (item.getScreen().equals(
							Screen.INVOICE_ONLINE_ACTIVATION_FORM)) {
						if (!Utils.isNetworkAvailable(this.activity)) {
							Toast.makeText(this.activity,
									R.string.message_stop_no_connected, Toast.LENGTH_LONG)
									.show();
							return;
						}
						showInvoiceOnlineActivationForm(item, direction);
						this.currentItem = item;
					}
					if (item.getScreen()
							.equals(Screen.SERVICE_LIST)) {
						if (!Utils.isNetworkAvailable(this.activity)) {
							Toast.makeText(this.activity,
									R.string.message_alert_no_connected, Toast.LENGTH_LONG)
									.show();
						}
						showServiceList(item, direction);
						this.currentItem = item;
					}
					if (item.getScreen().equals(Screen.CONSUMER_LIST)) {
						if (!Utils.isNetworkAvailable(this.activity)) {
							Toast.makeText(this.activity,
									R.string.message_alert_no_connected, Toast.LENGTH_LONG)
									.show();
						}
						showConsumerList(item, direction);
						this.currentItem = item;
					}
					if (item.getScreen().equals(Screen.INVOICE_LIST)) {
						if (!Utils.isNetworkAvailable(this.activity)) {
							Toast.makeText(this.activity,
									R.string.message_alert_no_connected, Toast.LENGTH_LONG)
									.show();
						}
						showInvoiceList(item, direction);
						this.currentItem = item;
					}
				}
			}
			// Title and back button follow currentItem after dispatch. A node with no screen, or a
			// browser node, leaves currentItem as it was, so the previous title comes back. The
			// back button stays hidden only on HOME.
			if (this.currentItem != null) {
				setTitle(this.currentItem.getTitle());
				if (!this.currentItem.getScreen().equals(Screen.HOME))
					this.activity.findViewById(R.id.action_back).setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Passes no node, so a MESSAGE dialog's OK listener receives null.
	 */
	public void showDialog(DialogType type, String message) {
		showDialog(type, message, null);
	}

	/**
	 * Builds and shows one dialog per call and stores it in the dialog field. WAIT shows a message
	 * that an outside touch cannot dismiss. INFO shows the node's title and description, with the
	 * message replacing the description when given, and returns without showing anything when a
	 * node without description is passed. MESSAGE shows the message with an OK button bound to the
	 * node.
	 */
	public void showDialog(DialogType type, String message,
			MenuItem2 item) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
		LayoutInflater inflater = this.activity.getLayoutInflater();

		if (type == DialogType.WAIT) {
			LinearLayout content = (LinearLayout) inflater.inflate(
					R.layout.dialog_wait, null);
			((TextView) content.findViewById(R.id.message)).setText(message);
			builder.setTitle("iSPORTELLO");
			builder.setView(content);
			this.dialog = builder.create();
			this.dialog.setCanceledOnTouchOutside(false);
		}

		if (type == DialogType.INFO) {
			if (item != null
					&& (item.getDescription() == null || item.getDescription()
							.equals(""))) {
				return;
			}
			LinearLayout content = (LinearLayout) inflater.inflate(
					R.layout.dialog_info, null);
			if (item != null) {
				((TextView) content.findViewById(R.id.title)).setText(item
						.getTitle());
				((TextView) content.findViewById(R.id.message)).setText(item
						.getDescription());
			}
			if (message != null && message != "") {
				((TextView) content.findViewById(R.id.message))
						.setText(message);
			}
			builder.setTitle("iSPORTELLO - Informazioni utente");
			builder.setView(content);

			this.dialog = builder.create();
			this.dialog.setCanceledOnTouchOutside(true);
		}

		if (type == DialogType.MESSAGE) {
			LinearLayout content = (LinearLayout) inflater.inflate(
					R.layout.dialog_info, null);
			if (message != null && message != "") {
				((TextView) content.findViewById(R.id.message))
						.setText(message);
			}
			builder.setTitle("iSPORTELLO");
			builder.setView(content);

			this.dialog = builder.create();
			this.dialog.setCancelable(true);
			// MESSAGE dialogs close with the back key but not by touching outside; the OK button
			// goes through ItemActionListener.
			this.dialog.setCanceledOnTouchOutside(false);
			content.findViewById(R.id.dialog_info_ok).setOnClickListener(
					new ItemActionListener(this, item));
		}

		// An earlier dialog is not dismissed here; showItem calls hideDialog before any screen
		// opens one.
		this.dialog.show();
	}

	public boolean isMenuOpen() {
		return this.menuOpen;
	}

	/**
	 * True on the home screen, where currentItem is null.
	 */
	public boolean isRoot() {
		return this.currentItem == null;
	}

	/**
	 * Shows the parent of the current node with the backward slide. A node without a parent leads
	 * to showItem with null, which shows home; on home itself nothing happens.
	 */
	public void goBack() {
		if (this.currentItem != null) {
			showItem(this.currentItem.getParent(),
					NavigationDirection.BACKWARD);
		}
	}

	/**
	 * Closes the menu overlay if it is open; with only the screen in centerLayout it removes
	 * nothing.
	 */
	public void hideMenu() {
		showMenuList(this.menuRoot, NavigationDirection.BACKWARD);
	}

	/**
	 * With no dialog stored, it only resets the field.
	 */
	public void hideDialog() {
		if (this.dialog != null) {
			this.dialog.dismiss();
		}
		this.dialog = null;
	}

	public MenuItem2 getCurrentItem() {
		return this.currentItem;
	}
}
