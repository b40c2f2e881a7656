package com.obrilix.doka.testing

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.database.sqlite.SQLiteDatabase
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.system.ErrnoException
import android.system.OsConstants
import org.robolectric.Robolectric
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowLinux
import java.io.File
import java.io.FileDescriptor

/**
 * The device's MediaStore images (authority "media"), which Robolectric does not have: an insert
 * gets a file at external storage/RELATIVE_PATH/DISPLAY_NAME, opened for writing and reading as the
 * system provider does; queries answer from an SQLite table, with the size read from the file as
 * the media scanner would. Tests that write EXIF through the store's descriptors add [NoDup].
 */
class FakeMediaStore : ContentProvider() {
    lateinit var db: SQLiteDatabase

    override fun onCreate(): Boolean {
        db = SQLiteDatabase.create(null)
        db.execSQL(
            "CREATE TABLE images (_id INTEGER PRIMARY KEY, _display_name TEXT, mime_type TEXT, relative_path TEXT," +
                " _data TEXT, datetaken INTEGER, orientation INTEGER DEFAULT 0, width INTEGER, height INTEGER)"
        )
        return true
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val row = ContentValues(values)
        val dir = File(Environment.getExternalStorageDirectory(), row.getAsString("relative_path"))
        dir.mkdirs()
        // A name already taken gets " (1)", " (2)" ... before its extension, as the system store does.
        val name = File(row.getAsString("_display_name"))
        val file = generateSequence(0) { it + 1 }
            .map { File(dir, if (it == 0) name.name else "${name.nameWithoutExtension} ($it).${name.extension}") }
            .first { !it.exists() }
        file.createNewFile()
        row.put("_data", file.path)
        row.put("datetaken", System.currentTimeMillis())
        return ContentUris.withAppendedId(uri, db.insert("images", null, row))
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(File(path(uri)), ParcelFileDescriptor.parseMode(mode))

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor {
        db.rawQuery("SELECT _id, _data FROM images WHERE width IS NULL", null).use {
            while (it.moveToNext()) {
                val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                BitmapFactory.decodeFile(it.getString(1), bounds)
                db.execSQL("UPDATE images SET width = ?, height = ? WHERE _id = ?", arrayOf(bounds.outWidth, bounds.outHeight, it.getLong(0)))
            }
        }
        // No thumbnails are made here: Glide then decodes the image itself.
        if ("thumbnails" in uri.pathSegments) return MatrixCursor(projection)
        val id = uri.lastPathSegment!!.toLongOrNull()
            ?: return db.query("images", projection, selection, selectionArgs, null, null, sortOrder)
        return db.query("images", projection, "_id = ?", arrayOf(id.toString()), null, null, null)
    }

    /** The file behind a single-image uri. */
    fun path(uri: Uri): String =
        db.rawQuery("SELECT _data FROM images WHERE _id = ?", arrayOf(uri.lastPathSegment)).use { it.moveToFirst(); it.getString(0) }

    /** The width x height the store lists for [file]. */
    fun sizeOf(file: File): String {
        query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null).close()
        return db.rawQuery("SELECT width, height FROM images WHERE _data = ?", arrayOf(file.path)).use { it.moveToFirst(); "${it.getInt(0)}x${it.getInt(1)}" }
    }

    override fun getType(uri: Uri): String = "image/jpeg"
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int =
        db.delete("images", "_id = ?", arrayOf(uri.lastPathSegment))
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int = 0

    companion object {
        /** Registers the store for the "media" authority of the running test. */
        fun install(): FakeMediaStore = Robolectric.setupContentProvider(FakeMediaStore::class.java, "media")
    }

    /**
     * Os.dup, which Robolectric leaves returning null: this host cannot duplicate a descriptor (and
     * the JVM's FileInputStream closes a shared one), so it fails as the kernel does for a bad one;
     * ExifInterface then reports an IOException on the store's descriptors.
     */
    @Implements(className = "libcore.io.Linux", isInAndroidSdk = false, minSdk = 26)
    class NoDup : ShadowLinux() {
        @Implementation
        protected fun dup(fd: FileDescriptor): FileDescriptor = throw ErrnoException("dup", OsConstants.EBADF)
    }
}
