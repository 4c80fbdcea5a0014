/*
 * An in-memory media store that runs as a ContentProvider under MediaStore.AUTHORITY, with one
 * table for images and one for videos. install registers it, and it must run before any screen
 * queries media. add then goes through the app's ContentResolver to insert. insert picks a table
 * from the URI path and notifies observers of that URI. query hands the caller's own selection,
 * arguments and order straight to SQLite, so a picker's loader gets back real rows in the order it
 * asked for.
 */
package com.app.conversation.media

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.provider.MediaStore
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import java.io.File

/**
 * The device's media store, which Robolectric lacks: image and video rows in SQLite under the
 * "media" authority, so that the pickers' own CursorLoader queries (selection, arguments, order)
 * run against real rows. A test adds the files it put on external storage with [add].
 */
class DeviceMediaStore : ContentProvider() {
    /**
     * Set in onCreate. Every call below depends on it, so nothing may reach the provider before
     * Robolectric has created it.
     */
    private lateinit var db: SQLiteDatabase

    override fun onCreate(): Boolean {
        // A null path opens a database that lives only in memory, so each installed provider
        // starts with no rows.
        db = SQLiteDatabase.create(null)
        for (table in listOf("images", "video"))
            // Both tables get the same columns, so any projection a picker asks for exists
            // whichever table is queried.
            db.execSQL("CREATE TABLE $table (_id INTEGER PRIMARY KEY, _data TEXT, mime_type TEXT, _size INTEGER, duration INTEGER, date_added INTEGER)")
        return true
    }

    /**
     * Any URI with a "video" path segment goes to the video table. Every other URI, images
     * included, falls to the images table.
     */
    private fun table(uri: Uri) = if (uri.pathSegments.contains("video")) "video" else "images"

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?) =
        db.query(table(uri), projection, selection, args, null, null, order)

    /**
     * The new row id is appended to the caller's URI. notifyChange makes an observing loader query
     * again, so a row added while a picker is open still shows up.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri =
        ContentUris.withAppendedId(uri, db.insert(table(uri), null, values)).also { context!!.contentResolver.notifyChange(uri, null) }

    override fun getType(uri: Uri): String? = null
    /**
     * delete and update change nothing and always report zero rows.
     */
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0

    companion object {
        fun install() {
            Robolectric.setupContentProvider(DeviceMediaStore::class.java, MediaStore.AUTHORITY)
        }

        /** Adds [file] as the scanner would; [size] is the file's length unless given. */
        fun add(file: File, mime: String, durationMs: Long = 0, size: Long = file.length(), addedSec: Long = System.currentTimeMillis() / 1000) {
            // The MIME type alone chooses the table: "video/mp4" goes to video, and anything not
            // starting with "video" goes to images.
            val uri = if (mime.startsWith("video")) MediaStore.Video.Media.EXTERNAL_CONTENT_URI else MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            RuntimeEnvironment.getApplication().contentResolver.insert(uri, ContentValues().apply {
                put(MediaStore.MediaColumns.DATA, file.absolutePath)
                put(MediaStore.MediaColumns.MIME_TYPE, mime)
                put(MediaStore.MediaColumns.SIZE, size)
                // A duration is written for images too (0 by default), because both tables have
                // the column.
                put(MediaStore.Video.VideoColumns.DURATION, durationMs)
                // Seconds, not millis. A picker ordering by date_added sees the largest value
                // first when it sorts descending.
                put(MediaStore.MediaColumns.DATE_ADDED, addedSec)
            })
        }
    }
}
