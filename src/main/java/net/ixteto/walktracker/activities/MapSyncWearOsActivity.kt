/*
 * Shows which offline maps exist on the phone and on a paired Wear OS watch, and lets the user
 * upload or delete them. On create it registers with WearComms and asks the watch for its maps;
 * the reply arrives in onAvailableMapsAtWearReceived, which merges the watch list with the maps
 * found locally and fills the list. Uploads pass the permission check in the dispatcher file and
 * then start SendFileViaBluetoothService in the foreground. The bind made in onStart lets this
 * screen receive progress and success callbacks until onStop. While a transfer runs, the progress
 * bar is shown and the adapter is disabled.
 */
package net.ixteto.walktracker.activities

import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.net.Uri
import android.os.Bundle
import android.os.IBinder
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import net.ixteto.Utils
import net.ixteto.walktracker.Analytics
import net.ixteto.walktracker.R
import net.ixteto.walktracker.adapters.MapSyncWearosAdapter
import net.ixteto.walktracker.common.OfflineMapsFinder
import net.ixteto.walktracker.databinding.ActivityMapSyncWearosBinding
import net.ixteto.walktracker.domain.MapSyncWearos
import net.ixteto.walktracker.fragments.MyDialogFragment
import net.ixteto.walktracker.googleapi.WearComms
import net.ixteto.walktracker.services.SendFileViaBluetoothService
import permissions.dispatcher.PermissionRequest

