// Stand-in for the Aliyun player demo's vodplayerview module (com.aliyun.vodplayerview, not served here): the members the app calls.
package com.aliyun.vodplayerview.utils.database;

import android.content.Context;

/** The demo's download database. Downloads do not exist here, so no database is made. */
public class DatabaseManager {
    private static final DatabaseManager INSTANCE = new DatabaseManager();

    private DatabaseManager() {
    }

    public static DatabaseManager getInstance() {
        return INSTANCE;
    }

    public void createDataBase(Context context) {
    }
}
