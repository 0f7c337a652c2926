package cn.zensaro.core.db;

import android.database.sqlite.SQLiteDatabase;

/** The database a transaction runs in. */
public final class TransactionContext {
    private final SQLiteDatabase database;

    public TransactionContext(SQLiteDatabase database) {
        this.database = database;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }
}
