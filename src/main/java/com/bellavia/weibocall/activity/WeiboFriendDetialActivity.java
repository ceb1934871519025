/*
 * Shows the profile of a bound weibo account passed in the "FriendBoundAccount" intent extra: head
 * image, provider logo, name, sex, location, home page and description. The "action_type" extra
 * decides whether the load-friends row and the unbind row appear. Rows with nothing to show are
 * hidden, and the description row is sized from its text length. Both action rows first check
 * connectivity and the mobile-data setting. The load row then opens LoadFriendActivity, and the
 * unbind row opens a confirmation dialog wired to the handler, which broadcasts the unbind action
 * and closes the screen.
 */
package com.bellavia.weibocall.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bellavia.uc.entity.FriendBoundAccount;
import com.bellavia.uc.manager.QzAccountMgr;
import com.bellavia.util.AsyncImageLoader;
import com.bellavia.util.PxDipChangeUtil;
import com.bellavia.weibocall.R;
import com.bellavia.weibocall.application.UCPhoneApp;
import com.bellavia.weibocall.constant.UCPhoneBroadcastConstants;
import com.bellavia.weibocall.widgets.MyAlertDialog;

/**
 * 微博好友个人信息
 */

public class WeiboFriendDetialActivity extends QzBaseActivity implements OnClickListener {

	UCPhoneApp application;
	QzAccountMgr qzAccountMgr;

	ImageView introductionHeadImage;
	Button introductionBtnBack;
	TextView introductionNameText;
	TextView introductionSex;
	TextView introductionNation;
	TextView introductionDes;
	TextView introductionPage;
	RelativeLayout loadLayout;
	RelativeLayout desLayout;
	LinearLayout thirdLayout, delLayout;
	RelativeLayout pageLayout;
	RelativeLayout lineLayout;
	/**
	 * onCreate replaces this default with the "action_type" extra and calls equals on it, so the
	 * launching intent must carry that extra.
	 */
	String actionType = "";
	Button unBindBtn;
	MyAlertDialog myAlertDialog;
	RelativeLayout qzCallLayout;
	ImageView weibo_ico;
	private final static int MSG_WHAT_UNBIND_ACCOUNT = 0;
	String weiboType;

