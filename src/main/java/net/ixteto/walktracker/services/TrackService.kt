/*
 * Runs as a foreground location service that receives GPS fixes and passes each one to the track
 * manager, then the follow manager, then any registered listeners. On each start it posts a
 * notification and promotes itself to a foreground service of the location type. It then replays
 * the last known GPS fix, if there is one, and registers for updates through
 * adjustLocationUpdates. Bound clients get a ServiceBinder, reach the service through it, and add
 * or remove LocationReceivedListener instances. On destroy, updates are unregistered and the
 * listener list is cleared.
 */
package net.ixteto.walktracker.services

import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Binder
import android.os.IBinder
import android.util.Log
import android.widget.Toast

import androidx.core.app.ServiceCompat

import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList

import net.ixteto.Notifications
import net.ixteto.walktracker.Analytics
import net.ixteto.walktracker.R
import net.ixteto.walktracker.activities.MainActivity
import net.ixteto.walktracker.listeners.LocationReceivedListener
import net.ixteto.walktracker.managers.follow.FollowManager
import net.ixteto.walktracker.managers.track.TrackManager

class TrackService : Service(), LocationListener {

	companion object {
		/**
		 * Distances are the minimum metres between updates, passed as the minDistance argument of
		 * requestLocationUpdates.
		 */
		private const val INTERVAL_UPDATES_SPEED_BELOW_5K: Float = 5f
		private const val INTERVAL_UPDATES_SPEED_5K_TO_10K: Float = 50f
		/**
		 * Times are the minimum milliseconds between updates, 3000 ms here and 30000 ms below.
		 */
		private const val INTERVAL_UPDATES_TIME_IN_SPEED_BELOW_5K: Long = 3 * 1000
		private const val INTERVAL_UPDATES_TIME_IN_SPEED_5K_TO_10K: Long = 30 * 1000
	}

	private val TAG: String = "TrackService"

	/**
	 * The binder holds the service only through a weak reference, so a client keeping the binder
	 * does not keep the service in memory; its service getter returns null once the service is
	 * collected.
	 */
	private val binder = ServiceBinder(this)

	private val trackManager = TrackManager.getInstance()
	private val followManager = FollowManager.getInstance()
	private var locationManager: LocationManager? = null

	/**
	 * Copy-on-write lets listeners be added or removed while onLocationChanged iterates; each loop
	 * runs over the snapshot taken when it began.
	 */
	private val listeners = CopyOnWriteArrayList<LocationReceivedListener>()

	/**
	 * Duplicates are kept, so a listener added twice gets every fix twice; removeListener drops
	 * only one occurrence per call.
	 */
	fun addListener(listener: LocationReceivedListener): Boolean {
		return listeners.add(listener)
	}

	fun removeListener(listener: LocationReceivedListener): Boolean {
		return listeners.remove(listener)
	}

	class ServiceBinder(service: TrackService) : Binder() {
		private val serviceRef = WeakReference(service)
		val service: TrackService?
			get() = serviceRef.get()
	}

	override fun onBind(intent: Intent): IBinder? {
		return binder
	}

	override fun onCreate() {
		super.onCreate()
		Log.d(TAG, "onCreate")
		// get a location manager instance from the system
		locationManager = getSystemService(Context.LOCATION_SERVICE) as? LocationManager
	}

	override fun onDestroy() {
		super.onDestroy()
		Log.d(TAG, "onDestroy")
		// Unregisters this listener so no fix is delivered to cleared managers or listeners after
		// destroy.
		locationManager?.removeUpdates(this)
		listeners.clear()
		Analytics.logEvent(this, TAG, "destroy", "")

		stopForeground(STOP_FOREGROUND_REMOVE)
		stopSelf()
	}


	override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
		val returnValue = super.onStartCommand(intent, flags, startId)
		Log.d(TAG, "onStartCommand - ")

