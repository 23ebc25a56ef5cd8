/*
 * Holds a status id and text; ServiceContract fills one from a status element.
 */
package net.peldatix.iacque.model;

public class Status extends MenuItem2 {

	private String id;

	private String text;

	public String getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setText(String text) {
		this.text = text;
	}

	public Status() {
	}

}
