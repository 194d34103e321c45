/*
 * Keeps inserted rows in a list whose index is the row id, so openFile and query turn a content
 * URI back into the row's DATA path.
 */
package com.ixnelio.benjaxian

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import java.io.File

/**
 * Stands in for the host's media provider, which Robolectric lacks: it keeps the inserted rows and
 * gives each one a file for its bytes (DATA).
 */
class MediaStoreStandIn : ContentProvider() {
    val rows = mutableListOf<ContentValues>()

    override fun onCreate() = true

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val row = ContentValues(values)
        if (!row.containsKey(MediaStore.MediaColumns.DATA)) {
            // A DATA path given by the caller is kept; otherwise the first insert gets media-0 in
            // the cache dir, the second media-1.
            row.put(MediaStore.MediaColumns.DATA, File(context!!.cacheDir, "media-${rows.size}").path)
        }
        rows.add(row)
        // The id is the new row's index: after the first insert size is 1, so the URI ends in /0.
        return ContentUris.withAppendedId(uri, rows.size - 1L)
    }

    /**
     * An id with no row throws IndexOutOfBoundsException.
     */
    private fun file(uri: Uri) = File(rows[ContentUris.parseId(uri).toInt()].getAsString(MediaStore.MediaColumns.DATA))

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode))

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?) =
        MatrixCursor(arrayOf(MediaStore.MediaColumns.DATA)).apply { addRow(arrayOf(file(uri).path)) }

    override fun getType(uri: Uri): String? = null

    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
}
