package net.peldatix.iacque.model;

public class LabeledText extends MenuItem2{
	private String label2;
	private String text;
	private String code2;
	
	public String getCode2() {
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
	
	public String getLabel2() {
		return label2;
	}

	public void setLabel2(String text){
		this.label2 = text;
	}
	
	public void setCode2(String text){
		this.code2 = text;
	}	
	
	
	
}
