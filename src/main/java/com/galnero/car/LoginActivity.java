/*
 * Collects an owner id and password, can store them for automatic login, and hands them to
 * IsLoginingActivity through intent extras. In onCreate, if the stored auto-login flag is set and
 * the screen was not opened from settings, that activity is launched at once with the stored
 * credentials. Results come back as messages on the static mainHandler, which relies on the static
 * ctx and startedFrom fields set in onCreate, so onCreate must run before any message is handled.
 * Success leads to the main menu, or to PosRefreshActivity when started from the main menu. A
 * failure leads to a redirect, a finish or a dialog, depending on its reason code.
 */
package com.galnero.car;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import tted.notitle.dialog.NoTitleDialogBuilder;

public class LoginActivity extends Activity {
	/**
	 * Message codes for mainHandler: MSG_LOGIN_FAILED carries its reason code in arg1, and
	 * MSG_LOGIN_SUCCESS carries a user string in obj.
	 */
	public static final int MSG_LOGIN_FAILED = 1;
	public static final int MSG_LOGIN_SUCCESS = 2;
	public static final int MSG_SHOW_SOFT_INPUT = 3;

	/**
	 * Values of the EXTRA_STARTED_FROM extra. onCreate uses STARTED_FROM_LOGO when the extra is
	 * absent, and the value decides whether auto-login runs and where success and failure lead.
	 */
	public static final int STARTED_FROM_LOGO = 0;
	public static final int STARTED_FROM_SETTING = 1;
	public static final int STARTED_FROM_MAIN = 2;

	public static final String LOGIN_URL = "https://service.example/carfinder/aCheckMemberInfo.asp";
	public static final String QUERY_URL = "https://service.example/carfinder/aGetCarPosition.asp";

	/**
	 * Keys in the "CarFinder" preferences file. handleAutoLogin writes all three together, and
	 * onCreate reads them back for auto-login.
	 */
	public static final String OWNER_ID = "ownersid";
	public static final String PASSWORD = "password";
	public static final String AUTO_LOGIN_FLAG = "Auto-Login";

	/**
	 * Intent extra keys used when launching IsLoginingActivity.
	 */
	public static final String EXTRA_STARTED_FROM = "Started-From";
	public static final String EXTRA_OWNER_ID = "com.galnero.car.Owner-Id";
	public static final String EXTRA_PWD = "com.galnero.car.Login-Param";

	private EditText userId = null;
	private EditText userPwd = null;
	private ImageView deleteIdImage = null;
	private ImageView deletePwdImage = null;
	private Button loginBtn = null;
	private ImageView settingBtn = null;
	private ImageView helpBtn = null;
	private ToggleButton autoLoginBtn = null;
	private TextView mLoginComment;

	/**
	 * Static so that the static handler and the dialog helpers can reach an instance. It is
	 * reassigned in every onCreate, so it points at the most recently created LoginActivity.
	 */
	private static Context ctx = null;
	/**
	 * Static copy of the launch origin, stored by onCreate and read later by the handler and by
	 * handleLoginSuccess.
	 */
	private static int startedFrom = STARTED_FROM_LOGO;

	/**
	 * The no-argument Handler constructor binds to the Looper of the thread that initializes this
	 * class. Every branch uses ctx, which is only set in onCreate.
	 */
	public static Handler mainHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LOGIN_FAILED:
				int failedReason = msg.arg1;
				// From the main menu, any failure other than FAILED_PARAMS or FAILED_INTERRUPT
				// skips the dialog and opens PosRefreshActivity with status 2. From any origin, an
				// interrupt just closes this screen, and every other case, FAILED_PARAMS included,
				// goes to showFailedDialog.
				if (startedFrom == STARTED_FROM_MAIN && failedReason != IsLoginingActivity.FAILED_PARAMS
						&& failedReason != IsLoginingActivity.FAILED_INTERRUPT) {
					//从主页面进入时不弹出失败对话框，而是跳入查询页面
					Intent intent = new Intent();
					intent.setClass(ctx, PosRefreshActivity.class);
					intent.putExtra("com.galnero.carQuery-Status", 2);
					ctx.startActivity(intent);
					((Activity)ctx).finish();
				} else if (failedReason == IsLoginingActivity.FAILED_INTERRUPT) {
					((Activity)ctx).finish();
				} else {
					showFailedDialog(failedReason);
				}
				break;
			case MSG_LOGIN_SUCCESS:
				String successUser = (String)(msg.obj);
				handleLoginSuccess(successUser);
				break;
			case MSG_SHOW_SOFT_INPUT:
				setKeyboardVisible();
				break;
			default:
				// Unknown message codes fall through to the default Handler processing.
				super.handleMessage(msg);
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set before anything else, because handler messages and dialogs reach this instance only
		// through ctx.
		ctx = this;
		setContentView(R.layout.login);

