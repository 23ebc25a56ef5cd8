/*
 * Session wrapper around the UserProfile passed in: isLoggedIn reports the inherited enabled flag,
 * and active is a separate Boolean that stays null until set.
 */
package net.peldatix.iacque.model;

public class SessionState extends MenuItem2{
	private UserProfile profile;
	private Boolean active;
	
	public SessionState(UserProfile profile){
		this.profile = profile;
	}
	public UserProfile getProfile() {
		return profile;
	}
	public UserProfile getUser() {
		return profile;
	}
	public boolean isLoggedIn() {
		return isEnabled();
	}
	
	public Boolean getActive() {
		return active;
	}
	public void setActive(Boolean active) {
		this.active = active;
	}
}
