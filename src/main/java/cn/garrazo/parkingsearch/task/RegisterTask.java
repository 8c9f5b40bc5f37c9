/*
 * Registers a new account on a worker thread and, on success, logs straight in with the same phone
 * number and password. userRegistration stores the inputs, starts run and marks the
 * RegisterControl as running. The API callbacks become messages handled on the thread that built
 * the task. handleMessage drives the loading dialog, clears the running flag and shows a result
 * toast, and on success it calls autoLogin through the app's LoginControl.
 */
package cn.garrazo.parkingsearch.task;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import cn.garrazo.parkingsearch.App;
import cn.garrazo.parkingsearch.R;
import cn.garrazo.parkingsearch.api.controller.LoginControl;
import cn.garrazo.parkingsearch.api.controller.RegisterControl;
import cn.garrazo.parkingsearch.net.NCallback;
import cn.garrazo.parkingsearch.ui.view.LoadingView;

/**
 * 注册登陆
 */
public class RegisterTask extends AbsTask {

    private RegisterControl mRegisterControl = null;

    private String mTel = null;

    private String mPassword = null;

    private String mNumberPlate = null;

    private String mSMS = null;

    private LoadingView mLoadingView = null;

    public RegisterTask(Context context, RegisterControl registerControl) {
        super(context);

        mRegisterControl = registerControl;
        mLoadingView = new LoadingView(context);
    }

    /**
     * 注册
     * 
     * @param tele
     * @param password
     * @param numberPlate
     * @param sms
     */
    public void userRegistration(String tele, String password, String numberPlate, String sms) {
        mSMS = sms;
        mTel = tele;
        mPassword = password;
        mNumberPlate = numberPlate;
        // Complete, fail and cancel each clear this flag in handleMessage.
        new Thread(this).start();
        mRegisterControl.setRunning(true);
    }

    @Override
    public void run() {
        mAPI.regist(mTel, mPassword, mNumberPlate, mSMS, new NCallback() {

            @Override
            public void onStart() {
                // Events are sent only while the context is reachable, so nothing arrives after
                // release has nulled it.
                if (null != getWeakContext()) {
                    sendEmptyMessage(ONSTARTED);
                }
            }

            @Override
            public void onFailure(Exception e) {
                if (null != getWeakContext()) {
                    Message message = new Message();
                    message.what = ONFAIL;
                    // Only the exception message is forwarded; when it is null or empty, the
                    // failure branch substitutes the generic register_failure string.
                    message.obj = e.getMessage();
                    sendMessage(message);
                }
            }

            @Override
            public void onComplete(Object content) {
                if (null != getWeakContext()) {
                    Message message = new Message();
                    message.what = ONCOMPLETE;
                    message.obj = content;
                    sendMessage(message);
                }
            }

            @Override
            public void onCancel() {
                if (null != getWeakContext()) {
                    sendEmptyMessage(ONCANCEL);
                }
            }
        });
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        switch (msg.what) {
            case ONSTARTED:
                if (mLoadingView != null && !mLoadingView.isShowing()) {
                    mLoadingView.show();
                }
                break;
            case ONCOMPLETE: {
                mRegisterControl.setRunning(false);

                if (mLoadingView != null && mLoadingView.isShowing()) {
                    mLoadingView.dismiss();
                }

                // The success toast is shown before the automatic login is started.
                Toast.makeText(getWeakContext(),
                        getWeakContext().getString(R.string.register_success), Toast.LENGTH_SHORT).show();
                autoLogin();
                break;
                }
            case ONFAIL: {
                String content = (String) msg.obj;

                mRegisterControl.setRunning(false);

                if (mLoadingView != null && mLoadingView.isShowing()) {
                    mLoadingView.dismiss();
                }
                if (TextUtils.isEmpty(content)) {
                    content = getWeakContext().getString(R.string.register_failure);
                }
                // 提示注册失败
                Toast.makeText(getWeakContext(), content, Toast.LENGTH_SHORT).show();
                break;
            }
            case ONCANCEL:

                mRegisterControl.setRunning(false);
                // Cancellation also detaches the task from its controller; success and failure
                // leave it registered.
                mRegisterControl.removeRegistTask(this);

                if (mLoadingView != null && mLoadingView.isShowing()) {
                    mLoadingView.dismiss();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reuses the app-wide LoginControl, pointing it at this task's context before logging in with
     * the credentials just registered and true as the last argument.
     */
    private void autoLogin() {
        LoginControl loginControl = App.get().getControllerManager().getLoginControl();
        loginControl.setContext(getWeakContext());
        loginControl.login(mTel, mPassword, true);
    }

    /**
     * Hides the dialog, drops queued messages and nulls the context so in-flight callbacks send
     * nothing; the dialog reference is cleared only if it was showing.
     */
    public void release() {
        if (null != mLoadingView && mLoadingView.isShowing()) {
            mLoadingView.dismiss();
            mLoadingView = null;
        }
        removeMessages(ONSTARTED);
        removeMessages(ONCOMPLETE);
        removeMessages(ONFAIL);
        removeMessages(ONCANCEL);
        mWeakContext = null;
    }
}
