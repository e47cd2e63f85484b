/*
 * Shows the user's reward account: processBiz sends one GET for the account, and
 * RewardResponseHandler fills the header view with the total, today's gain and the mall note and
 * status. setListener binds views that initHeadView assigns, so it must run after findViewById.
 * The cached amounts are forwarded to MyBeiMiaoTaskLogsAty, and the mall status decides whether
 * tapping the mall label shows a note or asks the server for an app update, whose reply comes back
 * through the same handler.
 */
package com.ralvodor.activity.v3;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import base.app.util.NetworkUtil;
import base.app.util.SharedPrefs;

import com.ralvodor.R;
import com.ralvodor.activity.FrameBaseActivity;
import com.ralvodor.bean.VersionBean;
import com.ralvodor.helper.MapConfig;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.module.creditmall.CreditMallActivity;
import com.ralvodor.parseBean.RewardAccountParseBean;
import com.ralvodor.util.ClipboardUtil;
import com.ralvodor.util.ConfigUtil;
import com.ralvodor.util.JsonUtil;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.RecycleUtil;
import com.ralvodor.util.ToastUtil;
import com.ralvodor.view.TextFont;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 我的倍丁
 */
public class MyBeiMiaoAty extends FrameBaseActivity {

	/**
	 * These are children of the inflated head view, not of the activity layout.
	 */
	private View headView, topLayout, creditEntrance;
	private TextFont helpIcon;
	private ScrollView scrollView ;
	private TextView amountValue , amountAdd , giftText , integralMallState ;
	private ImageView integralMallIcon ;
	private String integralMallNote , giftVote ;
	private HttpCallback responseHandler = new RewardResponseHandler();
	/**
	 * Both stay "0" until the account reply arrives, so opening the logs earlier passes "0".
	 */
	private String rewardAmount = "0" ;  // 当前数值
	private String todayDelta = "0" ;  // 今日的增积分德
	
