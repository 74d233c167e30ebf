/*
 * Keeps one LocalDataDao per process, built on the application context and backed by a
 * SQLiteOpenHelper for aiacn.db. The first open creates two tables: call videos, keyed by their
 * text id, and a behaviour log, keyed by an autoincrement uuid. Videos are written with
 * insert-or-replace and read back through VideoInfo.build. The list, delete and count queries all
 * share the listSelection filter. Every cursor is closed in a finally block, so a failing read
 * does not leak it.
 */
package com.melnonia.aiacn.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.melnonia.aiacn.AIAApplication;
import com.melnonia.aiacn.entity.BehaviourInfo;
import com.melnonia.aiacn.entity.VideoInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's SQLite store: the call videos (VideoInfo's columns) and the behaviour log
 * (BehaviourInfo's columns).
 * <p>List codes: 1 downloaded or downloading, 2 local videos, 3 tagged is_coming, 4 tagged
 * is_outcall. Count codes: 1 tagged is_coming, 2 tagged is_outcall.</p>
 */
public class LocalDataDao {
    private static final String DB_NAME = "aiacn.db";
    /**
     * onCreate runs only when the database file does not yet exist, so a column added there
     * reaches only fresh installs.
     */
    private static final int DB_VERSION = 1;
    private static final String TABLE_VIDEO = "call_video";
    private static final String TABLE_BEHAVIOUR = "behaviour";

    /**
     * Created lazily by getInstance under the class lock.
     */
    private static LocalDataDao instance;
    private SQLiteOpenHelper helper;

    private LocalDataDao(Context context) {
        // The helper opens or creates the file only on the first getReadableDatabase or
        // getWritableDatabase call, not here.
        helper = new SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Column names come from VideoInfo's constants; id is the primary key, which is
                // what lets saveCallVideo replace a row with the same id.
                db.execSQL("CREATE TABLE " + TABLE_VIDEO + " ("
                        + VideoInfo.ID + " TEXT PRIMARY KEY, "
                        + VideoInfo.TYPE + " INTEGER, "
                        + VideoInfo.CATEGORY + " TEXT, "
                        + VideoInfo.NAME + " TEXT, "
                        + VideoInfo.VIDEO_URL + " TEXT, "
                        + VideoInfo.LOCAL_PATH + " TEXT, "
                        + VideoInfo.FILE_NAME + " TEXT, "
                        + VideoInfo.ICON + " TEXT, "
                        + VideoInfo.BANNER + " TEXT, "
                        + VideoInfo.PROGRESS + " INTEGER, "
                        + VideoInfo.TIME_LONG + " TEXT, "
                        + VideoInfo.TOTAL_SIZE + " INTEGER, "
                        + VideoInfo.DOWN_NUM + " TEXT, "
                        + VideoInfo.PLAY_NUM + " INTEGER, "
                        + VideoInfo.PRAISE_NUM + " TEXT, "
                        + VideoInfo.VIDEO_STATUS + " INTEGER, "
                        + VideoInfo.IS_COMING + " INTEGER, "
                        + VideoInfo.IS_OUTCALL + " INTEGER, "
                        + VideoInfo.COMING_PLAY_NUM + " INTEGER, "
                        + VideoInfo.OUTCALL_PLAY_NUM + " INTEGER, "
                        + VideoInfo.NEED_PLAY_NUM + " INTEGER, "
                        + VideoInfo.IS_DEFAULT_VIDEO + " INTEGER, "
                        + VideoInfo.IS_LOCAL_VIDEO + " INTEGER, "
                        + VideoInfo.IS_CHANGE_SIZE + " TEXT, "
                        + VideoInfo.ADD_TIME + " INTEGER)");
                // SQLite assigns uuid; saveBehaviour never sets it.
                db.execSQL("CREATE TABLE " + TABLE_BEHAVIOUR + " ("
                        + BehaviourInfo.UUID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + BehaviourInfo.ADD_TIME + " TEXT, "
                        + BehaviourInfo.BEHAV_TYPE + " INTEGER, "
                        + BehaviourInfo.JSON_CONTENT + " TEXT, "
                        + BehaviourInfo.STATUS + " INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized LocalDataDao getInstance() {
        // The synchronized lock stops two threads from each building their own helper.
        if (instance == null) {
            instance = new LocalDataDao(AIAApplication.getInstance());
        }
        return instance;
    }

    /**
     * The where clause of a list code.
     */
    private static String listSelection(int type) {
        // The default clause "0" is always false, so an unknown code matches no rows:
        // getCallVideoList(5) returns an empty list and deleteCallVideosByType(0) deletes nothing.
        switch (type) {
            case 1:
                return VideoInfo.IS_LOCAL_VIDEO + "=0";
            case 2:
                return VideoInfo.IS_LOCAL_VIDEO + "=1";
            case 3:
                return VideoInfo.IS_COMING + "=1";
            case 4:
                return VideoInfo.IS_OUTCALL + "=1";
            default:
                return "0";
        }
    }

    public VideoInfo getCallVideoById(String id) {
        // A null id returns null without querying.
        if (id == null) {
            return null;
        }
        Cursor cursor = helper.getReadableDatabase().query(TABLE_VIDEO, null, VideoInfo.ID + "=?",
                new String[]{id}, null, null, null);
        try {
            // Only the first row is read; with id as the primary key there is at most one.
            return cursor.moveToFirst() ? VideoInfo.build(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Inserts the video, or replaces the row with the same id.
     */
    public void saveCallVideo(VideoInfo video) {
        // With SQLite's REPLACE the old row is deleted before the new one is inserted, so any
        // column the new values leave out is reset rather than kept.
        helper.getWritableDatabase().insertWithOnConflict(TABLE_VIDEO, null, video.toContentValues(),
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void saveCallVideos(List<VideoInfo> videos) {
        // saveCallVideo asks the helper for the writable database again, gets this same open
        // database, and so its inserts join this transaction.
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            // A null list throws inside the try; endTransaction then runs without success, so
            // nothing is committed.
            for (VideoInfo video : videos) {
                saveCallVideo(video);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Only the columns present in values change; an unknown id updates no rows.
     */
    public void updateCallVideo(String id, ContentValues values) {
        helper.getWritableDatabase().update(TABLE_VIDEO, values, VideoInfo.ID + "=?", new String[]{id});
    }

    public void deleteCallVideo(String id) {
        helper.getWritableDatabase().delete(TABLE_VIDEO, VideoInfo.ID + "=?", new String[]{id});
    }

    public void deleteCallVideosByType(int type) {
        // Takes a list code, so 2 deletes every local video.
        helper.getWritableDatabase().delete(TABLE_VIDEO, listSelection(type), null);
    }

    /**
     * The videos of a list code, newest first.
     */
    public List<VideoInfo> getCallVideoList(int type) {
        List<VideoInfo> videos = new ArrayList<>();
        // Ordered by add_time, newest first; the result is an empty list, never null, when no row
        // matches.
        Cursor cursor = helper.getReadableDatabase().query(TABLE_VIDEO, null, listSelection(type), null,
                null, null, VideoInfo.ADD_TIME + " DESC");
        try {
            while (cursor.moveToNext()) {
                videos.add(VideoInfo.build(cursor));
            }
        } finally {
            cursor.close();
        }
        return videos;
    }

    /**
     * Count code 1 counts list 3 (is_coming), 2 counts list 4 (is_outcall).
     */
    public int getCallVideoCount(int type) {
        // Shifting the code by 2 maps count code 1 to list 3 and 2 to list 4; any other code maps
        // the same way, so 0 counts list 2 (local videos) and 3 becomes 5, whose always-false
        // clause counts 0.
        Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + TABLE_VIDEO
                + " WHERE " + listSelection(type + 2), null);
        try {
            // COUNT(*) always returns one row; the 0 fallback covers only an empty cursor.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    public void saveBehaviour(BehaviourInfo behaviour) {
        ContentValues values = new ContentValues();
        // add_time is taken from the record itself, not from the insert time.
        values.put(BehaviourInfo.ADD_TIME, behaviour.getAdd_time());
        values.put(BehaviourInfo.BEHAV_TYPE, behaviour.getFlag());
        values.put(BehaviourInfo.JSON_CONTENT, behaviour.getJsonContent());
        // Every new record is stored with status 0.
        values.put(BehaviourInfo.STATUS, 0);
        helper.getWritableDatabase().insert(TABLE_BEHAVIOUR, null, values);
    }
}
