/*
 * Runs the receiving side of a Wi-Fi Direct file transfer: the device makes itself a P2P group
 * owner, shows pulsing rings while it waits, and hands the transfer to a bound WifiServerService.
 * Wi-Fi Direct events arrive through directActionListener, and transfer events through
 * progressChangListener. The flag connectionInfoAvailable is shared by both and by the retry
 * runnable: it stops the group-recreation loop and decides whether the group is removed on exit.
 * When the service reports the end of a transfer, temporary files are deleted, the group is
 * removed and the screen closes with a toast.
 */
package com.valrito.phonemove.ui.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.valrito.phonemove.R;
import com.valrito.phonemove.base.BaseActivity;
import com.valrito.phonemove.bean.FileTransfer;
import com.valrito.phonemove.broadcast.DirectBroadcastReceiver;
import com.valrito.phonemove.iml.DirectActionListener;
import com.valrito.phonemove.service.WifiServerService;
import com.valrito.phonemove.utils.FileoOperations;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class ReciveActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks{
    private static final String TAG = "SearchActivity";
    private boolean wifiP2pEnabled = false;
    private View view;
    private ImageView iv1,iv2,iv3,iv4,iv5;
    private WifiP2pManager wifiP2pManager;
    private WifiP2pManager.Channel channel;
    private BroadcastReceiver broadcastReceiver;
    private TextView title,tv_search,phoneName,tvFile;
    private RecyclerView phonelist;
    private LinearLayout ll_phone_name;
    private RelativeLayout roate,transRl;
    private WifiP2pDevice mWifiP2pDevice;
    private WifiServerService wifiServerService;
    private WifiP2pInfo wifiP2pInfo;
    /**
     * True only after a formed group reports this device as owner, and reset on disconnection; it
     * stops the retry loop and gates removeGroup on every exit path.
     */
    private boolean connectionInfoAvailable;
    private ProgressDialog progressDialog;
    private View trans;
    /**
     * Request code handed to EasyPermissions when the location permission is asked for in
     * createGroup.
     */
    private int RC_PERMISSIONS=10010;
    /**
     * Builds the screen, then starts Wi-Fi Direct; the group and retry steps below need the
     * manager and channel that initEvent sets up.
     */
    @Override
    public void initView() {
        view =findViewById(R.id.status);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the retry loop first so it cannot create a new group after the screen is
                // gone; the group is removed only if a connection was formed.
                handler.removeCallbacks(runnable);
                if(connectionInfoAvailable){
                    removeGroup();
                }
                finish();
            }
        });
        setStatusBar(view);
        iv1 = findViewById(R.id.iv1);
        iv2 = findViewById(R.id.iv2);
        iv3 = findViewById(R.id.iv3);
        iv4 = findViewById(R.id.iv4);
        iv5 = findViewById(R.id.iv5);
        title = findViewById(R.id.title_name);
        title.setText(getResources().getString(R.string.recive_file));
        phonelist= findViewById(R.id.rv_phone);
        phonelist.setVisibility(View.GONE);
        ll_phone_name= findViewById(R.id.ll_phone_name);
        ll_phone_name.setVisibility(View.VISIBLE);

        tv_search = findViewById(R.id.tv_search);
        phoneName = findViewById(R.id.tv_phone_name);
        transRl = findViewById(R.id.trans_rl);
        trans = findViewById(R.id.tran_bg);
        tvFile = findViewById(R.id.tv_file);
        // Each ring scales on from where the previous one ends (1.0→1.4, 1.4→1.8, 1.8→2.2,
        // 2.2→2.5), so together they read as one expanding pulse; iv1 stays still.
        setAnim1();
        setAnim2();
        setAnim3();
        setAnim4();

        roate = findViewById(R.id.roate);
        setRoate();

        // Horizontal bar from 0 to 100 that the user cannot dismiss; onTransferFinished cancels
        // it.
        progressDialog=new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setTitle("正在接收文件");
        progressDialog.setMax(100);
        initEvent();
        // Without Wi-Fi Direct initEvent has closed the screen; there is no group to manage.
        if (wifiP2pManager == null) {
            return;
        }
        // Clears any group this device still owns before asking for a new one.
        removeGroup();
        createGroup();
        // A zero delay runs the first tick at once; from then on the runnable reschedules itself
        // every second.
        handler.postDelayed(runnable,0);
        // The same temporary file names are deleted again in onTransferFinishedGone, so a new
        // session does not start with files from an earlier one.
        String path = Environment.getExternalStorageDirectory() + "/DCIM/Camera";
        FileoOperations.delete(path+"/临时文件.txt");
        FileoOperations.delete(path+"/临时类型文件.txt");

    }

    /**
     * AnimationSet(true) shares one interpolator, and its 800 ms duration is pushed to both
     * children; each child repeats forever, so the pulse never stops on its own.
     */
    private void setAnim1(){
        AnimationSet animationSet = new AnimationSet(true);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f,1.4f,1.0f,1.4f,
                Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f,0.8f);
        scaleAnimation.setDuration(800);
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        animationSet.setDuration(800);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        iv2.startAnimation(animationSet);
    }

    private void setAnim2(){
        AnimationSet animationSet = new AnimationSet(true);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.4f,1.8f,1.4f,1.8f,
                Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.8f,0.6f);
        scaleAnimation.setDuration(800);
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        animationSet.setDuration(800);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        iv3.startAnimation(animationSet);
    }

    private void setAnim3(){
        AnimationSet animationSet = new AnimationSet(true);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.8f,2.2f,1.8f,2.2f,
                Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.6f,0.4f);
        scaleAnimation.setDuration(800);
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        animationSet.setDuration(800);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        iv4.startAnimation(animationSet);
    }

    /**
     * Outermost ring: it grows the least and fades to the lowest alpha, so the pulse dies out at
     * the edge.
     */
    private void setAnim4(){
        AnimationSet animationSet = new AnimationSet(true);
        ScaleAnimation scaleAnimation = new ScaleAnimation(2.2f,2.5f,2.2f,2.5f,
                Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.6f,0.1f);
        scaleAnimation.setDuration(800);
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        animationSet.setDuration(800);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        iv5.startAnimation(animationSet);
    }


    /**
     * A linear interpolator gives the loaded rotation an even speed with no easing at the ends.
     */
    private void setRoate(){
        LinearInterpolator lin = new LinearInterpolator();
        Animation rotate = AnimationUtils.loadAnimation(this,R.anim.rotate_anim);
        rotate.setInterpolator(lin);
        roate.startAnimation(rotate);
    }

    /**
     * If the device has no Wi-Fi Direct service, the screen closes and nothing is registered or
     * bound; onDestroy checks the same null before undoing these steps.
     */
    private void initEvent() {
        wifiP2pManager = (WifiP2pManager) getSystemService(Context.WIFI_P2P_SERVICE);
        if(wifiP2pManager == null) {
            finish();
            return;
        }
        // directActionListener also serves as the channel listener, so onChannelDisconnected is
        // called if the framework drops this channel.
        channel = wifiP2pManager.initialize(this, getMainLooper(), directActionListener);

        broadcastReceiver = new DirectBroadcastReceiver(wifiP2pManager, channel, directActionListener);

        // The receiver gets the same manager, channel and listener, and sees the P2P broadcasts
        // matched by its filter until onDestroy unregisters it.
        registerReceiver(broadcastReceiver, DirectBroadcastReceiver.getIntentFilter());

        bindService();
    }


    /**
     * BIND_AUTO_CREATE creates WifiServerService if it is not running; the activity's binding
     * keeps it alive until unbindService.
     */
    private void bindService(){
        Intent intent = new Intent(this, WifiServerService.class);

        bindService(intent, serviceConnection, BIND_AUTO_CREATE);
    }

    /**
     * Links the bound service to this screen: on connect the progress listener is handed over, and
     * on an unexpected disconnect the reference is dropped and the binding is asked for again.
     */
    private ServiceConnection serviceConnection = new ServiceConnection(){

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The cast works only because the service hands back its own MyBinder in the same
            // process.
            WifiServerService.MyBinder myBinder = (WifiServerService.MyBinder)binder;
            wifiServerService = myBinder.getService();
            wifiServerService.setProgressChangListener(progressChangListener);

        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            wifiServerService = null;
            // onServiceDisconnected fires when the service's process is lost, not on
            // unbindService, so rebinding here restores the link for a running screen.
            bindService();// 重新绑定服务
        }
    };
    /**
     * Last group reported through getWifiP2pGroup, null until one arrives; removeGroup uses it to
     * delete the saved group record.
     */
    WifiP2pGroup wifiP2pGroup;
    /**
     * Wi-Fi Direct callbacks from the channel and DirectBroadcastReceiver; only connection, peer
     * and group reports change state here.
     */
    private DirectActionListener directActionListener = new DirectActionListener(){

        @Override
        public void wifiP2pEnabled(boolean enabled) {

        }

        @Override
        public void onConnectionInfoAvailable(WifiP2pInfo wifiP2pInfo) {
            Log.e("DirectBroadcastReceiver","---------");
            // A formed group where this device is not the owner is ignored, so the flag and the
            // service start apply only to the receiving owner role.
            if (wifiP2pInfo.groupFormed && wifiP2pInfo.isGroupOwner) {
                connectionInfoAvailable = true;
                if (wifiServerService != null) {
                    // If the binding has not connected yet, wifiServerService is null and nothing
                    // is started at this point.
                    startService(WifiServerService.class);
                }
            }
        }


        @Override
        public void onDisconnection() {
            connectionInfoAvailable = false;
        }

        @Override
        public void onSelfDeviceAvailable(WifiP2pDevice wifiP2pDevice) {
            Log.e(TAG,"-------------->>>"+wifiP2pDevice.deviceName);
        }

        @Override
        public void onPeersAvailable(Collection<WifiP2pDevice> wifiP2pDeviceList) {
            Log.e(TAG,"--------------"+wifiP2pDeviceList.size());
            // Each peer overwrites the shown name, so with peers A and B the screen ends up
            // showing B.
            for (WifiP2pDevice wifiP2pDevice : wifiP2pDeviceList){
                Log.e(TAG,""+wifiP2pDevice.deviceName);
                phoneName.setText(wifiP2pDevice.deviceName);
                tv_search.setText(getResources().getString(R.string.conect_status_coneced));
            }

        }

        @Override
        public void onChannelDisconnected() {

        }

        @Override
        public void getWifiP2pGroup(WifiP2pGroup group) {
            // Kept so a later removeGroup can delete this group's saved record as well.
            wifiP2pGroup = group;
        }


    };

    /**
     * Called by WifiServerService, so every view change is posted to the UI thread with
     * runOnUiThread.
     */
    private WifiServerService.OnProgressChangListener progressChangListener = new WifiServerService.OnProgressChangListener(){

        @Override
        public void onProgressChanged(FileTransfer fileTransfer, int progress) {
            Log.e(TAG, "progressChangListener=" + fileTransfer.getFilePath());
            // Only the overlay visibility reacts to progress.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The overlay is shown once, on the first update below 100; a value of 100
                    // changes nothing, and onTransferFinishedGone hides it.
                    if (progress < 100) {
                        if (transRl.getVisibility() == View.GONE) {
                            transRl.setVisibility(View.VISIBLE);
                            trans.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        }

        @Override
        public void onTransferFinished(final File file) {
            // Views and the dialog must be touched on the UI thread, which is why the work is
            // posted rather than done here.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.cancel();
                    if (file != null && file.exists()) {
                        Log.e(TAG,"传输完成");
                    }

                }
            });
        }

        @Override
        public void onTransferFinishedGone() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e(TAG+"--","传输完成");
                    // Hides both overlay views shown by onProgressChanged before the screen
                    // closes.
                    transRl.setVisibility(View.GONE);
                    trans.setVisibility(View.GONE);
                    // Removes the two files cleared at start plus a third temporary file from the
                    // same folder.
                    String path = Environment.getExternalStorageDirectory() + "/DCIM/Camera";
                    FileoOperations.delete(path+"/临时文件.txt");
                    FileoOperations.delete(path+"/临时类型文件.txt");
                    FileoOperations.delete(path+"/日程类型文件.txt");
                    // Same rule as the back paths: only a group that formed a connection is
                    // removed.
                    if(connectionInfoAvailable){
                        removeGroup();
                    }
                    // The toast is built with this activity after finish() and still shows,
                    // because finish only schedules the close; it names the folder the files were
                    // saved to.
                    finish();
                    Toast.makeText(ReciveActivity.this,
                            getResources().getString(R.string.recive_success)+path, Toast.LENGTH_LONG).show();

                }
            });
        }
    };


    /**
     * Seconds counted since the last group recreation; reset to 0 each time it reaches 10.
     */
    int tickCount = 0;
    private Handler handler = new Handler();
    // Re-creates the group every 10 seconds until a connection is available
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Example: the first tick runs at 0 s with count 1, so count 10 is reached at about 9
            // s; after the reset, each later recreation comes 10 ticks, about 10 s, later.
            tickCount++;
            Log.e("重连",tickCount+"-------"+connectionInfoAvailable);
            if(connectionInfoAvailable){
                // Only the pending copy is removed; this run already executed, so the loop simply
                // stops once a connection exists.
                handler.removeCallbacks(runnable);
            }else {
                // The next tick is scheduled before the recreation check, so a slow removeGroup or
                // createGroup call does not delay it.
                handler.postDelayed(this,1*1000);
                if(tickCount==10){
                    tickCount=0;
                    removeGroup();
                    createGroup();
                }
            }
        }
    };


    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // However the screen closes, the retry loop stops with it.
        handler.removeCallbacks(runnable);
        // The listener is cleared before unbinding, so a running transfer stops calling into this
        // finished activity.
        if(wifiServerService!=null){
            wifiServerService.setProgressChangListener(null);
        }
        // Pairs with bindService and registerReceiver in initEvent, which run only when the
        // device has Wi-Fi Direct; the binding is released even if it never connected.
        if (wifiP2pManager != null) {
            unbindService(serviceConnection);
            unregisterReceiver(broadcastReceiver);
        }
        // The service may also have been started through startService, and unbinding does not stop
        // a started service, so it is stopped here explicitly.
        Intent intent = new Intent(this, WifiServerService.class);

        stopService(intent);
    }

    /**
     * Asynchronous; the result comes back on the channel's main looper. On success the saved
     * record of the last reported group is also deleted, so the next createGroup does not reuse
     * it.
     */
    private void removeGroup() {
        wifiP2pManager.removeGroup(channel, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                Log.e(TAG," removeGroup  onSuccess");
                // No group has been reported yet, so there is no saved record to delete.
                if(wifiP2pGroup ==null){
                    return;
                }
                deletePersistentGroup(wifiP2pGroup);

            }

            @Override
            public void onFailure(int i) {
                Log.e(TAG,"removeGroup onFailure");
            }

        });
    }
    /**
     * Needs ACCESS_FINE_LOCATION; without it, no group is created. If the permission is missing,
     * it is requested and onPermissionsGranted calls back here; in both cases this call returns
     * early.
     */
    public void createGroup() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (!EasyPermissions.hasPermissions(this, getPermissions())) {
                EasyPermissions.requestPermissions(this, "程序运行需要存储权限", RC_PERMISSIONS,getPermissions());
                return;
            }
            return;
        }
        // The result is only logged; a failed attempt is retried by the runnable every 10 seconds
        // until a connection is available.
        wifiP2pManager.createGroup(channel, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                Log.e(TAG,"createGroup  onSuccess");
            }

            @Override
            public void onFailure(int i) {
                Log.e(TAG,"createGroup  onFailure");

            }
        });
    }

    @Override
    public int loadLayout() {
        // The search screen's layout; initView hides its phone list and shows the single
        // phone-name row instead.
        return R.layout.activity_search;
    }

    /**
     * Retries the group creation that was skipped while the permission was missing.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        createGroup();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }
    /**
     * Single source of the permission list for both the check and the request in createGroup.
     */
    public String[] getPermissions() {
        return new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION
        };
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch(keyCode){
            // Same exit steps as the back button in initView: stop the retry loop, remove a
            // connected group, close.
            case KeyEvent.KEYCODE_BACK:
                handler.removeCallbacks(runnable);
                if(connectionInfoAvailable) {
                    removeGroup();
                }
                finish();
                // finish() has already run; returning false only reports the key as not consumed.
                return false;
            default:
                return super.onKeyDown(keyCode,event);
        }
    }

    // Hidden API, reached by reflection
    private void deletePersistentGroup(WifiP2pGroup wifiP2pGroup) {
        try {
            // getMethod resolves public methods only; the id it returns picks the saved group to
            // delete.
            Method getNetworkId = WifiP2pGroup.class.getMethod("getNetworkId");
            Integer networkId = (Integer) getNetworkId.invoke(wifiP2pGroup);

            // Looked up with the primitive int type, so the lookup matches a method whose network
            // id parameter is int, not Integer.
            Method deletePersistentGroup = WifiP2pManager.class.getMethod(
                    "deletePersistentGroup",
                    WifiP2pManager.Channel.class,
                    Integer.TYPE,
                    WifiP2pManager.ActionListener.class);

            // The Integer from getNetworkId is unboxed for the int parameter by Method.invoke; the
            // result comes back through the listener, not the return value.
            deletePersistentGroup.invoke(wifiP2pManager, channel, networkId,
                    new WifiP2pManager.ActionListener() {
                        @Override
                        public void onSuccess() {
                            Log.e(TAG, "deletePersistentGroup onSuccess");
                        }

                        @Override
                        public void onFailure(int reason) {
                            Log.e(TAG, "deletePersistentGroup failure: " + reason);
                        }
                    });
        } catch (NoSuchMethodException e) {
            // Each reflection failure is logged and ignored, so a device without this method only
            // keeps the saved group record.
            Log.e("WIFI", "Could not delete persistent group", e);
        } catch (InvocationTargetException e) {

            Log.e("WIFI", "Could not delete persistent group", e);
        } catch (IllegalAccessException e) {

            Log.e("WIFI", "Could not delete persistent group", e);
        }
    }



}
