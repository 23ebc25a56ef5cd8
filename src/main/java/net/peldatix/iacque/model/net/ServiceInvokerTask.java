/*
 * Runs the app's calls to the water utility's web service on an Android background task and writes
 * what comes back into the shared DataStore session and the FileCache. The caller fills the public
 * fields, chooses an ApiAction and starts the task. performAction then builds a list of
 * RequestPart entries (headers, URL, HTTP method, form fields or an XML body), hands it to a
 * RestFeedLoader and reads the status token of the first returned item. Exceptions inside a step
 * become status "500". The final status is written to the target item's token on the UI thread,
 * and the app may then navigate to that item.
 */
package net.peldatix.iacque.model.net;

import android.os.AsyncTask;

import java.util.ArrayList;

import net.peldatix.iacque.MainActivity;
import net.peldatix.iacque.Utils;
import net.peldatix.iacque.model.City;
import net.peldatix.iacque.model.Customer;
import net.peldatix.iacque.model.DataStore;
import net.peldatix.iacque.model.FileCache;
import net.peldatix.iacque.model.Invoice;
import net.peldatix.iacque.model.InvoiceOnlineRequest;
import net.peldatix.iacque.model.NotificationRequest;
import net.peldatix.iacque.model.ServiceContract;
import net.peldatix.iacque.model.UserProfile;
import net.peldatix.iacque.model.XmlElement;
import net.peldatix.iacque.ui.NavigationDirection;

/**
 * AsyncTask whose String result is the service status code. Every input is read from public
 * fields, so they must all be set before execute() is called.
 */
public class ServiceInvokerTask extends AsyncTask<MainActivity, String, String> {
    /**
     * Item that receives the final status as its token and that the app navigates to. Nothing is
     * applied when it is null.
     */
    public net.peldatix.iacque.model.MenuItem2 target;
    /**
     * How to navigate to target once the task finishes. NONE only stores the status.
     */
    public NavigationDirection targetDirection;
    /**
     * Source item for DOWNLOAD_INVOICE. It is cast to Invoice, and its badge and extra are copied
     * onto the request container.
     */
    public net.peldatix.iacque.model.MenuItem2 request;
    /**
     * Request parts for the next call. Each request builds a new list here before making its
     * loader, so a nested fetch leaves no stale entries behind.
     */
    private ArrayList headers = new ArrayList();
    /**
     * Sent as the auth-token header on most calls. A successful LOGIN replaces it with the token
     * from the new profile before its follow-up fetches run.
     */
    public String authToken;
    public String username;
    public String password;
    public String phoneNumber;
    public String personalIdentifier;
    public String vatNumber;
    public String customerCode;
    public String email;
    public String firstName;
    public String lastName;
    public String newPassword;
    public String deviceName;
    public String filesDir;
    public String deviceId;
    /**
     * Request body for NOTIFICATION_ACTIVATION, where it is cast to NotificationRequest, and for
     * the INVOICE_ONLINE create and update actions, where it is cast to InvoiceOnlineRequest. A
     * wrong type throws ClassCastException, which becomes status "500".
     */
    public net.peldatix.iacque.model.MenuItem2 payload;
    /**
     * Selects the branch of performAction that runs. It is null after construction, and in that
     * case no branch runs and the result is an empty status.
     */
    public ApiAction action;
    /**
     * Fills the <prog> segment of the invoice-online and self-reading URLs.
     */
    public String invoiceProg;
    public String readingValue;
    public String readingDate;

    /**
     * Kept so that storeResult can reach the activity's navigation on the UI thread.
     */
    MainActivity activity;
    /**
     * Session store taken from the activity once, at construction. Each fetch reads device data
     * and the files directory from it and writes its parsed results back into it.
     */
    DataStore state;

    /**
     * Only captures the activity and its session. No network work happens until the task is
     * executed.
     */
    public ServiceInvokerTask(MainActivity activity) {
        this.activity = activity;
        this.state = activity.getSession();
        this.action = null;
        this.headers = new ArrayList();
    }

    @Override
    protected void onPreExecute() {

    }

    /**
     * Replaces the session's city list with the server's list and caches it as "dataItemCities".
     * It returns the server status, or "500" on any exception. When the loader returns no items,
     * reading item 0 throws, so that case also ends as "500".
     */
    public String fetchCities(){
        String status = "";

        try {
            // The old list is cleared and then replaced, so the loader built below gets a list
            // that holds only this call's five parts.
            headers.clear();
            headers = new ArrayList();
            headers.add(new RequestPart(PartType.HEADER,"device",state.getDeviceId()));
            headers.add(new RequestPart(PartType.HEADER,"device-name",state.getDeviceName()));
            headers.add(new RequestPart(PartType.URL,"url","https://api.waterutility.example/wsrouter/service/cities"));
            headers.add(new RequestPart(PartType.HEADER,"auth-token", this.authToken));
            headers.add(new RequestPart(PartType.METHOD,"method","GET"));

            net.peldatix.iacque.model.MenuItem2 services = new net.peldatix.iacque.model.MenuItem2();
            RestFeedLoader loader = new RestFeedLoader(this.headers);
            // The loader fills the empty container's children from the response. 9999 is passed as
            // both numeric limits.
            services.setChildren(loader.loadItems(state.getFilesDir(),services, 9999, 9999, false));
            services.setHeader(state.getVersion());

            // By convention, the first returned item carries the service status in its token, and
            // "0" means success.
            status = services.getChildren().get(0).getToken();

            if (status.equals("0")){
                ArrayList<City> items = new ArrayList<>();

                // The loop starts at index 0, so the status item is parsed too. It is kept only if
                // parsing gives it an id, and the same null check drops any other entry without
                // one.
                for(int n=0; n < services.getChildren().size(); n++){
                    City item = new City();
                    item.parseElement(services.getChildren().get(n), n);
                    if (item.getId() != null){
                        items.add(item);
                    }
                }

                // The session list is replaced wholesale rather than merged, and the cache holds
                // exactly the same list.
                state.setCities(items);
                FileCache cache = new FileCache(state.getFilesDir());
                cache.save(state.getCities(),"dataItemCities");
            }

        } catch (Exception ex){
            // The status is overwritten, so a failure after a "0" token still reports "500". The
            // session may already be partly updated at that point.
            status = "500";
            android.util.Log.e("SERVICEINVOKER", ex.getStackTrace().toString());
        }

        return status;
    }

