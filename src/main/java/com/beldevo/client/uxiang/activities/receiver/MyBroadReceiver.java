/*
 * Handles broadcasts from the push SDK and dispatches on the integer "action" extra. Action 10001
 * acknowledges the message through PushManager, decodes the byte payload as text, extracts a
 * display string and an optional promotion object, and posts a custom notification that opens
 * PromotionInfoActivity. Action 10002 stores the client id in the static ShenApplication.clientId,
 * and 10006 is only logged. Posting relies on the static mNotificationManager and notifyId, which
 * ShenApplication sets up in its onCreate before any receiver of the app runs.
 */
package com.beldevo.client.uxiang.activities.receiver;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import com.igexin.sdk.PushManager;
import com.beldevo.client.uxiang.R;
import com.beldevo.client.uxiang.activities.PromotionInfoActivity;
import com.beldevo.client.uxiang.androidext.ShenApplication;
import com.beldevo.client.uxiang.biz.PromotionInfoBean;
import com.beldevo.client.uxiang.util.JsonUtil;
import com.beldevo.client.uxiang.util.LogUtil;

import org.json.JSONObject;

public class MyBroadReceiver extends BroadcastReceiver {
    private ShenApplication shenApplication;
    /**
     * Set by onReceive for the current 10001 broadcast; appearNotification reads it only when type
     * is 0, which happens only right after it was filled in the same call.
     */
    private PromotionInfoBean promotionInfoBean;
    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing "action" extra reads as 0 and falls to the default branch, doing nothing.
        Bundle bundle = intent.getExtras();
        Log.d("GetuiSdkDemo", "onReceive() action=" + bundle.getInt("action"));
        switch (bundle.getInt("action")) {
            case 10001:
                // 获取透传数据
                byte[] payload = bundle.getByteArray("payload");
                String taskid = bundle.getString("taskid");
                String messageid = bundle.getString("messageid");

                // The acknowledgement is sent before the payload is checked, so it goes out even
                // when payload is null.
                boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
                System.out.println("第三方回执接口调用" + (result ? "成功" : "失败"));

                if (null != payload) {
                    // Bytes are decoded with the platform default charset.
                    String data = new String(payload);
                    Log.d("MyBroadReceiver", "Got Payload:" + data);
                    JSONObject jsonObject = JsonUtil.getJsonObject(data);
                    JSONObject dataJson = JsonUtil.getJSONObject(jsonObject, "data");
                    String content = JsonUtil.getString(dataJson, "content", "");
                    JSONObject jsonPromotion = JsonUtil.getJSONObject(dataJson, "promotion");
                    // type 1 means a plain message; it becomes 0 only when data.promotion exists,
                    // which also tells appearNotification to attach the bean. Missing numeric
                    // fields default to 0 and the name to an empty string.
                    int type = 1;
                    if (jsonPromotion != null) {
                        type = 0;
                        promotionInfoBean = new PromotionInfoBean();
                        promotionInfoBean.setId(JsonUtil.getInt(jsonPromotion, "id", 0 ));
                        promotionInfoBean.setDetailType(JsonUtil.getInt(jsonPromotion, "detailType", 0));
                        promotionInfoBean.setName(JsonUtil.getString(jsonPromotion, "name", ""));
                        promotionInfoBean.setTagType(JsonUtil.getInt(jsonPromotion, "type", 0));
                    }

                    // 透传内容不是JSON时直接显示原文
                    if (jsonObject == null) {
                        appearNotification(context, data, type);
                    } else {
                        // With a parsed object, data.content is shown, or an empty string when it
                        // is absent.
                        appearNotification(context, content, type);
                    }
                }
                break;

            case 10002:
                // 获取ClientID(CID)
                String cid = bundle.getString("clientid");
                // Static, so every part of the app sees the id once this broadcast has arrived.
                ShenApplication.clientId = cid;
                LogUtil.logTagE("clientId = " + cid);
                break;

            case 10006:
                String appid = bundle.getString("appid");
                String actionid = bundle.getString("actionid");
                long timestamp = bundle.getLong("timestamp");

                Log.d("GetuiSdkDemo", "appid = " + appid);
                Log.d("GetuiSdkDemo", "actionid = " + actionid);
                Log.d("GetuiSdkDemo", "timestamp = " + timestamp);
                break;

            default:
                break;
        }
    }

    private void appearNotification(Context context, String content, int type) {
        LogUtil.logTagE("content = " + content);
        // 创建一个通知
        Notification mNotification = new Notification(R.drawable.ic_launcher, content, System.currentTimeMillis());
        // FLAG_AUTO_CANCEL removes it when tapped, while the ongoing and no-clear flags keep it
        // from being swept away by clear-all.
        mNotification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_AUTO_CANCEL | Notification.FLAG_NO_CLEAR;
        // Fills the title and icon views of the notification layout instead of using the standard
        // template.
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification);
        contentView.setTextViewText(R.id.notification_title, content);
        contentView.setImageViewResource(R.id.notification_icon, R.drawable.ic_launcher);
        mNotification.contentView = contentView;

        // 点击的意图ACTION是跳转到Intent
        Intent intent = new Intent(context, PromotionInfoActivity.class);
        // type and content always travel as extras; for type 0 the promotion bean is added as a
        // Serializable under "data".
        intent.putExtra("type", type);
        intent.putExtra("content", content);
        LogUtil.logTagE("type = " + type);
        if (type == 0) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", promotionInfoBean);
            intent.putExtras(bundle);
            LogUtil.logTagE("promotionInfoBean = " + promotionInfoBean.toString());
        }

        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // notifyId is both the request code here and the notification id below, so each message
        // gets its own PendingIntent and FLAG_UPDATE_CURRENT only refreshes extras of one with the
        // same code. The post-increment on notify moves to fresh ids: the first post uses 0 and
        // leaves notifyId at 1, which the log then prints.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, ShenApplication.notifyId,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        mNotification.contentIntent = pendingIntent;
        // 设置为默认的声音
        mNotification.defaults = Notification.DEFAULT_SOUND;
        ShenApplication.mNotificationManager.notify(ShenApplication.notifyId++, mNotification);
        LogUtil.logTagE("notifyId =" + ShenApplication.notifyId);
    }
}
