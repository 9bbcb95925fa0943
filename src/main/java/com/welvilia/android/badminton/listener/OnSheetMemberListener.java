/*
 * Single callback delivering the SheetMember that was selected.
 */
package com.welvilia.android.badminton.listener;

import com.welvilia.android.badminton.modal.SheetMember;

public interface OnSheetMemberListener {
	
	public void onSelectMember(SheetMember member);

}
