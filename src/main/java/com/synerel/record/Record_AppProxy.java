/*
 * Hooks application start-up to bind the screen-recording service and register the shared Record
 * listener, so recording is ready before any page calls Record. Once the binding connects, the
 * service taken from the binder is handed to ScreenUtil.
 */
package com.synerel.record;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import io.dcloud.weex.AppHookProxy;

public class Record_AppProxy implements AppHookProxy{

    private ServiceConnection mServiceConnection;

    @Override
    public void onCreate(Application application) {
        startScreenRecordService(application); //绑定录屏服务
    }

    /**
     * 开启录屏服务，提前设置监听录屏
     */
    private void startScreenRecordService(Application application) {
        mServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                ScreenUtil.setScreenService(((ScreenRecordService.RecordBinder) service).getRecordService());
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };
        Intent intent = new Intent(application.getApplicationContext(), ScreenRecordService.class);
        // BIND_AUTO_CREATE creates the service if needed. Binding is asynchronous, so
        // setScreenService runs later, while the listener below is added at once.
        application.getApplicationContext().bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE); //开启服务去录屏
        Log.i("init", "Record service bound");
        ScreenUtil.addRecordListener(Record.getInstance().getRecordListener());
    }
}
