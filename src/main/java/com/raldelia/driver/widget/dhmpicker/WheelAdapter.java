/*
 * Gives a wheel its item text by index, its item count and its maximum length.
 */
package com.raldelia.driver.widget.dhmpicker;

public interface WheelAdapter {
	String getItem(int index);

	int getItemsCount();

	int getMaximumLength();
}