	/**
	 * Stays -1 until the reply sets it; only -1 and 0 make the mall label do anything beyond
	 * tracking.
	 */
	private int mallStatus = -1 ; // 积分商城开通状态
	
	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_my_beiliao);
	}

	@Override
	protected void findViewById() {
		TextView titleText = (TextView) findViewById(R.id.title_bar_center_text);
		titleText.setText(R.string.mybeimiao);
		View leftBtn = findViewById(R.id.navi_bar_leftbtn);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(this);
		
		scrollView = (ScrollView) findViewById(R.id.scrollview_mybeimiao);
		initHeadView();
		// The head view becomes the scroll view's content.
		scrollView.addView(headView);
	}

	private void initHeadView() {
		headView = View.inflate(this, R.layout.activity_my_beiliao_headview , null);
		creditEntrance = headView.findViewById(R.id.layout_credit_entrance);
		topLayout = headView.findViewById(R.id.ly_top);
		integralMallIcon = (ImageView) headView.findViewById(R.id.iv_integral_mall);
		helpIcon = (TextFont) headView.findViewById(R.id.tv_icon_help);
		amountValue = (TextView) headView.findViewById(R.id.tv_beimiao_amount_value);
		amountAdd = (TextView) headView.findViewById(R.id.tv_beimiao_amount_add);
		giftText = (TextView) headView.findViewById(R.id.tv_gift);
		integralMallState = (TextView) headView.findViewById(R.id.tv_integral_mall_state);
		
		topLayout.setBackgroundResource(R.drawable.beimiao_integral);
		integralMallIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.beimiao_integral_mall));
	}

	@Override
	protected void onDestroy() {
		// Recycles the image-backed views before the base class tears down.
		RecycleUtil.recycle(integralMallIcon);
		RecycleUtil.recycle(topLayout);
		super.onDestroy();
	}
	
	@Override
	protected void setListener() {
		findViewById(R.id.tv_beimiao_amount).setOnClickListener(this); //查看倍丁任务记录
		helpIcon.setOnClickListener(this); //点击问号查看H5页面
		integralMallState.setOnClickListener(this); //开通积分商城 或者 点击查看积分商城
		amountAdd.setOnClickListener(this);
		amountValue.setOnClickListener(this);
		creditEntrance.setOnClickListener(this);
	}

	@Override
	protected void processBiz() {
		NetworkUtil.setBackText(this, getIntent().getStringExtra("backString"));
		// Placeholder built from the int 0 until the reply supplies todayDelta as text.
		amountAdd.setText(getString(R.string.mybeimiao_add, 0));
		integralMallNote = getString(R.string.mybeimiao_integral_mall_state);
		integralMallState.setText(integralMallNote);
		RequestParams params = new RequestParams();
		params.setShowLoading(true);
		// The reply arrives in RewardResponseHandler under parent_reward_account.
		HttpManager.getInstance().get(R.string.parent_reward_account, params, responseHandler);
	}
	
	@Override
	public void refresh(Object... params) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_icon_help: // 帮助页面
			ClipboardUtil.openWebPage(this, ConfigUtil.getMetaData(this, "mybeimiao_about_h5_url"), false, false, null) ;
			break;
		case R.id.tv_beimiao_amount_value:
		case R.id.tv_beimiao_amount: // 查看倍丁记录
			openTaskLogs(1) ;
			break;
		case R.id.tv_beimiao_amount_add: // 今日任务
			openTaskLogs(0) ;
			break;
		case R.id.layout_credit_entrance :
			toBeiliaoCreditMall(this);
			break ;
		case R.id.tv_integral_mall_state : // 积分商城开通状态
			// Any other status only records the tracking event below.
			if (mallStatus == -1) {// 未开通, 提示文字
				ToastUtil.show(this, integralMallNote);
			} else if (mallStatus == 0) { // 检查新版本
				requestUpdate();
			}
			trackEvent(getString(R.string.event_mybeimiao_integral_mall));
			break ;
		case R.id.navi_bar_leftbtn : // 返回
			finish();
			break ;
		default:
			break;
		}
	}
	
	public void toBeiliaoCreditMall(Context context){
		// Nothing opens when the configured entrance URL is empty.
		String url = ConfigUtil.getMetaData(context, "CREDIT_MALL_ENTRANCE_LOGIN");
		LogUtil.info(url);
		if(!TextUtils.isEmpty(url)){
			CreditMallActivity.startActivity(context, url);
		}
	}
	
	private void trackEvent(String event) {
		HashMap<String, String> map = new HashMap<String, String>();
		// Tags the event with the stored openid, or an empty string if none is stored.
		map.put("openid", SharedPrefs.getString("openid", ""));

		MobclickAgent.onEvent(this, event, map);
	}

	/**
	 * 打开今日任务(0)或倍丁记录(1)页面
	 */
	private void openTaskLogs(int type) {
		Intent intent = new Intent(this, MyBeiMiaoTaskLogsAty.class);
		// Type 0 passes today's gain, any other type the total; e.g. type 1 passes rewardAmount.
		intent.putExtra("MYBEIMIAO_REWARD", type == 0 ? todayDelta : rewardAmount);
		intent.putExtra("MYBEIMIAO_TYPE", type);
		intent.putExtra("backString", getString(R.string.mybeimiao));
		startActivity(intent);

		trackEvent(type == 0 ? getString(R.string.event_mybeimiao_task) : getString(R.string.event_mybeimiao_logs));
	}

	/**
	 * 返回倍米异步获取的数据后 , 初始界面, 显示API结果对应的文本信息
	 */
	private void showRewardAccount(RewardAccountParseBean item) {
		// Overwrites the defaults with the reply, then redraws the total, today's gain and the
		// mall note.
		giftVote = item.gift_vote ;
		integralMallNote = item.mall_note ;
		mallStatus = item.mall_status ;
		rewardAmount = item.account.reward ;
		todayDelta = item.todayDelta ;
		amountValue.setText(rewardAmount);
		amountAdd.setText(getString(R.string.mybeimiao_add, todayDelta));
		integralMallState.setText(integralMallNote);
	}
	
	private void requestUpdate() {
		RequestParams params = new RequestParams();
		params.setShowLoading(false);
		// Sends platform, version name and version code; the code stays empty if the package
		// lookup fails.
		params.put("platform", "2");
		params.put("versionName", ConfigUtil.getVersionName());
		String versionCode = "";
		try {
			versionCode = String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.debug((Object) ("versionCode unavailable: " + e));
		}
		params.put("versionCode", versionCode);
		HttpManager.getInstance().request(R.string.parent_update, params, responseHandler);
	}

	private void handleVersion(VersionBean item) {
		// The reply is stored globally even when null or an error, but the updater starts only
		// with a latest version and errcode 0.
		MapConfig.latestVersion = item;
		if (item != null && item.latest != null && item.errcode == 0) {
			new com.ralvodor.update.VersionUpdater(this, item);
		}
	}

	private class RewardResponseHandler extends HttpCallback2 {
		@Override
		public void onSuccess(int requestCode, String response) {
			switch (requestCode) {
			case R.string.parent_update: // 更新请求
				handleVersion(JsonUtil.fromJson(response, VersionBean.class));
				break;
			case R.string.parent_reward_account:
				RewardAccountParseBean parseBean = JsonUtil.fromJson(response, RewardAccountParseBean.class);
				LogUtil.debug((Object) ("parseBean==" + parseBean));
				// A non-zero code or unparsable reply leaves the defaults on screen.
				if (parseBean != null) {
					if (parseBean.errcode == 0) {
						showRewardAccount(parseBean);
					}
				}
				break;

			default:
				break;
			}
		}

		@Override
		public void onFailure(int requestCode, Throwable error) {
		}
	}
}
