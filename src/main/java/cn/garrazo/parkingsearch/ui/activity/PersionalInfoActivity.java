/*
 * Shows the stored name, email and address in edit fields that are locked by default. A single
 * button switches between read mode and edit mode. Leaving edit mode trims the three texts and
 * hands them to the shared GetPersonalInfoTask before calling doGetPersonalInfo. onCreate calls
 * that same method once after filling the fields from stored values.
 */
package cn.garrazo.parkingsearch.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.garrazo.parkingsearch.R;
import cn.garrazo.parkingsearch.task.GetPersonalInfoTask;
import cn.garrazo.parkingsearch.utils.KVUtil;

public class PersionalInfoActivity extends Activity implements
        View.OnClickListener {

    private TextView tvEdit;
    private EditText etName, etEmail, etAddress;

    private boolean isEdit = false;

    private Context context;

    /**
     * Built during field initialization with this activity as its argument, before onCreate has
     * run. The views are looked up later, in init.
     */
    private GetPersonalInfoTask getPersonalInfoTask = new GetPersonalInfoTask(
            this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_persional_info);
        init();
        getPersonalInfoTask.doGetPersonalInfo();
    }

    private void init() {

        context = this;
        tvEdit = (TextView) findViewById(R.id.personalInfoTextEdit);
        etName = (EditText) findViewById(R.id.personalEditName);
        etEmail = (EditText) findViewById(R.id.personalEditEmail);
        etAddress = (EditText) findViewById(R.id.personalEditAddress);

        // The stored strings are passed straight to the setters, which call equals on them, so
        // each stored value must be non-null.
        this.setName(KVUtil.getString(context, "parking_user_personal_name"));
        this.setEmail(KVUtil.getString(context, "parking_user_personal_email"));
        this.setAddress(KVUtil.getString(context,
                "parking_pass_personal_address"));

        findViewById(R.id.personalInfoEditButton).setOnClickListener(this);
        findViewById(R.id.action_back_personal_info).setOnClickListener(this);

        // Locking is done with InputType.TYPE_NULL, which keeps the fields showing text but gives
        // them no keyboard input.
        setNotEditAble();
    }

    // 设置姓名
    public void setName(String name) {
        // Both an empty string and the literal text "null" count as unset and are replaced by the
        // placeholder shown to the user.
        if (name.equals("null") || name.equals(""))
            name = "未填写";
        etName.setText(name);
    }

    // 设置邮箱
    public void setEmail(String email) {
        if (email.equals("null") || email.equals(""))
            email = "未填写";
        etEmail.setText(email);
    }

    // 设置地址
    public void setAddress(String address) {
        if (address.equals("null") || address.equals(""))
            address = "未填写";
        etAddress.setText(address);
    }

    // 更新个人信息成功
    public void updateInfoSuccess() {
        Toast.makeText(context, "个人信息修改成功", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.action_back_personal_info:// 后退
                finish();
                break;
            case R.id.personalInfoEditButton:// 试着修改或保存

                if (isEdit) {// 当处于编辑状态时

                    // The flag is cleared and the trimmed texts are handed to the task before
                    // doGetPersonalInfo runs, so that call sees the edited values. A field left
                    // empty is sent as an empty string.
                    isEdit = false;
                    tvEdit.setText("编辑");
                    setNotEditAble();
                    hideSoftInput();
                    getPersonalInfoTask.IsGetInfo = false;
                    getPersonalInfoTask.setName(etName.getText().toString()
                            .trim());
                    getPersonalInfoTask.setEmail(etEmail.getText().toString()
                            .trim());
                    getPersonalInfoTask.setAddress(etAddress.getText()
                            .toString().trim());
                    getPersonalInfoTask.doGetPersonalInfo();

                } else {

                    isEdit = true;
                    tvEdit.setText("完成");
                    // Text input is restored on all three fields, undoing the TYPE_NULL lock.
                    etName.setInputType(InputType.TYPE_CLASS_TEXT);
                    etEmail.setInputType(InputType.TYPE_CLASS_TEXT);
                    etAddress.setInputType(InputType.TYPE_CLASS_TEXT);
                    etName.requestFocus();
                    // toggleSoftInput flips the keyboard state, so this same call brings it up
                    // when entering edit mode and puts it away when leaving.
                    hideSoftInput();
                    etName.setSelection(etName.getText().toString().length());
                    // The placeholder is cleared so it cannot be saved back as a real value.
                    if (etName.getText().toString().equals("未填写"))
                        etName.setText("");
                    if (etEmail.getText().toString().equals("未填写"))
                        etEmail.setText("");
                    if (etAddress.getText().toString().equals("未填写"))
                        etAddress.setText("");

                }
                break;
        }
    }

    // 切换软键盘的显示状态
    private void hideSoftInput() {

        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(0,
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    // 设置编辑框不可更改
    private void setNotEditAble() {
        etName.setInputType(InputType.TYPE_NULL);
        etEmail.setInputType(InputType.TYPE_NULL);
        etAddress.setInputType(InputType.TYPE_NULL);
    }
}
