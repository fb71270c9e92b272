/*
 * Holds an upload Uri while the Bluetooth permission is pending, and keeps only a weak reference
 * to the activity. proceed asks the system for the permission, grant runs the transfer and cancel
 * reports a denial. Each does nothing once the activity has been collected.
 */
package net.ixteto.walktracker.activities

import android.net.Uri
import androidx.core.app.ActivityCompat
import java.lang.ref.WeakReference
import permissions.dispatcher.GrantableRequest

internal class MapSyncWearOsActivityDoFileTransferPermissionRequest(
    target: MapSyncWearOsActivity,
    private val uri: Uri
) : GrantableRequest {
    private val weakTarget: WeakReference<MapSyncWearOsActivity> = WeakReference(target)

    override fun proceed() {
        val target = weakTarget.get() ?: return
        ActivityCompat.requestPermissions(
            target,
            PERMISSION_DOFILETRANSFER,
            REQUEST_DOFILETRANSFER
        )
    }


    override fun cancel() {
        val target = weakTarget.get() ?: return
        target.onPermissionDenied()
    }

    override fun grant() {
        val target = weakTarget.get() ?: return
        target.doFileTransfer(uri)
    }
}
