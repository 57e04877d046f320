/*
 * Backs the tests' device with one SQLite-backed ContentProvider class, registered under the
 * media, contacts and calendar authorities. Each content URI maps by its path to a table or view,
 * a trailing numeric id becomes an "_id =" filter, and deleting a media row also deletes the file
 * named in its _data column. The static helpers write real files or rows and list them through the
 * app context's ContentResolver, so app code reading the standard URIs finds them. install must
 * run before any query, and resetFileManager before the app rescans.
 */
package com.valrito.phonemove;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import com.valrito.phonemove.app.MyApp;
import com.valrito.phonemove.manager.FileManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;

/**
 * The device as the tests see it: Robolectric has no media, contacts or calendar provider, so one
 * SQLite-backed provider answers for all three the way Android's would (rows over files the tests
 * write; deleting a media row deletes its file).
 */
public class TestDevice {
    static final String NAME = ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE;
    static final String PHONE = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;

    public static class Provider extends ContentProvider {
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // An in-memory database, so every provider instance starts empty. Table names match
            // what table() derives from the URIs the app and helpers use.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE images(_id INTEGER PRIMARY KEY, _data, _display_name, _size INTEGER, mime_type, date_modified INTEGER, bucket_display_name)");
            db.execSQL("CREATE TABLE video(_id INTEGER PRIMARY KEY, _data, _size INTEGER, _display_name, title, date_added, date_modified, mime_type,"
                    + " duration, artist, album, resolution, description, isprivate, tags, category, language, latitude, longitude, datetaken,"
                    + " mini_thumb_magic, bucket_id, bucket_display_name, bookmark)");
            db.execSQL("CREATE TABLE thumbnails(_id INTEGER PRIMARY KEY, _data, video_id, kind, width, height)");
            db.execSQL("CREATE TABLE audio(_id INTEGER PRIMARY KEY, _data, _display_name, album, artist, _size INTEGER, duration INTEGER, title_key)");
            db.execSQL("CREATE TABLE raw_contacts(_id INTEGER PRIMARY KEY, account_name, account_type)");
            db.execSQL("CREATE TABLE data(_id INTEGER PRIMARY KEY, raw_contact_id, mimetype, data1, data2)");
            // Pairs each phone data row with its contact's name row through raw_contact_id. The
            // LEFT JOIN keeps a phone with no name, giving it a null display_name.
            db.execSQL("CREATE VIEW phones AS SELECT p._id AS _id, p.data1 AS data1, n.data1 AS display_name FROM data p"
                    + " LEFT JOIN data n ON n.raw_contact_id = p.raw_contact_id AND n.mimetype = '" + NAME + "'"
                    + " WHERE p.mimetype = '" + PHONE + "'");
            db.execSQL("CREATE TABLE calendars(_id INTEGER PRIMARY KEY, name)");
            db.execSQL("CREATE TABLE events(_id INTEGER PRIMARY KEY, calendar_id, title, description, dtstart INTEGER, dtend INTEGER, eventTimezone)");
            return true;
        }

        /** content://media/external/images/media/5 -> images; .../video/thumbnails -> thumbnails; data/phones -> phones */
        static String table(Uri uri) {
            List<String> segments = uri.getPathSegments();
            int last = segments.size() - 1;
            if (segments.get(last).matches("\\d+")) {
                last--;
            }
            return segments.get(last).equals("media") ? segments.get(last - 1) : segments.get(last);
        }

