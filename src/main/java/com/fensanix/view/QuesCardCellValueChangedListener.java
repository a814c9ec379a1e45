/*
 * Callback that a question-card cell fires when the user changes its value.
 */
package com.fensanix.view;

/** Told when the user changes the value of a card cell. */
public interface QuesCardCellValueChangedListener {
	void OnCellValChanged();
}
