/*
 * Both directions use the "yyyy-MM-dd HH:mm" text form in US locale and the device's default time
 * zone. Reading turns millisecond times into minute-precision text and writing parses it back, so
 * seconds are lost: a start at 09:30:45 comes back as 09:30:00. Both methods return quietly when
 * the provider gives no cursor.
 */
package com.valrito.phonemove.manager;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.CalendarContract;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reads the phone's calendar events and writes received ones back, through the calendar
 * provider. Callers must hold READ_CALENDAR / WRITE_CALENDAR.
 */
public class CalendarUtil {

    /**
     * 日程时间的文本格式
     */
    public static final String TIME_FORMAT = "yyyy-MM-dd HH:mm";

    /**
     * 读取日历中的全部日程
     */
    public static ArrayList<CalenderDataStruct> GetCalenderSchedule(Context context) {
        ArrayList<CalenderDataStruct> result = new ArrayList<>();
        String[] projection = new String[]{
                CalendarContract.Events.TITLE,
                CalendarContract.Events.DESCRIPTION,
                CalendarContract.Events.DTSTART,
                CalendarContract.Events.DTEND};
        // No selection, so events from every calendar on the device are returned.
        Cursor cursor = context.getContentResolver().query(CalendarContract.Events.CONTENT_URI, projection, null, null, null);
        if (cursor == null) {
            return result;
        }
        // With no zone set, the formatter uses the default zone, the same one addCalendarEvent
        // parses in.
        SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT, Locale.US);
        try {
            while (cursor.moveToNext()) {
                // Indexes 0 to 3 follow the projection order: title, description, start, end.
                String title = cursor.getString(0);
                String description = cursor.getString(1);
                long start = cursor.getLong(2);
                // 重复日程没有DTEND，按开始时间算
                long end = cursor.isNull(3) ? start : cursor.getLong(3);
                result.add(new CalenderDataStruct(title, description,
                        format.format(new Date(start)), format.format(new Date(end))));
            }
        } finally {
            // Closed in finally, so the cursor is released even if reading a row throws.
            cursor.close();
        }
        return result;
    }

    /**
     * 把一条日程写入第一个日历账户，没有日历账户则不写
     */
    public static void addCalendarEvent(Context context, CalenderDataStruct struct) {
        ContentResolver resolver = context.getContentResolver();
        // Takes the first row in provider order, with no filter on account or writability.
        Cursor cursor = resolver.query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID}, null, null, null);
        if (cursor == null) {
            return;
        }
        long calendarId;
        try {
            // With no calendar rows, the method returns here, and the finally block still closes
            // the cursor.
            if (!cursor.moveToFirst()) {
                return;
            }
            calendarId = cursor.getLong(0);
        } finally {
            cursor.close();
        }

        SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT, Locale.US);
        long start;
        long end;
        try {
            // Text not in the expected form throws ParseException, which drops this event after
            // printing the trace.
            start = format.parse(struct.getStartTime()).getTime();
            end = format.parse(struct.getEndTime()).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return;
        }

        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        values.put(CalendarContract.Events.TITLE, struct.getEventTitle());
        values.put(CalendarContract.Events.DESCRIPTION, struct.getDescription());
        values.put(CalendarContract.Events.DTSTART, start);
        values.put(CalendarContract.Events.DTEND, end);
        // The provider requires a time zone on inserted events. The default zone matches the zone
        // the times were parsed in.
        values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        // The returned Uri is not checked, so a failed insert goes unreported.
        resolver.insert(CalendarContract.Events.CONTENT_URI, values);
    }
}
