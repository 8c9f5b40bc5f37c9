/*
 * Reuses the PasswordGetActivity screen to show the user agreement: onCreate only retitles it, and
 * getRequestUrl supplies the address, built from the server base, the agreement path and a token
 * made from the stored user name and password.
 */
package cn.garrazo.parkingsearch.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.widget.TextView;

import cn.garrazo.parkingsearch.R;
import cn.garrazo.parkingsearch.api.API;
import cn.garrazo.parkingsearch.enums.AddressEnum;
import cn.garrazo.parkingsearch.utils.KVUtil;

public class AgreementActivity extends PasswordGetActivity {

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		((TextView) findViewById(R.id.title_txt)).setText("用户协议");
	}

	@Override
	public String getRequestUrl() {
		String api = AddressEnum.Agreement.val;

		String userName = KVUtil
				.getString(this, "parking_user_name");
		String password = KVUtil
				.getString(this, "parking_pass_word");

		String token = API.createToken(AddressEnum.Agreement.val,
				userName, password);

		return AddressEnum.Server.val + api + "&token=" + token;
	}
}
