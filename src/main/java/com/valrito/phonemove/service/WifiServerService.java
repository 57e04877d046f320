/*
 * Runs one background thread per service instance that accepts a single connection on PORT, hands
 * its stream to receive, then closes both sockets and stops the service. receive reads the
 * count-prefixed batch and writes each file into DCIM/Camera, calling the listener whenever the
 * whole percent changes. Only after every file is on disk does it parse the contacts and calendar
 * files with Gson and insert their entries. The listener field is read only once a sender has
 * connected, so a listener set after the thread starts but before that point still gets callbacks.
 * onDestroy closes the server socket, which ends a pending accept.
 */
package com.valrito.phonemove.service;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.provider.ContactsContract;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valrito.phonemove.bean.ContactBean;
import com.valrito.phonemove.bean.FileTransfer;
import com.valrito.phonemove.manager.CalendarUtil;
import com.valrito.phonemove.manager.CalenderDataStruct;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * Receiving side of a transfer: waits on port 25256 for one sender, saves the batch into
 * DCIM/Camera, imports the contacts and calendar files it carries, and reports progress.
 * Wire format (see SendActivity): int count, then per file UTF name, long size, raw bytes.
 */
public class WifiServerService extends Service {

    /**
     * Port the sender connects to; SendActivity uses the same constant.
     */
    public static final int PORT = 25256;
    /** 联系人数据文件名 */
    public static final String CONTACT_FILE = "临时文件.txt";
    /** 日程数据文件名 */
    public static final String CALENDAR_FILE = "日程类型文件.txt";

    private MyBinder myBinder = new MyBinder();
    /**
     * Passed to receive when a connection arrives; if it is still null, receive reports nothing.
     */
    private OnProgressChangListener progressChangListener;
    /**
     * Shared between the accept thread and onDestroy, which closes it so that a blocking accept
     * ends.
     */
    private ServerSocket serverSocket;
    /**
     * Non-null after the first start command, so later start commands do not open a second
     * listener.
     */
    private Thread thread;

    /**
     * Callbacks made on the thread that runs receive: progress for each file, completion for each
     * file, then one call after the whole batch has been imported.
     */
    public interface OnProgressChangListener {
        void onProgressChanged(FileTransfer fileTransfer, int progress);

        void onTransferFinished(File file);

        void onTransferFinishedGone();
    }

    /**
     * Lets a client bound in the same process reach this service to set the listener.
     */
    public class MyBinder extends Binder {
        public WifiServerService getService() {
            return WifiServerService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return myBinder;
    }

    public void setProgressChangListener(OnProgressChangListener progressChangListener) {
        this.progressChangListener = progressChangListener;
    }