        static String where(Uri uri, String selection) {
            String id = uri.getLastPathSegment();
            return id != null && id.matches("\\d+") ? "_id = " + id : selection;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Grouping and having are not supported; the projection, selection, arguments and sort
            // order go straight to SQLite.
            return db.query(table(uri), projection, where(uri, selection), args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // db.insert returns -1 on failure, so a failed insert yields a URI ending in -1.
            return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // The contacts and calendar tables have no _data column, so only media tables have
            // files removed. The paths are read before the rows are deleted, since they are gone
            // afterwards.
            String table = table(uri);
            if (!table.equals("events") && !table.equals("calendars") && !table.equals("data") && !table.equals("raw_contacts")) {
                try (Cursor c = db.query(table, new String[]{"_data"}, where(uri, selection), args, null, null, null)) {
                    while (c.moveToNext()) {
                        new File(c.getString(0)).delete();
                    }
                }
            }
            return db.delete(table, where(uri, selection), args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update(table(uri), values, where(uri, selection), args);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    /**
     * Registers the provider under the media, contacts and calendar authorities, and makes the first
     * decode here: Robolectric's native decoder sets itself up on it, unsafely when several threads
     * (the scans' workers, Glide's) decode at once.
     */
    public static void install() throws Exception {
        Robolectric.setupContentProvider(Provider.class, MediaStore.AUTHORITY);
        Robolectric.setupContentProvider(Provider.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(Provider.class, CalendarContract.AUTHORITY);
        // The probe is a JPEG of solid black in the cache folder, decoded once on the test thread.
        File probe = new File(RuntimeEnvironment.getApplication().getCacheDir(), "probe.jpg");
        try (FileOutputStream out = new FileOutputStream(probe)) {
            solid(Color.BLACK).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        BitmapFactory.decodeFile(probe.getPath());
    }

    /** FileManager is a process-wide singleton: a new test's application gets a fresh one. */
    public static void resetFileManager(MyApp app) throws Exception {
        // Clears the static instance through reflection so that getInstance builds a new manager
        // bound to this test's application; the cached folder list is dropped too.
        Field field = FileManager.class.getDeclaredField("mInstance");
        field.setAccessible(true);
        field.set(null, null);
        app.fileManager = FileManager.getInstance(app);
        app.imgFolderBeans = null;
    }

    public static File camera() {
        // The folder is created up front so the helpers and write() can place files in it.
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        return dir;
    }

    /** Writes a JPEG of the bitmap and lists it in the media store with the given size. */
    public static File addImage(Context context, File file, Bitmap bitmap, long size) throws Exception {
        // The size argument becomes the media row's _size, regardless of how many bytes the JPEG
        // actually takes.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return list(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, file, size, "image/jpeg");
    }

    /** Lists a written file in the media store under the given table. */
    static File list(Context context, Uri table, File file, long size, String mime) {
        // Only these four columns are set; the rest, such as bucket_display_name and
        // date_modified, stay null.
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("_display_name", file.getName());
        values.put("_size", size);
        values.put("mime_type", mime);
        context.getContentResolver().insert(table, values);
        return file;
    }

    public static Bitmap solid(int color) {
        // A 64 x 64 ARGB_8888 bitmap filled with one colour, which is the width the decode test
        // expects back.
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** Writes a small file as a video and lists it in the media store. */
    public static File addVideo(Context context, File file, long size) throws Exception {
        // The file holds 64 zero bytes and is always listed as video/mp4, even with an .mkv name.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[64]);
        }
        return list(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, file, size, "video/mp4");
    }

    /**
     * Adds a raw contact with a null account, then a name row and a phone row sharing its id,
     * which the phones view joins into one entry.
     */
    public static void addContact(Context context, String name, String phone) {
        ContentValues values = new ContentValues();
        values.putNull("account_name");
        long id = ContentUris.parseId(context.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, values));
        for (String[] row : new String[][]{{NAME, name}, {PHONE, phone}}) {
            values.clear();
            values.put("raw_contact_id", id);
            values.put("mimetype", row[0]);
            values.put("data1", row[1]);
            context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
        }
    }

    /**
     * The description repeats the title, the end is one hour (3,600,000 ms) after the start, and
     * no calendar_id is set.
     */
    public static void addEvent(Context context, String title, long start) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("description", title);
        values.put("dtstart", start);
        values.put("dtend", start + 3600_000L);
        context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values);
    }
}
