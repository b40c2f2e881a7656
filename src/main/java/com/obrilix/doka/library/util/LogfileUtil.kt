/*
 * Appends timestamped messages to text files under the app's external files folder, in "log" or a
 * subfolder "log/<dirname>". The overloads of log2File fill in defaults, a millisecond-stamped
 * filename and then the TEMP folder, and queue each write on one background thread. Writes
 * therefore run off the caller's thread and in the order they were submitted. logFile also echoes
 * the message through MLogger and appends it to one CAMERA file per day. logfileDir only works out
 * a path.
 */
package com.obrilix.doka.library.util

import android.content.Context
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object LogfileUtil {

    enum class LogDir{
        TEMP,
        LOCATION,
        CAMERA,
    }

    /**
     * A single thread keeps the appends in order, so two messages sent to the same file never
     * interleave.
     */
    private val logExecutor: ExecutorService = Executors.newSingleThreadExecutor()

    @JvmStatic
    fun log2File(context: Context, msg: String) {
        // Each call gets its own file, because the name contains the current millisecond time.
        val logFilename = "Log_${System.currentTimeMillis()}.log"
        log2File(context, logFilename, msg)
    }

    @JvmStatic
    fun log2File(context: Context, filename: String, msg: String) {
        // The string matches LogDir.TEMP.name.
        log2File(context, "TEMP", filename, msg)
    }

    @JvmStatic
    fun log2File(context: Context, dirname: String, filename: String, msg: String) {
        logExecutor.execute(LogWriteRunnable(dirname, context, filename, msg))
    }

    /**
     * The pattern gives eight digits, year then month then day, so every call on the same day
     * shares one file.
     */
    private fun getDatetime():String = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
        .format(Date())

    /**
     * 写入相机的log文件*/
    @JvmStatic
    fun logFile(context: Context, msg: String) {
        LogUtil.MLogger.d(msg)
        val logFilename = "Camera_${getDatetime()}.log"
        log2File(context, LogDir.CAMERA.name, logFilename, msg)
    }

    @JvmStatic
    fun logfileDir(context: Context, dirname: String, filename: String): String {
        // Stays empty when the folder is unavailable or doesn't exist, so callers must check for
        // "".
        var fullDir = ""
        val externalFilesDir =
            context.getExternalFilesDir("log" + if (dirname.isNotEmpty()) File.separator + dirname else "")
        externalFilesDir?.let {
            if (it.exists()) {
                fullDir = File(it, filename).absolutePath
            }
        }
        return fullDir
    }

    private fun writeLogFile(dirname:String, context: Context, filename: String, msg: String) {
        try {
            val externalFilesDir =
                context.getExternalFilesDir("log" + if (dirname.isNotEmpty()) File.separator + dirname else "")
            externalFilesDir?.let {
                val writeFile = File(it, filename)
                val parentFile = writeFile.parentFile
                // Needed when the filename has its own subfolders inside the log folder.
                if (parentFile != null && !parentFile.exists()) {
                    parentFile.mkdirs()
                }

                if (!writeFile.exists()) {
                    writeFile.createNewFile()
                }
                val time = SimpleDateFormat(
                    "yyyyMMdd_HHmmss", Locale.getDefault()
                ).format(Date())
                // Each record is "log_" plus a seconds-level timestamp, then the message, then a
                // blank line.
                writeFile.appendText(
                    "log_$time" + "\n" + msg + "\n\n"
                )
            }
        } catch (e: Exception) {
            // Failures are only printed, so one bad write doesn't end the executor's thread.
            e.printStackTrace()
        }
    }

    /**
     * Keeps the Context until the write runs.
     */
    private class LogWriteRunnable constructor(
        private val dirname:String,
        private val context: Context, private val filename: String, private val msg: String
    ) :
        Runnable {
        override fun run() {
            writeLogFile(dirname, context, filename, msg)
        }
    }
}
