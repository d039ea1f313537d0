/*
 * Lets the user send a free-text feedback message of at most 200 characters. A text watcher keeps
 * a counter label showing how many characters remain, or how far over the limit the text is.
 * Submitting checks the text, then posts it with the device and user ids on a background task tied
 * to a progress dialog. onDismiss reads the result when that dialog is dismissed and closes the
 * screen on success. When a default area is set, the input hint comes from city-specific
 * configuration.
 */
package com.beldevo.client.uxiang.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.beldevo.client.uxiang.R;
import com.beldevo.client.uxiang.activities.common.BaseActivity;
import com.beldevo.client.uxiang.activities.common.ThreadHelper;
import com.beldevo.client.uxiang.config.Config;
import com.beldevo.client.uxiang.remote.RemoteManager;
import com.beldevo.client.uxiang.remote.Request;
import com.beldevo.client.uxiang.remote.Response;
import com.beldevo.client.uxiang.util.PreferenceUtil;
import com.beldevo.client.uxiang.util.StringUtil;

import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * 反馈
 *
 */
public class FeedbackActivity extends BaseActivity implements DialogInterface.OnDismissListener {
    /**
     * Character limit, checked by the live counter and again in doSubmit before sending.
     */
    private final static int LIMIT_WORD = 200;

    private TextView feedbackWordTextView;

    private EditText contentEditText;// 反馈内容

    private Button btn_feedback_submit;

    /** 请求服务器结果 */
    private Future<Response> responseFuture;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback);
        feedbackWordTextView = (TextView) findViewById(R.id.feedback_word);
        contentEditText = (EditText) findViewById(R.id.feedback_content);

        btn_feedback_submit = (Button) findViewById(R.id.btn_feedback_submit);
        btn_feedback_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 doSubmit();
            }
        });
        // 根据城市配置动态改变提示语
        if (shenApplication.hasDefaultAreaDO()) {
            contentEditText.setHint(Config.getConfig().getFeatureProperties("string_feedback"));
        }

        initData();
    }

    /**
     * Shows the full remaining count before any typing; after that, the watcher updates the label
     * after each edit.
     */
    private void initData() {
        this.setWord(0);
        contentEditText.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                FeedbackActivity.this.setWord(s.length());
            }
        });
    }

    /**
     * Takes the current length. For example, 150 characters shows 50 remaining through the format
     * string, while 205 gives a remainder of -5 and a label and toast saying the text is 5
     * characters over; the toast repeats on every edit while the text stays over the limit.
     */
    private void setWord(int word) {
        int remainder = LIMIT_WORD - word;
        if (remainder < 0) {
            String msg = "您输入的内容已经超过" + (-remainder) + "个字了,请修改";
            toastLong(msg);
            feedbackWordTextView.setText(msg);
        } else {
            feedbackWordTextView.setText(String.format(getString(R.string.more_feedback_word_tv_label), remainder));

        }
    }

    /**
     * Submit entry point that takes a View parameter and does the same as the button's click
     * listener.
     */
    public void handleSubmitFeed(View btn) {
        doSubmit();
    }

    /**
     * Rejects empty text and text longer than LIMIT_WORD before any request is built, so only
     * valid text reaches the server. The Future is stored so that onDismiss can read the reply.
     */
    private void doSubmit() {
        String content = contentEditText.getText().toString();
        if (StringUtil.isEmpty(content)) {
            toastLong(R.string.more_feed_back_content_empty);
        } else if (content.length() > LIMIT_WORD) {
            toastLong(String.format(getString(R.string.more_feed_back_content_range), LIMIT_WORD));
        } else {
            RemoteManager remoteManager = RemoteManager.getPostOnceRemoteManager();
            Request request = remoteManager.createPostRequest(Config.getConfig().getProperty("uxiang.feedback.url"));

            request.addParameter("deviceId", PreferenceUtil.getDeviceId());
            request.addParameter("userId", PreferenceUtil.getUserId());
            request.addParameter("content", content);
            logError(request.toString());

            ProgressDialog dialog = showProgressDialog(R.string.app_up_data);
            dialog.setOnDismissListener(this);
            responseFuture = shenApplication.asyInvoke(new ThreadHelper(dialog, request));
        }
    }

    /**
     * Returns early if nothing was sent. get() blocks until the task ends; an interruption or task
     * failure is only logged and leaves response null, so no message appears. A failed reply shows
     * the server's message and keeps the screen open for another try.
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
                toastLong("反馈成功");
                finish();
            } else {
                toastLong(response.getMessage());
            }
        }
    }


    private void request2Server(String url, Map<String, Object> parameters) {
        RemoteManager remoteManager = RemoteManager.getPostOnceRemoteManager();
        Request request = remoteManager.createPostRequest(url);
        for (Map.Entry<String, Object> parameterEntry : parameters.entrySet()) {
            request.addParameter(parameterEntry.getKey(), StringUtil.toString(parameterEntry.getValue()));
        }
        ProgressDialog dialog = showProgressDialog(R.string.app_up_data);
        dialog.setOnDismissListener(this);
    }


    @Override
    public void handleBack(View v) {

        finish();

    }

}
