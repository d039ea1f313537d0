/*
 * Hot-items list: sets type 1 and its empty text, and records a view event and item-click events
 * with StatService.
 */
package com.beldevo.client.uxiang.activities;

import com.baidu.mobstat.StatService;
import com.beldevo.client.uxiang.biz.ItemDO;

public class NewIndexHotFragment extends NewIndexContentBaseFragment {

    @Override
    protected void loadDataList() {
        StatService.onEvent(mContext, "hotView", "热销商品");
        type = 1;
        emptyTv.setText("没有热销商品");
    }

    @Override
    protected void addTongji(ItemDO itemDO) {
        StatService.onEvent(mContext, "newIndexHot", "clickItem:" + itemDO.getTitle());
    }
}
