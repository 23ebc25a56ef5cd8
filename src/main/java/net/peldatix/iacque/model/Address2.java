/*
 * Plain address record stored on a MenuItem2: all six parts have setters, but only street, city
 * and country have getters here, so zone, postal code and region are written yet read back by no
 * method of this class.
 */
package net.peldatix.iacque.model;

public class Address2 extends MenuItem2{
	private String street;
	private String zone;
	private String postalCode;
	private String city;
	private String region;
	private String country;
	
	public String getStreet() {
		return street;
	}
	public String getCity() {
		return city;
	}
	public String getCountry() {
		return country;
	}
	
	public void setStreet(String text){
		this.street = text;
	}
	public void setZone(String text){
		this.zone = text;
	}
	public void setPostalCode(String postalCode){
		this.postalCode = postalCode;
	}

	
	public void setCity(String text){
		this.city = text;
	}

	public void setRegion(String text){
		this.region = text;
	}
	public void setCountry(String text){
		this.country = text;
	}	
}
