/*
 * Logs a user in on a worker thread and reacts to the outcome on the thread that constructed the
 * task. userLogin stores the credentials and the silent flag, starts run and marks the
 * LoginControl as running, and the API callbacks turn each event into a message to this Handler.
 * handleMessage shows or hides the loading dialog and clears the running flag. On success it also
 * saves the MQTT settings and credentials, starts the push service and opens MainActivity. Silent
 * mode suppresses the dialog and toasts, and is reset after each finished or cancelled attempt.
 */
package cn.garrazo.parkingsearch.task;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.widget.Toast;

import cn.garrazo.parkingsearch.R;
import cn.garrazo.parkingsearch.api.controller.LoginControl;
import cn.garrazo.parkingsearch.net.NCallback;
import cn.garrazo.parkingsearch.service.PushService;
import cn.garrazo.parkingsearch.ui.activity.MainActivity;
import cn.garrazo.parkingsearch.ui.view.LoadingView;
import cn.garrazo.parkingsearch.utils.KVUtil;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * 登陆
 */
public class LoginTask extends AbsTask {

    private LoginControl mLoginControl = null;

    private String mUsername = null;

    private String mPassword = null;

    /**
     * Starts true, but the constructor sets it false and userLogin sets it again for each call.
     */
    private boolean mSilent = true;

    private LoadingView mLoadingView = null;

    public LoginTask(Context context, LoginControl loginControl) {
        super(context);

        mSilent = false;
        mLoginControl = loginControl;
        // One dialog is created per task and reused across attempts until release drops it.
        mLoadingView = new LoadingView(context);
    }

    public void userLogin(String username, String password, boolean silent) {

        mSilent = silent;
        mUsername = username;
        mPassword = password;

        new Thread(this).start();
        // Complete, fail and cancel each clear this flag in handleMessage; start does not.
        mLoginControl.setRunning(true);
    }

    @Override
    public void run() {
        mAPI.login(mUsername, mPassword, new NCallback() {

            @Override
            public void onStart() {
                // Events are dropped once the context is gone, for example after release nulls it,
                // so no UI work runs against a closed screen.
                if (null != getWeakContext()) {
                    sendEmptyMessage(ONSTARTED);
                }
            }

            @Override
            public void onFailure(Exception e) {
                if (null != getWeakContext()) {
                    Message message = new Message();
                    message.what = ONFAIL;
                    // Only the exception message crosses to the handler, and Exception.getMessage
                    // may return null; the failure branch shows a fixed string instead.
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
            case ONSTARTED: {
                if (mLoadingView != null && !mLoadingView.isShowing() && !mSilent) {
                    mLoadingView.show();
                }
                break;
            }
            case ONCOMPLETE: {
                mLoginControl.setRunning(false);

                // The success payload must be a Gson JsonObject, since the cast throws
                // ClassCastException for any other type.
                JsonObject jsonOjbect = (JsonObject) msg.obj;

                // Saved before PushService.actionStart is called, so storage already holds this
                // login's values when the service starts.
                statusLoginSave(jsonOjbect);

                if (mLoadingView != null && mLoadingView.isShowing()) {
                    mLoadingView.dismiss();
                }
                if (!mSilent) {
                    // getWeakContext is not rechecked here; the callback checked it before
                    // sending, but release may have run since.
                    Toast.makeText(getWeakContext(),
                            getWeakContext().getString(R.string.login_success), Toast.LENGTH_SHORT).show();
                }
                mSilent = false;

                PushService.actionStart(getWeakContext());
                Intent intent = new Intent();
                intent.setClass(getWeakContext(), MainActivity.class);
                getWeakContext().startActivity(intent);
                break;
            }
            case ONFAIL: {
                mLoginControl.setRunning(false);

                if (mLoadingView != null && mLoadingView.isShowing()) {
                    mLoadingView.dismiss();
                }
                if (!mSilent) {
                    Toast.makeText(getWeakContext(),
                            getWeakContext().getString(R.string.login_failure), Toast.LENGTH_SHORT).show();

                }
                mSilent = false;
                break;
            }
            case ONCANCEL: {
                mSilent = false;
                mLoginControl.setRunning(false);
                // Only cancellation detaches the task from its controller; success and failure
                // leave it registered.
                mLoginControl.removeLoginTask(this);

                if (mLoadingView != null && mLoadingView.isShowing()) {
                    mLoadingView.dismiss();
                }
                break;
            }
            default:
                break;
        }

    }
	/**
	 * Each MQTT value is stored only when its key is present and not JSON null, and getAsString
	 * turns a numeric port into text. The login flag, user name and password are stored after the
	 * MQTT values.
	 */
	private void statusLoginSave(JsonObject jsonOjbect){
        try {
            JsonElement jsonElementhost = jsonOjbect.get("mqtthost");
            if (jsonElementhost != null && !jsonElementhost.isJsonNull()) {
                KVUtil.putString(mWeakContext.get(), "parking_mqtthost", jsonElementhost.getAsString());
            }
            JsonElement jsonElementPort = jsonOjbect.get("mqttport");
            if (jsonElementPort != null && !jsonElementPort.isJsonNull()) {
            	KVUtil.putString(mWeakContext.get(), "parking_mqttport", jsonElementPort.getAsString());
            }
            JsonElement jsonElementName = jsonOjbect.get("mqttusername");
            if (jsonElementName != null && !jsonElementName.isJsonNull()) {
            	KVUtil.putString(mWeakContext.get(), "parking_mqttusername", jsonElementName.getAsString());
            }
            JsonElement jsonElementPwd = jsonOjbect.get("mqttpwd");
            if (jsonElementPwd != null && !jsonElementPwd.isJsonNull()) {
            	KVUtil.putString(mWeakContext.get(), "parking_mqttpwd", jsonElementPwd.getAsString());
            }
            
            KVUtil.putBoolean(mWeakContext.get(), "parking_user_login", true);
            KVUtil.putString(mWeakContext.get(), "parking_user_name", mUsername);
            KVUtil.putString(mWeakContext.get(), "parking_pass_word", mPassword);
        } catch (Exception e) {
        	// Any exception while reading or saving asks KVUtil to clear the store named here, so
        	// partial writes do not stay behind with the login flag.
        	KVUtil.clear(
                                    getWeakContext(),
                                    "parking.utils.SharedPreferencesUtil");
            e.printStackTrace();
        }

    }

    /**
     * Call when the owning screen goes away: it hides the dialog, drops queued messages and nulls
     * the context, so callbacks still in flight send nothing. The dialog reference is cleared only
     * if it was showing.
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
        mSilent = false;
    }
}
