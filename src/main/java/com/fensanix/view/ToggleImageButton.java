/*
 * setChecked refreshes the drawable state only on a real change, which makes onCreateDrawableState
 * run again and add state_checked while the flag is set.
 */
package com.fensanix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageButton;

/**
 * An ImageButton that is ticked or not; its picture takes the checked state, so a selector
 * drawable shows the two looks. A click flips the state before the click listener runs, so the
 * listener reads the new state.
 */
public class ToggleImageButton extends ImageButton implements Checkable {
	private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };
	private boolean checked;

	public ToggleImageButton(Context context) {
		super(context);
	}

	public ToggleImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		// Setting the same state again does nothing. setChecked tells no one; only a click,
		// through performClick, reaches the click listener.
		if (this.checked != checked) {
			this.checked = checked;
			refreshDrawableState();
		}
	}

	public void toggle() {
		setChecked(!checked);
	}

	@Override
	public boolean performClick() {
		toggle();
		return super.performClick();
	}

	@Override
	public int[] onCreateDrawableState(int extraSpace) {
		// One extra slot is asked for, so mergeDrawableStates has room for state_checked.
		int[] state = super.onCreateDrawableState(extraSpace + 1);
		if (checked)
			mergeDrawableStates(state, CHECKED_STATE_SET);
		return state;
	}
}
