/*
 * Bound service whose binder gives clients the service object itself, through which they start a
 * thread listening on WifiServerService.PORT; START_STICKY asks the system to recreate the service
 * after it is killed.
 */
package com.valrito.phonemove.manager;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.valrito.phonemove.service.WifiServerService;

public class LocalService extends Service {
    private IBinder iBinder =new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return iBinder;
    }

    public class LocalBinder extends Binder {

        public LocalService getService(){
            return LocalService.this;
        }
    }

    /**
     * 开启一个等待数据传输的线程
     */
    public void startWaitDataThread(){
        // Each call starts another listening thread on the same port.
        new ListenThread(WifiServerService.PORT).start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }
}
