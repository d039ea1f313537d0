/*
 * Supplies the shared favorite-list base with the item service's collection list for the current
 * area, and logs a statistics event on each load and on each item click with its title.
 */
package com.beldevo.client.uxiang.activities;

import com.baidu.mobstat.StatService;
import com.beldevo.client.uxiang.R;
import com.beldevo.client.uxiang.biz.ItemDO;

/**
 * 收藏
 */
public class MyWishListFragment extends MyFavoriteContentBaseFragment {

    @Override
    protected void loadDataList() {
        // Paging and scroll counters of the base restart before the list is replaced.
        firstBatchShown = 0;
        end = 0;
        scrollPosition = 0;

        StatService.onEvent(mContext, "myCollection", "收藏页");

        logError("MyWishListFragment  loadDataList");
        dataItemList = shenApplication.getItemService().collectionList(
                shenApplication.getAreaDO().getId());

        emptyTv.setText(R.string.my_wish_list_empty);
    }

    @Override
    protected void addTongji(final ItemDO itemDO) {
        StatService
                .onEvent(mContext, "myCollection", "clickItem:" + itemDO.getTitle());
    }
}
