/*
 * Shows the signed-in user's saved addresses, fetched from a remote endpoint, in one of two modes
 * chosen by whether the launching intent carries a non-zero "addressId". With no id, tapping a row
 * asks the server to make that address the default. With an id, tapping a row returns that address
 * to the caller. Each request runs through shenApplication.asyInvoke behind a progress dialog, and
 * the dialog's dismiss listener reads the shared responseFuture to apply the result. Login is
 * started with request code 9 when needed, and add or edit screens use code 1, after which the
 * list is fetched again.
 */
package com.beldevo.client.uxiang.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.beldevo.client.uxiang.R;
import com.beldevo.client.uxiang.activities.common.BaseActivity;
import com.beldevo.client.uxiang.activities.common.ThreadHelper;
import com.beldevo.client.uxiang.biz.AddressDO;
import com.beldevo.client.uxiang.biz.UserDO;
import com.beldevo.client.uxiang.biz.json.AddressHelper;
import com.beldevo.client.uxiang.config.Config;
import com.beldevo.client.uxiang.remote.RemoteManager;
import com.beldevo.client.uxiang.remote.Request;
import com.beldevo.client.uxiang.remote.Response;
import com.beldevo.client.uxiang.util.CollectionUtil;
import com.beldevo.client.uxiang.util.JsonUtil;
import com.beldevo.client.uxiang.util.PreferenceUtil;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONObject;

public class AddressListManageActivity extends BaseActivity {

