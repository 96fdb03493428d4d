/*
 * Keeps the search keywords used on this device in its own SQLite file, reached through one shared
 * helper. insert refreshes the time of a keyword already stored or adds it. queryAll returns
 * keywords with their times, most recent first, and deleteAll empties the table. All public
 * methods are synchronized on the helper.
 */
package com.brarolia.wshypf.db.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brarolia.wshypf.app.AMTApplication;
import com.brarolia.wshypf.bean.SearchBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The keywords searched on this device (SQLite), newest first; one row per keyword.
 */
public class SearchHistoryManager extends SQLiteOpenHelper {

    private static final String TABLE = "search_history";
    /**
     * Rebuilt by getInstance when the application context differs from the one it holds.
     */
    private static SearchHistoryManager instance;
    private final Context context;

    private SearchHistoryManager(Context context) {
        super(context, "search_history.db", null, 1);
        this.context = context;
    }

    /** The helper of the running application (a new one if the application changed). */
    public static synchronized SearchHistoryManager getInstance() {
        if (instance == null || instance.context != AMTApplication.getContext()) {
            instance = new SearchHistoryManager(AMTApplication.getContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // UNIQUE on keywords keeps one row per keyword; AUTOINCREMENT ids only rise, which is why
        // they can break ties on time.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, keywords TEXT NOT NULL UNIQUE, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Adds the keyword, or moves it to the top if it is already there. */
    public synchronized void insert(SearchBean bean) {
        ContentValues values = new ContentValues();
        values.put("time", bean.getTime());
        SQLiteDatabase db = getWritableDatabase();
        // A changed-row count of 0 means a new keyword. For example, "shoes" at time 10 and again
        // at 20 leaves one row with time 20, now at the top.
        if (db.update(TABLE, values, "keywords = ?", new String[]{bean.getKeywords()}) == 0) {
            values.put("keywords", bean.getKeywords());
            db.insert(TABLE, null, values);
        }
    }

    public synchronized List<SearchBean> queryAll() {
        List<SearchBean> list = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query(TABLE, new String[]{"keywords", "time"}, null, null,
                null, null, "time DESC, id DESC")) {
            while (c.moveToNext()) {
                SearchBean bean = new SearchBean();
                bean.setKeywords(c.getString(0));
                // Indexes 0 and 1 follow the order of the projection.
                bean.setTime(c.getLong(1));
                list.add(bean);
            }
        }
        return list;
    }

    public synchronized void deleteAll() {
        // Removes every row, but with AUTOINCREMENT the ids keep rising rather than starting over.
        getWritableDatabase().delete(TABLE, null, null);
    }
}
