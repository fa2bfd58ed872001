package com.drarefen.epos.utils

import com.drarefen.epos.agent.EPOSAgent
import java.io.File
import java.io.IOException

/**
 * Files that the app keeps on the phone's external storage (its own folder there).
 */
object FileUtils {

    /**
     * The app's folder on the external storage, ending with a separator.
     */
    @JvmStatic
    fun getExternalStoragePath(): String =
        (EPOSAgent.context.getExternalFilesDir(null) ?: EPOSAgent.context.filesDir).absolutePath + "/connexoon/"

    /**
     * Makes the folder and its parents when they are missing.
     */
    @JvmStatic
    fun ensurePath(path: String): Boolean = File(path).let { it.isDirectory || it.mkdirs() }

    @JvmStatic
    fun deleteFile(path: String): Boolean = File(path).delete()

    @JvmStatic
    @Throws(IOException::class)
    fun saveFile(path: String, data: ByteArray) {
        File(path).writeBytes(data)
    }
}
