/*
 * Text item holding an id, a short text and a long description; it overrides MenuItem2's
 * short-description accessors so they read and write its own text field.
 */
package net.peldatix.iacque.model;

public class LabeledText extends MenuItem2{
	private String label2;
	private String text;
	private String code2;
	
	public String getLongDescription() {
		return code2;
	}
	
	@Override
	public void setShortDescription(String text){
		this.text = text;
	}
	@Override
	public String getShortDescription(){
		return text;
	}
	
	public String getId() {
		return label2;
	}

	public void setId(String id){
		this.label2 = id;
	}
	
	public void setLongDescription(String longDescription){
		this.code2 = longDescription;
	}	
	
	
	
}