		val notification = Notifications.getInstance().createNotification(
			this,
			getString(R.string.notification_channel_services_id),
			getString(R.string.notification_service_tracker_title),
			getString(R.string.notification_service_tracker_description),
			-1,
			Notifications.UNSET,
			MainActivity::class.java
		)

		// The notification id is derived from the constant TAG, so repeated start commands reuse
		// the same notification rather than adding new ones.
		ServiceCompat.startForeground(this, TAG.hashCode(), notification,
			ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION)

		val manager = locationManager
		if (manager != null) {
			try {
				// The cached fix may be null; a non-null one goes through onLocationChanged so
				// managers and listeners have a position before the first live update. A missing
				// permission throws SecurityException, which is reported, and then
				// adjustLocationUpdates still runs and catches its own.
				val lastKnownLocation: Location? = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
				lastKnownLocation?.let { location ->
					onLocationChanged(location)
				}
			} catch (e: SecurityException) {
				Log.e(TAG, "onStartCommand - ", e)
				Toast.makeText(
					this,
					getString(R.string.message_location_permission),
					Toast.LENGTH_LONG
				).show()
				Analytics.logEvent(this, TAG, "onStartCommand - ", "SecurityException " + e.message)
			}

			// Called with moving = true, which selects the 3 s / 5 m intervals.
			adjustLocationUpdates(true)
			Analytics.logEvent(this, TAG, "onStartCommand - ", "STARTED")
		} else {
			Log.w(TAG, "onStartCommand - No LocationManager available.")
		}

		return returnValue
	}

	/**
	 * Synchronized so the replayed fix from onStartCommand and the live callbacks are handled one
	 * at a time, each reaching both managers before any listener.
	 */
	@Synchronized
	override fun onLocationChanged(location: Location) {
		trackManager.onLocationChanged(location)
		followManager.onLocationChanged(location)

		for (listener in listeners) {
			listener.onLocationReceived(location)
		}
	}

	override fun onProviderEnabled(provider: String) {
		Log.d(TAG, "Enabled new provider $provider")
	}

	override fun onProviderDisabled(provider: String) {
		Log.w(TAG, "Disabled provider $provider. Can't track anymore.")
	}

	// *********************************************************************************************
	// Helper methods
	// *********************************************************************************************

	/**
	 * Re-registers for GPS updates: short time and distance intervals while moving,
	 * longer ones otherwise.
	 */
	private fun adjustLocationUpdates(moving: Boolean) {
		locationManager?.let {
			// Removing first means each call leaves a single registration with the newly chosen
			// intervals.
			it.removeUpdates(this)

			val timeBetweenUpdates: Long
			val distanceBetweenUpdates: Float
			// For example, moving = true asks for a fix at most every 3000 ms and 5 m; false asks
			// for one every 30000 ms and 50 m.
			if (moving) {
				timeBetweenUpdates = INTERVAL_UPDATES_TIME_IN_SPEED_BELOW_5K
				distanceBetweenUpdates = INTERVAL_UPDATES_SPEED_BELOW_5K
			} else {
				timeBetweenUpdates = INTERVAL_UPDATES_TIME_IN_SPEED_5K_TO_10K
				distanceBetweenUpdates = INTERVAL_UPDATES_SPEED_5K_TO_10K
			}

			try {
				// No Looper is passed, so callbacks arrive on the calling thread's looper; for the
				// call from onStartCommand, that is the main thread.
				it.requestLocationUpdates(
					LocationManager.GPS_PROVIDER,
					timeBetweenUpdates,
					distanceBetweenUpdates,
					this
				)
			} catch (e: SecurityException) {
				Log.e(TAG, "adjustLocationUpdates - ", e)
				Toast.makeText(
					this,
					getString(R.string.message_location_permission),
					Toast.LENGTH_LONG
				).show()
				Analytics.logEvent(this, TAG, "adjustLocationUpdates - ", "SecurityException " + e.message)
			}

		}
	} // adjustLocationUpdates
}