    /**
     * Merges customers from the server into the session's existing list. A customer whose code is
     * already present is kept as it is, not replaced. The merged list is saved under a cache name
     * built from the tag after Utils.stripInvalidChars.
     */
    private String fetchCustomers(String tag){
        String status = "";

        try {
            headers.clear();
            headers = new ArrayList();
            headers.add(new RequestPart(PartType.HEADER,"device",state.getDeviceId()));
            headers.add(new RequestPart(PartType.HEADER,"device-name",state.getDeviceName()));
            headers.add(new RequestPart(PartType.URL,"url","https://api.waterutility.example/wsrouter/service/customers"));
            headers.add(new RequestPart(PartType.HEADER,"auth-token", this.authToken));
            headers.add(new RequestPart(PartType.METHOD,"method","GET"));

            net.peldatix.iacque.model.MenuItem2 services = new net.peldatix.iacque.model.MenuItem2();
            RestFeedLoader loader = new RestFeedLoader(this.headers);
            // The loader receives 30 and 100 as its numeric limits for this call.
            services.setChildren(loader.loadItems(state.getFilesDir(),services, 30, 100, false));
            services.setHeader(state.getVersion());

            // For example, if the session holds customers A and B and the server returns A2 (same
            // code as A) and C, the merge below keeps A unchanged and appends C, giving A, B, C.
            status = services.getChildren().get(0).getToken();

            if (status.equals("0")){
                for(int n=0; n < services.getChildren().size(); n++){
                    Customer item = new Customer(state.getVersion());
                    item.parseElement(services.getChildren().get(n), n);
                    // Entries without an id are skipped. Matching is done on customer code through
                    // Utils.indexOfByCustomerCode, which returns -1 when no match is found.
                    if (item.getId() != null
                            && Utils.indexOfByCustomerCode(state.getCustomers(), item.getCustomerCode()) == -1){
                        state.getCustomers().add(item);
                    }
                }

                // The profile items are set to the same merged list that is then cached.
                state.setProfileItems(state.getCustomers());
                FileCache cache = new FileCache(state.getFilesDir());
                cache.save(state.getCustomers(),"dataItemCustomers_" + Utils.stripInvalidChars(tag));
            }

            // Codes 3 and 11 end the current session
            if (status.equalsIgnoreCase("3") || status.equalsIgnoreCase("11") ){
                if (state.getSession() != null && state.getSession().isLoggedIn()) {
                    state.clearData();
                }
            }
        } catch (Exception ex){
            status = "500";
            android.util.Log.e("SERVICEINVOKER", ex.getStackTrace().toString());
        }

        return status;
    }

    /**
     * Merges the server's invoices into the menu items of the matching session customer and caches
     * that list. The URL uses the method argument, while the customer lookup and the cache name
     * use the customerCode field.
     */
    private String fetchInvoices(String customerCode){
        String status = "";

        try {
            headers.clear();
            headers = new ArrayList();
            headers.add(new RequestPart(PartType.HEADER,"device",state.getDeviceId()));
            headers.add(new RequestPart(PartType.HEADER,"device-name",state.getDeviceName()));
            // The customer code is put into the path as it is, with no encoding.
            headers.add(new RequestPart(PartType.URL,"url","https://api.waterutility.example/wsrouter/service/<customerCode>/invoices".replace("<customerCode>",customerCode)));
            headers.add(new RequestPart(PartType.HEADER,"auth-token", this.authToken));
            headers.add(new RequestPart(PartType.METHOD,"method","GET"));

            net.peldatix.iacque.model.MenuItem2 services = new net.peldatix.iacque.model.MenuItem2();
            RestFeedLoader loader = new RestFeedLoader(this.headers);
            services.setChildren(loader.loadItems(state.getFilesDir(),services, 120, 120, false));
            services.setHeader(state.getVersion());

            status = services.getChildren().get(0).getToken();

            if (status.equals("0")){
                // When no session customer has this code, nothing is merged or saved, but the
                // method still returns "0".
                int index= Utils.indexOfByCustomerCode(state.getCustomers(), this.customerCode);
                if (index >= 0) {
                    for (int n = 0; n < services.getChildren().size(); n++) {
                        Invoice item = new Invoice(state.getVersion());
                        item.parseElement(services.getChildren().get(n), n);
                        if (item.getIdentifier() != null) {

                            // Replace an already known invoice, else append it
                            int id = Utils.indexOfByIdentifier(state.getCustomers().get(index).getMenuItems(), item.getIdentifier());
                            // For example, with known invoices I1 and I2 and a response holding
                            // I2' (same identifier as I2) and I3, the list becomes I1, I2', I3,
                            // keeping the position of I2.
                            if (id >= 0) {
                                (state.getCustomers().get(index)).getMenuItems().set(id, item);
                            } else {
                                (state.getCustomers().get(index)).getMenuItems().add(item);
                            }
                        }
                    }

                    FileCache cache = new FileCache(state.getFilesDir());
                    // The whole merged list is saved under a name that includes the customer code,
                    // so each customer has its own invoice cache.
                    cache.save(state.getCustomers().get(index).getMenuItems(),"dataItemInvoices_" + this.customerCode);
                }
            }

        } catch (Exception ex){
            status = "500";
            android.util.Log.e("SERVICEINVOKER", ex.getStackTrace().toString());
        }

        return status;
    }

