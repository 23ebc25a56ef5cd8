/*
 * Keeps a shared list of chosen city names in step with a multi-choice dialog, capped at three.
 * After every tap it rewrites the output field with the chosen names, one per line. The selected
 * list and the checked array are the ones built by CityPickerClickListener.
 */
package net.peldatix.iacque.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/*package*/ class CityMultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {

	final CityPickerClickListener picker;

	private final ArrayList selected;
	private final List items;
	private final boolean[] checked;
	private final EditText output;
	
	CityMultiChoiceListener(CityPickerClickListener picker, ArrayList selected, List items, boolean[] checked, EditText output){
		
		this.picker = picker;		
		this.selected = selected;
		this.items = items;
		this.checked = checked;
		this.output = output;
	}
	/**
	 * Each non-empty name is followed by a newline, so picking "A" then "B" gives "A\nB\n".
	 */
	private void joinSelected(){
		StringBuilder sb = new StringBuilder();
		for(Iterator i = this.selected.iterator(); i.hasNext();){
			CharSequence city = (CharSequence) i.next();
			if(!city.toString().equalsIgnoreCase("")){
				sb.append(city+"\n");
			}
		}
		output.setText(sb.toString());
	}
	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		// at most three cities can be selected
		if (isChecked){
			if(selected.size()<3){
				selected.add((String) items.get(which));
			}else{
				// A fourth check is undone both in the array and in the dialog's list view, so the
				// box shows as unchecked again.
				checked[which]=false;
				((AlertDialog) dialog).getListView().setItemChecked(which, false);
			}
		}
		else
			selected.remove(items.get(which));
		
		joinSelected();
	}
}
