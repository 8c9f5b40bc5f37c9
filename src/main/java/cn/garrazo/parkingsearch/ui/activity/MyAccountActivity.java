/*
 * Shows the stored account name and balance, and sends taps to the top-up and refund web pages,
 * the car list, personal info, or a logout confirmation. onCreate calls init, which reads KVUtil
 * storage once and attaches every button listener. The logout button goes through showDialog,
 * which builds a single Dialog lazily and reuses it. Both dialog buttons share onClickListener.
 * Confirming stops PushService, overwrites the stored login flag, name and password, then finishes
 * the activity.
 */
package cn.garrazo.parkingsearch.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cn.garrazo.parkingsearch.R;
import cn.garrazo.parkingsearch.service.PushService;
import cn.garrazo.parkingsearch.utils.KVUtil;

public class MyAccountActivity extends Activity
{

	/**
	 * Holds this activity and is assigned at the start of init, before the inflater, the KVUtil
	 * reads or any listener use it.
	 */
	private Context context;
	private TextView tvTitle, tvZhangHao, tvYuE;
	/**
	 * Stays null until the first logout tap, then keeps the same instance so later taps reuse it
	 * instead of inflating again.
	 */
	private Dialog mCustomDialog = null;
	private LayoutInflater mLayoutInflater = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_account);
		init();
	}

	private void init()
	{
		// Must come first, since every following step and all listeners read context.
		context = this;
		mLayoutInflater = LayoutInflater.from(context);
		tvTitle = (TextView) findViewById(R.id.title_txt);
		tvTitle.setText("我的账户");
		tvZhangHao = (TextView) findViewById(R.id.myAccountTextZhangHao);
		tvZhangHao.setText(KVUtil.getString(context, "parking_user_name"));
		tvYuE = (TextView) findViewById(R.id.myAccountTextYuE);
		String amount = KVUtil.getString(context, "parking_user_personal_amount");
		// Example: a stored "null" or "" becomes "0", so the label reads "￥ 0"; any other stored
		// string is shown unchanged.
		if (amount.equals("null") || amount.equals(""))
		{
			amount = String.valueOf(0);
		}
		tvYuE.setText("￥ " + amount);
		findViewById(R.id.title_back_btn).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		findViewById(R.id.myAccountChongZhiButton).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				MyWebViewActivity.toChongZhi(context);
			}
		});
		findViewById(R.id.myAccountCheLiangButton).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.setClass(context, PersonalCarActivity.class);
				startActivity(intent);
			}
		});
		findViewById(R.id.myAccountTuiKuanButton).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				MyWebViewActivity.toShenQingTuiKuan(context);
			}
		});
		findViewById(R.id.myAccountGeRenXinXiButton).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intentToPersionalInfo = new Intent(context, PersionalInfoActivity.class);
				startActivity(intentToPersionalInfo);
			}
		});
		findViewById(R.id.myAccountTuiChu).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showDialog();
			}
		});
	}

	/**
	 * Shared by the confirm and cancel buttons of the logout dialog, attached in showDialog and
	 * told apart by view id.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.action_delete_confirm:
					// Log out: stop push service and clear the stored login state
					PushService.actionStop(MyAccountActivity.this);
					// The three keys are overwritten rather than removed, so later reads get false
					// and empty strings.
					KVUtil.putBoolean(context, "parking_user_login", false);
					KVUtil.putString(context, "parking_user_name", "");
					KVUtil.putString(context, "parking_pass_word", "");
					// Shows the now-empty stored name before the dialog closes and the activity
					// finishes.
					tvZhangHao.setText(KVUtil.getString(context, "parking_user_name"));
					mCustomDialog.dismiss();
					finish();
					break;
				case R.id.action_delete_cancel:
					if (mCustomDialog != null && mCustomDialog.isShowing())
					{
						mCustomDialog.dismiss();
					}
					break;
			}
		}
	};

	/**
	 * On the first call it inflates dialog_delete_tips, hooks both buttons to onClickListener,
	 * hides the window title and turns off cancel-on-outside-touch, so only the two buttons close
	 * it. Later calls skip that block and reuse the dialog. The title view is hidden on every
	 * call, and show runs only when the dialog is not already visible, so a second tap while it is
	 * open does nothing.
	 */
	private void showDialog()
	{
		if (mCustomDialog == null)
		{
			View tipsView = mLayoutInflater.inflate(R.layout.dialog_delete_tips, null);
			TextView message = (TextView) tipsView.findViewById(R.id.delete_message_txt);
			Button positive = (Button) tipsView.findViewById(R.id.action_delete_confirm);
			Button negative = (Button) tipsView.findViewById(R.id.action_delete_cancel);
			message.setText("确认登出账户?");
			positive.setOnClickListener(onClickListener);
			negative.setOnClickListener(onClickListener);
			mCustomDialog = new Dialog(context);
			mCustomDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mCustomDialog.setContentView(tipsView);
			mCustomDialog.setCanceledOnTouchOutside(false);
		}
		TextView log_title = (TextView) mCustomDialog.findViewById(R.id.delete_title_txt);
		log_title.setVisibility(View.GONE);
		if (!mCustomDialog.isShowing())
		{
			mCustomDialog.show();
		}
	}
}
