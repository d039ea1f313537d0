/*
 * Edits or creates an invoice record and posts it to the server. onCreate reads the intent extras:
 * type 1 brings an existing Bill, which init copies into the form; otherwise the form starts empty
 * and the id stays 0. The radio group sets typeTitle, which shows or hides the title field and
 * decides whether that field's text is sent. handleSave posts the form on a background task tied
 * to a progress dialog. When that dialog is dismissed, onDismiss reads the finished Future and, on
 * success, returns the invoice id and title type to the caller and also stores them in static
 * fields of ShenApplication.
 */
package com.beldevo.client.uxiang.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.beldevo.client.uxiang.R;
import com.beldevo.client.uxiang.activities.common.BaseActivity;
import com.beldevo.client.uxiang.activities.common.ThreadHelper;
import com.beldevo.client.uxiang.androidext.ShenApplication;
import com.beldevo.client.uxiang.biz.Bill;
import com.beldevo.client.uxiang.config.Config;
import com.beldevo.client.uxiang.remote.RemoteManager;
import com.beldevo.client.uxiang.remote.Request;
import com.beldevo.client.uxiang.remote.Response;
import com.beldevo.client.uxiang.util.JsonUtil;
import com.beldevo.client.uxiang.util.PreferenceUtil;
import com.beldevo.client.uxiang.util.StringUtil;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONObject;

public class BillEditActivity extends BaseActivity implements DialogInterface.OnDismissListener {

    private Context mContext;

    private Button btn_bill_submit;
    private EditText bill_type_title;
    private EditText bill_content;
    private RadioGroup radio_group;

    /** 请求服务器结果 */
    private Future<Response> responseFuture;

    /**
     * Stays 0 unless init copies it from the passed bill; it is sent as the request's id
     * parameter.
     */
    private int id;// 发票信息id已存在发票id序号

    private Bill bill;// 已存在发票信息

    /**
     * Filled from the title field only when typeTitle is 1 at save time; a later save with
     * typeTitle 0 sends whatever value is already stored here.
     */
    private String title = "";// 发票抬头

    /**
     * Starts at 0 and is changed only by the radio group listener, including when init checks the
     * company button.
     */
    private int typeTitle;//发票类型 1:为：个人/单位名称，0:为：个人

    /**
     * Read from the extras; only the value 1 makes onCreate load the bill extra.
     */
    private int type;// 0:第一次添加发票，1已存在发票需要编辑或者查看


    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill);
        // Without extras, type stays 0 and bill stays null, so init leaves the form empty and the
        // save sends id 0.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            type = bundle.getInt("type");
            if (type == 1)
                bill = (Bill) bundle.get("bill");
        }
        logError("bundle = " + bundle);
        btn_bill_submit = (Button) findViewById(R.id.btn_bill_submit);
        bill_type_title = (EditText) findViewById(R.id.bill_type_title);
        bill_content = (EditText) findViewById(R.id.bill_content);
        radio_group = (RadioGroup) findViewById(R.id.radio_group);
        radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Reads the group's current checked id. Only the company button shows the title
                // field and selects type 1; any other choice hides the field and selects 0.
                int id = group.getCheckedRadioButtonId();
                RadioButton rb = (RadioButton) findViewById(id);
                if (id == R.id.radio_cmp) {
                    setViewVisiableBySynchronization(bill_type_title);
                    typeTitle = 1;
                } else {
                    setViewGoneBySynchronization(bill_type_title);
                    typeTitle = 0;
                }
            }
        });
        btn_bill_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleSave();  // 请求服务器保存发票信息
            }
        });
        // Runs after the listener is attached, so checking the company button in init also sets
        // typeTitle to 1 and shows the title field.
        init();
    }

    /**
     * Prefills the form from an existing bill. The title is copied, and the company choice checked,
     * only for title type 1. Copying the id makes the save edit this invoice instead of creating a
     * new one.
     */
    public void init() {
        if (bill != null) {
            if (bill.getTitleType() == 1) {//公司发票
                bill_type_title.setText(bill.getTitle().toString());
                radio_group.check(R.id.radio_cmp);
            }
            bill_content.setText(bill.getContent().toString());
            id = bill.getId();
        }
    }

    /**
     * Requires non-empty content, then builds a POST to the configured bill save URL with user id,
     * city id, invoice id, title type, title and content, and runs it in the background. The
     * returned Future is kept for onDismiss, which reads the reply.
     */
    public void handleSave() {
        String content = bill_content.getText().toString();
        if (StringUtil.isEmpty(content)) {
            toastLong("请填写完整的发票信息");
        } else {
            // The title field is read only for company invoices; otherwise title keeps its
            // previous value, which is empty at first.
            if (typeTitle == 1)
                title = bill_type_title.getText().toString();
            RemoteManager remoteManager = RemoteManager.getPostOnceRemoteManager();
            Request request = remoteManager.createPostRequest(Config.getConfig().getProperty("uxiang.billsave.url"));
            request.addParameter("userId", PreferenceUtil.getUserId());
            request.addParameter("cityId", shenApplication.getAreaDO().getId());
            request.addParameter("id", id); // 0不存在新建，非0编辑，
            request.addParameter("titleType", typeTitle);
            request.addParameter("title", title);
            request.addParameter("content", bill_content.getText().toString());
            logError(request.toString());

            // The dialog is handed to the background task, and this activity listens for its
            // dismissal, which is where the response is handled.
            ProgressDialog dialog = showProgressDialog(R.string.app_up_data);
            dialog.setOnDismissListener(this);
            responseFuture = shenApplication.asyInvoke(new ThreadHelper(dialog, request));
        }
    }


    /**
     * Runs whenever the progress dialog is dismissed, and returns early if no request was started.
     * get() blocks until the task ends; an interruption or a task failure is only logged and
     * leaves response null, so nothing is shown. A failed reply shows the server's message and
     * keeps the form open.
     */
    public void onDismiss(DialogInterface dialog) {
        Response response = null;
        try {
            if (responseFuture == null) {
                return;
            }
            response = responseFuture.get();
        } catch (InterruptedException e) {
            logError(e.toString(), e);
        } catch (ExecutionException e) {
            logError(e.toString(), e);
        }
        if (response != null) {
            if (response.isSuccess()) {
                toastLong("保存成功");
                // Reads data.invoiceId from the response model, using 0 if it is absent.
                JSONObject obj = JsonUtil.getJsonObject(response.getModel());
                JSONObject dataJson = JsonUtil.getJSONObject(obj, "data");
                int invoiceId = JsonUtil.getInt(dataJson, "invoiceId", 0);
                Intent intentCallBack = new Intent();
                intentCallBack.putExtra("id", invoiceId);
                intentCallBack.putExtra("type", typeTitle);
                // Result code 21 carries the saved invoice id and title type back to the caller;
                // the same pair is also written to static fields of ShenApplication.
                setResult(21, intentCallBack);
                ShenApplication.billId = invoiceId;
                ShenApplication.billType = typeTitle;
                finish();
            } else {
                toastLong(response.getMessage());
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
