package app.auth

import android.os.Environment
import android.util.Log
import app.prefs.AppPreferences
import app.ref.CastHolder
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.Callable

/** Callable that downloads the stream at [url] into a local file for up to [durationMillis]. */
class RecordingTask(
	val url: String,
	val path: CastHolder<String>,
	val fileName: CastHolder<String>,
	val outputFile: CastHolder<FileOutputStream>,
	val durationMillis: Long,
) : Callable<Boolean> {

	override fun call(): Boolean {
		var connection: HttpURLConnection? = null
		var outputStream: BufferedOutputStream? = null
		return try {
			connection = URL(url).openConnection() as HttpURLConnection
			connection.requestMethod = "GET"
			connection.useCaches = false
			connection.connect()

			// Only HTTP 200 starts a recording. Any other code is logged and flags
			// recording_status, yet the method still returns true.
			if (connection.responseCode == HttpURLConnection.HTTP_OK) {
				//create directory for the recording file
				if (path.value.isNullOrEmpty()) {
					val directory = File(Environment.getExternalStorageDirectory(), "Recording")
					if (!directory.exists()) directory.mkdirs()
					path.value = directory.absolutePath
				}

				var filePath = "${path.value}/${fileName.value}"

				// Prefix a timestamp so an existing recording is not appended to
				if (File(filePath).exists() && !RecordingState.hasError) {
					val timestamp = SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(Date())
					fileName.value = "${timestamp}_${fileName.value}"
					filePath = "${path.value}/${fileName.value}"
				}

				// Open the output stream after ensuring the directory exists
				outputFile.value = FileOutputStream(filePath, true)

				outputStream = BufferedOutputStream(outputFile.value)
				val inputStream = BufferedInputStream(connection.inputStream)

				val bytesBuffer = ByteArray(1024)
				var bytesRead: Int
				// The deadline is fixed once here. The loop ends at end of stream, at the
				// deadline, or on a stop request. The read comes first, so the chunk read when
				// time runs out or a stop is seen is dropped.
				val endTime = System.currentTimeMillis() + durationMillis

				RecordingState.isRecording = true

				while ((inputStream.read(bytesBuffer).also { bytesRead = it }) != -1 &&
					System.currentTimeMillis() < endTime && !RecordingState.isStopRequested
				) {
					// Every written chunk clears the retry counter and the error flag, so only a
					// failure without progress keeps them set.
					RecordingState.retryCount = 0
					RecordingState.hasError = false
					outputStream.write(bytesBuffer, 0, bytesRead)
				}

				// Close streams; a clean end tells the subscriber the recording is complete
				outputStream.close()
				inputStream.close()
				AppPreferences.editor?.putBoolean("recording_status", false)?.apply()
				true
			} else {
				Log.e(
					"Recording",
					"Server returned HTTP ${connection.responseCode} ${connection.responseMessage}"
				)
				AppPreferences.editor?.putBoolean("recording_status", true)?.apply()
				true
			}
		} catch (e: Exception) {
			e.printStackTrace()
			// Only an exception returns false. It also clears isRecording and flags
			// recording_status, like the non-200 path.
			RecordingState.hasError = true
			RecordingState.isRecording = false
			AppPreferences.editor?.putBoolean("recording_status", true)?.apply()
			false
		} finally {
			// A failed attempt releases its file and connection too
			runCatching { outputStream?.close() }
			connection?.disconnect()
		}
	}
}
