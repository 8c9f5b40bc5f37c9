/*
 * Fetches, adds or deletes the user's licence plates on a worker thread and reports back through
 * RefreshCarListListener. Each request method records its operation in mStatus along with the data
 * it needs, starts run and marks the PersonalCarControl as running. Both run and the completion
 * dispatch switch on mStatus. One shared NCallback turns API events into messages to this Handler,
 * whose handleMessage drives the loading dialog, shows failure text and passes successful results
 * to the matching completion method. mStatus, mCar and the listener are single fields, so a second
 * request started before the first completes replaces them.
 */
package cn.garrazo.parkingsearch.task;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import cn.garrazo.parkingsearch.api.bean.Car;
import cn.garrazo.parkingsearch.api.controller.PersonalCarControl;
import cn.garrazo.parkingsearch.net.NCallback;
import cn.garrazo.parkingsearch.ui.view.LoadingView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 获取用户车牌列表，增加车牌，删除车牌
 */
public class PersonalCarTask extends AbsTask {

    /**
     * Operation codes for mStatus. The initial -1 matches no case, so run and the dispatch do
     * nothing until a request method sets it.
     */
    private static final int DEL = 20;

    private static final int ADD = 21;

    private static final int GET = 22;

    private int mStatus = -1;

    private Car mCar = null;

    private String mUserId = null;

    private LoadingView mLoadingView = null;

    private PersonalCarControl mPersonalCarControl = null;

    private RefreshCarListListener mRefreshCarListListener = null;

    /**
     * Shared by all three operations; events are forwarded only while the context is still
     * reachable.
     */
    NCallback callback = new NCallback() {

        @Override
        public void onStart() {
            if (null != getWeakContext()) {
                sendEmptyMessage(ONSTARTED);
            }
        }

        @Override
        public void onFailure(Exception e) {
            if (null != getWeakContext()) {
                Message message = new Message();
                message.what = ONFAIL;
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
    };

    public PersonalCarTask(Context context, PersonalCarControl personalCarControl) {
        super(context);

        mPersonalCarControl = personalCarControl;
        // Built from the weak reference just set in the base constructor, which still holds the
        // passed context here.
        mLoadingView = new LoadingView(mWeakContext.get());
    }

    public void requestPlateNumList(String userId, RefreshCarListListener listener) {

        mStatus = GET;
        mUserId = userId;
        new Thread(this).start();
        mRefreshCarListListener = listener;
        mPersonalCarControl.setRunning(true);
    }

    public void plateNumAdd(Car car, RefreshCarListListener listener) {

        mCar = car;
        mStatus = ADD;
        new Thread(this).start();
        mRefreshCarListListener = listener;
        mPersonalCarControl.setRunning(true);
    }

    public void plateNumDel(Car car, RefreshCarListListener listener) {

        mCar = car;
        mStatus = DEL;
        new Thread(this).start();
        mRefreshCarListListener = listener;
        mPersonalCarControl.setRunning(true);
    }

    @Override
    public void run() {
        switch (mStatus) {
            case DEL:
                runDel();
                break;
            case ADD:
                runAdd();
                break;
            case GET:
                runGet();
                break;
            default:
                break;
        }
    }

    private void runGet() {
        mAPI.getPlateNumList(mUserId, callback);
    }

    private void runAdd() {
        // Adding needs the car's member id, plate number and engine number; deleting needs only
        // its id.
        mAPI.plateNumAdd(mCar.getMEMBERID(), mCar.getCARNUM(), mCar.getENGINENO(), callback);
    }

    private void runDel() {
        mAPI.plateNumDelete(mCar.getID(), callback);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        switch (msg.what) {
            case ONSTARTED:
                if (null != mLoadingView && !mLoadingView.isShowing()) {
                    mLoadingView.show();
                }
                break;
            case ONCOMPLETE:
                mPersonalCarControl.setRunning(false);

                if (null != mLoadingView && mLoadingView.isShowing()) {
                    mLoadingView.dismiss();
                }
                // Routed by mStatus, the operation most recently requested on this task.
                dispatchCompleteResult(msg.obj);
                break;
            case ONFAIL:

                mPersonalCarControl.setRunning(false);

                if (null != mLoadingView && mLoadingView.isShowing()) {
                    mLoadingView.dismiss();
                }
                // On failure the exception message is shown as a toast; nothing is shown when it
                // is null or empty.
                String content = (String) msg.obj;
                if (!TextUtils.isEmpty(content)) {
                    Toast.makeText(getWeakContext(), content, Toast.LENGTH_SHORT).show();
                }
                break;
            case ONCANCEL:
                mPersonalCarControl.setRunning(false);
                // Cancel also removes this task from its controller, which complete and fail do
                // not.
                mPersonalCarControl.removePersonalCarTask(this);

                if (null != mLoadingView && mLoadingView.isShowing()) {
                    mLoadingView.dismiss();
                }
                break;
            default:
                break;
        }

    }

    private void dispatchCompleteResult(Object object) {
        switch (mStatus) {
            case DEL:
                plateNumDelComplete(object);
                break;
            case ADD:
                plateNumAddComplete(object);
                break;
            case GET:
                plateNumListComplete(object);
                break;
            default:
                break;
        }
    }

    private void plateNumDelComplete(Object object) {

        if (null != mRefreshCarListListener) {
            // Delete ignores the response and reports back the car that was passed to plateNumDel.
            mRefreshCarListListener.onDeleted(mCar);
        }
    }

    private void plateNumAddComplete(Object object) {
        if (null != mRefreshCarListListener) {
            // Add ignores the response and calls onRefresh with null instead of a list.
            mRefreshCarListListener.onRefresh(null);
        }
    }

    private void plateNumListComplete(Object object) {
        List<Car> cars = null;
        if (null != object) {
            // Only a JSON array becomes cars: Gson maps each element to a Car using the list type
            // captured by the TypeToken. A JsonObject or null result makes no listener call.
            if (object instanceof JsonArray) {
                JsonArray jsonArray = (JsonArray) object;
                Gson gson = new Gson();
                cars = gson.fromJson(jsonArray, new TypeToken<List<Car>>() {
                }.getType());
                mRefreshCarListListener.onRefresh(cars);
            } else if (object instanceof JsonObject) {
                JsonObject jsonObject = (JsonObject) object;

            }
        }
    }

    /**
     * Hides the dialog, drops queued messages and nulls the context, so later callback events are
     * ignored; the dialog reference is cleared only if it was showing.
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

    /**
     * Called from handleMessage on the Handler's thread. onRefresh receives the fetched list, or
     * null after an add, and onDeleted receives the car whose deletion was requested.
     */
    public interface RefreshCarListListener {

        public void onRefresh(List<Car> cars);

        public void onDeleted(Car car);
    }
}