    /**
     * Does the same merge as fetchInvoices, but for the customer's service contracts: replace by
     * contract key, otherwise append. Here too the URL uses the argument, while the lookup and
     * cache name use the customerCode field.
     */
    private String fetchConsumers(String customerCode){
        String status = "";

        try {
            headers.clear();
            headers = new ArrayList();
            headers.add(new RequestPart(PartType.HEADER,"device",state.getDeviceId()));
            headers.add(new RequestPart(PartType.HEADER,"device-name",state.getDeviceName()));
            headers.add(new RequestPart(PartType.URL,"url","https://api.waterutility.example/wsrouter/service/<customerCode>/consumers".replace("<customerCode>",customerCode)));
            headers.add(new RequestPart(PartType.HEADER,"auth-token", this.authToken));
            headers.add(new RequestPart(PartType.METHOD,"method","GET"));

            net.peldatix.iacque.model.MenuItem2 services = new net.peldatix.iacque.model.MenuItem2();
            RestFeedLoader loader = new RestFeedLoader(this.headers);
            // The loader receives 20 and 100 as its numeric limits for this call.
            services.setChildren(loader.loadItems(state.getFilesDir(),services, 20, 100, false));
            services.setHeader(state.getVersion());

            status = services.getChildren().get(0).getToken();

            if (status.equals("0")){
                int index= Utils.indexOfByCustomerCode(state.getCustomers(), this.customerCode);
                if (index >= 0) {
                    for (int n = 0; n < services.getChildren().size(); n++) {
                        ServiceContract item = new ServiceContract(state.getVersion());
                        item.parseElement(services.getChildren().get(n), n);
                        // Only entries whose parsing yields a contract key are merged. The status
                        // item is dropped here unless it has one.
                        if (item.getContractKey() != null) {

                            // Replace an already known contract, else append it
                            int id = Utils.indexOfByContractKey(state.getCustomers().get(index).getServices(), item.getContractKey());
                            if (id >= 0) {
                                (state.getCustomers().get(index)).getServices().set(id, item);
                            } else {
                                (state.getCustomers().get(index)).getServices().add(item);
                            }
                        }
                    }

                    FileCache cache = new FileCache(state.getFilesDir());
                    // The cache name ends in the customer code, so each customer's contracts are
                    // cached separately.
                    cache.save(state.getCustomers().get(index).getServices(),"dataItemConsumers_" + this.customerCode);
                }
            }

        } catch (Exception ex){
            status = "500";
            android.util.Log.e("SERVICEINVOKER", ex.getStackTrace().toString());
        }

        return status;
    }

    /**
     * Replaces the notification list with the entries that have a service id. It is saved under a
     * cache name built from the tag after Utils.stripInvalidChars.
     */
    private String fetchNotifications(String tag){

        // Returns the server status, or "500" on any exception. On "0", both the session list and
        // its cache are replaced.
        String status = "";

        try {
            headers.clear();
            headers = new ArrayList();
            headers.add(new RequestPart(PartType.HEADER,"device",state.getDeviceId()));
            headers.add(new RequestPart(PartType.HEADER,"device-name",state.getDeviceName()));
            headers.add(new RequestPart(PartType.URL,"url","https://api.waterutility.example/wsrouter/service/notifications"));
            headers.add(new RequestPart(PartType.HEADER,"auth-token", this.authToken));
            headers.add(new RequestPart(PartType.METHOD,"method","GET"));

            net.peldatix.iacque.model.MenuItem2 services = new net.peldatix.iacque.model.MenuItem2();
            RestFeedLoader loader = new RestFeedLoader(this.headers);
            services.setChildren(loader.loadItems(state.getFilesDir(),services, 9999, 9999, false));
            services.setHeader(state.getVersion());

            status = services.getChildren().get(0).getToken();

            if (status.equals("0")){
                // A fresh list is filled, so notifications that the server no longer returns
                // disappear from the session.
                ArrayList<NotificationRequest> items = new ArrayList<>();

                for(int n=0; n < services.getChildren().size(); n++){
                    NotificationRequest item = new NotificationRequest();
                    item.parseElement(services.getChildren().get(n), n);
                    if (item.getServiceId() != null){
                        items.add(item);
                    }
                }

                state.setNotifications(items);
                FileCache cache = new FileCache(state.getFilesDir());
                cache.save(state.getNotifications(),"dataItemNotifications_" + Utils.stripInvalidChars(tag));
            }

        } catch (Exception ex){
            status = "500";
            android.util.Log.e("SERVICEINVOKER", ex.getStackTrace().toString());
        }

        return status;
    }

    /**
     * Reloads the place list behind the third child of the second session cell from the session's
     * fountains URL and caches it. The three parameters are not used by the body. The loader gets
     * 1000L and false instead.
     */
    private String fetchFountains(int max, int size, boolean force){
        String status = "";

        try {
            // Expects at least two cells, the second having at least three children. Otherwise the
            // get calls throw and the result is "500".
            net.peldatix.iacque.model.MenuItem2 xmlItem = state.getCells().get(1).getChildren().get(2);
            xmlItem.setImageUrl(state.getFountainsUrl());
            xmlItem.setSelected(false);
            PlaceLoader loader = new PlaceLoader();
            // The URL is stored on the item itself just before this, and PlaceLoader then loads
            // from that item.
            xmlItem.setChildren(loader.loadPlaces(state.getFilesDir(), xmlItem, 1000L, false));
            xmlItem.setHeader(state.getVersion());
            FileCache cache = new FileCache(state.getFilesDir());
            cache.save(xmlItem,"dataItemFontanelli");
            // The method reports "0" whenever no exception was thrown. It never reads a server
            // status token.
            status = "0";
        } catch (Exception ex){
            status = "500";
            android.util.Log.e("SERVICEINVOKER", ex.getStackTrace().toString());
        }

        return status;
    }

    /**
     * Reloads the feed under the first child of the second session cell from a fixed RSS URL and
     * caches it as "dataItemLavori". It returns "0" unless an exception is thrown.
     */
    private String fetchWorks(int max, int size, boolean force){
        String status = "";

        try {
            net.peldatix.iacque.model.MenuItem2 xmlItem = state.getCells().get(1).getChildren().get(0);
            xmlItem.setImageUrl("http://www.waterutility.example/notizie-e-attivita/lavori-in-corso/rss.xml");
            xmlItem.setSelected(false);
            RssFeedLoader loader = new RssFeedLoader();
            // max and size are passed to the loader as they are, and the refresh flag is passed as
            // false.
            xmlItem.setChildren(loader.loadItems(state.getFilesDir(), xmlItem, max, size, false));
            xmlItem.setHeader(state.getVersion());
            FileCache cache = new FileCache(state.getFilesDir());
            cache.save(xmlItem,"dataItemLavori");
            status = "0";
        } catch (Exception ex){
            status = "500";
            android.util.Log.e("SERVICEINVOKER", ex.getStackTrace().toString());
        }

        return status;
    }

