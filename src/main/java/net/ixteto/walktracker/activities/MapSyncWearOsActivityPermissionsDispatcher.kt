/*
 * Gates map uploads behind BLUETOOTH_CONNECT. doFileTransferWithPermissionCheck runs the transfer
 * at once if the permission is held. Otherwise it saves a pending request and either shows the
 * rationale or asks the system. The activity forwards the system's answer to
 * onRequestPermissionsResult, which grants the saved request or reports a denial, then clears it.
 */
@file:JvmName("MapSyncWearOsActivityPermissionsDispatcher")

package net.ixteto.walktracker.activities

import android.net.Uri
import androidx.core.app.ActivityCompat
import permissions.dispatcher.GrantableRequest
import permissions.dispatcher.PermissionUtils

internal const val REQUEST_DOFILETRANSFER = 2

/**
 * One slot for the request waiting on the system dialog; a new upload replaces it, and any result
 * for REQUEST_DOFILETRANSFER clears it.
 */
private var PENDING_DOFILETRANSFER: GrantableRequest? = null

internal val PERMISSION_DOFILETRANSFER = arrayOf("android.permission.BLUETOOTH_CONNECT")

/**
 * Calls "doFileTransfer" if the permission is already granted.
 * Otherwise shows a rationale dialog if the user has previously denied a request,
 * or requests the permission.
 */
fun MapSyncWearOsActivity.doFileTransferWithPermissionCheck(uri : Uri) {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_DOFILETRANSFER)) {
        doFileTransfer(uri)
    } else {
        // Saved before asking, so the result handler can run the upload for this Uri.
        PENDING_DOFILETRANSFER = MapSyncWearOsActivityDoFileTransferPermissionRequest(this,uri)
        if (PermissionUtils.shouldShowRequestPermissionRationale(
                this,
                *PERMISSION_DOFILETRANSFER
            )
        ) {
            PENDING_DOFILETRANSFER?.let { showRationaleForBluetooth(it) }
        } else {
            ActivityCompat.requestPermissions(
                this,
                PERMISSION_DOFILETRANSFER,
                REQUEST_DOFILETRANSFER
            )
        }
    }
}

/**
 *  Handles the grant results for the correct request.
 * */
fun MapSyncWearOsActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        REQUEST_DOFILETRANSFER -> {
            // Granted, so the saved request runs doFileTransfer with its Uri.
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                PENDING_DOFILETRANSFER?.grant()
            } else if (!PermissionUtils.shouldShowRequestPermissionRationale(
                    this,
                    *PERMISSION_DOFILETRANSFER
                )
            ) {
                // A denial with no rationale to show is handled as "never ask again".
                onNeverAskAgain()
            } else {
                onPermissionDenied()
            }
            PENDING_DOFILETRANSFER = null
        }
    }
}
