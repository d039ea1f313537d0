/*
 * Shows an item's HTML detail, taken from the "itemDO" extra, in a WebView. A placeholder
 * paragraph is shown when the extra or its detail is missing or blank.
 */
package com.beldevo.client.uxiang.activities;

import android.os.Bundle;
import android.webkit.WebView;

import com.beldevo.client.uxiang.R;
import com.beldevo.client.uxiang.activities.common.BaseActivity;
import com.beldevo.client.uxiang.biz.ItemDO;

/**
 * 图文详情: 在 WebView 中显示商品的详细描述 (extra "itemDO" 的 getDetail(), html)
 */
public class ItemDetailInfoActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_detail_info);

        ItemDO itemDO = (ItemDO) getIntent().getSerializableExtra("itemDO");

        webView = (WebView) findViewById(R.id.item_detail_info_wb);
        webView.getSettings().setLoadsImagesAutomatically(true);
        // 设置字符编码
        webView.getSettings().setDefaultTextEncodingName("utf-8");

        // A missing extra, a null detail and a whitespace-only detail all fall back to the
        // placeholder.
        String content = itemDO == null ? null : itemDO.getDetail();
        if (content == null || content.trim().equals("")) {
            content = "<p>暂无图文详情</p>";
        }
        // The HTML is loaded with an explicit utf-8 encoding, which keeps Chinese text intact.
        webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
    }
}