		mLoginComment = (TextView) findViewById(R.id.login_comment);
		// The single character of this one-character string is replaced by the drawable through an
		// ImageSpan, so the picture shows inline before the comment text. setBounds is needed,
		// because a drawable with empty bounds draws at zero size.
		SpannableString ssPic = new SpannableString(" ");
		Drawable dPic = getResources().getDrawable(R.drawable.login_comment_pic);
		dPic.setBounds(0, 0, dPic.getIntrinsicWidth(), dPic.getIntrinsicHeight());
		ImageSpan span = new ImageSpan(dPic, ImageSpan.ALIGN_BASELINE);
		ssPic.setSpan(span, 0, ssPic.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mLoginComment.append(ssPic);

		SpannableString ssComment2 = new SpannableString(getResources().getString(R.string.login_comment_2));
		mLoginComment.append(ssComment2);

		SharedPreferences pref = getSharedPreferences("CarFinder", Context.MODE_PRIVATE);
		boolean isAutoLogin = pref.getBoolean(AUTO_LOGIN_FLAG, false);
		// Read before the auto-login check because STARTED_FROM_SETTING suppresses auto-login, so
		// the form stays on screen in that case.
		startedFrom = getIntent().getIntExtra(EXTRA_STARTED_FROM, STARTED_FROM_LOGO);

		// Missing credentials default to empty strings. The origin is forwarded with them, and the
		// views below are still initialised in both branches.
		if (isAutoLogin) {
			if (startedFrom != STARTED_FROM_SETTING) {
				String userId = pref.getString(OWNER_ID, "");
				String pwd = pref.getString(PASSWORD, "");

				Intent intent = new Intent(this, IsLoginingActivity.class);
				intent.putExtra(EXTRA_OWNER_ID, userId);
				intent.putExtra(EXTRA_PWD, pwd);
				intent.putExtra(EXTRA_STARTED_FROM, startedFrom);
				startActivity(intent);
			}
		}

		initViews(pref);
	}

	@Override
	public void onBackPressed() {
		// Finishes and then ends the whole process with System.exit, rather than returning to the
		// activity that launched this one.
		finish();
		System.exit(0);
	}

	private void initViews(SharedPreferences pref) {
		boolean isAutoLogin = pref.getBoolean(AUTO_LOGIN_FLAG, false);
		String savedUserId = pref.getString(EXTRA_OWNER_ID, "");

		settingBtn = (ImageView) findViewById(R.id.setting);
		helpBtn = (ImageView) findViewById(R.id.help);
		userId = (EditText) findViewById(R.id.user_id);
		userPwd = (EditText) findViewById(R.id.user_pwd);
		deleteIdImage = (ImageView) findViewById(R.id.delete_user_id);
		deletePwdImage = (ImageView) findViewById(R.id.delete_user_pwd);
		loginBtn = (Button) findViewById(R.id.login);
		autoLoginBtn = (ToggleButton) findViewById(R.id.auto_login);

		//加载事件监听器
		ButtonClickListener btnListener = new ButtonClickListener();
		settingBtn.setOnClickListener(btnListener);
		helpBtn.setOnClickListener(btnListener);
		loginBtn.setOnClickListener(btnListener);
		autoLoginBtn.setOnClickListener(btnListener);
		deleteIdImage.setOnClickListener(btnListener);
		deletePwdImage.setOnClickListener(btnListener);
		TextChangedListener textListener = new TextChangedListener();
		userId.addTextChangedListener(textListener);
		userPwd.addTextChangedListener(textListener);

		//按钮的初始状态设置
		loginBtn.setClickable(false);
		loginBtn.setTextColor(Color.GRAY);
		autoLoginBtn.setChecked(isAutoLogin);
		CharSequence id = userId.getText();
		CharSequence pwd = userPwd.getText();
		if (TextUtils.isEmpty(id)) {
			deleteIdImage.setEnabled(false);
		} else {
			deleteIdImage.setEnabled(true);
		}
		if (TextUtils.isEmpty(pwd)) {
			deletePwdImage.setEnabled(false);
		} else {
			deletePwdImage.setEnabled(true);
		}
		// The watcher is already attached, so this setText runs onTextChanged, which re-evaluates
		// the delete icons and the login button.
		userId.setText(savedUserId);
	}

