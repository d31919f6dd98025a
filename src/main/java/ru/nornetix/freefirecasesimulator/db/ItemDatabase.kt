/*
 * Room migrations that add Item columns. Version 1→2 adds a nullable stattrackPrice and an
 * isStattrack flag defaulting to 0; 2→3 adds a nullable color.
 */
package ru.nornetix.freefirecasesimulator.db

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

val MIGRATION_1_2 = object : Migration(1, 2) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE Item ADD COLUMN stattrackPrice REAL")
        // The default gives existing rows a value for the NOT NULL column.
        database.execSQL("ALTER TABLE Item ADD COLUMN isStattrack INTEGER NOT NULL DEFAULT 0")
    }
}

val MIGRATION_2_3 = object : Migration(2, 3) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE Item ADD COLUMN color INTEGER")
    }
}
