/*
 * Declares what an implementer provides for a sliding menu: the menu object, switching between
 * content and menus, the view set behind the content, and an action-bar flag.
 */
package com.beldevo.client.uxiang.androidext.ui.slidingmenu;

import android.view.View;
import android.view.ViewGroup;

public interface SlidingActivityBase {

	SlidingMenu getSlidingMenu();

	void toggle();

	void showContent();

	void showMenu();

	void showSecondaryMenu();

	void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams);

	void setBehindContentView(int id);

	void setBehindContentView(View v);

	void setSlidingActionBarEnabled(boolean slidingActionBarEnabled);

}
