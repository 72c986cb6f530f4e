package com.telnotor.quickscroll;

/**
 * An adapter that QuickScroll can scroll: the letter to show for an item and the list position to go to.
 */
public interface Scrollable {
	String getIndicatorForPosition(int childposition, int groupposition);

	int getScrollPosition(int childposition, int groupposition);
}