	/**
	 * The handler and MSG_WHAT_UNBIND_ACCOUNT are handed to MyAlertDialog in onClick. The
	 * unbinding itself is left to whatever receives ACTION_UNBIND_WEIBO_ACCOUNT, and this screen
	 * finishes right after sending it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_WHAT_UNBIND_ACCOUNT:
				// 发起解除绑定请求
				Intent i = new Intent(UCPhoneBroadcastConstants.ACTION_UNBIND_WEIBO_ACCOUNT);
				sendBroadcast(i);
				finish();
				break;
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weibo_friend_introduction_main);
		application = (UCPhoneApp) getApplication();
		qzAccountMgr = application.getAccountMgr();
		actionType = getIntent().getStringExtra("action_type");

		// The account extra must be present and its type must be non-null, because both are
		// dereferenced below without checks.
		FriendBoundAccount boundAccount = (FriendBoundAccount) this.getIntent().getSerializableExtra("FriendBoundAccount");
		qzCallLayout = (RelativeLayout) findViewById(R.id.qzCallLayout);
		loadLayout = (RelativeLayout) findViewById(R.id.loadLayout);
		loadLayout.setOnClickListener(this);
		desLayout = (RelativeLayout) findViewById(R.id.desLayout);
		thirdLayout = (LinearLayout) findViewById(R.id.thirdLayout);
		delLayout = (LinearLayout) findViewById(R.id.delLayout);
		pageLayout = (RelativeLayout) findViewById(R.id.pageLayout);
		lineLayout = (RelativeLayout) findViewById(R.id.lineLayout);
		unBindBtn = (Button) findViewById(R.id.del_friend_btn);
		unBindBtn.setOnClickListener(this);
		introductionBtnBack = (Button) findViewById(R.id.introductionBtn_back);
		introductionBtnBack.setOnClickListener(this);
		introductionHeadImage = (ImageView) findViewById(R.id.introductionHeadImage);
		weibo_ico = (ImageView) findViewById(R.id.weibo_ico);
		// With an empty image URL nothing is bound, so the head image keeps whatever the layout
		// supplies.
		if (!TextUtils.isEmpty(boundAccount.getProfileImageUrl())) {
			application.getFriendMgr().bindImageView(introductionHeadImage, null, boundAccount.getProfileImageUrl(), application.getDefaultDetailBitmap(), false);
		}
		// Only the type strings "sina", "tenc" and "ucms" select a logo; any other type leaves the
		// layout's default icon.
		if (boundAccount.getType().equals("sina")) {
			weibo_ico.setImageResource(R.drawable.sina_logo);
		} else if (boundAccount.getType().equals("tenc")) {
			weibo_ico.setImageResource(R.drawable.tent_logo);
		} else if (boundAccount.getType().equals("ucms")) {
			weibo_ico.setImageResource(R.drawable.ucm_logo);
		}
		introductionNameText = (TextView) findViewById(R.id.introductionNameText);
		introductionSex = (TextView) findViewById(R.id.introductionSex);
		introductionNation = (TextView) findViewById(R.id.introductionNation);
		introductionPage = (TextView) findViewById(R.id.introductionPage);
		introductionDes = (TextView) findViewById(R.id.introductionDes);
		// Only "MyDetail" shows the load and unbind rows; "FriendDetail" and any other value hide
		// both.
		if (actionType.equals("FriendDetail")) {
			delLayout.setVisibility(View.GONE);
			loadLayout.setVisibility(View.GONE);
		} else if (actionType.equals("MyDetail")) {
			loadLayout.setVisibility(View.VISIBLE);
			delLayout.setVisibility(View.VISIBLE);
		} else {
			loadLayout.setVisibility(View.GONE);
			delLayout.setVisibility(View.GONE);
		}
		String homePage = boundAccount.getHostPage();
		// lineLayout is hidden when either the home page or the description is empty, so the
		// divider shows only when both rows are present.
		if (TextUtils.isEmpty(homePage)) {
			pageLayout.setVisibility(View.GONE);
			lineLayout.setVisibility(View.GONE);
		} else {
			introductionPage.setText(homePage);
		}
		introductionNameText.setText(boundAccount.getName());
		// An empty sex falls back to a fixed placeholder string instead of leaving the field
		// blank.
		if (TextUtils.isEmpty(boundAccount.getSex())) {
			introductionSex.setText("未知");
		} else {
			introductionSex.setText(boundAccount.getSex());
		}
		introductionNation.setText(boundAccount.getLocation());
		String description = boundAccount.getDetail();
		if (TextUtils.isEmpty(description)) {
			desLayout.setVisibility(View.GONE);
			lineLayout.setVisibility(View.GONE);
		} else {
			introductionDes.setText(description);
			// The description row grows by one line per 10 characters. For example, 25 characters
			// gives (25/10 + 1) = 3 lines, so the height is 3 × dpToPx(21) + 10. Ten characters
			// or fewer keep the layout height. The cast requires desLayout to sit inside a
			// LinearLayout.
			if (description.length() > 10) {
				android.widget.LinearLayout.LayoutParams layoutParams = (android.widget.LinearLayout.LayoutParams) desLayout.getLayoutParams();
				layoutParams.height = ((description.length() / 10) + 1) * PxDipChangeUtil.dpToPx(21, this) + 10;
				desLayout.setLayoutParams(layoutParams);
			}
		}
		// The whole third section goes away only when both the home page and the description are
		// empty.
		if (TextUtils.isEmpty(homePage) && TextUtils.isEmpty(description))
			thirdLayout.setVisibility(View.GONE);
	}

	/**
	 * Handles the back button, the load-friends row and the unbind button; any other view id does
	 * nothing.
	 */
	@Override
	public void onClick(View v) {
		// 返回
		if (v.getId() == R.id.introductionBtn_back) {
			this.finish();
		} else if (v.getId() == R.id.loadLayout) {
			// Two guards run in order: no connection at all, then mobile data while the account
			// setting for mobile-network use is off. On a non-mobile connection the second guard
			// never blocks.
			if (!application.getNetworkMgr().isNetworkAvailableNow()) {
				Toast.makeText(this, getResources().getString(R.string.network_disconnect_msg), Toast.LENGTH_LONG).show();
			} else if (!application.getAccountMgr().getQzIfAllowBaseNetwork() && application.getNetworkMgr().getCurrNetworkType() == ConnectivityManager.TYPE_MOBILE) {
				Toast.makeText(this, getResources().getString(R.string.network_mobile_disconnect_msg), Toast.LENGTH_LONG).show();
			} else {
				Intent intent = new Intent(this, LoadFriendActivity.class);
				// The weiboType extra is always "sina" here, whatever type the displayed account
				// has.
				intent.putExtra("weiboType", "sina");
				this.startActivity(intent);
			}
		} else if (v.getId() == R.id.del_friend_btn) {
			if (!application.getNetworkMgr().isNetworkAvailableNow()) {
				Toast.makeText(this, getResources().getString(R.string.network_disconnect_msg), Toast.LENGTH_LONG).show();
			} else if (!application.getAccountMgr().getQzIfAllowBaseNetwork() && application.getNetworkMgr().getCurrNetworkType() == ConnectivityManager.TYPE_MOBILE) {
				Toast.makeText(this, getResources().getString(R.string.network_mobile_disconnect_msg), Toast.LENGTH_LONG).show();
			} else {

				// The dialog gets the unbind and cancel labels together with the handler and
				// message code, so confirming leads to handleMessage's MSG_WHAT_UNBIND_ACCOUNT
				// branch.
				myAlertDialog = new MyAlertDialog(this, getResources().getString(R.string.unbind_do), getResources().getString(R.string.cancel), handler, MSG_WHAT_UNBIND_ACCOUNT);
				myAlertDialog.show();
			}
		}

	}

	/**
	 * Downloads a bitmap from the URL given as the first execute argument on a worker thread, then
	 * sets it on the head image on the UI thread. A null result leaves the current image in place.
	 */
	class LoadHeadImgTask extends AsyncTask<String, Object, Bitmap> {

		@Override
		protected Bitmap doInBackground(String... params) {
			AsyncImageLoader imageLoader = new AsyncImageLoader();
			return imageLoader.loadImageFromUrl(params[0], false);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if (result != null) {
				introductionHeadImage.setImageBitmap(result);
			}
		}

	}
}
