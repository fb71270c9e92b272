/*
 * Sends the content behind a Uri to a bonded Bluetooth device, matched by name, over an RFCOMM
 * socket. call runs doFileTransfer, which finds the device and opens the socket on a worker
 * thread, then waits for that thread. On the worker thread, sendFile writes a header of size, path
 * length and path, streams the bytes, then blocks until the receiver sends a one-byte
 * acknowledgement. The socket lives in a field shared by the worker thread and call, which closes
 * it afterwards. Progress and success go to an optional listener; failures are only logged.
 */
package net.ixteto.walktracker.tasks

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import android.content.ContentResolver
import android.database.Cursor
import android.net.Uri
import android.provider.OpenableColumns
import android.util.Log

import java.io.BufferedOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.io.IOException
import java.util.concurrent.Callable

import kotlin.math.roundToInt

import net.ixteto.walktracker.common.GoogleApiConstants

class SendFileViaBluetoothTask(
    private val listener: SendFileViaBluetoothListener?,
    private val deviceName: String?,
    private val contentResolver: ContentResolver?,
    private val uri: Uri?
) : Callable<Boolean> {

    companion object {
        private const val TAG = "SendFileViaBluetoothTask"
    }

    /**
     * Assigned on the worker thread in doFileTransfer, used by sendFile, and closed by call; it
     * stays null when no device matched, so closing is skipped.
     */
    private var bluetoothSocket: BluetoothSocket? = null

    /**
     * doFileTransfer sends on its own thread and waits for it, so the socket is closed only after
     * the send has finished.
     */
    override fun call(): Boolean {
        Log.i(TAG, "SendFileViaBluetooth")

        uri?.let {
            doFileTransfer(it)
        }

        try {
            bluetoothSocket?.close()
        } catch (e: IOException) {
            Log.e(TAG, "Could not close the Bluetooth socket", e)
        }

        return true
    }

    private fun doFileTransfer(uri: Uri) {
        // For example, path segments ["document", "Walks", "a.gpx"] give "Walks/a.gpx", which is
        // both sent to the receiver and used as the name in listener callbacks.
        val relativePath = removeFirstSegmentFromPath(uri.pathSegments)

        val bluetoothAdapter: BluetoothAdapter = BluetoothAdapter.getDefaultAdapter()

        val pairedDevices: Set<BluetoothDevice> = bluetoothAdapter.bondedDevices
        // Takes the first bonded device whose name equals deviceName exactly; a null name or an
        // empty bonded set yields null and only an error log.
        val device = if (deviceName != null && pairedDevices.isNotEmpty()) {
            pairedDevices.firstOrNull { it.name == deviceName }
        } else null

        device?.let {
            val bluetoothThread = Thread {
                try {
                    // The receiver must listen on the same service record UUID for connect to
                    // succeed.
                    bluetoothSocket = it.createRfcommSocketToServiceRecord(GoogleApiConstants.BLUETOOTH_UUID)
                    // connect blocks until the link is up or throws IOException, which ends the
                    // thread; call then still closes the socket.
                    bluetoothSocket!!.connect()

                    // All set...ready to send file
                    sendFile(uri, relativePath)

                } catch (e: IOException) {
                    Log.e(TAG, "Error in Bluetooth connection", e)
                }
            }
            bluetoothThread.start()
            // join keeps call's thread blocked until the whole send, including the acknowledgement
            // wait, is done.
            bluetoothThread.join()
        } ?: run {
            Log.e(TAG, "WearOS device not found.")
        }
    }

    private fun sendFile(uri: Uri, path: String) {
        try {
            val buffer = ByteArray(4096) // Buffer for file data
            // -1 when the size cannot be read; this value is still written as the header's size.
            val fileSize = getFileSizeFromUri(contentResolver, uri)

            // The receiver reads, in order: an 8-byte big-endian size, a 4-byte big-endian path
            // length, the UTF-8 path bytes, then the file bytes. The use blocks close the streams
            // in reverse order when the block ends.
            contentResolver?.openInputStream(uri).use { fileInputStream ->
                bluetoothSocket!!.outputStream.use { socketOutputStream ->
                    bluetoothSocket!!.inputStream.use { socketInputStream ->
                        val dataOutputStream = DataOutputStream(BufferedOutputStream(socketOutputStream, 4096))

                        // Null when no content resolver is available or the stream could not be opened.
                        if (fileInputStream != null) {

                            dataOutputStream.writeLong(fileSize)

                            // Convert path to UTF-8 byte array and send its size first
                            val pathBytes = path.toByteArray(Charsets.UTF_8)
                            dataOutputStream.writeInt(pathBytes.size) // Send the path length
                            dataOutputStream.write(pathBytes) // Send the path bytes

                            // pass is post-incremented, so progress goes out on the 1st, 501st,
                            // 1001st chunk and so on; with reads of up to 4096 bytes, that is at
                            // most about 2 MB between reports.
                            var pass = 0
                            var totalBytesRead: Long = 0
                            var bytesRead: Int
                            while ((fileInputStream.read(buffer).also { bytesRead = it }) != -1) {
                                dataOutputStream.write(buffer, 0, bytesRead)
                                totalBytesRead += bytesRead.toLong()

                                // Only send progress after X passes...otherwise, busy screen
                                if (pass++ % 500 == 0) {
                                    // Calculate the progress percentage as an integer
                                    val progressPercentage: Int = (totalBytesRead.toFloat() / fileSize * 100).roundToInt()
                                    // For example, 409600 of 1638400 bytes gives 0.25 × 100 = 25
                                    // %.
                                    Log.d(
                                        TAG,
                                        "Send file: $totalBytesRead/$fileSize ($progressPercentage %) - pass: $pass"
                                    )

                                    listener?.onSendFileViaBluetoothProgress(path, progressPercentage)
                                }

                            }
                        }
                        // Flushing pushes the last buffered bytes out before blocking on the
                        // acknowledgement read; otherwise the end of the file could stay in the
                        // 4096-byte buffer while both ends wait.
                        dataOutputStream.flush()

                        // Wait for the receiver's acknowledgement byte
                        DataInputStream(socketInputStream).readByte()
                        // Reached only after readByte returns; if the receiver closes first,
                        // readByte throws EOFException, an IOException, and the success callback
                        // is skipped.
                        Log.d(TAG, "Receiver confirmed transfer")

                        Log.d(TAG, "sendFile - File sent successfully")

                        listener?.onSendFileViaBluetoothSuccess(path)
                    }
                }
            }
        } catch (e: IOException) {
            // Any I/O failure ends the transfer with only a log entry; the listener hears nothing.
            Log.e(TAG, "sendFile - File transfer failed", e)
        }
    }

    // Helper to get the size of the file from the URI
    private fun getFileSizeFromUri(contentResolver: ContentResolver?, uri: Uri): Long {
        // Stays -1 when there is no resolver, the query returns no row, or the SIZE column is
        // null.
        var fileSize: Long = -1
        var cursor: Cursor? = null
        try {
            cursor = contentResolver?.query(uri, null, null, null, null)
            if (cursor != null && cursor.moveToFirst()) {
                val sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE)
                if (!cursor.isNull(sizeIndex)) {
                    fileSize = cursor.getLong(sizeIndex)
                }
            }
        } finally {
            // The finally block closes the cursor even when the query or a read throws.
            cursor?.close()
        }
        return fileSize
    }

    /**
     * Drops the first path segment and joins the rest with File.separator; a list of zero or one
     * segments gives an empty string.
     */
    private fun removeFirstSegmentFromPath(pathSegments: List<String>): String {
        val newPath = StringBuilder()

        // Check if there are enough segments
        if (pathSegments.size > 1) {
            // Start from segment index 1 (second element)
            for (i in 1 until pathSegments.size) {
                newPath.append(pathSegments[i])
                // Add the separator if it's not the last segment
                if (i < pathSegments.size - 1) {
                    newPath.append(File.separator)
                }
            }
        }

        return newPath.toString()
    }

    interface SendFileViaBluetoothListener {
        fun onSendFileViaBluetoothProgress(name: String, percentage: Int)
        fun onSendFileViaBluetoothSuccess(name: String)
    }
}
