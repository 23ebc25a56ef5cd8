/*
 * Opens a multi-choice dialog titled "Elenco comuni" over the given city names. Taps go to a
 * CityMultiChoiceListener that shares this listener's selected list and writes the result into
 * target.
 */
package net.peldatix.iacque.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

/*package*/ class CityPickerClickListener implements View.OnClickListener {

	final ScreenNavigator host;

	private final List items;
	private final ArrayList selected;
	private final EditText target;
	
	CityPickerClickListener(ScreenNavigator host, List items, ArrayList selected, EditText target){
		
		this.host = host;		
		this.items = items;
		this.selected = selected;
		this.target = target;
	}
	@Override
	public void onClick(View v)  {
		boolean[] checkedItems = new boolean[items.size()];
		int count = items.size();
		// The selection is emptied before the checked flags are computed, so every flag is false
		// and the dialog opens with nothing checked.
		this.selected.clear();
		
		for(int i = 0; i < count; i++)
			checkedItems[i] = this.selected.contains(items.get(i));
	
		DialogInterface.OnMultiChoiceClickListener choiceListener = new CityMultiChoiceListener(this, this.selected, this.items, checkedItems, this.target);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(host.activity);
		
		builder.setTitle("Elenco comuni");
		
		CharSequence[] citiesArr = new CharSequence[items.size()];
		for(int i=0; i<items.size();i++){
			// Each entry is cast to CharSequence, so items must hold text values.
			citiesArr[i] = (CharSequence) items.get(i);
		}
			
	    builder.setMultiChoiceItems(citiesArr, checkedItems, choiceListener);
					
	    AlertDialog alert = builder.create();
		alert.show();
	}
}
