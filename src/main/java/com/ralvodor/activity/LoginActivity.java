/*
 * Drives the phone-and-password login screen, from the typed input through sign-in requests to the
 * next screen. doLogin validates the fields, shows a progress dialog and sends the sign-in
 * request. One shared LoginResponseHandler takes that response and, when needed, the follow-up
 * afterLogin response, keeping the parsed sign-in bean between the two. A successful login runs
 * onLoginParsed, then finishLoginWithDelay, then handleLoginResult, which picks the next screen.
 * restoreLoginState runs on every resume: it handles logout and kickoff extras from the launching
 * intent and prefills the last saved mobile number.
 */
package com.ralvodor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvodor.R;
import com.ralvodor.event.LoginSuccessEvent;
import com.ralvodor.event.FinishPageEvent;
import com.ralvodor.event.FinishActivityEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.RequestParams;
import com.ralvodor.http.HttpManager;
import com.ralvodor.igexin.GexinIntentService;
import com.ralvodor.helper.KefuHelper;
import com.ralvodor.login.LoginHelper;
import com.ralvodor.helper.IntentHelper;
import com.ralvodor.helper.ChatLoginHelper;
import com.ralvodor.helper.MapConfig;
import com.ralvodor.module.login.verification.PhoneVerificationActivity;
import com.ralvodor.parseBean.AfterLoginParseBean;
import com.ralvodor.parseBean.LoginParseBean;
import com.ralvodor.parseBean.SelfInfoParseBean;
import com.ralvodor.module.register.activity.UserBabyStateActivity;
import com.ralvodor.util.ListUtil;
import com.ralvodor.v3.model.UserModel;
import com.ralvodor.util.ChatGagManager;
import com.ralvodor.util.ProgressDialogUtil;
import com.ralvodor.util.JsonUtil;
import com.ralvodor.util.ClipboardUtil;
import com.ralvodor.util.HandlerUtil;
import com.ralvodor.util.ToastUtil;
import com.ralvodor.util.UrlRouter;
import com.ralvodor.router.builder.UrlBuilder;
import com.ralvodor.view.TextFont;
import com.ralvodor.view.dialog.DialogConfirmBean;
import com.ralvodor.view.dialog.ConfirmDialog2;
import com.ralvodor.view.dialog.DialogClickListener;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.util.AppInitializer;
import base.app.util.SharedPrefs;
import base.app.util.NetworkUtil;
import com.igexin.sdk.PushManager;

import java.net.UnknownHostException;

public class LoginActivity extends FrameBaseActivity  {
	private static final int MODE_DEFAULT = 100;
	private static final int MODE_PHONE = 101;
	/**
	 * Tags set on the two clear buttons and passed to the watcher and focus listener, so each one
	 * knows which field it acts on.
	 */
	private static final int TAG_USERNAME = 102;
	private static final int TAG_PASSWORD = 103;
	private EditText usernameInput;
	private EditText passwordInput;
	private TextFont backIcon;
	private TextView forgetPasswordView;
	private TextView termsView;
	private TextView kefuView;
	private Button loginButton;
	private View usernameLayout;
	private View passwordLayout;
	private View clearUsernameButton;
	private View clearPasswordButton;
	/**
	 * Read from the FRAGMENT_TAB_TYPE extra and -1 when that extra is absent. At -1 the back icon
	 * is hidden, the kefu entry is shown, and back posts FinishActivityEvent. At 0 or above the
	 * slide animations and the back icon are used.
	 */
	private int tabType;
	private InputMethodManager inputMethodManager;
	/**
	 * Set from the "kickoff" extra in processBiz and onNewIntent, and cleared in restoreLoginState
	 * once its dialog has been shown.
	 */
	private boolean kickedOff;
	/**
	 * One instance serves both the sign-in and afterLogin requests, so the LoginParseBean stored
	 * by the first response is still there when the second arrives.
	 */
	private HttpCallback responseHandler = new LoginResponseHandler();
	/**
	 * Created on first use by showConfirmDialog and reused for later error dialogs.
	 */
	private DialogConfirmBean confirmBean;
	/**
	 * 打开登录页，并带上登录完成后要跳转的回调链接
	 */
	public static void startActivityForShowLogin(Activity activity,String callback,int type){
		Intent intent = new Intent();
		intent.setClass(activity, LoginActivity.class);
		intent.putExtra("WEB_CALLBACK", callback);
		// Always 520, so a screen opened this way takes the tabType of 0 or above path: slide
		// animations and a visible back icon. The caller gets its result under request code type.
		intent.putExtra("FRAGMENT_TAB_TYPE", 520);
		activity.startActivityForResult(intent,type);
	}