    /**
     * Works like fetchWorks, but uses the second child of the second cell, a different RSS URL and
     * the cache name "dataItemNotizie". Here the force argument is passed to the loader.
     */
    private String fetchNews(int max, int size, boolean force){
        String status = "";

        try {
            net.peldatix.iacque.model.MenuItem2 xmlItem = state.getCells().get(1).getChildren().get(1);
            xmlItem.setImageUrl("http://www.waterutility.example/comunicazioni/notizie/rss.xml");
            xmlItem.setSelected(false);
            RssFeedLoader loader = new RssFeedLoader();
            xmlItem.setChildren(loader.loadItems(state.getFilesDir(), xmlItem, max, size, force));
            xmlItem.setHeader(state.getVersion());
            FileCache cache = new FileCache(state.getFilesDir());
            cache.save(xmlItem,"dataItemNotizie");
            status = "0";
        } catch (Exception ex){
            status = "500";
            android.util.Log.e("SERVICEINVOKER", ex.getStackTrace().toString());
        }

        return status;
    }

    /**
     * Runs the branch chosen by action and returns its status string. Each branch is a separate if
     * test, so only the matching one runs. Some branches sit inside their own try, and an
     * exception there becomes "500". GET_CUSTOMERS, GET_CONSUMERS and GET_INVOICES sit outside any
     * try and read the session profile directly, so an exception from them leaves this method, and
     * runInBackground turns it into "".
     */
    public String performAction() {
        // The GET_CONFIG steps only check isCancelled() between one fetch and the next.
        String status="";

        // Registration sends the user's name, email and phone as request fields with no auth
        // token.
        if (this.action == ApiAction.SIGNUP){
            try {
                this.headers = new ArrayList();

                headers.add(new RequestPart(PartType.HEADER,"device",state.getDeviceId()));
                headers.add(new RequestPart(PartType.HEADER,"device-name",state.getDeviceName()));
                headers.add(new RequestPart(PartType.URL,"url","https://api.waterutility.example/wsrouter/service/member/signup"));
                headers.add(new RequestPart(PartType.REQUEST,"firstName", this.firstName));
                headers.add(new RequestPart(PartType.REQUEST,"lastName", this.lastName));
                headers.add(new RequestPart(PartType.REQUEST,"email", this.email));
                headers.add(new RequestPart(PartType.REQUEST,"phoneNumber", this.phoneNumber));
                headers.add(new RequestPart(PartType.METHOD,"method","POST"));

                net.peldatix.iacque.model.MenuItem2 services = new net.peldatix.iacque.model.MenuItem2();
                RestFeedLoader loader = new RestFeedLoader(this.headers);
                services.setChildren(loader.loadItems(state.getFilesDir(),services, 20, 20, false));
                services.setHeader(state.getVersion());

                status = services.getChildren().get(0).getToken();
                // A successful sign-up is reported as "0R" rather than "0", which sets it apart
                // from a plain success on target.
                if (status.equalsIgnoreCase("0")){
                    status = "0R";
                }

            } catch (Exception ex){
                status = "500";
                android.util.Log.e("SERVICEINVOKER", ex.getStackTrace().toString());
            }
        }
        // Logs in with username and password. The session is cleared before the request and again
        // after the response, so nothing from an earlier user is left in memory while the result
        // is applied.
        if (this.action == ApiAction.LOGIN){
            try {
                state.clearData();

                this.headers = new ArrayList();

                headers.add(new RequestPart(PartType.HEADER,"device",state.getDeviceId()));
                headers.add(new RequestPart(PartType.HEADER,"device-name",state.getDeviceName()));
                headers.add(new RequestPart(PartType.URL,"url","https://api.waterutility.example/wsrouter/service/member/login"));
                headers.add(new RequestPart(PartType.HEADER,"auth-token", this.authToken));
                headers.add(new RequestPart(PartType.REQUEST,"username", this.username));
                headers.add(new RequestPart(PartType.REQUEST,"password", this.password));
                headers.add(new RequestPart(PartType.METHOD,"method","POST"));

                net.peldatix.iacque.model.MenuItem2 services = new net.peldatix.iacque.model.MenuItem2();
                RestFeedLoader loader = new RestFeedLoader(this.headers);
                services.setChildren(loader.loadItems(state.getFilesDir(),services, 20, 20, false));
                services.setHeader(state.getVersion());
                // The status is read before the second clearData, so the branches below act on a
                // freshly emptied session.
                status = services.getChildren().get(0).getToken();
                state.clearData();

                // On "0" the returned profile starts a new session, the cached consumers and
                // notifications for that username are loaded, and the last user key is reset to
                // "".
                if (status.equals("0")){
                    UserProfile profile = new UserProfile();
                    profile.parse(services.getChildren().get(0));
                    state.startSession(profile);
                    state.setCustomerProfile(profile);
                    state.loadConsumers(profile.getUsername());
                    state.loadNotifications(profile.getUsername());
                    state.setLastUserKey("");
                }

                // On "3" a session is briefly started from the returned profile and then cleared.
                // Only the password is kept, as the last user key.
                if (status.equals("3")){
                    state.clearData();
                    UserProfile profile = new UserProfile();
                    profile.parse(services.getChildren().get(0));
                    state.startSession(profile);
                    state.setCustomerProfile(profile);
                    state.clearData();
                    state.setLastUserKey(this.password);
                }

                // On "7" only the password is kept, as the last user key.
                if (status.equals("7")){
                    state.setLastUserKey(this.password);
                }

            } catch (Exception ex){
                // A failure clears the session, so a partly applied login never stays active.
                state.clearData();
                status = "500";
                android.util.Log.e("SERVICEINVOKER", ex.getStackTrace().toString());
            }

            // After a successful login, load the user's data and any missing shared data
            if (status.equals("0")){
                // The follow-up fetches need the new token, and they read the username from the
                // session started above. Their statuses are discarded, so LOGIN still returns "0"
                // even if one of them fails.
                this.authToken = state.getSession().getProfile().getAuthToken();
                this.fetchCustomers(state.getSession().getProfile().getUsername());
                this.fetchNotifications(state.getSession().getProfile().getUsername());

                // Cities and properties are shared data, fetched only when the session has none
                // yet.
                if (state.getCities() == null || state.getCities().size() == 0){
                    this.fetchCities();
                }

                if (state.getProperties() == null || state.getProperties().size() == 0){
                    this.fetchProperties();
                }
            }
        }

        try {
            // Changes the password. The session is cleared first, and on "0" a new session is
            // started from the returned profile with the last user key reset.
            if (this.action == ApiAction.CHANGE_PASSWORD){
                state.clearData();

                this.headers = new ArrayList();

                headers.add(new RequestPart(PartType.HEADER,"device",state.getDeviceId()));
                headers.add(new RequestPart(PartType.HEADER,"device-name",state.getDeviceName()));
                headers.add(new RequestPart(PartType.URL,"url","https://api.waterutility.example/wsrouter/service/member/changepassword"));
                headers.add(new RequestPart(PartType.HEADER,"auth-token", this.authToken));
                headers.add(new RequestPart(PartType.REQUEST,"username", this.username));
                headers.add(new RequestPart(PartType.REQUEST,"password", this.password));
                headers.add(new RequestPart(PartType.REQUEST,"newPassword", this.newPassword));
                headers.add(new RequestPart(PartType.METHOD,"method","PUT"));

                net.peldatix.iacque.model.MenuItem2 services = new net.peldatix.iacque.model.MenuItem2();
                RestFeedLoader loader = new RestFeedLoader(this.headers);
                services.setChildren(loader.loadItems(state.getFilesDir(),services, 20, 20, false));
                services.setHeader(state.getVersion());
                status = services.getChildren().get(0).getToken();

                if (status.equals("0")){
                    UserProfile profile = new UserProfile();
                    profile.parse(services.getChildren().get(0));
                    state.startSession(profile);
                    state.setCustomerProfile(profile);
                    state.setLastUserKey("");
                }
            }
        } catch (Exception ex){
            status = "500";
            android.util.Log.e("SERVICEINVOKER", ex.getStackTrace().toString());
        }

        try {
            // Asks the server to reset the password for the given email. The session is cleared
            // before and after the call, whatever its outcome.
            if (this.action == ApiAction.RECOVERY_PASSWORD){
                state.clearData();

                this.headers = new ArrayList();

                headers.add(new RequestPart(PartType.HEADER,"device",state.getDeviceId()));
                headers.add(new RequestPart(PartType.HEADER,"device-name",state.getDeviceName()));
                headers.add(new RequestPart(PartType.URL,"url","https://api.waterutility.example/wsrouter/service/member/resetpassword"));
                headers.add(new RequestPart(PartType.HEADER,"auth-token", this.authToken));
                headers.add(new RequestPart(PartType.REQUEST,"email", this.email));
                headers.add(new RequestPart(PartType.METHOD,"method","PUT"));

                net.peldatix.iacque.model.MenuItem2 services = new net.peldatix.iacque.model.MenuItem2();
                RestFeedLoader loader = new RestFeedLoader(this.headers);
                services.setChildren(loader.loadItems(state.getFilesDir(),services, 20, 20, false));
                services.setHeader(state.getVersion());
                status = services.getChildren().get(0).getToken();
                state.clearData();
            }
        } catch (Exception ex){
            status = "500";
            android.util.Log.e("SERVICEINVOKER", ex.getStackTrace().toString());
        }

        try {
            // Logout is purely local. It clears the session and reports "0" without calling the
            // server.
            if (this.action == ApiAction.LOGOUT){
                state.clearData();
                status = "0";
            }
        } catch (Exception ex){
            status = "500";
            android.util.Log.e("SERVICEINVOKER", ex.getStackTrace().toString());
        }

        if (this.action == ApiAction.GET_CUSTOMERS){
            // This needs an active session with a profile, because the username is used as the
            // cache tag.
            status = fetchCustomers(state.getSession().getProfile().getUsername());
        }

        if (this.action == ApiAction.GET_CONSUMERS){
            status = fetchConsumers(this.customerCode);
        }

        if (this.action == ApiAction.GET_INVOICES){
            status = fetchInvoices(this.customerCode);
        }

        try {
            if (this.action == ApiAction.DOWNLOAD_INVOICE){
                // request must be an Invoice. A different type throws here and ends as "500".
                Invoice invoice = (Invoice) this.request;
                // Each placeholder is filled from the invoice's own fields, so the URL identifies
                // one invoice for one customer.
                String url = "https://api.waterutility.example/wsrouter/service/<customerCode>/invoice/<groupProg>/<billingPeriodId>/<prog>/download"
                        .replace("<customerCode>",invoice.getCustomerCode())
                        .replace("<groupProg>",invoice.getGroupProg())
                        .replace("<billingPeriodId>",invoice.getBillingPeriodId())
                        .replace("<prog>", invoice.getProg());

                this.headers = new ArrayList();

                headers.add(new RequestPart(PartType.HEADER,"device",state.getDeviceId()));
                headers.add(new RequestPart(PartType.HEADER,"device-name",state.getDeviceName()));
                headers.add(new RequestPart(PartType.URL,"url",url));
                headers.add(new RequestPart(PartType.HEADER,"auth-token", this.authToken));
                headers.add(new RequestPart(PartType.METHOD,"method","GET"));
                headers.add(new RequestPart(PartType.CONTENT_TYPE,"content-type","application/pdf"));

                net.peldatix.iacque.model.MenuItem2 services = new net.peldatix.iacque.model.MenuItem2();
                // Badge and extra are copied from the source item onto the container that is
                // handed to the loader.
                services.setBadge(this.request.getBadge());
                services.setExtra(this.request.getExtra());

                RestFeedLoader loader = new RestFeedLoader(this.headers);
                services.setChildren(loader.loadItems(state.getFilesDir(),services, 20, 20, false));
                services.setHeader(state.getVersion());
                status = services.getChildren().get(0).getToken();

                // On success, a new item is put in the session as the selected cell. Its key is
                // the download URL and its summary is the href of the first returned item.
                if (status.equals("0")){
                    net.peldatix.iacque.model.MenuItem2 item = new net.peldatix.iacque.model.MenuItem2();
                    item.setKey(url);
                    item.setSummary(services.getChildren().get(0).getHref());
                    state.setSelectedCell(item);
                }
            }
        } catch (Exception ex){
            status = "500";
            android.util.Log.e("SERVICEINVOKER", ex.getStackTrace().toString());
        }

        try {
            // Links a customer code to the account using the personal identifier and VAT number.
            // The customer list is then refreshed whatever the link status was, and the refresh
            // status is discarded.
            if (this.action == ApiAction.CUSTOMER_ACTIVATION){
                String url = "https://api.waterutility.example/wsrouter/service/<customerCode>/link"
                        .replace("<customerCode>",this.customerCode);

                this.headers = new ArrayList();

                headers.add(new RequestPart(PartType.HEADER,"device",state.getDeviceId()));
                headers.add(new RequestPart(PartType.HEADER,"device-name",state.getDeviceName()));
                headers.add(new RequestPart(PartType.URL,"url",url));
                headers.add(new RequestPart(PartType.HEADER,"auth-token", this.authToken));
                headers.add(new RequestPart(PartType.METHOD,"method","POST"));
                headers.add(new RequestPart(PartType.REQUEST,"personalIdentifier", this.personalIdentifier));
                headers.add(new RequestPart(PartType.REQUEST,"vatNumber", this.vatNumber));

                net.peldatix.iacque.model.MenuItem2 services = new net.peldatix.iacque.model.MenuItem2();

                RestFeedLoader loader = new RestFeedLoader(this.headers);
                services.setChildren(loader.loadItems(state.getFilesDir(),services, 20, 20, false));
                services.setHeader(state.getVersion());
                status = services.getChildren().get(0).getToken();

                // This needs an active session profile. Without one the call throws and the status
                // becomes "500".
                this.fetchCustomers(state.getSession().getProfile().getUsername());
            }
        } catch (Exception ex){
            status = "500";
            android.util.Log.e("SERVICEINVOKER", ex.getStackTrace().toString());
        }

        try {
            // Posts the NotificationRequest from payload as an XML body. On "0" the notification
            // list is reloaded, and that reload's status becomes the result.
            if (this.action == ApiAction.NOTIFICATION_ACTIVATION){

                this.headers = new ArrayList();

                headers.add(new RequestPart(PartType.HEADER,"device",state.getDeviceId()));
                headers.add(new RequestPart(PartType.HEADER,"device-name",state.getDeviceName()));
                headers.add(new RequestPart(PartType.HEADER,"Content-Type","application/xml"));
                headers.add(new RequestPart(PartType.URL,"url","https://api.waterutility.example/wsrouter/service/notification"));
                headers.add(new RequestPart(PartType.HEADER,"auth-token", this.authToken));
                headers.add(new RequestPart(PartType.METHOD,"method","POST"));
                headers.add(new RequestPart(PartType.BODY,"dataObject", ((NotificationRequest)this.payload).toXml()));

                net.peldatix.iacque.model.MenuItem2 services = new net.peldatix.iacque.model.MenuItem2();

                RestFeedLoader loader = new RestFeedLoader(this.headers);
                services.setChildren(loader.loadItems(state.getFilesDir(),services, 20, 20, false));
                services.setHeader(state.getVersion());
                status = services.getChildren().get(0).getToken();

                if (status.equalsIgnoreCase("0")){
                    // The username field is used as the cache tag, so it must match the tag that
                    // was used when the notifications were loaded.
                    status = fetchNotifications(this.username);
                }
            }
        } catch (Exception ex){
            status = "500";
            android.util.Log.e("SERVICEINVOKER", ex.getStackTrace().toString());
        }

        try {
            // The create, update and delete actions share the same URL and differ only by HTTP
            // method: POST, PUT or DELETE. Only create and update send the payload as an XML body.
            if (this.action == ApiAction.INVOICE_ONLINE_ACTIVATION_CREATE){
                String url = "https://api.waterutility.example/wsrouter/service/<customerCode>/<prog>/invoiceonline"
                        .replace("<customerCode>",this.customerCode)
                        .replace("<prog>",this.invoiceProg);

                this.headers = new ArrayList();

                headers.add(new RequestPart(PartType.HEADER,"device",state.getDeviceId()));
                headers.add(new RequestPart(PartType.HEADER,"device-name",state.getDeviceName()));
                headers.add(new RequestPart(PartType.HEADER,"Content-Type","application/xml"));
                headers.add(new RequestPart(PartType.URL,"url",url));
                headers.add(new RequestPart(PartType.HEADER,"auth-token", this.authToken));
                headers.add(new RequestPart(PartType.METHOD,"method","POST"));
                headers.add(new RequestPart(PartType.BODY,"dataObject", ((InvoiceOnlineRequest)this.payload).toXml()));

                net.peldatix.iacque.model.MenuItem2 services = new net.peldatix.iacque.model.MenuItem2();

                RestFeedLoader loader = new RestFeedLoader(this.headers);
                services.setChildren(loader.loadItems(state.getFilesDir(),services, 20, 20, false));
                services.setHeader(state.getVersion());
                status = services.getChildren().get(0).getToken();
            }
        } catch (Exception ex){
            status = "500";
            android.util.Log.e("SERVICEINVOKER", ex.getStackTrace().toString());
        }

        try {
            if (this.action == ApiAction.INVOICE_ONLINE_ACTIVATION_UPDATE){
                String url = "https://api.waterutility.example/wsrouter/service/<customerCode>/<prog>/invoiceonline"
                        .replace("<customerCode>",this.customerCode)
                        .replace("<prog>",this.invoiceProg);

                this.headers = new ArrayList();

                headers.add(new RequestPart(PartType.HEADER,"device",state.getDeviceId()));
                headers.add(new RequestPart(PartType.HEADER,"device-name",state.getDeviceName()));
                headers.add(new RequestPart(PartType.HEADER,"Content-Type","application/xml"));
                headers.add(new RequestPart(PartType.URL,"url",url));
                headers.add(new RequestPart(PartType.HEADER,"auth-token", this.authToken));
                headers.add(new RequestPart(PartType.METHOD,"method","PUT"));
                headers.add(new RequestPart(PartType.BODY,"dataObject", ((InvoiceOnlineRequest)this.payload).toXml()));

                net.peldatix.iacque.model.MenuItem2 services = new net.peldatix.iacque.model.MenuItem2();

                RestFeedLoader loader = new RestFeedLoader(this.headers);
                services.setChildren(loader.loadItems(state.getFilesDir(),services, 20, 20, false));
                services.setHeader(state.getVersion());
                status = services.getChildren().get(0).getToken();
            }
        } catch (Exception ex){
            status = "500";
            android.util.Log.e("SERVICEINVOKER", ex.getStackTrace().toString());
        }

        try {
            if (this.action == ApiAction.INVOICE_ONLINE_ACTIVATION_DELETE){
                String url = "https://api.waterutility.example/wsrouter/service/<customerCode>/<prog>/invoiceonline"
                        .replace("<customerCode>",this.customerCode)
                        .replace("<prog>",this.invoiceProg);

                this.headers = new ArrayList();

                headers.add(new RequestPart(PartType.HEADER,"device",state.getDeviceId()));
                headers.add(new RequestPart(PartType.HEADER,"device-name",state.getDeviceName()));
                headers.add(new RequestPart(PartType.HEADER,"Content-Type","application/xml"));
                headers.add(new RequestPart(PartType.URL,"url",url));
                headers.add(new RequestPart(PartType.HEADER,"auth-token", this.authToken));
                headers.add(new RequestPart(PartType.METHOD,"method","DELETE"));

                net.peldatix.iacque.model.MenuItem2 services = new net.peldatix.iacque.model.MenuItem2();

                RestFeedLoader loader = new RestFeedLoader(this.headers);
                services.setChildren(loader.loadItems(state.getFilesDir(),services, 20, 20, false));
                services.setHeader(state.getVersion());
                status = services.getChildren().get(0).getToken();
            }
        } catch (Exception ex){
            status = "500";
            android.util.Log.e("SERVICEINVOKER", ex.getStackTrace().toString());
        }

        try {
            // Posts a meter reading as date and value fields for the customer and the prog segment
            // taken from invoiceProg.
            if (this.action == ApiAction.SELF_READING){
                String url = "https://api.waterutility.example/wsrouter/service/<customerCode>/<prog>/selfreading"
                        .replace("<customerCode>",this.customerCode)
                        .replace("<prog>",this.invoiceProg);

                this.headers = new ArrayList();

                headers.add(new RequestPart(PartType.HEADER,"device",state.getDeviceId()));
                headers.add(new RequestPart(PartType.HEADER,"device-name",state.getDeviceName()));
                headers.add(new RequestPart(PartType.URL,"url",url));
                headers.add(new RequestPart(PartType.HEADER,"auth-token", this.authToken));
                headers.add(new RequestPart(PartType.METHOD,"method","POST"));
                headers.add(new RequestPart(PartType.REQUEST,"date", this.readingDate));
                headers.add(new RequestPart(PartType.REQUEST,"value", this.readingValue));

                net.peldatix.iacque.model.MenuItem2 services = new net.peldatix.iacque.model.MenuItem2();

                RestFeedLoader loader = new RestFeedLoader(this.headers);
                services.setChildren(loader.loadItems(state.getFilesDir(),services, 20, 20, false));
                services.setHeader(state.getVersion());
                status = services.getChildren().get(0).getToken();
            }
        } catch (Exception ex){
            status = "500";
            android.util.Log.e("SERVICEINVOKER", ex.getStackTrace().toString());
        }

        if (this.action == ApiAction.GET_CITIES){
            status = fetchCities();
        }

        if (this.action == ApiAction.GET_PROPERTIES){
            status = fetchProperties();
        }

        if (this.action == ApiAction.GET_NOTIFICATIONS){
            // The username field is used as the cache tag here, so the caller must set it for this
            // action.
            status = fetchNotifications(this.username);
        }

        if (this.action == ApiAction.GET_BLOGS){
            // Before this point no other branch has set status, so it is still "", and the news
            // fetch always runs.
            if (status.equalsIgnoreCase("0") || status.equalsIgnoreCase("")){
                status = fetchNews(3,20,true);
            }

            // The works fetch runs only when news returned "0". After a "500" from news it is
            // skipped and "500" is returned.
            if (status.equalsIgnoreCase("0") || status.equalsIgnoreCase("")){
                status = fetchWorks(3,20,true);
            }
        }

        if (this.action == ApiAction.GET_FOUNTAINS){
            status = fetchFountains(20, 100, true);
        }

        // Refreshes all shared content in a fixed order: properties, fountains, news, works,
        // cities. Each step has its own try, so one failure does not stop the others.
        if (this.action == ApiAction.GET_CONFIG){

            try {
                if (!isCancelled()) {
                    fetchProperties();
                }
            } catch (Exception ex){
                android.util.Log.e("SERVICEINVOKER", ex.getStackTrace().toString());
            }

            try {
                if (!isCancelled()) {
                    fetchFountains(20, 100, true);
                }
            } catch (Exception ex){
                android.util.Log.e("SERVICEINVOKER", ex.getStackTrace().toString());
            }

            try {
                if (!isCancelled()) {
                    fetchNews(3,20,true);
                }
            } catch (Exception ex){
                android.util.Log.e("SERVICEINVOKER", ex.getStackTrace().toString());
            }

            try {
                if (!isCancelled()) {
                    fetchWorks(3,20,true);
                }
            } catch (Exception ex){
                android.util.Log.e("SERVICEINVOKER", ex.getStackTrace().toString());
            }

            try {
                if (!isCancelled()) {
                    fetchCities();
                }
            } catch (Exception ex){
                android.util.Log.e("SERVICEINVOKER", ex.getStackTrace().toString());
            }

            // The statuses of the individual steps are discarded. GET_CONFIG always ends with "",
            // which storeResult does not apply to target.
            status = "";
        }

        return status;
    }

