// Stand-in for the SlidingMenu library widget: a plain RelativeLayout, only the type that
// SlidingActivityBase.getSlidingMenu() names. Nothing in the app creates or uses one.
package com.beldevo.client.uxiang.androidext.ui.slidingmenu;

import android.content.Context;
import android.widget.RelativeLayout;

public class SlidingMenu extends RelativeLayout {

    public SlidingMenu(Context context) {
        super(context);
    }
}
