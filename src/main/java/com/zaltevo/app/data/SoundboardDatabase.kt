/*
 * Builds one shared Room database that holds the board and button tables, and exposes its DAO.
 */
package com.zaltevo.app.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(
    entities = [BoardEntity::class, SoundButtonEntity::class],
    version = 1,
    exportSchema = false,
)
abstract class SoundboardDatabase : RoomDatabase() {

    abstract fun soundboardDao(): SoundboardDao

    companion object {
        @Volatile
        private var INSTANCE: SoundboardDatabase? = null

        /**
         * Double-checked locking on the volatile field creates one instance per process, and a
         * version change without migrations wipes all data.
         */
        fun get(context: Context): SoundboardDatabase =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    SoundboardDatabase::class.java,
                    "my_soundz.db",
                ).fallbackToDestructiveMigration().build().also { INSTANCE = it }
            }
    }
}
