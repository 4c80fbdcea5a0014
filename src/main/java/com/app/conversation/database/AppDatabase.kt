/*
 * Room database over the message, contact and group tables, shared as one process-wide instance
 * that is built on first use and hands out the three DAOs; column conversion goes through
 * StringArrayConverter.
 */
package com.app.conversation.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.app.conversation.bean.ContactBean
import com.app.conversation.bean.GroupBean
import com.app.conversation.bean.MessageBean

@Database(
    entities = [MessageBean::class, ContactBean::class, GroupBean::class], version = 1,
)
@TypeConverters(StringArrayConverter::class)
abstract class AppDatabase : RoomDatabase() {
    abstract val messageDao: MessageDao
    abstract val contactsDao: ContactDao
    abstract val groupDao: GroupDao

    companion object {
        private const val DATABASE_NAME = "conversation"

        @Volatile
        private var instance: AppDatabase? = null

        /**
         * Double-checked locking: the volatile read skips the lock once the database exists, and
         * the second check inside the lock stops two threads from each building one.
         */
        fun getInstance(context: Context): AppDatabase =
            instance ?: synchronized(this) {
                instance ?: buildDatabase(context).also { instance = it }
            }

        /**
         * No migrations are supplied, so a version change drops and recreates the tables and loses
         * stored rows.
         */
        private fun buildDatabase(context: Context) = Room.databaseBuilder(
            context,
            AppDatabase::class.java, DATABASE_NAME
        ).fallbackToDestructiveMigration()
            .build()
    }
}
