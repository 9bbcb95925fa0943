/*
 * Copies the name of the SheetMember at a clicked dropdown position into an AutoCompleteTextView.
 * setItems swaps the list used for that lookup.
 */
package com.welvilia.android.badminton.listener;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

import com.welvilia.android.badminton.modal.SheetMember;

import java.util.List;

public class OnSheetMemberItemClickListener implements AdapterView.OnItemClickListener {

	private AutoCompleteTextView textView = null;
	private List<SheetMember> items = null;
	
	public OnSheetMemberItemClickListener(AutoCompleteTextView textView,List<SheetMember> items){
		this.textView = textView;
		this.items = items;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions index this list, so it must match the adapter's order. A null list or an
		// out-of-range position leaves the text unchanged.
		if(items!=null&&position<items.size()){
			textView.setText(items.get(position).getName());
		}
	} 
	
	public void setItems(List<SheetMember> items){
		this.items = items;
	}

}
