/*
 * Requests SMS verification codes and reflects their progress on an optional button and code
 * field. register runs only while the running flag is false: it builds an SMSTask on the stored
 * context, attaches the shared refreshListener and starts it for the phone number, and the task
 * then drives onStart, onRunning and onFinish. onFinish re-enables the button, fills the code
 * field when the received message matches, and clears the running flag so the next request can
 * start. release releases and clears all listed tasks and drops the context.
 */
package cn.garrazo.parkingsearch.api.controller;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

import cn.garrazo.parkingsearch.task.SMSTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SMSControl {

    private Context mContext = null;

    private boolean mIsRunning = false;

    private List<SMSTask> mTaskList = null;

    private Button mSMSButton = null;

    private EditText mSMSEditTxT = null;

    public SMSControl() {
        this.mTaskList = Collections.synchronizedList(new ArrayList<SMSTask>());
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    public void setRunning(boolean run) {
        this.mIsRunning = run;
    }

    public boolean isRunning() {
        return this.mIsRunning;
    }

    public void register(String phoneNumber) {
        // While a request is in progress the call does nothing, so repeated taps start no second
        // task.
        if (!this.mIsRunning) {
            SMSTask task = new SMSTask(this.mContext, this);
            task.addRefreshListener(refreshListener);
            task.smsRegistration(phoneNumber);
            this.mTaskList.add(task);
        }
    }

    public void addStatusButton(Button button) {
        this.mSMSButton = button;
    }

    public void addSMSEditTxT(EditText smsEditTxT) {
        this.mSMSEditTxT = smsEditTxT;
    }

    public void removeSMSTask(SMSTask task) {
        this.mTaskList.remove(task);
    }

    public void release() {
        this.mIsRunning = false;
        if (null != this.mTaskList) {
            for (SMSTask task : this.mTaskList) {
                if (null != task) {
                    task.release();
                }
            }
            this.mTaskList.clear();
        }
        this.mContext = null;
    }

    /**
     * One listener instance serves every task this controller starts; each callback checks the
     * button for null, so the button may be left unset.
     */
    SMSTask.RefreshCallback refreshListener = new SMSTask.RefreshCallback() {

        @Override
        public void onStart() {
            if (null != SMSControl.this.mSMSButton) {
                SMSControl.this.mSMSButton.setEnabled(false);
                SMSControl.this.mSMSButton.setClickable(false);
            }
        }

        @Override
        public void onFinish(SMSTask.SMSInfo smsInfo) {
            if (null != SMSControl.this.mSMSButton) {
                SMSControl.this.mSMSButton.setText("发送验证码");
                SMSControl.this.mSMSButton.setEnabled(true);
                SMSControl.this.mSMSButton.setClickable(true);
            }

            // 自动提取短信验证码
            if (null != smsInfo) {
                String body = smsInfo.smsBody;
                // Only a message whose sender address starts with this prefix, whose body is not
                // empty and contains one of the two listed strings is parsed; any other message
                // leaves the code field untouched.
                if (smsInfo.smsAddress.startsWith("106900") && !TextUtils.isEmpty(body)
                        && (body.contains("金地停车") || body.contains("奇趴停车"))) {
                    // The first run of digits in the body is the code, so a body "code 1234, valid
                    // 5 min" yields "1234".
                    StringBuffer result = new StringBuffer();
                    for (char c : body.toCharArray()) {
                        if (Character.isDigit(c)) {
                            result.append(c);
                        } else if (result.length() > 0) {
                            break;
                        }
                    }
                    SMSControl.this.mSMSEditTxT.setText(result.toString());
                }
            }
            // The flag is cleared even when no code was found, so an unmatched or missing message
            // still allows a new request.
            SMSControl.this.mIsRunning = false;
        }

        @Override
        public void onRunning(String status) {
            if (null != SMSControl.this.mSMSButton) {
                SMSControl.this.mSMSButton.setText(status);
            }
        }
    };

}
