/*
 * Lists the user's cars through PersonalCarControl. plateNumList is given this activity as its
 * RefreshCarListListener, and results come back through onRefresh and onDeleted. An edit toggle
 * makes the adapter rows deletable and adds a footer holding the add button. The add screen is
 * opened for a result, and the list is fetched again when it returns RESULT_OK with a true
 * "refresh" extra. onDestroy releases the controller.
 */
package cn.garrazo.parkingsearch.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.garrazo.parkingsearch.App;
import cn.garrazo.parkingsearch.L;
import cn.garrazo.parkingsearch.R;
import cn.garrazo.parkingsearch.api.bean.Car;
import cn.garrazo.parkingsearch.api.controller.PersonalCarControl;
import cn.garrazo.parkingsearch.task.PersonalCarTask;
import cn.garrazo.parkingsearch.ui.model.PersonalCarAdapter;
import cn.garrazo.parkingsearch.utils.KVUtil;

import java.util.List;

public class PersonalCarActivity extends Activity implements View.OnClickListener, PersonalCarTask.RefreshCarListListener {

    private static final String TAG = "Parking.PersonalCarActivity";
    private Button mEditorBtn = null;
    private ListView mListView = null;
    private View mFootView = null;
    private PersonalCarAdapter mAdapter = null;
    private boolean mEditing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_car);
        Button back_btn = (Button) findViewById(R.id.title_back_btn);
        TextView title_txt = (TextView) findViewById(R.id.title_txt);
        mEditorBtn = (Button) findViewById(R.id.title_edit_btn);
        mListView = (ListView) findViewById(R.id.list_maycar);
        // The footer is inflated against the list so it gets list layout params, but it is not
        // attached here. It is added only in edit mode.
        mFootView = getLayoutInflater().inflate(R.layout.foot_list_personal_car, mListView,
                false);
        ImageButton addBtn = (ImageButton) mFootView.findViewById(R.id.action_plate_num_add);
        mAdapter = new PersonalCarAdapter(this);
        mListView.setAdapter(mAdapter);

        String name = KVUtil.getString(this, "parking_user_name");
        PersonalCarControl personalCarControl = App.get().getControllerManager()
                .getPersonalCarControl();
        // With no controller, nothing is fetched and the list stays empty after the failure toast.
        if (personalCarControl != null){
            personalCarControl.setContext(this);
            personalCarControl.plateNumList(name, this);
        }else {
            Toast.makeText(this,this.getString(R.string.refresh_failure),Toast.LENGTH_SHORT).show();
            L.w(TAG, "personalCarControl is null!");
        }

        title_txt.setText(getString(R.string.personal_car_heading));
        mEditorBtn.setText(getString(R.string.button_txt_edit));
        mEditorBtn.setVisibility(View.VISIBLE);
        addBtn.setOnClickListener(this);
        mEditorBtn.setOnClickListener(this);
        back_btn.setOnClickListener(this);
    }

    /**
     * @Title: onRefresh
     * @Description: 查询回调，刷新数据回调
     * @param cars
     */
    @Override
    public void onRefresh(List<Car> cars) {
        // A null list is ignored, leaving the current rows and empty-text state unchanged. An
        // empty list shows the empty text and still clears the adapter.
        if (cars != null) {
            if (cars.isEmpty()) {
                findViewById(R.id.empty_data_txt_personal_car).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.empty_data_txt_personal_car).setVisibility(View.GONE);
            }
            mAdapter.setCars(cars);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDeleted(Car car) {
        // The row is removed from the adapter only, with no refetch. The car object must match the
        // adapter's entry for delete to find it.
        if (car != null) {
            mAdapter.delete(car);
            mAdapter.notifyDataSetChanged();
            Toast.makeText(this, this.getString(R.string.favorate_delete_success), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_plate_num_add:
                Intent intent = new Intent();
                intent.setClass(this, PersonalCarAddActivity.class);
                // The request code is not checked in onActivityResult, so any returning result is
                // treated the same.
                startActivityForResult(intent, 100);
                break;
            case R.id.title_back_btn:
                finish();
                break;
            case R.id.title_edit_btn:
                if (!mEditing) {
                    editing();
                } else {
                    editInit();
                }
                break;
        }
    }

    private void editing() {
        mEditing = true;
        mEditorBtn.setText(getString(R.string.button_txt_done));
        mAdapter.setDeleteable(mEditing);
        // The adapter is set again after the footer is added or removed. ListView wraps its
        // adapter to hold footers, and resetting makes the change show on older platform versions.
        mListView.addFooterView(mFootView);
        mListView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        // The empty text is hidden while editing so only the list and its add footer remain.
        // editInit does not show it again.
        findViewById(R.id.empty_data_txt_personal_car).setVisibility(View.GONE);
    }

    private void editInit() {
        mEditing = false;
        mEditorBtn.setText(getString(R.string.button_txt_edit));
        mAdapter.setDeleteable(mEditing);
        mListView.removeFooterView(mFootView);
        mListView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // A reload happens only for RESULT_OK together with a true "refresh" extra. A plain
            // RESULT_OK keeps the current list.
            if (data != null && data.getBooleanExtra("refresh", false)) {
                String name = KVUtil.getString(this, "parking_user_name");
                PersonalCarControl personalCarControl = App.get().getControllerManager()
                        .getPersonalCarControl();
                // The controller is used here without the null check done in onCreate.
                personalCarControl.setContext(this);
                personalCarControl.plateNumList(name, this);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consume = false;
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            // While editing, back leaves edit mode instead of closing the screen.
            if (mEditing) {
                editInit();
                consume = true;
            } else {
                consume = super.onKeyDown(keyCode, event);
            }
        } else {
            consume = super.onKeyDown(keyCode, event);
        }
        return consume;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        PersonalCarControl personalCarControl = App.get().getControllerManager()
                .getPersonalCarControl();
        if (personalCarControl != null) {
            // The controller is released before super.onDestroy, whenever one is present.
            personalCarControl.release();
            L.i(TAG, "personalCarControl release");
        }
        super.onDestroy();
    }
}
