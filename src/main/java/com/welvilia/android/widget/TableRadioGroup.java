package com.welvilia.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TableLayout;
import android.widget.RadioButton;

/**
 * A TableLayout that keeps at most one checked RadioButton among all those it holds at
 * any depth, for example inside TableRows. Buttons are hooked as they are added, directly or
 * inside nested view groups, so checking one unchecks the one checked before.
 */
public class TableRadioGroup extends TableLayout {

	private int mCheckedId = -1;
	private boolean mProtectFromCheckedChange = false;

	private CompoundButton.OnCheckedChangeListener mChildOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (mProtectFromCheckedChange) {
				return;
			}
			int id = buttonView.getId();
			if (isChecked) {
				if (mCheckedId != -1 && mCheckedId != id) {
					setCheckedStateForView(mCheckedId, false);
				}
				mCheckedId = id;
			} else if (mCheckedId == id) {
				mCheckedId = -1;
			}
		}
	};

	private OnHierarchyChangeListener mHierarchyChangeListener = new OnHierarchyChangeListener() {
		@Override
		public void onChildViewAdded(View parent, View child) {
			hook(child);
		}

		@Override
		public void onChildViewRemoved(View parent, View child) {
		}
	};

	public TableRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnHierarchyChangeListener(mHierarchyChangeListener);
	}

	/**
	 * Hooks a RadioButton, or every RadioButton inside a view group, and watches that group for
	 * views added later. A button added already checked becomes the checked one.
	 */
	private void hook(View view) {
		if (view instanceof RadioButton) {
			RadioButton button = (RadioButton) view;
			if (button.getId() == View.NO_ID) {
				button.setId(View.generateViewId());
			}
			button.setOnCheckedChangeListener(mChildOnCheckedChangeListener);
			if (button.isChecked()) {
				if (mCheckedId != -1 && mCheckedId != button.getId()) {
					setCheckedStateForView(mCheckedId, false);
				}
				mCheckedId = button.getId();
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			group.setOnHierarchyChangeListener(mHierarchyChangeListener);
			for (int i = 0; i < group.getChildCount(); i++) {
				hook(group.getChildAt(i));
			}
		}
	}

	private void setCheckedStateForView(int viewId, boolean checked) {
		View view = findViewById(viewId);
		if (view instanceof RadioButton) {
			mProtectFromCheckedChange = true;
			((RadioButton) view).setChecked(checked);
			mProtectFromCheckedChange = false;
		}
	}

	/**
	 * Checks the button with the given id and unchecks the one checked before; -1 clears the
	 * selection.
	 */
	public void check(int id) {
		if (id != -1 && id == mCheckedId) {
			return;
		}
		if (mCheckedId != -1) {
			setCheckedStateForView(mCheckedId, false);
		}
		if (id != -1) {
			setCheckedStateForView(id, true);
		}
		mCheckedId = id;
	}

	public void clearCheck() {
		check(-1);
	}

	/**
	 * Returns the id of the checked button, or -1 when none is checked.
	 */
	public int getCheckedRadioButtonId() {
		return mCheckedId;
	}
}