	@Override
	protected void loadLayout() {
		tabType = getIntent().getIntExtra("FRAGMENT_TAB_TYPE", -1);
		// The same enter animation pair is applied again in onBackPressed after finish.
		if(tabType>=0){
			overridePendingTransition(R.anim.anim_actvity_up_enter,
					R.anim.anim_actvity_under_exit);
		}
		setContentView(R.layout.activity_login);
	}

	@Override
	protected void findViewById() {
		// Swipe-to-close is turned off, so the screen closes only through the back paths.
		mSwipeBackLayout.setCanSwipeFinish(false);
		backIcon = (TextFont) mFindViewById(R.id.tv_icon_back);
		termsView = (TextView) mFindViewById(R.id.tv_terms_of_use);
		kefuView = (TextView)mFindViewById(R.id.tv_kefu);
		forgetPasswordView = (TextView) mFindViewById(R.id.tv_forget);
		loginButton = (Button) mFindViewById(R.id.btn_login);
		usernameLayout = (View)mFindViewById(R.id.edit_username);
		usernameInput = (EditText)mFindViewById(usernameLayout, R.id.edit_content);
		// Wrapping the hint in small tags keeps the hint smaller than the 20sp text the user
		// types.
		usernameInput.setHint(Html.fromHtml("<small>"+getString(R.string.login_phone_hint)+"</small>"));
		usernameInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		usernameInput.setTextSize(20f);
		clearUsernameButton = (View)mFindViewById(usernameLayout, R.id.btn_cancel);
		passwordLayout = (View)mFindViewById(R.id.edit_password);
		passwordInput = (EditText)mFindViewById(passwordLayout,R.id.edit_content);
		passwordInput.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		passwordInput.setHint(Html.fromHtml("<small>"+getString(R.string.login_password_hint)+"</small>"));
		passwordInput.setTextSize(20f);
		// Caps typed passwords at 16 characters. validateInput only checks that the password is
		// not empty.
		InputFilter[] filters = {new InputFilter.LengthFilter(16)};
		passwordInput.setFilters(filters);
		clearPasswordButton = (View)mFindViewById(passwordLayout, R.id.btn_cancel);
		inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	@Override
	protected void setListener() {
		loginButton.setOnClickListener(this);
		backIcon.setOnClickListener(this);
		forgetPasswordView.setOnClickListener(this);
		termsView.setOnClickListener(this);
		kefuView.setOnClickListener(this);
		clearUsernameButton.setOnClickListener(this);
		// Both clear buttons share the id btn_cancel, so onClick tells them apart only by this
		// tag.
		clearUsernameButton.setTag(TAG_USERNAME);
		clearPasswordButton.setOnClickListener(this);
		clearPasswordButton.setTag(TAG_PASSWORD);
		// The watcher toggles the clear button as the text changes. The focus listener also hides
		// the button when its field loses focus.
		usernameInput.addTextChangedListener(new ClearButtonWatcher(TAG_USERNAME));
		passwordInput.addTextChangedListener(new ClearButtonWatcher(TAG_PASSWORD));
		usernameInput.setOnFocusChangeListener(new FocusClearListener(TAG_USERNAME));
		passwordInput.setOnFocusChangeListener(new FocusClearListener(TAG_PASSWORD));
	}

	@Override
	protected void processBiz() {
		// Read here so the first onResume already sees the kickoff flag.
		readKickoffFlag();
		SharedPrefs.init(this);
		if(tabType!=-1){
			backIcon.setVisibility(View.VISIBLE);
			kefuView.setVisibility(View.GONE);
		}else{
			backIcon.setVisibility(View.GONE);
			kefuView.setVisibility(View.VISIBLE);
		}
		initPermission();
	}

	@Override
	public void refresh(Object... params) {

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch down outside the focused field hides the keyboard. The window token check is
		// there because hiding needs a valid token.
		if (event.getAction() == MotionEvent.ACTION_DOWN && this.getCurrentFocus() != null) {
			if (this.getCurrentFocus().getWindowToken() != null) {
				inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}

	public void onEvent(FinishPageEvent event) {
		// Closes the page when FinishPageEvent arrives. The isFinishing check avoids calling
		// finish twice.
		if(!isFinishing())finish();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.tv_icon_back:
				onBackPressed();
				break;
			case R.id.btn_login:
				// The raw, untrimmed text is passed on, so spaces reach validateInput and the
				// request as typed.
				doLogin(usernameInput.getText().toString(),passwordInput.getText().toString());
				break;
			case R.id.tv_forget:
				Intent forgetpassword = new Intent(this, PhoneVerificationActivity.class);
				// The current tabType and whatever is typed as the number are carried into the
				// verification screen.
				forgetpassword.putExtra("FRAGMENT_TAB_TYPE", tabType);
				forgetpassword.putExtra("VERIFICATON_TYPE",1);
				/**
				 * 带到重置密码界面手机号码跟登录界面保持一致
				 */
				forgetpassword.putExtra("mobile", usernameInput.getText().toString());
				startActivity(forgetpassword);
				break;
			case R.id.btn_cancel:
				// A tag other than TAG_USERNAME falls through to clearing the password field.
				if((Integer)v.getTag() == TAG_USERNAME){
					usernameInput.setText("");
					usernameInput.requestFocus();
				}else{
					passwordInput.setText("");
					passwordInput.requestFocus();
				}
				break;
			case R.id.tv_terms_of_use:
				ClipboardUtil.openTerms(LoginActivity.this);
				break;
			case R.id.tv_kefu:
				KefuHelper.getInstance().openKefu(LoginActivity.this,true);
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Running restoreLoginState on every resume means the logout, kickoff and prefill checks
		// repeat each time the user returns to this screen.
		restoreLoginState();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent reads (kickoff, logout, enterNumber, WEB_CALLBACK) see
		// the new extras instead of the original launch intent.
		setIntent(intent);
		readKickoffFlag();
	}

	private void readKickoffFlag(){
		kickedOff = getIntent().getBooleanExtra("kickoff",false);
	}

	/**
	 * Responses are told apart by request id. The afterLogin branch reads loginResult, so it
	 * relies on the sign-in response having arrived first.
	 */
	private final class LoginResponseHandler extends HttpCallback2{
		private LoginParseBean loginResult;
		@Override
		public void onSuccess(int id, String responseMessage) {
			switch (id) {
				case R.string.parent_account_signin_v:
					// A parse result of null is handled by handleLoginError, which treats it as
					// error code -1.
					loginResult = JsonUtil.fromJson(responseMessage, LoginParseBean.class);
					handleLoginError(loginResult);
					break;
				case R.string.parent_member_afterLogin:
					AfterLoginParseBean afterLoginResult = JsonUtil.fromJson(responseMessage, AfterLoginParseBean.class);
					// When the sign-in mobile equals this literal, the IM credential check and
					// saveLoginInfo are both skipped and handleLoginResult runs directly.
					if("10000000000".equals(loginResult.mobile)){
						handleLoginResult(loginResult);
						return;
					}
					// Both imid and impwd must be non-empty before the login can finish; otherwise
					// the afterLogin response ends the flow here and the progress dialog is hidden.
					if(afterLoginResult != null && loginResult != null
						&& !TextUtils.isEmpty(afterLoginResult.imid) && !TextUtils.isEmpty(afterLoginResult.impwd)){
						loginResult.imid = afterLoginResult.imid;
						loginResult.impwd = afterLoginResult.impwd;
						ChatGagManager.getInstance().save(afterLoginResult);
						finishLoginWithDelay(loginResult);
					} else {
						hideLoginProgress();
					}
					break;
				default:
					break;
			}
		}

		@Override
		public void onFailure(int id, Throwable error) {
			// The progress dialog is hidden for any failed request, but only a failed sign-in
			// shows a toast: a network-unavailable message for UnknownHostException, otherwise a
			// connection-failure message.
			hideLoginProgress();
			switch (id) {
				case R.string.parent_account_signin_v:
					if (error instanceof UnknownHostException) {
						ToastUtil.show(LoginActivity.this, R.string.network_unavailable);
					} else {
						ToastUtil.show(LoginActivity.this, R.string.connect_failuer_toast);
					}
					break;
				default:
					break;
			}
		}
	};

	private void requestAfterLogin(){
		HttpManager.getInstance().request(R.string.parent_member_afterLogin, null, responseHandler);
	}

	private void doLogin(final String username, final String password) {
		if (validateInput(username, password)) {
			showLoginProgress();

			RequestParams params = new RequestParams();
			params.setCheckLogin(false);
			params.put("mobile", username);
			params.put("password", password);
			// The device id falls back in three steps. First the push SDK client id is tried; if
			// that is empty or the SDK throws, GexinIntentService.clientId is used. If that is
			// also empty, the stored "deviceid" preference is used. If all three are empty, an
			// empty string is sent.
			String deviceId = "";
			try{
				PushManager mPushManager = PushManager.getInstance();
				deviceId = mPushManager.getClientid(getApplicationContext());
			}catch(Throwable e){}

			if(TextUtils.isEmpty(deviceId)){
				deviceId = GexinIntentService.clientId;
			}
			if(TextUtils.isEmpty(deviceId)){
				deviceId = SharedPrefs.getString("deviceid", "");
			}
			params.put("deviceid", deviceId);
			HttpManager.getInstance().request(R.string.parent_account_signin_v, params, responseHandler);
		}
	}

	/**
	 * Checks run in a fixed order: empty username, then NetworkUtil.isMobile, then empty password.
	 * The first failing check shows its toast, focuses the offending field and stops.
	 */
	private boolean validateInput(String username, String password) {
		if (TextUtils.isEmpty(username)) {
			ToastUtil.show(this, R.string.forgetpwd_err1);
			usernameInput.requestFocus();
			return false;
		}
		if (!NetworkUtil.isMobile(username)) {
			ToastUtil.show(this, R.string.forgetpwd_err2);
			usernameInput.requestFocus();
			return false;
		}
		if (TextUtils.isEmpty(password)) {
			ToastUtil.show(this, R.string.login_password_empty);
			passwordInput.requestFocus();
			return false;
		}
		return true;
	}

	private void showLoginProgress() {
		ProgressDialogUtil.show(this, "正在登录，请稍候...");
	}

	private void hideLoginProgress() {
		ProgressDialogUtil.dismiss();
	}

	/**
	 * Uses trimmed text, so a whitespace-only field shows no clear button when it gains focus.
	 * ClearButtonWatcher tests untrimmed text and will show the button while spaces are typed.
	 */
	private final class FocusClearListener implements View.OnFocusChangeListener{
		private int viewTag;
		public FocusClearListener(int tag){
			viewTag = tag;
		}
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			switch(viewTag){
				case TAG_USERNAME:
					String username = usernameInput.getText().toString().trim();
					clearUsernameButton.setVisibility(TextUtils.isEmpty(username)||!hasFocus ? View.GONE : View.VISIBLE);
					break;
				case TAG_PASSWORD:
					String password = passwordInput.getText().toString().trim();
					clearPasswordButton.setVisibility(TextUtils.isEmpty(password)||!hasFocus ? View.GONE : View.VISIBLE);
					break;
			}
		}
	}

	private final class ClearButtonWatcher implements TextWatcher{
		private int viewTag;
		public ClearButtonWatcher(int tag){
			viewTag = tag;
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {  }
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {  }
		@Override
		public void afterTextChanged(Editable s) {
			switch(viewTag){
				case TAG_USERNAME:
					clearUsernameButton.setVisibility(TextUtils.isEmpty(s.toString()) ? View.GONE : View.VISIBLE);
					break;
				case TAG_PASSWORD:
					clearPasswordButton.setVisibility(TextUtils.isEmpty(s.toString()) ? View.GONE : View.VISIBLE);
					break;
			}
		}
	}

	private void restoreLoginState() {
		//退出
		if (getIntent().getBooleanExtra("logout", false)) {
			AppInitializer.logout(this);
		}
		//被踢
		if (kickedOff) {
			// Clearing the flag first means the dialog shows once per kickoff intent, not on each
			// resume.
			kickedOff = false;//防止多次触发
			showInvalidTokenDialog();
		}

		String lastLoginMobile = SharedPrefs.getString("mobile", "");

		// 上次登录过且不是游客登录，或要求重新输入号码
		if (!TextUtils.isEmpty(lastLoginMobile) && LoginHelper.getLoginType() != LoginHelper.TYPE_VISITOR
				|| getIntent().getBooleanExtra("enterNumber", false)) {
			// The field is filled only when it is empty, so text already typed survives a resume.
			// The literal mobile value is never filled in.
			if (usernameInput.getText().length() == 0 && !"10000000000".equals(lastLoginMobile)) {
				usernameInput.setText(lastLoginMobile);
			}
			usernameInput.setSelection(usernameInput.length());

			showKeyboard(passwordInput);

			// setText fires ClearButtonWatcher and makes the clear button visible, so it is hidden
			// again here.
			clearUsernameButton.setVisibility(View.GONE);
		}
	}

	private ConfirmDialog2 confirmDialog;
	private void showInvalidTokenDialog() {
		// The dialog is built once and reused. The isShowing check stops a second kickoff from
		// stacking another copy.
		if(confirmDialog==null){
			DialogConfirmBean bean1 = new DialogConfirmBean();
			bean1.btnType = 1;
			bean1.mTitle = getString(R.string.tip);
			bean1.mOkText = getString(R.string.btn_sure);
			bean1.mContent = getString(R.string.login_accesstoken_invalid);
			confirmDialog = new ConfirmDialog2(this,bean1) {
				@Override
				protected int getLayoutId() {
					return R.layout.layout_dialog_confirm_parent_no_weight;
				}
			};
		}
		if(!confirmDialog.isShowing()){
			confirmDialog.show();
		}
	}

	private void showKeyboard(TextView view){
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if(null!=imm){
			imm.showSoftInput(view, 0);
		}
	}

	private void hideKeyboard(){
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if(null != getCurrentFocus() && null!=imm){
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
				0);
		}
	}

	private void onLoginParsed(final LoginParseBean loginBean){
		// Assigned before the null check, so a null bean also clears MapConfig.loginInfo.
		MapConfig.loginInfo = loginBean;
		if (null == loginBean) return;

		hideKeyboard();
		// When the sign-in response already holds IM credentials, the afterLogin request is
		// skipped. Otherwise the account is saved first, so the afterLogin request is made after
		// the user info has been stored.
		if( ! TextUtils.isEmpty(loginBean.imid) && ! TextUtils.isEmpty(loginBean.impwd)) {
			IntentHelper.setState(false, false);
			finishLoginWithDelay(loginBean);
		} else {
			saveLoginInfo(loginBean);
			requestAfterLogin();
		}
	}

	private void handleLoginResult(LoginParseBean loginBean) {

		// Each of the three branches ends with the LoginSuccessEvent post and hiding the progress
		// dialog below.
		if ("10000000000".equals(loginBean.mobile)) { // 游客登录
			ClipboardUtil.saveUserInfo(loginBean);

			String url = new UrlBuilder().path("discovery").build();
			UrlRouter.open(LoginActivity.this, url);
			finish();
		} else if(TextUtils.equals("1", loginBean.cpwd)) {//初次登陆，提示绑定
			// The stored access token is blanked before the dialog offers SignupVerifyCodeActivity
			// with loginFirst.
			SharedPrefs.putString("accesstoken", "");
			showFirstLoginTip();
		}else {
			ToastUtil.show(this, R.string.login_success);
			// Target class and main-screen extras are built here, but startAfterBabyCheck may
			// start UserBabyStateActivity instead.
			String cls = ClipboardUtil.getTargetClass(tabType);
			Intent intent = new Intent();
			IntentHelper.prepareMainIntent(this, intent);
			intent.putExtra("refresh", true);
			intent.putExtra("Class", cls);
			intent.putExtra("isLoginEnter", true);
			String transferActionUrl = getIntent().getStringExtra("WEB_CALLBACK");//登录完成后需要跳转到的路由链接
			// A non-empty WEB_CALLBACK is handed to the main screen through the MAIN_EXTRAURL
			// preference, not as an intent extra.
			if (!TextUtils.isEmpty(transferActionUrl)){
				SharedPrefs.putString("MAIN_EXTRAURL",transferActionUrl);
			}
			startAfterBabyCheck(intent);
		}
		EventBus.post(new LoginSuccessEvent());
		hideLoginProgress();
	}

	/** The main screen, or first the baby setup while the user has no baby yet. */
	private void startAfterBabyCheck(final Intent main) {
		// noBaby is true only when the response parses, reports success and has an empty babys
		// list. Any other outcome, including a failed request, opens the main intent.
		new UserModel().fetchSelfInfo(new HttpCallback2() {
			@Override
			public void onSuccess(int id, String response) {
				SelfInfoParseBean self = JsonUtil.fromJson(response, SelfInfoParseBean.class);
				boolean noBaby = self != null && self.isSuccess() && ListUtil.isEmpty(self.babys);
				startActivity(noBaby ? new Intent(LoginActivity.this, UserBabyStateActivity.class) : main);
			}

			@Override
			public void onFailure(int id, Throwable error) {
				startActivity(main);
			}
		});
	}

	private void saveLoginInfo(LoginParseBean loginInfo){
		// The login type is saved with false, and hasLogin is set last, after the user info is
		// stored and refreshed.
		LoginHelper.saveLoginType(this, false);//保存登录方式
		ClipboardUtil.saveUserInfo(loginInfo);
		ClipboardUtil.refreshUserData(this);
		SharedPrefs.putBoolean("hasLogin", true);
	}

	private void handleLoginError(LoginParseBean loginBean) {
		// A null bean becomes code -1 with no message, which falls through to
		// HttpErrorHandler.handle.
		int errCode = loginBean == null ? -1 : loginBean.errcode;
		String errTip = loginBean == null ? null : loginBean.errmsg;
		// On any error code the dialog is hidden right away. On code 0 it stays up until
		// handleLoginResult or a failed afterLogin check hides it.
		if (errCode != 0) {
			hideLoginProgress();
		}

		if(errCode == 0) {
			onLoginParsed(loginBean);
		} else if(errCode == 2004) {
			ToastUtil.showLong(this, R.string.err_pwd_tip);
			focusAndShowKeyboard(passwordInput);
		} else if (errCode == 3022
			||errCode == 3024) {
			// Button 1 opens SignupPhoneActivity with the typed number and also saves it as the
			// "mobile" preference, which restoreLoginState later uses for prefilling.
			showConfirmDialog(errTip, new DialogClickListener() {
				@Override
				public void onClick(View v, int what) {
					switch (what){
						case 1:
							String text = usernameInput.getText().toString();
							Intent toSignupIntent = new Intent(LoginActivity.this, SignupPhoneActivity.class);
							toSignupIntent.putExtra("mobile", text);
							SharedPrefs.putString("mobile",text);
							startActivity(toSignupIntent);
							break;
					}
				}
			});
		} else {
			HttpErrorHandler.handle(this, loginBean);
		}
	}

	private void showConfirmDialog(String errTip, DialogClickListener listener ) {
		if(confirmBean == null) confirmBean = new DialogConfirmBean();
		// The shared bean is updated only where its content or listener differs from the new
		// values, then shown again through showDialogConfirm.
		if(!(TextUtils.equals(confirmBean.mContent, errTip))) {
			confirmBean.mContent = errTip;
		}
		if(confirmBean.mOnClickBtn != listener) {
			confirmBean.mOnClickBtn = listener;
		}
		showDialogConfirm(confirmBean);
	}


	private void showFirstLoginTip() {
		DialogConfirmBean confirm = new DialogConfirmBean();
		Drawable drawable = getResources().getDrawable(R.drawable.login_first_tip);
		confirm.mDrawableImg = drawable;
		confirm.mTitle = getString(R.string.login_first_tip1);
		confirm.mContent = getString(R.string.login_first_tip2);
		confirm.mOkText = getString(R.string.send);
		confirm.mCancelText = getString(R.string.cancel);
		confirm.mOnClickBtn = new DialogClickListener() {
			@Override
			public void onClick(View v, int what) {
				switch (what){
					// Only button 1 acts: it passes the typed number as "phone" to
					// SignupVerifyCodeActivity.
					case 1:
						Intent intent = new Intent(LoginActivity.this, SignupVerifyCodeActivity.class);
						intent.putExtra("phone", usernameInput.getText().toString());
						intent.putExtra("loginFirst", true);
						startActivity(intent);
						break;

				}
			}
		};
		showDialogConfirm(confirm);
	}

	private void focusAndShowKeyboard(EditText input) {
		if(null!=input){
			input.requestFocus();
			showKeyboard(input);
		}
	}

	private void finishLoginWithDelay(final LoginParseBean loginBean) {
		// The chat login is started at once. Saving and result handling run on a 1000 ms delayed
		// task, so callers return before the next screen is chosen.
		ChatLoginHelper.login(this, loginBean.imid, loginBean.impwd);
		HandlerUtil.postDelayed(new Runnable() {
			@Override
			public void run() {
				saveLoginInfo(loginBean);
				handleLoginResult(loginBean);
			}
		}, 1000);
	}

	@Override
	public void onBackPressed() {
		// At -1, FinishActivityEvent is posted before this screen finishes.
		if(tabType==-1) {
			EventBus.post(new FinishActivityEvent());
		}
		if(null != this.getCurrentFocus() && null != this.getCurrentFocus().getWindowToken()){
			inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		}
		finish();
		// The slide transition is set after finish so it applies to the exit of this screen.
		if(tabType>=0){
			overridePendingTransition(R.anim.anim_actvity_up_enter,
					R.anim.anim_actvity_under_exit);
		}
	}
}