    /**
     * Loads the server's properties only when their version differs from the cached one. The
     * version is fetched first and compared with the header of the first cached property.
     */
    private String fetchProperties(){
        String status = "";
        // Stays "" when the version call fails or returns something other than "0". An empty
        // version always forces a full reload below.
        String lastVersion = "";

        try {
            headers.clear();
            headers = new ArrayList();
            headers.add(new RequestPart(PartType.HEADER,"device",state.getDeviceId()));
            headers.add(new RequestPart(PartType.HEADER,"device-name",state.getDeviceName()));
            headers.add(new RequestPart(PartType.URL,"url","https://api.waterutility.example/wsrouter/service/properties/version"));
            headers.add(new RequestPart(PartType.HEADER,"auth-token", this.authToken));
            headers.add(new RequestPart(PartType.METHOD,"method","GET"));

            net.peldatix.iacque.model.MenuItem2 services = new net.peldatix.iacque.model.MenuItem2();
            RestFeedLoader loader = new RestFeedLoader(this.headers);
            services.setChildren(loader.loadItems(state.getFilesDir(),services, 9999, 9999, false));
            services.setHeader(state.getVersion());

            // The version is the text content of the <data> element
            if (services.getChildren().get(0).getToken().equals("0")){
                // For example, an href of <r><data v="1">42</data></r> is first cut to <data
                // v="1">42, and then to 42 by dropping everything up to the first ">".
                String xml = services.getChildren().get(0).getHref();
                // When there is no <data or </data> tag, indexOf returns -1 and substring throws.
                // The empty catch below then leaves lastVersion as "".
                String tag = xml.substring(xml.indexOf("<data"), xml.indexOf("</data>"));
                tag = tag.substring(tag.indexOf(">")+1);
                lastVersion = tag;
            }

        } catch (Exception ex){

        }

        try {
            // Reload the properties only when the cached version differs from the server's
            if (state.getProperties() != null
                    && state.getProperties().size() > 0
                    && ((XmlElement)state.getProperties().get(0)).getHeader() != null
                    && !lastVersion.equalsIgnoreCase("")
                    && ((XmlElement)state.getProperties().get(0)).getHeader().equalsIgnoreCase(lastVersion)){

                // The cache is current, so no second request is made and the session properties
                // stay as they are.
                status = "0";

            } else {

                // The headers list is rebuilt for the full property list, replacing the one used
                // by the version call.
                headers.clear();
                headers = new ArrayList();
                headers.add(new RequestPart(PartType.HEADER,"device",state.getDeviceId()));
                headers.add(new RequestPart(PartType.HEADER,"device-name",state.getDeviceName()));
                headers.add(new RequestPart(PartType.URL,"url","https://api.waterutility.example/wsrouter/service/properties"));
                headers.add(new RequestPart(PartType.HEADER,"auth-token", this.authToken));
                headers.add(new RequestPart(PartType.METHOD,"method","GET"));

                net.peldatix.iacque.model.MenuItem2 services = new net.peldatix.iacque.model.MenuItem2();
                RestFeedLoader loader = new RestFeedLoader(this.headers);
                services.setChildren(loader.loadItems(state.getFilesDir(),services, 9999, 9999, false));
                services.setHeader(state.getVersion());

                status = services.getChildren().get(0).getToken();

                if (status.equals("0")){
                    ArrayList<XmlElement> items = new ArrayList<>();
                    for(int n=0; n < services.getChildren().size(); n++){
                        XmlElement item = new XmlElement();
                        item.parseElement(services.getChildren().get(n), n);
                        // Only entries whose parsing yields an element name are kept, so a status
                        // item without one is dropped.
                        if (item.getElementName() != null){
                            items.add(item);
                        }
                    }

                    // The session list and the "dataItemProperties" cache are replaced together,
                    // so the next version check compares against this list.
                    state.setProperties(items);
                    FileCache cache = new FileCache(state.getFilesDir());
                    cache.save(state.getProperties(),"dataItemProperties");
                }
            }
        } catch (Exception ex){
            status = "500";
            android.util.Log.e("SERVICEINVOKER", ex.getStackTrace().toString());
        }

        return status;
    }

