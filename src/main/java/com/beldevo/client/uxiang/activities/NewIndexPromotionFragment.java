/*
 * Promotion list: sets type 2 and its empty text, and records a view event and item-click events
 * with StatService.
 */
package com.beldevo.client.uxiang.activities;

import com.baidu.mobstat.StatService;
import com.beldevo.client.uxiang.biz.ItemDO;

public class NewIndexPromotionFragment extends NewIndexContentBaseFragment
{

    @Override
    protected void loadDataList() {
        StatService.onEvent(mContext, "promotionView", "促销商品");
        type = 2;
        emptyTv.setText("没有促销商品");
    }

    @Override
    protected void addTongji(ItemDO itemDO) {
        StatService.onEvent(mContext, "newIndexPromotion", "clickItem:" + itemDO.getTitle());
    }
}
