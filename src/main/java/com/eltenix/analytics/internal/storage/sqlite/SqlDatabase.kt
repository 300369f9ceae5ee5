package com.eltenix.analytics.internal.storage.sqlite

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The SDK's one database file. Tables are not made here: each [DbTable] creates its own on first
 * use from its model's columns, so a new table needs no schema version.
 */
internal class SqlDatabase(context: Context, name: String = "eltenix_analytics.db") :
    SQLiteOpenHelper(context, name, null, 1) {

    /**
     * Tables come from DbTable with IF NOT EXISTS, so a fresh file needs nothing here.
     */
    override fun onCreate(db: SQLiteDatabase) {
        // Nothing to create up front; see DbTable.
    }

    /**
     * Raising the version would call this and change nothing. Existing tables would keep their
     * columns.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Version 1 is the only one; tables are created with IF NOT EXISTS.
    }
}
