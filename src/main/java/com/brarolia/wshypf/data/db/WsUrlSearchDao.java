/*
 * Keeps a per-device history of opened album urls in its own SQLite file, reached through one
 * shared helper. insert refreshes the time of a url already stored or adds a new row. Reads go
 * through query, which sorts by time and then id, both descending, so the url touched most
 * recently comes first. Every public method is synchronized on the helper.
 */
package com.brarolia.wshypf.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brarolia.wshypf.app.AMTApplication;
import com.brarolia.wshypf.bean.WsUrlSearchBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The album urls opened on this device (SQLite), newest first; one row per url.
 */
public class WsUrlSearchDao extends SQLiteOpenHelper {

    private static final String TABLE = "ws_url_history";
    /**
     * Tied to the context it was built with; getInstance rebuilds it when the application context
     * differs.
     */
    private static WsUrlSearchDao instance;
    private final Context context;

    private WsUrlSearchDao(Context context) {
        super(context, "ws_url_history.db", null, 1);
        this.context = context;
    }

    /** The helper of the running application (a new one if the application changed). */
    public static synchronized WsUrlSearchDao getInstance() {
        // This is a reference comparison, and the old helper is closed before it is replaced.
        if (instance == null || instance.context != AMTApplication.getContext()) {
            if (instance != null) {
                instance.close();
            }
            instance = new WsUrlSearchDao(AMTApplication.getContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // UNIQUE on url keeps one row per url. AUTOINCREMENT ids only rise, so id DESC puts the
        // newer row first when two times are equal.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT NOT NULL UNIQUE, name TEXT, time INTEGER)");
    }

    /**
     * Version 1 has no upgrade steps.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Adds the url, or, if it is already there, moves it to the top keeping its name. */
    public synchronized void insert(WsUrlSearchBean bean) {
        ContentValues values = new ContentValues();
        values.put("time", bean.getTime());
        SQLiteDatabase db = getWritableDatabase();
        // update returns the number of rows changed, and 0 means the url is new. For example,
        // inserting "u" at time 5 and again at time 9 leaves one row with time 9 and the name from
        // the first insert.
        if (db.update(TABLE, values, "url = ?", new String[]{bean.getUrl()}) == 0) {
            values.put("url", bean.getUrl());
            // A null name is stored as "".
            values.put("name", bean.getName() == null ? "" : bean.getName());
            // The new row id goes back into the bean; SQLiteDatabase.insert returns -1 if the row
            // could not be added.
            bean.setId(db.insert(TABLE, null, values));
        }
    }

    public synchronized List<WsUrlSearchBean> queryAll() {
        return query(null, null);
    }

    public synchronized List<WsUrlSearchBean> queryByUrl(String url) {
        // A null url is searched as "" instead of binding null.
        return query("url = ?", new String[]{url == null ? "" : url});
    }

    /** Saves the name (and time) of the row of {@code bean}'s id. */
    public synchronized void update(WsUrlSearchBean bean) {
        ContentValues values = new ContentValues();
        values.put("name", bean.getName());
        values.put("time", bean.getTime());
        // The row is matched by id, so the bean must carry the id from insert or query.
        getWritableDatabase().update(TABLE, values, "id = ?", new String[]{String.valueOf(bean.getId())});
    }

    public synchronized void clearAll() {
        getWritableDatabase().delete(TABLE, null, null);
    }

    private List<WsUrlSearchBean> query(String where, String[] args) {
        List<WsUrlSearchBean> list = new ArrayList<>();
        // try-with-resources closes the cursor, and indexes 0 to 3 follow the order of the
        // projection.
        try (Cursor c = getReadableDatabase().query(TABLE, new String[]{"id", "url", "name", "time"}, where, args,
                null, null, "time DESC, id DESC")) {
            while (c.moveToNext()) {
                WsUrlSearchBean bean = new WsUrlSearchBean();
                bean.setId(c.getLong(0));
                bean.setUrl(c.getString(1));
                bean.setName(c.getString(2));
                bean.setTime(c.getLong(3));
                list.add(bean);
            }
        }
        return list;
    }
}
