/*
 * Shows a promotion's text and, for some promotion kinds, a button leading to that promotion's
 * item list. The intent's type and content extras are read first; for type 0 a PromotionInfoBean
 * is also taken from the data extra. The next button is made visible when the bean's detailType is
 * 2, or when detailType is 3 with tagType 1. Tapping it passes the bean to ItemListActivity and
 * closes this screen.
 */
package com.beldevo.client.uxiang.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.beldevo.client.uxiang.R;
import com.beldevo.client.uxiang.activities.common.BaseActivity;
import com.beldevo.client.uxiang.biz.PromotionInfoBean;
import com.beldevo.client.uxiang.util.LogUtil;

public class PromotionInfoActivity extends BaseActivity {

    private TextView txt_title_promotion;
    private TextView txt_content;
    private Button btn_next;
    private String content;
    private int type;
    private PromotionInfoBean promotionInfoBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotioninfo);
        
        Bundle bundle= getIntent().getExtras();
        if(bundle != null){
        	// getInt returns 0 when the extra is absent, so a missing type takes the type-0
        	// branch.
        	type = bundle.getInt("type");
        	content = bundle.getString("content");
        	logError("type = " + type);
        	if(type == 0){
        		promotionInfoBean = (PromotionInfoBean) getIntent().getSerializableExtra("data");
        		logError("bunlde = " + promotionInfoBean.toString());
        	}
        }

        txt_title_promotion = (TextView) findViewById(R.id.txt_title_promotion);
        txt_content = (TextView) findViewById(R.id.txt_content);
        btn_next = (Button) findViewById(R.id.btn_next);

        // Without a bean, btn_next is left as the layout defines it.
        if (promotionInfoBean != null) {
            if (promotionInfoBean.getDetailType() == 2) {
                setViewVisiableBySynchronization(btn_next);
            } else if (promotionInfoBean.getDetailType() == 3) {
                if (promotionInfoBean.getTagType() == 1) {
                    setViewVisiableBySynchronization(btn_next);
                }

            }
        }
        // content stays null when no extras were passed, and the text view then shows nothing.
        txt_content.setText(content);

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PromotionInfoActivity.this, ItemListActivity.class);
                intent.putExtra("type", 1);
                Bundle bundle = new Bundle();
                bundle.putSerializable("promotionInfoBean", promotionInfoBean);
                LogUtil.logTagE("promotionInfoBean = " + promotionInfoBean.toString());
                intent.putExtras(bundle);
                startActivity(intent);
                // finish() removes this screen, so going back from the item list skips past it.
                finish();
            }
        });

    }
}