	/**
	 * FAILED_PARAMS offers OK, which focuses the id field and posts MSG_SHOW_SOFT_INPUT 200 ms
	 * later. Any other reason offers Close, which opens the main menu and finishes this screen.
	 */
	private static void showFailedDialog(int failedReason) {
		NoTitleDialogBuilder failedDialog = new NoTitleDialogBuilder(ctx);
		if (failedReason == IsLoginingActivity.FAILED_PARAMS) {
			failedDialog.setMessage(R.string.login_retry);
			failedDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					//请求焦点并延时弹出软键盘
					((LoginActivity)ctx).userId.requestFocus();
					mainHandler.sendEmptyMessageDelayed(MSG_SHOW_SOFT_INPUT, 200);
				}
			});
		} else {
			failedDialog.setMessage(R.string.login_failed);
			failedDialog.setPositiveButton(R.string.dialog_close, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(ctx, MainMenuActivity.class);
					ctx.startActivity(intent);
					((Activity)ctx).finish();
				}
			});
		}
		failedDialog.show();
	}

	/**
	 * Every origin except STARTED_FROM_MAIN leads to the main menu, while STARTED_FROM_MAIN starts
	 * a position query with QUERY_NOW. This screen is finished either way.
	 */
	private static void handleLoginSuccess(String successUser) {
		Intent intent = new Intent();
		if (startedFrom != STARTED_FROM_MAIN) {
			intent.setClass(ctx, MainMenuActivity.class);
		} else {
			intent.setClass(ctx, PosRefreshActivity.class);
			intent.putExtra(PosRefreshActivity.EXTRA_QUERY_STATUS, PosRefreshActivity.QUERY_NOW);
		}
		ctx.startActivity(intent);
		((Activity)ctx).finish();
	}

	/**
	 * One watcher serves both fields and re-reads both each time, so it makes no difference which
	 * field fired.
	 */
	class TextChangedListener implements TextWatcher {
		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			CharSequence id = userId.getText();
			CharSequence pwd = userPwd.getText();
			// Login is clickable only when neither field is empty. Each delete icon is enabled
			// exactly when its own field has text.
			if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(pwd)) {
				loginBtn.setClickable(true);
				loginBtn.setTextColor(Color.BLACK);
				deleteIdImage.setEnabled(true);
				deletePwdImage.setEnabled(true);
			} else {
				if (TextUtils.isEmpty(id)) {
					deleteIdImage.setEnabled(false);
				} else {
					deleteIdImage.setEnabled(true);
				}
				if (TextUtils.isEmpty(pwd)) {
					deletePwdImage.setEnabled(false);
				} else {
					deletePwdImage.setEnabled(true);
				}
				loginBtn.setClickable(false);
				loginBtn.setTextColor(Color.GRAY);
			}
		}
	}

	class ButtonClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Views are matched by reference against the fields set in initViews.
			if (v == settingBtn) {
				// Disabled before leaving, so a second tap cannot start another SettingActivity
				// before finish takes effect.
				settingBtn.setEnabled(false);
				Intent intent = new Intent(LoginActivity.this, SettingActivity.class);
				intent.putExtra(SettingActivity.EXTRA_PREV_ACTIVITY, SettingActivity.STARTED_FROM_LOGIN);
				startActivity(intent);
				finish();
			} else if (v == helpBtn) {
				Intent helpIntent = new Intent(LoginActivity.this, HelpActivity.class);
				startActivity(helpIntent);
			} else if (v == loginBtn) {
				//辅助隐藏软键盘
				Utilities.setKeyboardVisible(getBaseContext(), LoginActivity.this, false);

				handleLogin();
			} else if (v == autoLoginBtn) {
				// Switching auto-login on saves the current field contents. Switching it off
				// overwrites the stored id and password with empty strings.
				boolean isAtuoLogin = autoLoginBtn.isChecked();
				String id = "";
				String pwd = "";
				if (isAtuoLogin) {
					id = userId.getText().toString();
					pwd = userPwd.getText().toString();
				}
				handleAutoLogin(isAtuoLogin, id, pwd);
			} else if (v == deleteIdImage) {
				userId.setText("");
			} else if (v == deletePwdImage) {
				userPwd.setText("");
			}
		}

	}

	/**
	 * When the toggle is on, the credentials are saved before the launch so that a later onCreate
	 * can log in automatically. No started-from extra is added to this intent.
	 */
	private void handleLogin() {
		String id = userId.getText().toString();
		String pwd = userPwd.getText().toString();
		boolean isAtuoLogin = autoLoginBtn.isChecked();
		if (isAtuoLogin) {
			handleAutoLogin(isAtuoLogin, id, pwd);
		}

		Intent intent = new Intent(this, IsLoginingActivity.class);
		intent.putExtra(EXTRA_OWNER_ID, id);
		intent.putExtra(EXTRA_PWD, pwd);
		startActivity(intent);
	}

	/**
	 * commit writes synchronously, so the values are stored before the caller goes on to start the
	 * login activity.
	 */
	private void handleAutoLogin(boolean isAutoLogin, String userId, String password) {
		SharedPreferences pref = getSharedPreferences("CarFinder", Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putBoolean(AUTO_LOGIN_FLAG, isAutoLogin);
		editor.putString(OWNER_ID, userId);
		editor.putString(PASSWORD, password);
		editor.commit();
	}

	private static void setKeyboardVisible() {
		InputMethodManager imm = (InputMethodManager)(ctx.getSystemService(Context.INPUT_METHOD_SERVICE));
		// toggleSoftInput flips the keyboard's current state rather than only showing it.
		imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
	} 
}
