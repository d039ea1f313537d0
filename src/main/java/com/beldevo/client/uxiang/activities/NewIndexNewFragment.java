/*
 * New-items list: sets type 3 and its empty text, and records a view event and item-click events
 * with StatService.
 */
package com.beldevo.client.uxiang.activities;

import com.baidu.mobstat.StatService;
import com.beldevo.client.uxiang.biz.ItemDO;

public class NewIndexNewFragment extends NewIndexContentBaseFragment {

    @Override
    protected void loadDataList() {
        StatService.onEvent(mContext, "newView", "新上架商品");
        type = 3;
        emptyTv.setText("没有新上架商品");
    }

    @Override
    protected void addTongji(ItemDO itemDO) {
        StatService.onEvent(mContext, "newIndexNew", "clickItem:" + itemDO.getTitle());
    }
}
