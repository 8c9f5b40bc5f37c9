/*
 * Base for background tasks: each subclass is a Handler, so results return to the thread that
 * constructed it, and a Runnable run on a worker thread, with the context held only weakly.
 */
package cn.garrazo.parkingsearch.task;

import android.content.Context;
import android.os.Handler;

import cn.garrazo.parkingsearch.api.API;

import java.lang.ref.WeakReference;

public abstract class AbsTask extends Handler implements Runnable {

    /**
     * Message codes that subclasses send to themselves and switch on in handleMessage.
     */
    public final int ONSTARTED = 1;
    public final int ONCOMPLETE = 2;
    public final int ONFAIL = 4;
    public final int ONCANCEL = 8;

    protected WeakReference<Context> mWeakContext = null;
    protected API mAPI = null;

    public AbsTask(Context context) {
        if (null == mAPI) {
            mAPI = new API();
        }
        if (null == mWeakContext) {
            mWeakContext = new WeakReference<Context>(context);
        }
    }

    public Context getWeakContext() {
        // Null once the context has been collected or a release method has nulled the reference,
        // which callers use to drop late events.
        return null == mWeakContext ? null : mWeakContext.get();
    }
}
