/*
 * Checks whether a URL is reachable by sending a HEAD request with one-second connect and read
 * timeouts, and counts only HTTP 200 as available. Callers get the outcome through an optional
 * CheckUrlListener callback, from the thread that runs call.
 */
package net.ixteto.walktracker.tasks

import android.util.Log

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Callable

/**
 * Checks with a HEAD request whether the URL answers with HTTP 200.
 */
class CheckUrlTask(
		private val listener: CheckUrlListener?,
		private val url: String) : Callable<Boolean> {

	companion object {
		private const val TAG = "CheckUrlTask"
	}

	override fun call(): Boolean {
		Log.i(TAG, "call - $url")

		var result = false
		try {
			// A malformed URL throws MalformedURLException, an IOException, so it is logged and
			// reported as unavailable.
			val urlConnection = URL(url).openConnection() as HttpURLConnection
			urlConnection.connectTimeout = 1000
			urlConnection.readTimeout = 1000
			urlConnection.requestMethod = "HEAD"
			urlConnection.connect()

			// Any other status, such as 404 or 500, leaves result false.
			if (urlConnection.responseCode == HttpURLConnection.HTTP_OK)
				result = true
		} catch (e: IOException) {
			Log.e(TAG, "call - ", e)
		}

        // The listener is the only place the check's outcome is delivered.
        listener?.onCheckUrlReady(url, result)

        return true
    }

    interface CheckUrlListener {
		fun onCheckUrlReady(url: String, available: Boolean)
    }
}