    /**
     * Starts the accept thread on the first call only. START_NOT_STICKY means the system does not
     * recreate the service after killing it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 只开启一次等待线程
        if (thread == null) {
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Socket socket = null;
                    try {
                        // The socket is created unbound so that setReuseAddress can be set before
                        // bind, which is when it takes effect.
                        serverSocket = new ServerSocket();
                        serverSocket.setReuseAddress(true);
                        serverSocket.bind(new InetSocketAddress(PORT));
                        // Blocks until one sender connects; only this connection is served before
                        // the finally block stops the service.
                        socket = serverSocket.accept();
                        receive(WifiServerService.this, socket.getInputStream(), progressChangListener);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            if (socket != null) {
                                socket.close();
                            }
                            if (serverSocket != null) {
                                serverSocket.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Sits in finally, so the service stops after one attempt whether it
                        // succeeded or threw.
                        stopSelf();
                    }
                }
            });
            thread.start();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 关闭等待中的端口，accept 随之结束
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads one batch from the stream, saves each file into DCIM/Camera under its own name,
     * then imports the contacts file and the calendar file if the batch held them.
     * The listener may be null.
     */
    public static void receive(Context context, InputStream inputStream, OnProgressChangListener listener) throws IOException {
        // All received files share this folder; a name that already exists there is overwritten,
        // because FileOutputStream truncates it.
        File dir = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");
        dir.mkdirs();
        DataInputStream in = new DataInputStream(inputStream);
        List<File> files = new ArrayList<>();
        // The count comes first. Zero gives no files and no imports, only the final
        // onTransferFinishedGone call.
        int count = in.readInt();
        byte[] buffer = new byte[8192];
        for (int i = 0; i < count; i++) {
            String name = in.readUTF();
            long size = in.readLong();
            File file = new File(dir, name);
            FileTransfer fileTransfer = new FileTransfer(file.getAbsolutePath(), name, size);
            OutputStream out = new FileOutputStream(file);
            long total = 0;
            int lastProgress = -1;
            try {
                while (total < size) {
                    // Asks for at most the bytes left in this file so the next file's header is
                    // not consumed. For example, with size 10000 the first read asks for 8192 and
                    // the next for 1808.
                    int len = in.read(buffer, 0, (int) Math.min(buffer.length, size - total));
                    // If the stream ends before size bytes arrive, the whole batch stops with an
                    // IOException.
                    if (len == -1) {
                        throw new IOException("连接中断");
                    }
                    out.write(buffer, 0, len);
                    total += len;
                    // Whole percent of this file received; for example, 4096 of 10000 bytes gives
                    // 40. A zero-size file skips the loop, so this never divides by zero.
                    int progress = (int) (total * 100 / size);
                    // 百分比变化时才回调
                    if (listener != null && progress != lastProgress) {
                        lastProgress = progress;
                        listener.onProgressChanged(fileTransfer, progress);
                    }
                }
            } finally {
                // Closed even when a read fails.
                out.close();
            }
            if (listener != null) {
                // Makes each file report 100 exactly once. A zero-size file never enters the loop
                // and gets its 100 here.
                if (lastProgress != 100) {
                    listener.onProgressChanged(fileTransfer, 100);
                }
                listener.onTransferFinished(file);
            }
            files.add(file);
        }
        // Imports start only after every file has been written, so a failure during the transfer
        // means nothing is imported.
        Gson gson = new Gson();
        for (File file : files) {
            // Matched by exact file name against the names SendActivity gives its cache files.
            if (CONTACT_FILE.equals(file.getName())) {
                // The file holds a JSON array of ContactBean; each entry becomes a new contact.
                List<ContactBean> contactBeans = gson.fromJson(readText(file),
                        new TypeToken<List<ContactBean>>() {}.getType());
                for (ContactBean contactBean : contactBeans) {
                    addContact(context, contactBean.getName(), contactBean.getPhone());
                }
            } else if (CALENDAR_FILE.equals(file.getName())) {
                List<CalenderDataStruct> structs = gson.fromJson(readText(file),
                        new TypeToken<List<CalenderDataStruct>>() {}.getType());
                for (CalenderDataStruct struct : structs) {
                    // Each calendar entry is handed to CalendarUtil to insert.
                    CalendarUtil.addCalendarEvent(context, struct);
                }
            }
        }
        // Called once, after the files and imports of the whole batch are done.
        if (listener != null) {
            listener.onTransferFinishedGone();
        }
    }

    /**
     * Reads the whole file into memory and decodes it as UTF-8, the encoding SendActivity writes
     * it in.
     */
    private static String readText(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            in.close();
        }
        return out.toString("UTF-8");
    }

    /**
     * Adds one contact with three inserts: a raw contact, then a name row and a mobile phone row,
     * both tied to that raw contact's id.
     */
    private static void addContact(Context context, String name, String phone) {
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        // A null account type and name make the raw contact local to the device rather than tied
        // to a sync account.
        values.putNull(ContactsContract.RawContacts.ACCOUNT_TYPE);
        values.putNull(ContactsContract.RawContacts.ACCOUNT_NAME);
        Uri rawContactUri = resolver.insert(ContactsContract.RawContacts.CONTENT_URI, values);
        // The new row's id is the last segment of the returned URI; both data rows below refer to
        // it.
        long rawContactId = ContentUris.parseId(rawContactUri);

        // The same ContentValues is cleared before each refill so that no column from an earlier
        // row carries into the next insert.
        values.clear();
        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
        values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        values.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name);
        resolver.insert(ContactsContract.Data.CONTENT_URI, values);

        values.clear();
        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
        values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phone);
        values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        resolver.insert(ContactsContract.Data.CONTENT_URI, values);
    }
}
