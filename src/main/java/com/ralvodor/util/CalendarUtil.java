/*
 * Writes one event into the device calendar through the calendar content provider, with an
 * optional alert reminder. Callers fill a Builder through create and its chained setters, then
 * call add. It looks up a calendar id, inserts the event row and, only when a reminder time is
 * set, inserts a reminder row tied to the new event's id. Nothing is written when no calendar is
 * found, and a denied calendar permission comes back as false rather than as an exception.
 */
package com.ralvodor.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.TimeZone;

/**
 * Adds events to the system calendar.
 */
public class CalendarUtil {

    /**
     * One calendar event. Times are in milliseconds; reminderTime is the moment to remind, turned
     * into minutes before the start. An end time before the start makes a one-hour event.
     */
    public static class Builder {
        private String title;
        private String description;
        private long startTime;
        private long endTime;
        /**
         * Zero or less means no reminder: HAS_ALARM is written as 0 and no reminder row is
         * inserted.
         */
        private long reminderTime;

        public static Builder create() {
            return new Builder();
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setStartTime(long startTime) {
            this.startTime = startTime;
            return this;
        }

        public Builder setEndTime(long endTime) {
            this.endTime = endTime;
            return this;
        }

        public Builder setReminderTime(long reminderTime) {
            this.reminderTime = reminderTime;
            return this;
        }

        /**
         * Writes the event into the first calendar on the device, with a reminder when a reminder
         * time is set. Returns false when there is no calendar or calendar access is denied.
         */
        public boolean add(Context context) {
            ContentResolver resolver = context.getContentResolver();
            // A SecurityException thrown by the query or by either insert lands in the catch below
            // and becomes false.
            try {
                long calendarId = findCalendarId(resolver);
                if (calendarId < 0) {
                    LogUtil.warn("no calendar to add the event to");
                    return false;
                }
                // An end equal to the start also counts as unset; e.g. start 10:00 with endTime 0
                // gives an end of 11:00.
                long end = endTime > startTime ? endTime : startTime + 60 * 60 * 1000L;
                ContentValues event = new ContentValues();
                event.put(CalendarContract.Events.CALENDAR_ID, calendarId);
                event.put(CalendarContract.Events.TITLE, title);
                event.put(CalendarContract.Events.DESCRIPTION, description);
                event.put(CalendarContract.Events.DTSTART, startTime);
                event.put(CalendarContract.Events.DTEND, end);
                event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
                event.put(CalendarContract.Events.HAS_ALARM, reminderTime > 0 ? 1 : 0);
                Uri eventUri = resolver.insert(CalendarContract.Events.CONTENT_URI, event);
                if (eventUri == null) {
                    return false;
                }
                if (reminderTime > 0) {
                    ContentValues reminder = new ContentValues();
                    // The reminder row must reference the event's id, read from the last segment
                    // of the URI that the insert returned, e.g. ".../events/42" gives 42.
                    reminder.put(CalendarContract.Reminders.EVENT_ID, Long.parseLong(eventUri.getLastPathSegment()));
                    // Worked example: start 10:00 and reminder 09:30 differ by 1,800,000 ms, which
                    // is 30 minutes; a reminder later than the start is clamped to 0, so it alerts
                    // at the start.
                    reminder.put(CalendarContract.Reminders.MINUTES, Math.max(0, (startTime - reminderTime) / 60000));
                    reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
                    resolver.insert(CalendarContract.Reminders.CONTENT_URI, reminder);
                }
                return true;
            } catch (SecurityException e) {
                LogUtil.warn("calendar access denied", e);
                return false;
            }
        }

        /**
         * Takes the id of the first row the provider returns, or -1 when there is no cursor or no
         * rows; the cursor is closed either way.
         */
        private static long findCalendarId(ContentResolver resolver) {
            Cursor cursor = resolver.query(CalendarContract.Calendars.CONTENT_URI,
                    new String[]{CalendarContract.Calendars._ID}, null, null, null);
            if (cursor == null) {
                return -1;
            }
            try {
                return cursor.moveToFirst() ? cursor.getLong(0) : -1;
            } finally {
                cursor.close();
            }
        }
    }
}
