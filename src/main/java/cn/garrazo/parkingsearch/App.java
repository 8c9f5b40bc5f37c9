/*
 * Application subclass that, on its first onCreate, stores itself in a static field, initialises
 * the Baidu map SDK and builds the network, controller and database managers. The rest of the app
 * reaches them through App.get() and the getters.
 */
package cn.garrazo.parkingsearch;

import android.app.Application;

import cn.garrazo.parkingsearch.api.controller.ControllerManager;
import cn.garrazo.parkingsearch.db.DatabaseManager;
import cn.garrazo.parkingsearch.net.NetManager;

import com.baidu.mapapi.SDKInitializer;

public class App extends Application {
    /**
     * Set once in onCreate and null until then, so L and API need App.onCreate to have run first.
     */
    private static App instance = null;

    public boolean isLogOpen() {
        return mLogSwitch;
    }

    /**
     * Read by L.log through isLogOpen; when false, every L call returns without writing.
     */
    private boolean mLogSwitch = true;// 开启LOG

    private NetManager mNetManager = null;

    private ControllerManager mControllerManager = null;

    private DatabaseManager mDatabaseManager = null;

    @Override
    public void onCreate() {
        super.onCreate();
        if (instance == null) {
            instance = this;
            SDKInitializer.initialize(this);
            mNetManager = new NetManager();
            mControllerManager = new ControllerManager();
            mDatabaseManager = new DatabaseManager(this);
        }
    }

    public static App get() {
        return instance;
    }

    public DatabaseManager getDatabaseManager() {
        return mDatabaseManager;
    }

    public NetManager getNetManager() {
        return mNetManager;
    }

    public ControllerManager getControllerManager() {
        return mControllerManager;
    }
}
