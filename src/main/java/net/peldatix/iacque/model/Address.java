/*
 * Holds one postal address as plain strings. ServiceContract.parseElement creates one and fills
 * each field from the child elements of an address element, and callers read it back through the
 * getters.
 */
package net.peldatix.iacque.model;

public class Address extends MenuItem2 {

	private String street;

	private String streetNumber;

	private String city;

	private String streetNumberVariant;
	private String postalCode;
	private String displayStreetNumber;

	public String getStreet() {
		return street;
	}

	public String getStreetNumber() {
		return streetNumber;
	}

	public String getDisplayStreetNumber() {
		return displayStreetNumber;
	}

	public String getCity() {
		return city;
	}

	/**
	 * Returns the value given to setPostalCode; the field and its setter use the postal-code name
	 * instead.
	 */
	public String getZipCode() {
		return postalCode;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public void setStreetNumber(String streetNumber) {
		this.streetNumber = streetNumber;
	}

	public void setStreetNumberVariant(String streetNumberVariant) {
		this.streetNumberVariant = streetNumberVariant;
	}

	public void setDisplayStreetNumber(String displayStreetNumber) {
		this.displayStreetNumber = displayStreetNumber;
	}

	public Address() {
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

}
