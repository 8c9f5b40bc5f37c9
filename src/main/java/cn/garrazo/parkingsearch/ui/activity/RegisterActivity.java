/*
 * Handles sign-up: the user enters a phone number, password, plate number and SMS code. The SMS
 * button checks the network and the phone number, then gives SMSControl the number, the button and
 * the code field to request a code. The register button checks all four fields in order and passes
 * them to RegisterControl. Each failed check shakes its field and shows a toast. The agreement
 * line carries a link span built from the server address and a token, and tapping it opens
 * AgreementActivity. onDestroy releases both controls.
 */
package cn.garrazo.parkingsearch.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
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
import cn.garrazo.parkingsearch.api.API;
import cn.garrazo.parkingsearch.api.controller.RegisterControl;
import cn.garrazo.parkingsearch.api.controller.SMSControl;
import cn.garrazo.parkingsearch.enums.AddressEnum;
import cn.garrazo.parkingsearch.utils.KVUtil;
import cn.garrazo.parkingsearch.utils.PatternUtil;
import cn.garrazo.parkingsearch.utils.SystemUtil;

public class RegisterActivity extends Activity implements View.OnClickListener{
	
	private static final String TAG = "Parking.RegisterActivity";
	
	/**
	 * Holds the standard Android broadcast action for an incoming SMS.
	 */
	public static final String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";
	
	/**
	 * These containers are shaken when their field fails a check. The SMS field has no container
	 * and is shaken itself.
	 */
	private LinearLayout mUserNameContainer = null;
	private LinearLayout mPasswordContainer = null;
	private LinearLayout mPlateNumberContainer = null;
	private EditText mUserName = null;
	private EditText mPassword = null;
	private EditText mPlateNumber = null;
	private EditText mSMS = null;
	private TextView mAgreement = null;
	
	/**
	 * This button is handed to SMSControl each time a code is requested.
	 */
	private Button mSMSBtn = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		Button back = (Button)findViewById(R.id.title_back_btn);

		mUserNameContainer = (LinearLayout)findViewById(R.id.username_register_container);
		mPasswordContainer = (LinearLayout)findViewById(R.id.password_register_container);
		mPlateNumberContainer = (LinearLayout)findViewById(R.id.license_plate_number_register_container);
		
		mUserName = (EditText)findViewById(R.id.username_register);
		mPassword = (EditText)findViewById(R.id.password_register);
		mPlateNumber = (EditText)findViewById(R.id.license_plate_number_register);
		mSMS = (EditText)findViewById(R.id.code_verification_register);
		Button register = (Button)findViewById(R.id.action_register);
		
		mAgreement = (TextView)findViewById(R.id.agreement);
		
		mSMSBtn = (Button)findViewById(R.id.action_sms_send_register);
		TextView title = (TextView)findViewById(R.id.title_txt);
		title.setText(getString(R.string.register_heading));
		
		this.initEditHint();
		
