/*
 * Serves MediaStore image calls from an in-memory SQLite table for Robolectric tests. install
 * registers the provider, and tests seed rows with add. The app's insert creates a real empty file
 * whose path goes into _data, and openFile opens that file for the app to write or read. Rows
 * inserted without a size get width and height from their file on the next query or sizeOf, by
 * which time the app has written the image. call records delete requests and answers with a
 * PendingIntent instead of deleting anything.
 */
package com.obrilix.doka.testing

import android.app.PendingIntent
import android.content.ClipData
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.database.sqlite.SQLiteDatabase
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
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
 * The host's MediaStore under Robolectric (which has none): a provider for the "media" authority
 * keeping the images in an SQLite table, so the app's own inserts, selections, sort orders and
 * deletes run for real. An inserted image is written to a file under the shared storage folder
 * (not the app's own, whose path holds the package name); its width and height are read from the
 * file, as the media scanner would. Tests that write EXIF through the store's descriptors add [NoDup].
 */
class FakeMediaStore : ContentProvider() {
    /**
     * The database is created in onCreate, so it is only usable once install has set the provider
     * up.
     */
    lateinit var db: SQLiteDatabase
    /** The uris the app asked the system to delete (MediaStore.createDeleteRequest). */
    val deleteRequests = ArrayList<Uri>()

    override fun onCreate(): Boolean {
        // create(null) opens an in-memory database, so every provider instance starts with an
        // empty table.
        db = SQLiteDatabase.create(null)
        db.execSQL(
            "CREATE TABLE images (_id INTEGER PRIMARY KEY, datetaken INTEGER, _display_name TEXT," +
                " _data TEXT, orientation INTEGER, width INTEGER, height INTEGER, mime_type TEXT, relative_path TEXT)"
        )
        return true
    }

    /** Adds a photo as if it were already on the device. */
    fun add(id: Long, path: String, width: Int, height: Int, orientation: Int = 0) {
        // datetaken is derived from the id (id 3 gets 3000), so sorting by date follows id order.
        // The display name is the last segment of the path.
        db.execSQL(
            "INSERT INTO images (_id, datetaken, _display_name, _data, orientation, width, height) VALUES (?, ?, ?, ?, ?, ?, ?)",
            arrayOf(id, id * 1000, File(path).name, path, orientation, width, height)
        )
    }

    // content://media/external/images/media answers the app's selection; .../media/<id> one row
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor {
        // Sizes are filled in before answering, so images written since the last query already
        // report their dimensions.
        scanSizes()
        // No thumbnails are made here: Glide then decodes the image itself.
        if ("thumbnails" in uri.pathSegments) return MatrixCursor(projection)
        // A numeric last segment selects one row by _id and ignores the caller's selection and
        // sort order. The collection uri ends in "media", which is not a number, so the caller's
        // query runs on it as given.
        val id = uri.lastPathSegment!!.toLongOrNull()
            ?: return db.query("images", projection, selection, selectionArgs, null, null, sortOrder)
        return db.query("images", projection, "_id = ?", arrayOf(id.toString()), null, null, null)
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val row = ContentValues(values)
        // The folder defaults to Pictures when no RELATIVE_PATH is given, and mkdirs creates it if
        // it is missing.
        val folder = File(Environment.getExternalStorageDirectory(), row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH) ?: "Pictures")
        folder.mkdirs()
        // A name already taken gets " (1)", " (2)" ... before its extension, as the system store does.
        val name = File(row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME))
        // For example, if IMG.jpg and IMG (1).jpg already exist, the new file becomes IMG (2).jpg.
        val file = generateSequence(0) { it + 1 }
            .map { File(folder, if (it == 0) name.name else "${name.nameWithoutExtension} ($it).${name.extension}") }
            .first { !it.exists() }
        // The file is created at once, so the next insert with the same name moves on to the next
        // suffix, and openFile finds a file to open.
        file.createNewFile()
        row.put("_data", file.path)
        // Width and height stay null at this point, and scanSizes fills them once the file holds
        // an image.
        row.put("datetaken", System.currentTimeMillis())
        // db.insert returns the new rowid, which becomes the id at the end of the returned uri.
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, db.insert("images", null, row))
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        // An id that matches no row ends in FileNotFoundException, the exception a missing file
        // gives openFile callers.
        val path = db.rawQuery("SELECT _data FROM images WHERE _id = ?", arrayOf(uri.lastPathSegment)).use {
            if (!it.moveToFirst()) throw java.io.FileNotFoundException(uri.toString())
            it.getString(0)
        }
        // parseMode turns a mode string such as "w" or "rw" into open flags for the descriptor the
        // app writes through.
        return ParcelFileDescriptor.open(File(path), ParcelFileDescriptor.parseMode(mode))
    }

    /**
     * Only the row with the uri's id is removed. The selection arguments go unused, and the file
     * stays on disk.
     */
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int =
        db.delete("images", "_id = ?", arrayOf(uri.lastPathSegment))

    // MediaStore.createDeleteRequest: the answer is the system's confirmation screen.
    override fun call(method: String, arg: String?, extras: Bundle?): Bundle {
        // Only the first item of the request's ClipData is recorded.
        deleteRequests += extras!!.getParcelable<ClipData>("clip_data")!!.getItemAt(0).uri
        // The PendingIntent wraps an intent with a test-only action, so a test can match it when
        // the app launches it.
        val confirm = PendingIntent.getActivity(context, 0, Intent("test.CONFIRM_DELETE"), PendingIntent.FLAG_IMMUTABLE)
        return Bundle().apply { putParcelable("result", confirm) }
    }

    /** The width x height the store lists for [file]. */
    fun sizeOf(file: File): String {
        scanSizes()
        // The row is matched on the exact path string that insert stored in _data.
        return db.rawQuery("SELECT width, height FROM images WHERE _data = ?", arrayOf(file.path)).use { it.moveToFirst(); "${it.getInt(0)}x${it.getInt(1)}" }
    }

    /**
     * getType answers null for every uri.
     */
    override fun getType(uri: Uri): String? = null
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int =
        db.update("images", values, "_id = ?", arrayOf(uri.lastPathSegment))

    /** Width and height of the images written since the last query, read from their files. */
    private fun scanSizes() {
        // Only rows whose width is still null are scanned, so rows seeded through add keep the
        // sizes they were given.
        val rows = db.rawQuery("SELECT _id, _data FROM images WHERE width IS NULL", null).use { c ->
            generateSequence { if (c.moveToNext()) c.getLong(0) to c.getString(1) else null }.toList()
        }
        for ((id, path) in rows) {
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            // Only the header is decoded. An empty or undecodable file leaves outWidth at or below
            // 0, so its row stays null and is tried again on the next scan.
            BitmapFactory.decodeFile(path, bounds)
            if (bounds.outWidth > 0) {
                // Orientation is set to 0 together with the size, so the size is taken as the file
                // stores it.
                db.execSQL("UPDATE images SET width = ?, height = ?, orientation = 0 WHERE _id = ?", arrayOf(bounds.outWidth, bounds.outHeight, id))
            }
        }
    }

    companion object {
        /** Registers the store for the "media" authority. */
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
