/*
 * Lists delivery categories for the selected city and opens ItemListActivity for the tapped one.
 * onCreate attaches an adapter over an empty list, then starts a one-shot POST with the city id
 * behind a progress dialog. CatLoadListener reads the result once that dialog is dismissed. Parsed
 * categories are appended to the shared cates list, which the adapter reads directly for its count
 * and rows, and the adapter is then told to redraw.
 */
package com.beldevo.client.uxiang.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.beldevo.client.uxiang.R;
import com.beldevo.client.uxiang.activities.common.BaseActivity;
import com.beldevo.client.uxiang.activities.common.ThreadHelper;
import com.beldevo.client.uxiang.biz.CatDO;
import com.beldevo.client.uxiang.biz.json.CatHelper;
import com.beldevo.client.uxiang.config.Config;
import com.beldevo.client.uxiang.remote.RemoteManager;
import com.beldevo.client.uxiang.remote.Request;
import com.beldevo.client.uxiang.remote.Response;
import com.beldevo.client.uxiang.util.CollectionUtil;
import com.beldevo.client.uxiang.util.JsonUtil;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONObject;

public class PostCateActivity extends BaseActivity {

    private ListView          post_list;
    /**
     * Backing data for both the adapter and the click handler. It starts empty and is only ever
     * appended to.
     */
    private List<CatDO>       cates;
    private ListAdapter mAdapter;
    private Future<Response>  responseFuture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_postcase);

        post_list = (ListView) findViewById(R.id.post_list);

        // The list must exist before the adapter is attached, because getCount reads cates.size().
        cates = CollectionUtil.newArrayList();
        mAdapter = new ListAdapter(this);
        post_list.setAdapter(mAdapter);

        // Rows appear only after the response is added and the adapter notified, so no tap can
        // reach cates before it is filled.
        request();

        post_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(PostCateActivity.this, ItemListActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("itemType", 1);
                // The position indexes cates directly, since getCount is cates.size(). CatDO must
                // be Serializable for this extra.
                intent.putExtra("catDO", cates.get(position));
                startActivity(intent);
            }
        });
    }

    /**
     * Posts the city id to the configured takeout URL. The dismiss listener is set before
     * asyInvoke, so the result is read when the dialog closes.
     */
    public void request() {
        RemoteManager remoteManager = RemoteManager.getPostOnceRemoteManager();
        Request request = remoteManager.createPostRequest(Config.getConfig().getProperty(
                "uxiang.takeout.url"));
        request.addParameter("cityId", shenApplication.getAreaDO().getId());

        logError(request.toString() );


        ProgressDialog progressDialog = showProgressDialog(R.string.app_up_data);
        progressDialog.setOnDismissListener(new CatLoadListener());
        responseFuture = shenApplication.asyInvoke(new ThreadHelper(progressDialog, request));
    }

    /**
     * Handles the finished request when the progress dialog is dismissed.
     */
    class CatLoadListener implements DialogInterface.OnDismissListener {

        @Override
        public void onDismiss(final DialogInterface dialogInterface) {

            Response response = null;

            // A null future means request() stored no task; this is reported as a server
            // connection failure.
            if (responseFuture == null) {
                toastShort("无法连接服务器");
            } else {
                try {
                    // get() blocks until the task finishes. A failure leaves response null; then
                    // the list stays empty and the failure is shown.
                    response = responseFuture.get();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
                if (response != null && response.isSuccess()) {
                    JSONObject jsonObject = JsonUtil.getJsonObject(response.getModel());
                    // Results are appended rather than replacing the list, so each successful load
                    // adds to whatever is already in cates.
                    cates.addAll(CatHelper.getPostCat(jsonObject));
                    // An empty result skips the redraw and leaves the list blank, with no message
                    // shown.
                    if (cates.size() > 0) {
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    toastShort("网络请求失败");
                }

            }
        }
    }

    /**
     * Adapter over cates. getItem and getItemId return placeholders, so callers index cates by
     * position, as the click handler does.
     */
    class ListAdapter extends BaseAdapter {
        private LayoutInflater mInflate;

        public ListAdapter(Context context) {
            mInflate = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return cates.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new row is inflated only when there is no recycled view. Its TextView is cached in
            // a ViewHolder tag so that reused rows skip findViewById.
            if (convertView == null) {
                convertView = mInflate.inflate(R.layout.layout_postlistitem, null);
                holder = new ViewHolder();
                holder.txt_post_name = (TextView) convertView.findViewById(R.id.txt_post_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Each row shows only the category name at that position.
            holder.txt_post_name.setText(cates.get(position).getName());

            return convertView;
        }

        class ViewHolder {
            private TextView txt_post_name;
        }
    }

}