	private ListView listView;
	private AddressListAdapter addressListAdapter;
	private List<AddressDO> addressList;
	private FrameLayout emptyLayout;
	/**
	 * In picking mode this is the address passed in and is highlighted; in managing mode it is set
	 * on tap and later read by updateDefaultAddress.
	 */
	private long checkedAddressId;
	/**
	 * Shared by both dismiss listeners; every new request overwrites it, so a listener always
	 * reads the future of the most recent request.
	 */
	private Future<Response> responseFuture;
	/**
	 * 0 means managing mode and 1 means picking mode; it is set once in onCreate and drives the
	 * row highlight, row taps and the back behaviour.
	 */
	private int laiyuan;
	private UserDO userDO;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_manage);
		// A missing extra reads as the default 0, so the screen then opens in managing mode.
		checkedAddressId = this.getIntent().getLongExtra("addressId", 0);
		if (checkedAddressId == 0) {
			this.laiyuan = 0;
		} else {
			laiyuan = 1;
		}
		listView = (ListView) this.findViewById(R.id.address_list_view);
		emptyLayout = (FrameLayout) this.findViewById(R.id.item_empty_layout);
		// A user who is not logged in, or has no user info, skips init, so the adapter and list
		// stay null until login returns RESULT_OK with code 9.
		if (shenApplication.isLogin()) {
			userDO = shenApplication.getUserInfo();
			if (userDO != null) {
				init();
			} else {
				forwardToLogin();
			}
		} else {
			forwardToLogin();
		}
	}

	private void forwardToLogin() {
		Intent intent = new Intent(this, LoginAndRegisterActivity.class);
		intent.putExtra("type", "login");
		startActivityForResult(intent, 9);
	}

	@Override
	public void onResume() {
		// The fetch is asynchronous, so on the first resume the list is still empty and the empty
		// layout shows; the list dismiss listener repeats this toggle once data arrives.
		if (CollectionUtil.isEmpty(addressList)) {
			setViewGoneBySynchronization(listView);
			setViewVisiableBySynchronization(emptyLayout);
		} else {
			setViewGoneBySynchronization(emptyLayout);
			setViewVisiableBySynchronization(listView);
		}
		super.onResume();
	}

	/**
	 * Must run before request, because the dismiss listener writes into addressList and
	 * addressListAdapter.
	 */
	private void init() {
		addressListAdapter = new AddressListAdapter();
		addressList = CollectionUtil.newArrayList();
		listView.setAdapter(addressListAdapter);
		request();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK is ignored, including a cancelled login, which leaves
		// the screen without a list.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1:
				request();
				break;
			case 9:
				userDO = shenApplication.getUserInfo();
				init();
				break;
			}
		}
	}

	/**
	 * Replaces the list with the addresses held by the local address service and reloads the
	 * checked id from preferences; when nothing is stored, the list is cleared.
	 */
	private void setCityChange(int resultCode, Intent data) {
		checkedAddressId = PreferenceUtil.getCheckedAddress();
		List<AddressDO> storedAddressList = shenApplication.getAddressService().listAll();
		if (!CollectionUtil.isEmpty(storedAddressList)) {
			addressList.clear();
			addressList.addAll(storedAddressList);
			addressListAdapter.notifyDataSetChanged();
		} else {
			addressList.clear();
			addressListAdapter.notifyDataSetChanged();
		}
	}

	public void handleBack(View v) {
		// In picking mode with no addresses, the caller gets RESULT_OK without an "addressDO"
		// extra; in every other case the activity simply finishes.
		if (this.laiyuan == 1 && CollectionUtil.isEmpty(addressList)) {
			setResult(Activity.RESULT_OK);
		}
		finish();
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Same rule as handleBack for the hardware back key; other keys and cases fall through to
		// the default handling.
		if (this.laiyuan == 1 && keyCode == KeyEvent.KEYCODE_BACK
				&& CollectionUtil.isEmpty(addressList)) {
			setResult(Activity.RESULT_OK);
			finish();
		}
		return super.onKeyUp(keyCode, event);
	}

	// 获得用户地址列表
	public void request() {
		// Sends the stored credentials from userDO, so this may run only after userDO is set; the
		// list itself is filled in AddressListOnDismissListener, not here.
		RemoteManager remoteManager = RemoteManager
				.getPostOnceRemoteManager();
		Request request = remoteManager.createPostRequest(Config.getConfig()
				.getProperty("uxiang.myaddress.url"));
		request.addParameter("deviceId", PreferenceUtil.getDeviceId());
		request.addParameter("userId", PreferenceUtil.getUserId());
		request.addParameter("userName", userDO.getUserName());
		request.addParameter("psw", userDO.getUserPsw());
		ProgressDialog progressDialog = showProgressDialog(R.string.app_up_data);
		progressDialog.setOnDismissListener(new AddressListOnDismissListener());
		responseFuture = shenApplication.asyInvoke(new ThreadHelper(progressDialog, request));
	}

	/**
	 * Posts the chosen id as "addressId"; the local flags change only in
	 * AddressDefaultOnDismissListener, and only when the response reports success.
	 */
	public void requestSetDefault(long id) {
		RemoteManager remoteManager = RemoteManager
				.getPostOnceRemoteManager();
		Request request = remoteManager.createPostRequest(Config.getConfig()
				.getProperty("uxiang.setdefaultaddress.url"));
		request.addParameter("deviceId", PreferenceUtil.getDeviceId());
		request.addParameter("userId", PreferenceUtil.getUserId());
		request.addParameter("userName", userDO.getUserName());
		request.addParameter("psw", userDO.getUserPsw());
		request.addParameter("addressId", id);
		ProgressDialog progressDialog = showProgressDialog(R.string.app_up_data);
		progressDialog.setOnDismissListener(new AddressDefaultOnDismissListener());
		responseFuture = shenApplication.asyInvoke(new ThreadHelper(progressDialog, request));
	}

	/**
	 * 修改所有的地址的默认设置
	 */
	private void updateDefaultAddress() {
		// A defaultValue of 0 marks the default and 1 marks all others; for example, ids 5, 7 and
		// 9 with checkedAddressId 7 become 1, 0 and 1.
		for (AddressDO addressDO : addressList) {
			if(addressDO.getId() == checkedAddressId) {
				addressDO.setDefaultValue(0);
			} else {
				addressDO.setDefaultValue(1);
			}
		}
		addressListAdapter.notifyDataSetChanged();
	}

	private class AddressListAdapter extends BaseAdapter {
		public AddressListAdapter() {
		}

		public int getCount() {
			return addressList.size();
		}

		public Object getItem(int i) {
			// Out-of-range positions give null, and getView then leaves that row unbound.
			return i < addressList.size() ? addressList.get(i) : null;
		}

		public long getItemId(int position) {
			// Every row reports id 0, so the ListView's item ids cannot tell rows apart.
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			AddressListViewHolder holder = null;

			// The holder is the row view itself, so a recycled convertView is cast straight back
			// to it.
			if (convertView == null) {
				holder = new AddressListViewHolder(AddressListManageActivity.this);
			} else {
				holder = (AddressListViewHolder) convertView;
			}

			AddressDO addressDO = (AddressDO) getItem(position);
			if (addressDO != null) {
				// Managing mode highlights the row whose defaultValue is 0; picking mode
				// highlights the row whose id equals checkedAddressId.
				if (laiyuan == 0) {
					if (addressDO.getDefaultValue() == 0) {
						holder.mainFrameLayout
								.setBackgroundResource(R.drawable.user_address_item_deep_corner);
						holder.selectImageView.setVisibility(View.VISIBLE);
					} else {
						holder.mainFrameLayout
								.setBackgroundResource(R.drawable.user_address_item_tint_corner);
						holder.selectImageView.setVisibility(View.GONE);
					}
				} else {
					if (addressDO.getId() == checkedAddressId) {
						holder.mainFrameLayout
								.setBackgroundResource(R.drawable.user_address_item_deep_corner);
						holder.selectImageView.setVisibility(View.VISIBLE);
					} else {
						holder.mainFrameLayout
								.setBackgroundResource(R.drawable.user_address_item_tint_corner);
						holder.selectImageView.setVisibility(View.GONE);
					}
				}
				holder.usernameTv.setText(addressDO.getUserName());
				// The four parts are joined with no separator between them.
				holder.addressTv.setText((addressDO.getProvice() + addressDO
						.getCity() + addressDO.getArea() + addressDO
							.getAddress()));
				holder.phoneTv.setText(addressDO.getCellPhone());

				// Listeners are set again on every bind so that a recycled row acts on the address
				// it now shows.
				holder.mainFrameLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (laiyuan == 1) {
							Intent data = new Intent();
							data.putExtra("addressDO", addressDO);
							setResult(Activity.RESULT_OK, data);
							finish();
						} else {
							// Stored before the request so that a successful response marks this
							// address as the default.
							checkedAddressId = addressDO.getId();
							requestSetDefault(checkedAddressId);
						}
					}
				});
				holder.editImageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Opens the editor with delete enabled; a RESULT_OK under code 1 fetches
						// the list again.
						Intent intent = new Intent(
								AddressListManageActivity.this,
								AddressAddOrEditActivity.class);
						intent.putExtra("addressDO", addressDO);
						intent.putExtra("showDelete", true);
						startActivityForResult(intent, 1);
					}
				});

			}
			return (holder);
		}
	}

	/**
	 * A row view that inflates user_address_item into itself and keeps references to its children,
	 * so binding a row needs no further lookups.
	 */
	private class AddressListViewHolder extends LinearLayout {
		public FrameLayout mainFrameLayout;
		public TextView usernameTv;
		public TextView addressTv;
		public TextView phoneTv;
		public ImageView selectImageView;
		public ImageView editImageView;

		public AddressListViewHolder(Context context) {
			super(context);
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout itemWrap = (LinearLayout) inflater.inflate(
					R.layout.user_address_item, this);
			mainFrameLayout = (FrameLayout) itemWrap
					.findViewById(R.id.user_address_body_layout);
			usernameTv = (TextView) itemWrap
					.findViewById(R.id.user_address_username_tv);
			addressTv = (TextView) itemWrap
					.findViewById(R.id.user_address_address_tv);
			phoneTv = (TextView) itemWrap
					.findViewById(R.id.user_address_phone_tv);
			selectImageView = (ImageView) itemWrap
					.findViewById(R.id.user_address_selected_iv);
			editImageView = (ImageView) itemWrap
					.findViewById(R.id.btn_address_edit);
		}
	}

	class AddressListOnDismissListener implements DialogInterface.OnDismissListener {
		@Override
		public void onDismiss(DialogInterface dialog) {
			Response response = null;
			try {
				// A null future means no request was started, which is reported as a network
				// failure.
				if (responseFuture == null) {
					toastLong("网络请求失败");
					return;
				}
				// get() blocks the UI thread until the request's future completes.
				response = responseFuture.get();
			} catch (InterruptedException ex) {
				logError(ex.toString(), ex);
			} catch (ExecutionException ex) {
				logError(ex.toString(), ex);
			}
			// An interrupted or failed call leaves response null and shows the same failure toast.
			if (null == response) {
				toastLong("网络请求失败");
			} else if (response.isSuccess()) {
				JSONObject json = JsonUtil.getJsonObject(response.getModel());
				// An empty parsed list clears the rows and shows the empty layout; otherwise the
				// old rows are cleared first, so a fetch replaces the list rather than adding to
				// it.
				List<AddressDO> list = AddressHelper.getUserAddressList(json);
				if (CollectionUtil.isEmpty(list)) {
					addressList.clear();
					addressListAdapter.notifyDataSetChanged();
					setViewGoneBySynchronization(listView);
					setViewVisiableBySynchronization(emptyLayout);
				} else {
					addressList.clear();
					setViewGoneBySynchronization(emptyLayout);
					setViewVisiableBySynchronization(listView);
					addressList.addAll(list);
					addressListAdapter.notifyDataSetChanged();
				}
			} else {
				toastLong(response.getMessage());
			}
		}
	}

	class AddressDefaultOnDismissListener implements DialogInterface.OnDismissListener {
		@Override
		public void onDismiss(DialogInterface dialog) {
			Response response = null;
			try {
				if (responseFuture == null) {
					toastLong("网络请求失败");
					return;
				}
				response = responseFuture.get();
			} catch (InterruptedException ex) {
				logError(ex.toString(), ex);
			} catch (ExecutionException ex) {
				logError(ex.toString(), ex);
			}
			if (null == response) {
				toastLong("网络请求失败");
			} else if (response.isSuccess()) {
				toastLong("设置默认地址成功");
				// On success only the local flags change, and no fresh fetch is made.
				updateDefaultAddress();
			} else {
				toastLong(response.getMessage());
			}
		}
	}

	/**
	 * Opens the editor with no address extra under code 1, so a saved address triggers a fresh
	 * fetch.
	 */
	public void handleAdd(View v) {
		Intent intent = new Intent(AddressListManageActivity.this,
				AddressAddOrEditActivity.class);
		startActivityForResult(intent, 1);
	}
}
