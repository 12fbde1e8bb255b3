package com.drarador.card.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore

import androidx.core.content.FileProvider

import com.drarador.card.MyApplication

import java.io.File

/**
 * Camera capture for the web page's file input: the photo is written to a file in getDirPath(),
 * handed to the camera app as a FileProvider content uri.
 */
object ImageUtil {
    private const val AUTHORITY = "com.drarador.card.fileprovider"

    // The app's own external Pictures folder (no storage permission needed).
    fun getDirPath(): String = MyApplication.getInstance().getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!.path

    // Capture intent; its EXTRA_OUTPUT uri is where the photo will be.
    fun takeBigPicture(): Intent {
        val file = File(getDirPath(), "IMG_${System.currentTimeMillis()}.jpg")
        val uri = FileProvider.getUriForFile(MyApplication.getInstance(), AUTHORITY, file)
        return Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            .putExtra(MediaStore.EXTRA_OUTPUT, uri)
            .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }

    /**
     * Where the captured photo is: the file path of a file uri, or "content" for a content uri (the
     * caller then reads EXTRA_OUTPUT itself). Without EXTRA_OUTPUT the result intent's uri is used.
     */
    @Suppress("UNUSED_PARAMETER")
    fun retrievePath(context: Context, sourceIntent: Intent?, data: Intent?): String {
        val uri = sourceIntent?.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT) ?: data?.data
        return if (uri?.scheme == "content") "content" else uri?.path ?: ""
    }
}
