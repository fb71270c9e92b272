/*
 * Reads GPX data off the UI thread with ReadGpxTask, asks the user which track to import, then
 * imports the chosen track with ImportGpxTask and reports the outcome in dialogs. Control passes
 * through callbacks on this object: parse starts the read, the read ends in onGpxRead or
 * onGpxReadError, a dialog choice calls importGpxPoints, and the import ends in onGpxImported.
 * Both tasks run on AsyncTask's thread pool executor. Every dialog is shown only while the
 * activity is not finishing.
 */
package net.ixteto.walktracker.trip;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import java.io.InputStream;
import java.util.List;

import net.ixteto.walktracker.Analytics;
import net.ixteto.walktracker.R;
import net.ixteto.walktracker.tasks.ImportGpxTask;
import net.ixteto.walktracker.tasks.ReadGpxTask;

public class GpxImporter implements ReadGpxTask.ReadGpxTaskListener, ImportGpxTask.ImportGpxTaskListener {
	private final static String TAG = "GpxFileParser";

	final private Activity activity; // Android activity

	public GpxImporter(final Activity activity) {
		this.activity = activity;
	}

	/**
	 * Runs on the shared thread pool rather than the serial default executor; the result comes
	 * back through onGpxRead or onGpxReadError.
	 */
	public void parse(final InputStream input) {
		new ReadGpxTask(this, input).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void importGpxPoints(GpxFileParser.Trk gpx) {
		new ImportGpxTask(this, gpx).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void onGpxRead(final List<GpxFileParser.Trk> gpx) {
		// The read can finish after the user has left the screen, so no dialog is built for a
		// finishing activity.
		if (!activity.isFinishing()) {
			// Exactly one track gets a yes/no confirmation; any other count goes to the picker,
			// and with zero tracks the list is empty, so only the "none" button does anything.
			if (gpx.size() == 1) {
				new AlertDialog.Builder(activity)
						.setIcon(android.R.drawable.ic_dialog_info)
						.setTitle(activity.getString(R.string.import_gpx_title))
						.setMessage(activity.getString(R.string.import_gpx_are_you_sure))
						.setPositiveButton(activity.getString(R.string.popup_are_you_sure_yes),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										importGpxPoints(gpx.get(0));
									}
								}
						).setNegativeButton(activity.getString(R.string.popup_are_you_sure_no), null).show();
			} else {
				new AlertDialog.Builder(activity)
						.setIcon(android.R.drawable.ic_dialog_info)
						.setTitle(activity.getString(R.string.import_gpx_select_from_multiple))
						.setItems(
								gpx.stream().map(GpxFileParser.Trk::getName).toArray(CharSequence[]::new),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// which is the tapped row index, and it matches gpx
										// because the names were mapped from gpx in the same
										// order.
										importGpxPoints(gpx.get(which));
									}
								}
						).setNegativeButton(activity.getString(R.string.import_gpx_none_of_these), null).show();
			}
		}
	}

	@Override
	public void onGpxReadError() {
		// The failure is logged even when the activity is finishing; only the dialog is skipped.
		Analytics.logEvent(
				activity,
				"Import", "GPX", "Failed"
		);
		if (!activity.isFinishing()) {
			new AlertDialog.Builder(activity)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(activity.getString(R.string.import_gpx_title))
					.setMessage(activity.getString(R.string.import_gpx_result_invalid))
					.setPositiveButton(activity.getString(R.string.popup_ok), null).show();
		}
	}

	@Override
	public void onGpxImported(int importedPoints) {
		Analytics.logEvent(
				activity,
				"Import", "GPX - Imported points", importedPoints + ""
		);
		if (!activity.isFinishing()) {
			new AlertDialog.Builder(activity)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setTitle(activity.getString(R.string.import_gpx_title))
					.setMessage(activity.getString(R.string.import_gpx_result_ok, importedPoints))
					.setPositiveButton(activity.getString(R.string.popup_ok), null).show();
		}
	}
}
