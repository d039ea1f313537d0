/*
 * Switches the favorites tab between three lists with radio buttons and keeps the choice in
 * ShenApplication.myFavTab, so it outlives this fragment instance. Each time the page becomes
 * visible, whether by resuming or by HomeActivity showing it again, the remembered list is
 * replaced with a fresh fragment.
 */
package com.beldevo.client.uxiang.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.beldevo.client.uxiang.R;

/**
 * 收藏标签页：收藏（MyWishListFragment）、最近浏览（MyRecentlyViewedFragment）、
 * 常买（MyOrderHistoryFragment）三个切换，选中的记在 ShenApplication.myFavTab。
 * r7 没有 child fragment manager，列表 fragment 用 activity 的 FragmentManager 放进本页的 my_fav_content。
 * 每次本页显示出来都重新建列表，从本地数据库重新读。
 */
public class TabFavoriteFragment extends BaseFragment {

    /**
     * A button's position in this array is the list index used by showList and createList.
     */
    private static final int[] SWITCH_IDS = { R.id.my_fav_tab_wish, R.id.my_fav_tab_recent,
            R.id.my_fav_tab_history };

    private RadioButton[] switches = new RadioButton[SWITCH_IDS.length];

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View wrapView = inflater.inflate(R.layout.tab_favorite, container, false);
        for (int i = 0; i < SWITCH_IDS.length; i++) {
            switches[i] = (RadioButton) wrapView.findViewById(SWITCH_IDS[i]);
            final int index = i;
            switches[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showList(index);
                }
            });
        }
        return wrapView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped while hidden, because HomeActivity keeps this fragment hidden behind other tabs
        // and onHiddenChanged handles the moment it is shown.
        if (!isHidden()) {
            showList(shenApplication.myFavTab);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            showList(shenApplication.myFavTab);
        }
    }

    private void showList(int index) {
        // Stored before the swap, so onResume and onHiddenChanged reopen the same list.
        shenApplication.myFavTab = index;
        switches[index].setChecked(true);
        // replace removes whatever list is in my_fav_content, so every call creates a new
        // fragment, even for the list already shown.
        getFragmentManager().beginTransaction().replace(R.id.my_fav_content, createList(index)).commit();
    }

    private Fragment createList(int index) {
        if (index == 1) {
            return new MyRecentlyViewedFragment();
        } else if (index == 2) {
            return new MyOrderHistoryFragment();
        }
        // Index 0, and any other unlisted index, gives the wish list.
        return new MyWishListFragment();
    }
}
