/*
 * One typed name/value entry of a REST request description, with public mutable fields that
 * RestHandler reads directly.
 */
package net.peldatix.iacque.model.net;

public class RequestPart {

	public PartType type;
	public String name;
	public String value;
	
	public RequestPart(PartType type, String name, String value) {
		this.type = type;
		this.name = name;
		this.value = value;
	}
	
}
