/*
 * Lets the logged-in user add one car plate. onCreate builds the title bar, focuses the plate
 * editor and opens the soft keyboard. The done button carries the editor as its tag, so onClick
 * can read the text and pass it to submit. submit checks the plate, the network and the stored
 * user name, then hands a new Car to PersonalCarControl with this activity as the listener. When
 * the control calls onRefresh, the activity returns RESULT_OK with the car and a "refresh" flag
 * and closes. mCar and mRefresh are shared by submit, onRefresh and the back button.
 */
package cn.garrazo.parkingsearch.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.garrazo.parkingsearch.App;
import cn.garrazo.parkingsearch.L;
import cn.garrazo.parkingsearch.R;
import cn.garrazo.parkingsearch.api.bean.Car;
import cn.garrazo.parkingsearch.api.controller.PersonalCarControl;
import cn.garrazo.parkingsearch.task.PersonalCarTask;
import cn.garrazo.parkingsearch.utils.KVUtil;
import cn.garrazo.parkingsearch.utils.PatternUtil;
import cn.garrazo.parkingsearch.utils.SystemUtil;

import java.util.List;

public class PersonalCarAddActivity extends Activity implements View.OnClickListener, PersonalCarTask.RefreshCarListListener{

	private static final String TAG = "Parking.PersonalCarAddActivity";
	
	/**
	 * Holds the car built by the latest submit and is sent back as the "car" extra; it stays null
	 * until createNew succeeds.
	 */
	private Car mCar = null;
	/**
	 * Set true by onRefresh, so a later back press sends the refresh result again before
	 * finishing.
	 */
	private boolean mRefresh;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_car_add);
		EditText plateNum = (EditText)findViewById(R.id.plate_num_editor_add);
		Button commit = (Button)findViewById(R.id.title_edit_btn);
		Button back = (Button)findViewById(R.id.title_back_btn);
		TextView title = (TextView)findViewById(R.id.title_txt);
		
		title.setText(getString(R.string.personal_car_add_heading));
		// Storing the editor as the button's tag lets onClick get the plate text from the clicked
		// view alone.
		commit.setTag(plateNum);
		commit.setText(getString(R.string.button_txt_done));
		commit.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		commit.setOnClickListener(this);
		plateNum.requestFocus();
		
		// Both the showSoftInput and toggleSoftInput calls ask for the keyboard, so it opens with
		// the plate editor already focused.
		InputMethodManager  imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		imm.showSoftInput(plateNum, InputMethodManager.SHOW_FORCED);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())  {
		case R.id.title_back_btn:
			// The result is set only after a successful add; a plain back press finishes without
			// setting any result.
			if(mRefresh) {
				Intent data = new Intent();
				data.putExtra("car", mCar);
				data.putExtra("refresh", true);
				setResult(RESULT_OK, data);
				
				mRefresh = false;
			}
			finish();
			break;
		case R.id.title_edit_btn:
			EditText editTxT = (EditText)v.getTag();
			String plateNum = editTxT.getText().toString();
			submit(plateNum);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Checks run in order: plate pattern, then network, then stored user name. The first one that
	 * fails shows its toast, and nothing is sent.
	 */
	public void submit(String plateNum) {
		if(!PatternUtil.platenumMatch(plateNum)) {
			Toast.makeText(this, getString(R.string.platenum_match_tips), Toast.LENGTH_SHORT).show();
		}else  if(!SystemUtil.isNetAvailable()){
			Toast.makeText(this, getString(R.string.net_available_not), Toast.LENGTH_SHORT).show();
		} else {
			String username = KVUtil.getString(this, "parking_user_name");
			if (TextUtils.isEmpty(username)) {
				Toast.makeText(this, getString(R.string.login_notice), Toast.LENGTH_SHORT).show();
			} else {
				// createNew returns null only for an empty user name, which the check above has
				// already ruled out.
				mCar = createNew(plateNum);
				if(mCar != null) {
					PersonalCarControl personalCarControl = App.get().getControllerManager().getPersonalCarControl();
	            	if(personalCarControl != null) {
	            		personalCarControl.setContext(this);
	            		// This activity is passed as the RefreshCarListListener, so success comes
	            		// back through onRefresh.
	            		personalCarControl.plateNumAdd(mCar, this);
	            	} else {
	            		Toast.makeText(this, getString(R.string.car_add_failure), Toast.LENGTH_SHORT).show();
	            		L.w(TAG, "personalCarControl is null!");
	            	}
				}
			}
		}
	}

	/**
	 * Builds a Car whose member id is the stored user name and whose car number is the entered
	 * plate. It shows the login toast and returns null if no user name is stored.
	 */
	private Car createNew(String plateNum) {
		String memberId = KVUtil.getString(this, "parking_user_name");
		Car car = null;
		if (TextUtils.isEmpty(memberId)) {
			Toast.makeText(this, getString(R.string.login_notice), Toast.LENGTH_SHORT).show();
		} else {
			car = new Car();
			car.setMEMBERID(memberId);
			car.setCARNUM(plateNum);
		}
		return car;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onRefresh(List<Car> cars) {
		// Sends back the refresh flag and the submitted car so the caller can update its list,
		// then finishes and shows the success toast.
		Intent data = new Intent();
		data.putExtra("refresh", true);
		data.putExtra("car", mCar);
		setResult(RESULT_OK, data);
		
		mRefresh = true;
		finish();
		Toast.makeText(this, getString(R.string.car_add_success), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Left empty because this screen only adds cars and has nothing to do on a deletion.
	 */
	@Override
	public void onDeleted(Car car) {
		
	}

}
