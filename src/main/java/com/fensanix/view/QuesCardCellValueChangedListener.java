// Placeholder: completed by the [cardparse] issue.
package com.fensanix.view;

public interface QuesCardCellValueChangedListener {
	void OnCellValChanged();
}