		mSMSBtn.setOnClickListener(this);
		register.setOnClickListener(this);
		back.setOnClickListener(this);
		mAgreement.setOnClickListener(this);
	}
	
	private void initEditHint() {
		String txt = getString(R.string.agreement_login);
		// Splits the text at the first 《. For "read 《terms》", indexOf is 5, so characters 0 to 4
		// are black and index 5 to the end carries the link span.
		int indexOf = txt.indexOf("《");
		SpannableString useragreement = new SpannableString(txt);
		useragreement.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black)), 0, indexOf, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		useragreement.setSpan(new URLSpanNoUnderline(getRequestUrl()), indexOf, txt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mAgreement.setText(useragreement);
	}
	
	/**
	 * The URL is the server prefix plus the agreement API, then "&token=" and a token made from the
	 * stored user name and password.
	 */
	public String getRequestUrl() {
		String host = AddressEnum.Server.val;//host url prefix
		String api = AddressEnum.Agreement.val;
		String username = KVUtil.getString(this, "parking_user_name");
		String password = KVUtil.getString(this, "parking_pass_word");
		// The token is rebuilt from the stored credentials on each call, so it reflects whoever is
		// stored when the span is made.
		String token = API.createToken(api, username, password);
		return host + api + "&token=" + token;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.action_sms_send_register:
			this.smsSend();
			break;
		case R.id.action_register:
			this.doRegister();
			break;
		case R.id.agreement:
			// A tap anywhere on the agreement text opens AgreementActivity through this listener.
			Intent intent = new Intent();
			intent.setClass(this, AgreementActivity.class);
			this.startActivity(intent);
			break;
		case R.id.title_back_btn:
			finish();
			break;
		}
	}
	

	private void doRegister() {
		if(!SystemUtil.isNetAvailable()){
			Toast.makeText(this, getString(R.string.net_available_not), Toast.LENGTH_SHORT).show();
		} else {
			String tel = mUserName.getText().toString();
			String pwd = mPassword.getText().toString();
			String plateNum = mPlateNumber.getText().toString();
			String sms = mSMS.getText().toString();
			// Because && stops at the first false, only the first bad field is shaken and
			// reported. For example, a bad phone number skips the password, plate and code checks.
			if(this.telVerify(tel) && this.passwordVerify(pwd) && this.platenumVerify(plateNum) && this.smsVerify(sms)) {
				RegisterControl registerControl = App.get().getControllerManager().getRegisterControl();
				if(registerControl != null) {
					registerControl.setContext(this);
					registerControl.register(tel, pwd,plateNum,sms);
				} else {
					Toast.makeText(this, getString(R.string.register_failure), Toast.LENGTH_SHORT).show();
					L.w(TAG, "registerControl is null!");
				}
			}
		}
	}
	
	private boolean telVerify(String tel) {
		boolean result = false;
		if(!PatternUtil.telephoneMatch(tel)) {
			animationTips(mUserNameContainer);
			// An empty entry gets the "need user name" message; a non-empty entry that fails the
			// pattern gets the invalid-name message.
			int resId = TextUtils.isEmpty(tel)? R.string.login_failure_need_username:R.string.login_failure_username;
			String message = getString(resId);
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		} else {
			result = true;
		}
		return result;
	}

	private boolean passwordVerify(String password) {
		boolean result = false;
		int resId = 0;
		// Priority is empty first, then a space, then the pattern. resId stays 0 only when all
		// three pass, and 0 means success below.
		if(TextUtils.isEmpty(password)) {
			resId = R.string.login_failure_need_password;
		}else if(password.contains(" ")){
			resId = R.string.register_failure_exist_space_password;
		} else if(!PatternUtil.passwordMatch(password)) {
			resId = R.string.login_failure_password;
		}
		if(resId != 0) {
			animationTips(mPasswordContainer);
			String message = getString(resId);
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		} else {
			result = true;
		}
		return result;
	}
	
	private boolean platenumVerify(String plateNum) {
		boolean result = false;
		if(!PatternUtil.platenumMatch(plateNum)) {
			animationTips(mPlateNumberContainer);
			// As for the phone number, an empty plate and a plate that fails the pattern get
			// different messages.
			int resId = TextUtils.isEmpty(plateNum)? R.string.register_failure_need_platenum:R.string.register_failure_platenum;
			String message = getString(resId);
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		} else {
			result = true;
		}
		return result;
	}

	private boolean smsVerify(String sms) {
		boolean result = false;
		// The code is only checked for being non-empty here, and the server receives it as typed.
		if (TextUtils.isEmpty(sms)) {
			animationTips(mSMS);
			Toast.makeText(this, getString(R.string.register_failure_need_sms), Toast.LENGTH_SHORT).show();
		} else {
			result = true;
		}
		return result;
	}
	
	
	private void animationTips(View v) {
		// Moves the view from 0 to 5 px on x, and CycleInterpolator(5) turns that into 5
		// back-and-forth swings in 300 ms, 60 ms each.
		Animation shake = new TranslateAnimation(0,5,0,0);
		shake.setInterpolator(new CycleInterpolator(5));
		shake.setDuration(300);
		v.startAnimation(shake);
	}

	/**
	 * A code request needs only the network and a valid phone number; the other fields are not
	 * checked.
	 */
	private void smsSend() {
		if(!SystemUtil.isNetAvailable()){
			Toast.makeText(this, getString(R.string.net_available_not), Toast.LENGTH_SHORT).show();
		} else {
			String tel = mUserName.getText().toString();
			if(this.telVerify(tel)) {
				SMSControl smsControl = App.get().getControllerManager().getSMSControl();
				if(smsControl != null) {
					smsControl.setContext(this);
					// The button and code field are attached before register(tel) starts the
					// request.
					smsControl.addStatusButton(mSMSBtn);
					smsControl.addSMSEditTxT(mSMS);
					smsControl.register(tel);
				} else {
					Toast.makeText(this, getString(R.string.register_failure_sms), Toast.LENGTH_SHORT).show();
					L.w(TAG, "smsControl is null!");
				}
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// The controls are fetched from the controller manager again here, not held in fields, and
		// each is released only if present.
		RegisterControl registerControl = App.get().getControllerManager().getRegisterControl();
		SMSControl smsControl = App.get().getControllerManager().getSMSControl();
		if(registerControl != null) {
			registerControl.release();
			L.i(TAG, "registerControl release");
		}
		
		if(smsControl != null) {
			smsControl.release();
			L.i(TAG, "smsControl release");
		}
		super.onDestroy();
	}

	/**
	 * Keeps URLSpan's link behaviour but draws the text blue with no underline.
	 */
	public class URLSpanNoUnderline extends URLSpan {
	    public URLSpanNoUnderline(String url) {
	        super(url);
	    }

	    @Override
	    public void updateDrawState(TextPaint ds) {
	        super.updateDrawState(ds);
	        ds.setUnderlineText(false);
	        ds.setColor(Color.BLUE);
	    }
	}

}
