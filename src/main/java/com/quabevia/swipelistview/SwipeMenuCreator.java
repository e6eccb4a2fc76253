package com.quabevia.swipelistview;

/**
 * Fills the menu of a row of a {@link SwipeMenuListView}. It is asked once for each row view the
 * list makes; the menu's view type tells which kind of row it is for.
 */
public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
