/*
 * Supplies the shared favorite-list base with the item service's top list for the current area,
 * called with 50, and logs a statistics event on each load and on each item click with its title.
 */
package com.beldevo.client.uxiang.activities;

import com.baidu.mobstat.StatService;
import com.beldevo.client.uxiang.R;
import com.beldevo.client.uxiang.biz.ItemDO;

/**
 * 最近浏览
 */
public class MyRecentlyViewedFragment extends MyFavoriteContentBaseFragment {

    @Override
    protected void loadDataList() {
        // Paging and scroll counters of the base restart before the list is replaced.
        firstBatchShown = 0;
        end = 0;
        scrollPosition = 0;

        StatService.onEvent(mContext, "recentlyView", "最近浏览");

        logError("MyRecentlyViewedFragment  loadDataList");
        dataItemList = shenApplication.getItemService().top(
                shenApplication.getAreaDO().getId(), 50);
        emptyTv.setText(R.string.my_recently_viewed_empty);
    }

    @Override
    protected void addTongji(final ItemDO itemDO) {
        StatService.onEvent(mContext, "recentlyView", "clickItem:" + itemDO.getTitle());
    }
}