    /**
     * Runs on AsyncTask's worker thread. The activity arguments are passed along, but the work is
     * driven entirely by the task's fields.
     */
    @Override
    protected String doInBackground(MainActivity... objects) {
        return runInBackground(objects);
    }

    /**
     * Applies the first progress value to target in the same way a final result is applied.
     */
    @Override
    protected void onProgressUpdate(String... values) {
        handleResults(values);
    }

    /**
     * Runs on the UI thread, so storeResult can safely call into the activity's navigation.
     */
    @Override
    protected void onPostExecute(String o) {
        handleResult(o);
    }

    /**
     * An exception that escapes performAction ends the task with "", so target receives no status.
     */
    protected String runInBackground(MainActivity... params) {
        try {
            return this.performAction();
        } catch (Exception ex){
            return "";
        }
    }

    protected void handleResult(String result) {
        storeResult(result);
    }

    /**
     * Uses only the first value. The other values are ignored.
     */
    protected void handleResults(String... results) {
        storeResult(results[0]);
    }

    /**
     * Applies a finished status to the target item. The item's token is set to the status, and the
     * app navigates to it unless targetDirection is NONE. Any exception while doing so is swallowed, so
     * a bad target never crashes the UI thread.
     */
    private void storeResult(String result){
        try {
            if (result != ""
                    && this.target != null){

                this.target.setToken(result);
                if (this.targetDirection != NavigationDirection.NONE) {
                    activity.getNavigation().showItem(this.target,this.targetDirection);
                }
            }
        } catch (Exception ex){

        }
    }
}