class MapSyncWearOsActivity : AppCompatActivity(),
    MapSyncWearosAdapter.OnItemClickListener,
    WearComms.WearCommsListener,
    SendFileViaBluetoothService.SendFileViaBluetoothListener
{
    // Watch name from the latest maps reply, sent to the service as the DEVICENAME extra; it stays
    // null until the first reply.
    private var deviceName: String? = null
    // Shared instance; this screen adds itself as a listener in onCreate and removes itself in
    // onDestroy.
    var wearComms: WearComms = WearComms.getInstance()
    // Set once the connection is up; onStop clears its listener but keeps the reference.
    private var sendFileViaBluetoothService: SendFileViaBluetoothService? = null
    private var isBound = false
    private lateinit var binding: ActivityMapSyncWearosBinding
    private lateinit var progressBar: ProgressBar
    lateinit var recyclerView: RecyclerView
    // Local map Uris from the latest maps reply; upload clicks look up the file here, and the list
    // exists only after that reply has set it.
    lateinit var maps: List<Uri>

    // Access the service object when connected
    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            // The cast holds only when the bound service returns its LocalBinder.
            val binder = service as SendFileViaBluetoothService.LocalBinder
            sendFileViaBluetoothService = binder.service
            isBound = true

            // The listener is registered here and not in onStart because the service object is
            // known only once the connection is up.
            addListenerToSendFileViaBluetoothService()
        }

        override fun onServiceDisconnected(name: ComponentName) {
            isBound = false
        }
    }

    fun addListenerToSendFileViaBluetoothService() {
        sendFileViaBluetoothService?.setListener(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate so the window draws behind the system bars; the insets
        // listener on rootLayout then pads the content.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)

        binding = ActivityMapSyncWearosBinding.inflate(layoutInflater)
        setContentView(binding.root)
        Utils.applyWindowInsetsListener(binding.rootLayout, null)

        recyclerView = binding.recyclerView
        recyclerView.layoutManager = LinearLayoutManager(this)

        progressBar = binding.progressBar

        // Tells the watch that syncing is done, then closes the screen.
        binding.loadMapButton.setOnClickListener {
            wearComms.fireSyncMapsDone()
            finish()  // return to the previous screen
        }

        wearComms.addListener(this)
        // Starts the exchange; the adapter is built only when the watch answers.
        wearComms.fireAskForAvailableMaps()
    }

    override fun onDestroy() {
        super.onDestroy()

        wearComms.removeListener(this)
    }

    override fun onStart() {
        super.onStart()

        // BIND_AUTO_CREATE creates the service if needed, and isBound records that the bind was
        // requested, even before onServiceConnected runs.
        Intent(this, SendFileViaBluetoothService::class.java).also { intent ->
            isBound = bindService(intent, connection, BIND_AUTO_CREATE)
        }
    }

    override fun onStop() {
        super.onStop()
        // isBound is set by bindService, so a bind that has not connected yet is unbound too. The
        // service stops reporting to this screen; binding again in onStart adds it back.
        sendFileViaBluetoothService?.setListener(null)
        if (isBound) {
            unbindService(connection)
            isBound = false
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards to the dispatcher's extension, which settles the pending upload request.
        onRequestPermissionsResult(requestCode, grantResults)
    }

    fun doFileTransfer(uri : Uri) {
        // Shows the progress bar and disables the adapter until success or the next maps reply
        // re-enables it.
        transferBusy()

        // Start up the service; this will ensure its still running when this activity is exited
        val intent = Intent(this, SendFileViaBluetoothService::class.java)
        intent.putExtra("DEVICENAME", deviceName)
        intent.putExtra("URI", uri)
        // The service is started, not only bound, so the transfer keeps going after this screen
        // stops; the device name and Uri travel as extras.
        startForegroundService(intent)
    }

    private fun createListOfItems(localMaps: List<Uri>, mapsAtWearOs : ArrayList<String>?): List<MapSyncWearos> {
        // Keyed by path, so a local map and a watch map with the same path merge into one item.
        val items = HashMap<String?, MapSyncWearos>()

        localMaps.filter {
            it.path != null
        }.forEach {
            val path = it.path!!
            items[path] = MapSyncWearos(path, removeExtension(removeFirstSegmentFromPath(path)),true,false)
        }

        // A watch path that matches a local path reuses that item; otherwise an item with the
        // opposite pair of flags is added. Either way availableAtWearOs is set true. Example:
        // local "/maps/alps.map" and watch "/maps/alps.map" give one item named "alps".
        mapsAtWearOs?.forEach {
            val item = items.getOrPut(it) {
                MapSyncWearos(it, removeExtension(removeFirstSegmentFromPath(it)),false,true)
            }
            item.availableAtWearOs = true
        }

        // Order follows HashMap iteration, not the order of either input.
        return items.values.toList()
    }

    // Drops the first character, then everything up to and including the next slash:
    // "/maps/alps.map" gives "alps.map", "/alps.map" gives "alps.map", and "/a/b/c.map" gives
    // "b/c.map".
    private fun removeFirstSegmentFromPath(pathAsString : String) : String {
        val removedLeadingSlash = pathAsString.drop(1) // Remove leading slash
        val index = removedLeadingSlash.indexOf('/')
        return if (index != -1) {
            // Remove first segment
            removedLeadingSlash.substring(index + 1)
        } else {
            // Just one single segment
            removedLeadingSlash
        }
    }

    // Cuts at the last dot, so "alps.v2.map" gives "alps.v2"; a name with no dot is returned
    // unchanged.
    private fun removeExtension(input: String): String {
        val index = input.lastIndexOf('.')
        return if (index != -1) {
            input.substring(0, index)
        } else {
            input
        }
    }

    // The dispatcher calls this when the system says a rationale should be shown; the neutral
    // button resumes the request, which then asks the system for the permission.
    fun showRationaleForBluetooth(request: PermissionRequest) {
        net.ixteto.walktracker.Utils.showAlert(this,
            getString(R.string.title_bluetooth_permission),
            getString(R.string.message_bluetooth_permission),
            R.drawable.icon_information,
            0,
            object : MyDialogFragment.NeutralButtonListener {
                override fun onNeutralButtonClicked() {
                    // Proceed
                    request.proceed()
                }
            }
        )
    }

    companion object {
        const val TAG = "MapSyncWearOsActivity"
    }

    // The watch asked for a refresh; asking for its maps again rebuilds the list when the reply
    // arrives.
    override fun onUpdateSyncMapsRequestReceived() {
        Analytics.logEvent(this,"Wear", "UpdateSyncMapsRequest", "")
        wearComms.fireAskForAvailableMaps()
    }

    override fun onStartSyncMapsRequestReceived() {
        // Not implemented
    }

    override fun onTrackStartRequestReceived() {
        // Not implemented
    }

    override fun onTrackStopRequestReceived() {
        // Not implemented
    }

    override fun onTrackStatsRequestReceived() {
        // Not implemented
    }

    override fun onTrackTransferRequestReceived() {
        // Not implemented
    }

    override fun onAvailableMapsAtWearReceived(
        deviceName: String,
        mapsAtWear: ArrayList<String>?
    ) {
        this.deviceName = deviceName
        // Local maps are rescanned on every reply, and a new adapter replaces the old one.
        maps = OfflineMapsFinder(this).findMaps()
        recyclerView.adapter = MapSyncWearosAdapter(createListOfItems(maps, mapsAtWear), this)
        // Hides the progress bar and enables the new adapter, which ends any busy state left by an
        // earlier upload or delete.
        transferFinished()
    }

    // The cast needs the adapter set in onAvailableMapsAtWearReceived.
    fun transferFinished() {
        progressBar.visibility = View.GONE
        (recyclerView.adapter as MapSyncWearosAdapter).setDisabled(false)
    }

    fun transferBusy() {
        progressBar.visibility = View.VISIBLE
        (recyclerView.adapter as MapSyncWearosAdapter).setDisabled(true)
    }

    override fun onItemUploadClick(item: MapSyncWearos) {
        maps.forEach {
            // item.uri holds a path string, so the match compares Uri paths; every matching Uri
            // starts its own transfer.
            if (it.path == item.uri){
                Log.i(TAG,"Request to upload map file: ${item.uri} to WearOs.")
                doFileTransferWithPermissionCheck(it)
            }
        }
    }

    fun onPermissionDenied() {
        showAlertNotTheCorrectPermissions()
    }

    fun onNeverAskAgain() {
        showAlertNotTheCorrectPermissions()
    }

    private fun showAlertNotTheCorrectPermissions() {
        net.ixteto.walktracker.Utils.showAlert(this,
            getString(R.string.title_transfer_map_permissions),
            getString(R.string.message_transfer_map_permissions),
            R.drawable.warning_icon,0)
    }

    override fun onItemDeleteClick(item: MapSyncWearos) {
        Log.i(TAG,"Request to delete map file: ${item.uri} at WearOs.")
        progressBar.visibility = View.VISIBLE
        // The watch gets the path without its first segment; the progress bar shown here is hidden
        // by transferFinished when the next maps reply arrives.
        wearComms.fireDeleteMap(removeFirstSegmentFromPath(item.uri))
    }

    override fun onSendFileViaBluetoothProgress(name : String, percentage: Int) {
        // Posted to the UI thread because views may be changed only there.
        runOnUiThread { progressBar.progress = percentage }
    }

    override fun onSendFileViaBluetoothSuccess(name : String) {
        runOnUiThread{
            progressBar.visibility = View.GONE
            // transferFinished also hides the bar and re-enables the list; the toast shows the
            // name without its extension.
            transferFinished()

            Toast.makeText(this, getString(R.string.message_transfer_map_success)+
                    removeExtension(name),
                Toast.LENGTH_LONG)
                .show()
        }
    }
}
