/*
 * Collects a phone number and password and hands them to the app-wide LoginControl after checking
 * the network, an 11-character number and a non-empty password. A failed check shows a toast and
 * shakes the field at fault. The title bar's right button opens registration, another opens
 * password recovery, and back finishes. The activity sets itself as the control's context before
 * each login and releases the control in onDestroy. What follows a login is left to LoginControl.
 */
package cn.garrazo.parkingsearch.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garrazo.parkingsearch.App;
import cn.garrazo.parkingsearch.L;
import cn.garrazo.parkingsearch.R;
import cn.garrazo.parkingsearch.api.controller.LoginControl;
import cn.garrazo.parkingsearch.utils.SystemUtil;

public class LoginActivity extends Activity implements View.OnClickListener {

	/**
	 * Tag for the L log calls in doLogin and onDestroy.
	 */
	private static final String TAG = "Parking.LoginActivity";
	
	private EditText mUserName = null;
	private EditText mPassword = null;
	private LinearLayout mUserNameContainer = null;
	private LinearLayout mPasswordContainer = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		Button back = (Button) findViewById(R.id.title_back_btn);

		mUserName = (EditText) findViewById(R.id.username_login);
		mPassword = (EditText) findViewById(R.id.password_login);
		mUserNameContainer = (LinearLayout) findViewById(R.id.username_login_container);
		mPasswordContainer = (LinearLayout) findViewById(R.id.password_login_container);

		final Button login = (Button) findViewById(R.id.action_login);
		final Button pwdget = (Button) findViewById(R.id.action_password_get);
		// The title bar's edit button is reused as the register button, relabelled and made
		// visible.
		final Button register = (Button) findViewById(R.id.title_edit_btn);

		final TextView title = (TextView) findViewById(R.id.title_txt);
		title.setText(getString(R.string.login_heading));

		register.setText(getString(R.string.button_txt_register));
		register.setVisibility(View.VISIBLE);
		register.setOnClickListener(this);

		pwdget.setOnClickListener(this);
		login.setOnClickListener(this);
		back.setOnClickListener(this);
	}

	private void initEditHint() {
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back_btn:
			finish();
			break;
		case R.id.action_login:
			verifyLogin();
			break;
		case R.id.title_edit_btn:
			startRegisterActivity();
			break;
		case R.id.action_password_get:
			startPasswordGetActivity();
			break;
		default:
			break;
		}
	}

	/**
	 * With no LoginControl from the manager, the user gets the login failure toast and a warning
	 * is logged instead.
	 */
	public void doLogin(final String username, String password) {
		final LoginControl loginControl = App.get().getControllerManager().getLoginControl();

		if (loginControl != null) {
			// The context is set again before each login, so the control works with this screen.
			loginControl.setContext(this);
			loginControl.login(username, password, false);
		} else {
			Toast.makeText(LoginActivity.this, getString(R.string.login_failure), Toast.LENGTH_SHORT).show();
			L.w(TAG, "loginControl is null!");
		}
	}

	public void verifyLogin() {
		if (!SystemUtil.isNetAvailable()) {
			Toast.makeText(this, getString(R.string.net_available_not), Toast.LENGTH_SHORT).show();
		} else {
			final String tel = mUserName.getText().toString();
			final String pwd = mPassword.getText().toString();

			// The number must be exactly 11 characters, so a 10-character entry fails; whether
			// they are digits is not checked.
			if (TextUtils.isEmpty(tel) || tel.length() != 11) {
				Toast.makeText(this, getString(R.string.login_failure_need_username), Toast.LENGTH_SHORT).show();
				animationTips(mUserNameContainer);
			} else if (TextUtils.isEmpty(pwd)) {
				Toast.makeText(this, getString(R.string.login_failure_need_password), Toast.LENGTH_SHORT).show();
				animationTips(mPasswordContainer);
			} else {
				doLogin(tel, pwd);
			}
		}
	}

	private void startRegisterActivity() {
		Intent intent = new Intent(this, RegisterActivity.class);
		startActivity(intent);
	}
	
	private void startPasswordGetActivity() {
		Intent intent = new Intent(this, PasswordGetActivity.class);
		startActivity(intent);
	}

	/**
	 * Shifts the view up to 5 pixels sideways; CycleInterpolator(5) runs five back-and-forth
	 * cycles within 300 ms.
	 */
	private void animationTips(View v) {
		Animation shake = new TranslateAnimation(0, 5, 0, 0);  
		shake.setInterpolator(new CycleInterpolator(5));  
		shake.setDuration(300);  
		v.startAnimation(shake);
	}

	@Override
	protected void onDestroy() {
		// Releases the shared control when this screen is destroyed, whether or not a login was
		// attempted.
		final LoginControl loginControl = App.get().getControllerManager().getLoginControl();
		if (loginControl != null) {
			loginControl.release();
			L.i(TAG, "loginControl release");
		}
		super.onDestroy();
	}
}
