/*
 * Steps a digit text field up by one on each click, wrapping from 9 to 0. Any result above 9 also
 * resets, so "12" becomes 0.
 */
package net.peldatix.iacque.ui;

import android.view.View;
import android.widget.EditText;

/*package*/ class IncrementDigitListener implements View.OnClickListener {

	final ScreenNavigator host;
	private final EditText input;
	
	IncrementDigitListener(ScreenNavigator host, EditText input){
		this.host = host;
		
		this.input = input;
	}
	@Override
	public void onClick(View v) {
		int n = Integer.parseInt(input.getText().toString())+1;
		
		if(9<n){
			n=0;
		}
		
		input.setText(String.valueOf(n));
	}
}
