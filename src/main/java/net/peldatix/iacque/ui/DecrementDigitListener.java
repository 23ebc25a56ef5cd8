/*
 * Steps a digit text field down by one on each click, wrapping from 0 to 9. The field must hold an
 * integer, or parseInt throws.
 */
package net.peldatix.iacque.ui;

import android.view.View;
import android.widget.EditText;

/*package*/ class DecrementDigitListener implements View.OnClickListener {

	final ScreenNavigator host;
	private final EditText input;
	
	DecrementDigitListener(ScreenNavigator host, EditText input){
		this.host = host;
		
		this.input = input;
	}
	@Override
	public void onClick(View v) {
		int n = Integer.parseInt(input.getText().toString())-1;
		
		if(0>n){
			n=9;
		}
		
		input.setText(String.valueOf(n));
	}
}
