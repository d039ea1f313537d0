/*
 * Base Fragment with helpers shared by its subclasses: asynchronous image loading, alert and
 * confirm dialogs, toasts, visibility toggles, phone-call and SMS intents, a goods-count picker
 * and logging. onCreate stores the host activity and the application object, and most helpers read
 * these, so subclasses should call them only after onCreate has run. Image loads are handed to the
 * application together with a static Handler. Log lines are tagged with the runtime subclass's
 * simple name.
 */
package com.beldevo.client.uxiang.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.beldevo.client.uxiang.R;
import com.beldevo.client.uxiang.androidext.ShenApplication;
import com.beldevo.client.uxiang.androidext.ui.CustomProgressDialog;
import com.beldevo.client.uxiang.androidext.ui.goodsnum.GoodsNumAdapter;
import com.beldevo.client.uxiang.biz.LoadImgDO;
import com.beldevo.client.uxiang.config.Config;

public class  BaseFragment extends Fragment {

	/**
	 * Static, so every instance shares it; it binds to the Looper of the thread that first
	 * initialises this class and is given to each image load.
	 */
	protected static Handler handler = new Handler();
	private FragmentActivity mActivity;

	protected ShenApplication shenApplication;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
		shenApplication = (ShenApplication)mActivity.getApplication();
	}

	/**
	 * 异步加载图片
	 *
	 * @param imageView
	 * @param picUrl
	 */
	protected void asyLoadImages(ImageView imageView, String picUrl){
		LoadImgDO loadImgDO = new LoadImgDO();
		loadImgDO.setHandler(handler);
		loadImgDO.setImageView(imageView);
		loadImgDO.setPicUrl(picUrl);
		loadImgDO.setPicName(getPicName(picUrl));
		shenApplication.addLoadImage(loadImgDO);
	}

	private String getPicName(String picUrl){
		if(picUrl == null){
			return null;
		}
		int index = picUrl.lastIndexOf('/');
		if(index > 0){
			picUrl = picUrl.substring(index+1,picUrl.length());
		}
		return picUrl;
	}

	protected void alert(CharSequence message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		AlertDialog alertDialog = builder.create();
		alertDialog.setTitle(this.getMessageBoxTitle());
		alertDialog.setMessage(message);
		String buttonLabel = this.getString(R.string.app_btn_label_ok);
		// A null Message means the OK button only closes the dialog.
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, buttonLabel, (Message) null);
		alertDialog.show();
	}

	protected ProgressDialog showProgressDialog(int message) {
		String title = this.getString(R.string.app_name);
		String messageString = this.getString(message);
		return ProgressDialog.show(mActivity, title, messageString);
	}

	/**
	 * The dialog is created and returned but not shown; the caller has to show it.
	 */
	protected Dialog showNewDialog(String message){
		CustomProgressDialog customDialog = CustomProgressDialog.createDialog(mActivity);
		customDialog.setMessage(message);
		return customDialog;
	}

	protected void toastLong(String message) {
		Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
	}

	protected void toastShort(String message) {
		Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
	}

	protected String getMessageBoxTitle() {
		return this.mActivity.getTitle().toString();
	}

	protected void setViewGoneBySynchronization(View ... views){
		setViewBySynchronization(false,views);
	}

	protected void setViewVisiableBySynchronization(View ... views){
		setViewBySynchronization(true,views);
	}

	/**
	 * Skips null views and views already in the target state; hiding uses GONE, so a hidden view
	 * takes no layout space.
	 */
	private void setViewBySynchronization(boolean isShow,View ... views){
		if(views == null || views.length == 0){
			return;
		}
		for(View view : views){
			if(view == null){
				continue;
			}
			int v = view.getVisibility();
			if((isShow && v == View.VISIBLE)
					|| (!isShow && v == View.GONE)){
				continue;
			}
			if(isShow){
				view.setVisibility(View.VISIBLE);
			}else{
				view.setVisibility(View.GONE);
			}
		}
	}

	public void hiddenBoard(View v){
		InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	protected void call() {
		String workingTime;
		String phoneNum;
		// The phone number and working hours come from feature config when a default area exists,
		// otherwise from string resources.
		if(shenApplication.hasDefaultAreaDO()){
			workingTime = Config.getConfig().getFeatureProperties("app_working_time");
			phoneNum = Config.getConfig().getFeatureProperties("app_phone");
		} else{
			workingTime = this.getString(R.string.app_working_time);
			phoneNum = this.getString(R.string.app_phone);
		}
		// A final copy is needed so the anonymous click listener can capture the number.
		final String finalPhoneNum = phoneNum;
		confirm(workingTime,  new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// ACTION_CALL places the call directly rather than opening the dialer.
				Intent phoneIntent = new Intent("android.intent.action.CALL",
						Uri.parse("tel:"+finalPhoneNum));
				startActivity(phoneIntent);
			}
		}, null, "拨打");
	}

	protected void sendSms(String content){
		// With no number after "smsto:", the user picks the recipient in the messaging app, and
		// the text goes in the "sms_body" extra.
		Uri smsToUri = Uri.parse("smsto:");
		Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
		intent.putExtra("sms_body", content);
		startActivity(intent);
	}

	protected void confirm(CharSequence message,
								 DialogInterface.OnClickListener onYesButton,
								 DialogInterface.OnClickListener onNoButton, String labelOk) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		AlertDialog alertDialog = builder.create();
		alertDialog.setTitle(this.getMessageBoxTitle());
		alertDialog.setMessage(message);
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, labelOk, onYesButton);
		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
				this.getString(R.string.app_btn_label_canel), onNoButton);
		alertDialog.show();
	}

	protected void showSetGoodsNumDialog(final TextView goodsNumView, Context mContext){
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		final AlertDialog goodsNumDialog = builder.create();
		ListView listView = new ListView(mContext);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setItemsCanFocus(false);
		// The current count is parsed from the TextView with Integer.valueOf, which throws
		// NumberFormatException when the text is not a number.
		listView.setAdapter(new GoodsNumAdapter(Integer.valueOf(goodsNumView.getText().toString()), mContext));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Each row is cast to RadioButton, and its text is copied back into goodsNumView
				// before the dialog is cancelled.
				goodsNumView.setText(((RadioButton) view).getText());
				goodsNumDialog.cancel();
			}
		});
		goodsNumDialog.setTitle(this.getMessageBoxTitle());
		goodsNumDialog.setView(listView);
		goodsNumDialog.show();
	}

	/**
	 * Subclasses can override this to change the tag used by every log helper below.
	 */
	protected String getLogTag() {
		return this.getClass().getSimpleName();
	}

	protected final void logError(String msg, Throwable e) {
		Log.e(this.getLogTag(), msg, e);
	}

	protected final void logError(String msg) {
		Log.e(this.getLogTag(), msg);
	}

	protected final void logWarn(String msg) {
		Log.w(this.getLogTag(), msg);
	}

	protected final void logInfo(String msg) {
		Log.i(this.getLogTag(), msg);
	}

	protected final void logDebug(String msg) {
		Log.d(this.getLogTag(), msg);
	}
}
