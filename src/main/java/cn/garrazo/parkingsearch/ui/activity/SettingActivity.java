/*
 * Shows the settings menu. The back button closes it, and three entries open the function-info
 * page, an "about us" page in MyWebViewActivity, or the guide pages after a preference flag is
 * set.
 */
package cn.garrazo.parkingsearch.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.garrazo.parkingsearch.R;
import cn.garrazo.parkingsearch.enums.AddressEnum;

public class SettingActivity extends Activity implements View.OnClickListener{
	/**
	 * Holds this activity itself and is used as the context for the intents built in onClick.
	 */
	private Context context;
	
	private TextView tvTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		context = this;
		
		findViewById(R.id.title_back_btn).setOnClickListener(this);
		findViewById(R.id.settingButtonAboutUs).setOnClickListener(this);
		findViewById(R.id.settingButtonWelocme).setOnClickListener(this);
		findViewById(R.id.settingButtonFunctionInfo).setOnClickListener(this);
		//init title bar
		tvTitle = (TextView) findViewById(R.id.title_txt);
		tvTitle.setText("设置");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_back_btn:
				finish();
				break;
			case R.id.settingButtonFunctionInfo:
				MyWebViewActivity.toFunctionInfo(context);
				break;
			case R.id.settingButtonAboutUs:
				Intent intentToAboutUs = new Intent(context, MyWebViewActivity.class);
				Bundle bundleToAboutUs = new Bundle();
				// The page URL is the server prefix plus "m=Aboutus". The URL, an empty api value
				// and the title go in one Bundle stored under BundleExtraKey.
				bundleToAboutUs.putString(MyWebViewActivity.UrlFromKey, AddressEnum.Server.val+"m=Aboutus");
				bundleToAboutUs.putString(MyWebViewActivity.ApiKey,"");
				bundleToAboutUs.putString(MyWebViewActivity.TitleKey, "关于我们");
				intentToAboutUs.putExtra(MyWebViewActivity.BundleExtraKey, bundleToAboutUs);
				startActivity(intentToAboutUs);
				break;
			case R.id.settingButtonWelocme:
				// Writes true under "toFinishThis" in the preferences file of the same name.
				// commit() writes synchronously, so the flag is stored before GuidePageActivity
				// starts.
				SharedPreferences sharedPreferences = getSharedPreferences("toFinishThis", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putBoolean("toFinishThis", true);
				editor.commit();
				Intent intent = new Intent(this,GuidePageActivity.class);
				startActivity(intent);
				break;
		}
	}
}
