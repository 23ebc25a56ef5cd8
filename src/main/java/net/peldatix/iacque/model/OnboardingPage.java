/*
 * Onboarding menu whose constructor fills items with two fixed MenuItem2 steps, each pointing to a
 * Screen form, and starts extras empty. It also carries a UserProfile, returned by both getProfile
 * and getUser, and a data version string.
 */
package net.peldatix.iacque.model;

import java.util.ArrayList;

import net.peldatix.iacque.R;

public class OnboardingPage extends MenuItem2{

	private UserProfile profile;
	private ArrayList items;
	private ArrayList extras;
	private String title3;

	public OnboardingPage(){
		buildSteps();
	}
	// Builds the onboarding menu items
	private void buildSteps(){

		// extras starts empty here and changes only through setExtras.
		items = new ArrayList();
		extras = new ArrayList();
		// Each step is enabled and names the Screen it opens; the key is a fixed identifier, and
		// the title and description are fixed strings.
		MenuItem2 item1 = new MenuItem2();
		item1.setKey("attivazioneGestioneUtenze");
		item1.setTitle("Attiva la gestione delle utenze idriche");
		item1.setIconRes(R.drawable.iacque_02p);
		item1.setEnabled(true);
		item1.setScreen(Screen.CUSTOMER_ACTIVATION_FORM);
		item1.setDescription("Indica l’utenza che vuoi gestire");
		items.add(item1);
		
		MenuItem2 item2 = new MenuItem2();
		item2.setKey("attivazioneNotificaInterruzioni");
		item2.setTitle("Attiva le notifiche lavori in corso");
		item2.setIconRes(R.drawable.iacque_03);
		item2.setEnabled(true);
		item2.setScreen(Screen.NOTIFICATION_ACTIVATION_FORM);
		item2.setDescription("Email o sms di avviso per le interruzioni idriche nella tua zona");
		items.add(item2);
		
	}
	
	public UserProfile getProfile() {
		return profile;
	}
	public UserProfile getUser() {
		return profile;
	}

	/**
	 * Returns the list itself, so changes made by callers alter this page's steps.
	 */
	public ArrayList getItems() {
		return items;
	}
	public ArrayList getExtras() {
		return extras;
	}
	public String getDataVersion() {
		return title3;
	}
	public void setProfile(UserProfile profile) {
		this.profile = profile;
	}
	public void setExtras(ArrayList extras) {
		this.extras = extras;
	}

	public void setDataVersion(String version) {
		this.title3 = version;
	}

}
