/*
 * Routes CommonFragment's two permission flows, activity recognition under request code 0 and fine
 * location under code 1. Each start method calls the fragment's start method at once when the
 * permission is already held; otherwise it asks the system, and the answer comes back through
 * CommonFragment.onRequestPermissionsResult into the switch below. There it becomes a granted,
 * denied or never-ask-again callback on the same fragment.
 */
package net.ixteto.walktracker.fragments.internal;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import permissions.dispatcher.PermissionUtils;

@SuppressWarnings({"StaticFinalBuffer", "unused"})
final class CommonFragmentPermissionsDispatcher {
  // The request codes must stay distinct, because the result switch tells the two flows apart only
  // by these values.
  private static final int REQUEST_STARTACTIVITYRECOGNITION = 0;

  private static final String[] PERMISSION_STARTACTIVITYRECOGNITION = new String[] {"android.permission.ACTIVITY_RECOGNITION"};

  private static final int REQUEST_STARTTRACKSERVICE = 1;

  private static final String[] PERMISSION_STARTTRACKSERVICE = new String[] {"android.permission.ACCESS_FINE_LOCATION"};

  private CommonFragmentPermissionsDispatcher() {
  }

  static void startActivityRecognitionWithPermissionCheck(@NonNull CommonFragment target) {
    // requireActivity throws if the fragment is not attached, so callers check isAdded first.
    FragmentActivity targetActivity = target.requireActivity();
    if (PermissionUtils.hasSelfPermissions(targetActivity, PERMISSION_STARTACTIVITYRECOGNITION)) {
      target.startActivityRecognition();
    } else {
      target.requestPermissions( PERMISSION_STARTACTIVITYRECOGNITION, REQUEST_STARTACTIVITYRECOGNITION);
    }
  }

  static void startTrackServiceWithPermissionCheck(@NonNull CommonFragment target) {
    FragmentActivity targetActivity = target.requireActivity();
    if (PermissionUtils.hasSelfPermissions(targetActivity, PERMISSION_STARTTRACKSERVICE)) {
      target.startTrackService();
    } else {
      target.requestPermissions( PERMISSION_STARTTRACKSERVICE, REQUEST_STARTTRACKSERVICE);
    }
  }

  static void onRequestPermissionsResult(@NonNull CommonFragment target, int requestCode,
      @NonNull int[] grantResults) {
    switch (requestCode) {
      case REQUEST_STARTACTIVITYRECOGNITION:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.startActivityRecognition(); // onActivityRecognitionGranted
        } else {
          // When denied and no rationale should be shown, the denial counts as never ask again;
          // CommonFragment routes both cases to the same denied handler.
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_STARTACTIVITYRECOGNITION)) {
            target.onActivityRecognitionNeverAskAgain();
          } else {
            target.onActivityRecognitionDenied();
          }
        }
        break;
      case REQUEST_STARTTRACKSERVICE:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.startTrackService(); // onAccessFineLocationGranted
        } else {
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_STARTTRACKSERVICE)) {
            target.onAccessFineLocationNeverAskAgain();
          } else {
            target.onAccessFineLocationDenied();
          }
        }
        break;
      // Request codes from other requests are ignored here.
      default:
        break;
    }
  }
}
