/*
 * Lists either today's tasks (type 0) or the paged reward history (type 1), picked by the
 * MYBEIMIAO_TYPE extra. processBiz sets up the header and list and starts the first load; loadData
 * calls the endpoint for the type, and TaskLogsResponseHandler passes good replies to showData,
 * which fills the logs list behind RewardLogsAdapter. For history, the refresh listener moves
 * pageNo before each load and replies step it back on failure, so a retry asks for the same page.
 */
package com.ralvodor.activity.v3;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralvodor.R;
import com.ralvodor.activity.FrameBaseActivity;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.RewardTaskHistoryParseBean;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.util.ClipboardUtil;
import com.ralvodor.util.ConfigUtil;
import com.ralvodor.util.DensityUtil;
import com.ralvodor.util.JsonUtil;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ToastUtil;

import java.util.ArrayList;

public class MyBeiMiaoTaskLogsAty extends FrameBaseActivity {

	private View leftButton ;
	private Button rightButton ;
	private TextView titleText , headerText ;
	private int type ;  //分别对应每天任务和获得记录 ,  0：今日任务 , 1 ： 倍米历史记录
	private Intent intent ;
	private RefreshListView listView ;
	/**
	 * One-based history page; task requests ignore it.
	 */
	private int pageNo = 1 ;
	private static final int PAGE_SIZE = 20 ;
	private HttpCallback responseHandler = new TaskLogsResponseHandler();
	private ArrayList<RewardTaskHistoryParseBean.TaskLogs> logs ;
	private RewardLogsAdapter adapter ;
	
	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_my_beiliao_everyday);
	}

	@Override
	protected void findViewById() {
		titleText = (TextView) findViewById(R.id.title_bar_center_text);
		leftButton = (View) findViewById(R.id.navi_bar_leftbtn);
		leftButton.setVisibility(View.VISIBLE);
		rightButton = (Button)findViewById(R.id.right_btn);
		listView = (RefreshListView) findViewById(R.id.lv_beimiao);
		
		headerText = new TextView(this);
		// 16dp sides, 28dp top and 8dp bottom, with no right padding.
		int padding = DensityUtil.dip2px(this, 16.0F);
		headerText.setPadding(padding, DensityUtil.dip2px(this, 28.0F), 0, padding/2);
		headerText.setTextColor(ContextCompat.getColor(this, R.color.text_describe));
		listView.addHeaderView(headerText);
		listView.setmEnableAutoLoad(true);
	}

	@Override
	protected void setListener() {
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		listView.setMyListViewListener(new RefreshListView.RefreshListener(){
			@Override
			public void onRefresh() {
				// Pull-to-refresh restarts at page 1 without a dialog; load-more advances the page
				// first, then loads with a dialog.
				pageNo = 1 ;
				loadData(false);
			}

			@Override
			public void onLoadMore() {
				pageNo ++ ;
				loadData(true) ;
			}
		});
	}

	@Override
	protected void processBiz() {
		intent = getIntent() ;
		String back = intent.getStringExtra("backString") ;
		((TextView)leftButton.findViewById(R.id.text_back)).setText(TextUtils.isEmpty(back) ? getString(R.string.back) : back);
		type = intent.getIntExtra("MYBEIMIAO_TYPE", 0) ;
		// Both pull gestures start off; showData turns refresh on with the first history page and
		// load-more on after a full page.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		if(type == 0 ) {
			rightButton.setVisibility(View.VISIBLE);
			rightButton.setText(R.string.mybeimiao_about);
			titleText.setText(R.string.mybeimiao_tasklogs_task);
			headerText.setText(getString(R.string.mybeimiao_add, intent.getStringExtra("MYBEIMIAO_REWARD")));
			listView.setBackgroundResource(R.color.translucent);
		} else {
			rightButton.setVisibility(View.GONE);
			headerText.setText(getString(R.string.mybeimiao_tasklogs_amount , intent.getStringExtra("MYBEIMIAO_REWARD")));
			titleText.setText(R.string.mybeimiao_tasklogs_logs);
			// History stays hidden until showData has rows to show.
			listView.setVisibility(View.GONE);
			listView.setmEnableAutoLoad(true);
			ClipboardUtil.bindScrollToTop(findViewById(R.id.navi_title), listView) ;
		}
		logs = new ArrayList<RewardTaskHistoryParseBean.TaskLogs>() ;
		adapter = new RewardLogsAdapter(this, logs, type) ;
		listView.setAdapter(adapter);
		loadData(true);
	}

	private void loadData(boolean showDialog) {
		RequestParams params = new RequestParams();
		params.setShowLoading(showDialog);
		// Tasks are fetched whole, with no paging parameters.
		if (type == 0) {
			HttpManager.getInstance().get(R.string.parent_reward_task, params, responseHandler);
		} else {
			params.put("pageNo", Integer.valueOf(pageNo));
			params.put("size", Integer.valueOf(PAGE_SIZE));
			HttpManager.getInstance().get(R.string.parent_reward_history, params, responseHandler);
		}
	}

	@Override
	public void refresh(Object... params) {

	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navi_bar_leftbtn :
			finish();
			break ;
		case R.id.right_btn :
			ClipboardUtil.openWebPage(this, ConfigUtil.getMetaData(this, "mybeimiao_about_h5_url"), false, false, null) ;
			break ;
		default:
			break;
		}
	}
	
	private void stopRefresh() {
		listView.stopRefresh();
		listView.stopLoadMore();
	}
	
	/**
	 * 显示今日任务或倍米记录数据
	 */
	private void showData(RewardTaskHistoryParseBean item) {
		if (type == 0) {
			// Tasks replace the list on every reply.
			logs.clear() ;
			logs.addAll(item.task) ;
		} else {
			// Page 1 clears old rows, so a refresh replaces the list instead of appending.
			if (pageNo == 1) {
				logs.clear() ;
				listView.setPullRefreshEnable(true);
			}
			if (item.logs != null) {
				// An empty page means the end of history.
				if (item.logs.isEmpty()) {
					ToastUtil.show(this, R.string.listnomore);
					listView.setNoMoreData(true);
				} else {
					// More than 19 items, a full page of PAGE_SIZE 20, enables loading more; a
					// shorter page, e.g. 7 items, marks the end.
					if (item.logs.size() > 19) {
						listView.setPullLoadEnable(true);
					} else {
						listView.setNoMoreData(true);
					}
				}
				logs.addAll(item.logs) ;
			}
		}
		adapter.notifyDataSetChanged() ;
		// The list is shown once it has rows and is not hidden again when they are empty.
		if (!logs.isEmpty()) {
			listView.setVisibility(View.VISIBLE);
		}
	}

	private class TaskLogsResponseHandler extends HttpCallback2 {

		@Override
		public void onSuccess(int requestCode, String response) {
			switch (requestCode) {
			case R.string.parent_reward_history:
			case R.string.parent_reward_task :
				RewardTaskHistoryParseBean item = JsonUtil.fromJson(response, RewardTaskHistoryParseBean.class);
				LogUtil.debug((Object) ("parseBean==" + item));
				// An error or unparsable reply steps the page back.
				if (item != null && item.errcode == 0) {
					showData(item);
				} else if (pageNo > 1) {
					pageNo -- ;
				}
				break ;
			default:
				break;
			}
			// Only history uses the pull indicators, so only it stops them.
			if (type != 0) {
				stopRefresh() ;
			}
		}

		@Override
		public void onFailure(int requestCode, Throwable error) {
			switch (requestCode) {
			// Only history failures are handled; a failed task request leaves the list unchanged.
			case R.string.parent_reward_history :
				if (pageNo > 1) {
					pageNo -- ;
				}
				stopRefresh();
				break;
			default:
				break;
			}
		}
		
	}

}
