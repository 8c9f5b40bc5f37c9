/*
 * Keeps the registration tasks started through one context so they can be released together.
 * register runs only while the running flag is false: it builds a RegisterTask bound to the stored
 * context and to this controller, starts it with the four values and adds it to a synchronized
 * list. Tasks can take themselves out through removeRegistTask. release releases and clears every
 * listed task, resets the flag and drops the context, so a later register passes a null context
 * unless setContext is called again.
 */
package cn.garrazo.parkingsearch.api.controller;

import android.content.Context;

import cn.garrazo.parkingsearch.task.RegisterTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RegisterControl {

    private Context mContext = null;

    private boolean mIsRunning = false;

    private List<RegisterTask> mTaskList = null;

    public RegisterControl() {
        this.mTaskList = Collections.synchronizedList(new ArrayList<RegisterTask>());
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

    public void register(String phoneNumber, String password, String car, String credential) {
        if (!this.mIsRunning) {
            RegisterTask task = new RegisterTask(this.mContext, this);
            task.userRegistration(phoneNumber, password, car, credential);
            this.mTaskList.add(task);
        }
    }

    public void removeRegistTask(RegisterTask task) {
        this.mTaskList.remove(task);
    }

    public void release() {
        this.mIsRunning = false;
        if (null != this.mTaskList) {
            for (RegisterTask task : this.mTaskList) {
                if (null != task) {
                    task.release();
                }
            }
            this.mTaskList.clear();
        }
        this.mContext = null;
    }

}
