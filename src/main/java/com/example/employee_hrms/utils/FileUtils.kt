package com.example.employee_hrms.utils

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import java.io.File

/**
 * Turns a picked content URI into something that can be uploaded.
 */
object FileUtils {

    /**
     * The display name the content resolver gives, else the last segment of the URI.
     */
    fun getFileName(context: Context, uri: Uri): String {
        context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
            ?.use { cursor ->
                if (cursor.moveToFirst() && !cursor.isNull(0)) return cursor.getString(0)
            }
        return uri.lastPathSegment?.substringAfterLast('/') ?: "file"
    }

    /**
     * Copies the content behind the URI into the cache directory under its file name.
     */
    fun getFile(context: Context, uri: Uri): File {
        val file = File(context.cacheDir, getFileName(context, uri))
        context.contentResolver.openInputStream(uri)!!.use { input ->
            file.outputStream().use { output -> input.copyTo(output) }
        }
        return file
    }
}
