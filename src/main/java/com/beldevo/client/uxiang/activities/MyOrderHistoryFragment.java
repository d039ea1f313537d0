/*
 * Supplies the shared favorite-list base with the item service's buy list for the current area,
 * and logs a statistics event on each load and on each item click with its title.
 */
package com.beldevo.client.uxiang.activities;

import com.baidu.mobstat.StatService;
import com.beldevo.client.uxiang.R;
import com.beldevo.client.uxiang.biz.ItemDO;

/**
 * 常买
 */
public class MyOrderHistoryFragment extends MyFavoriteContentBaseFragment {

    @Override
    protected void loadDataList() {
        // Paging and scroll counters of the base restart before the list is replaced.
        firstBatchShown = 0;
        end = 0;
        scrollPosition = 0;
        StatService.onEvent(mContext, "orderHistory", "常买");
        logError("MyOrderHistoryFragment  loadDataList");

        dataItemList = shenApplication.getItemService().buyList(
                shenApplication.getAreaDO().getId());
        emptyTv.setText(R.string.my_order_history_empty);

    }

    @Override
    protected void addTongji(final ItemDO itemDO) {
        StatService.onEvent(mContext, "orderHistory", "clickItem:"
                + itemDO.getTitle());
    }
}
