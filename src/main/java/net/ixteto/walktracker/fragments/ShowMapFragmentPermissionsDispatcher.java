/*
 * Runs ShowMapFragment.startFollowing1 only once the notification permission is held, using the
 * PermissionsDispatcher helpers. If the permission is missing, the fragment either shows its
 * rationale with a request object or asks the system directly. The fragment passes the system
 * result into onRequestPermissionsResult, which starts following on grant. Otherwise it reports
 * never-ask-again or a plain denial.
 */
package net.ixteto.walktracker.fragments;

import android.Manifest;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class ShowMapFragmentPermissionsDispatcher {
  private static final String[] PERMISSION_STARTFOLLOWING1 = {Manifest.permission.POST_NOTIFICATIONS} ;

  /**
   * Sent with requestPermissions and matched in onRequestPermissionsResult; other request codes
   * are ignored there.
   */
  private static final int REQUEST_STARTFOLLOWING1 = 3;

  private ShowMapFragmentPermissionsDispatcher() {
  }

  static void startFollowing1WithPermissionCheck(@NonNull ShowMapFragment target) {
    if (PermissionUtils.hasSelfPermissions(target.requireActivity(), PERMISSION_STARTFOLLOWING1)) {
      target.startFollowing1();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_STARTFOLLOWING1)) {
        target.onPostNotificationsShowRationale(new ShowMapFragmentStartFollowing1PermissionRequest(target));
      } else {
        target.requestPermissions(PERMISSION_STARTFOLLOWING1, REQUEST_STARTFOLLOWING1);
      }
    }
  }

  static void onRequestPermissionsResult(@NonNull ShowMapFragment target, int requestCode,
      @NonNull int[] grantResults) {
    switch (requestCode) {
      case REQUEST_STARTFOLLOWING1:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.startFollowing1();
      } else {
        // After a denial with no rationale to show, the user has chosen not to be asked again;
        // otherwise it is a plain denial.
        if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_STARTFOLLOWING1)) {
          target.onPostNotificationsNeverAskAgain();
        } else {
          target.onPostNotificationsDenied();
        }
      }
      break;
      default:
      break;
    }
  }

  private static final class ShowMapFragmentStartFollowing1PermissionRequest implements PermissionRequest {
    /**
     * A weak reference lets the fragment be collected while a rationale is pending; proceed and
     * cancel then do nothing.
     */
    private final WeakReference<ShowMapFragment> weakTarget;

    private ShowMapFragmentStartFollowing1PermissionRequest(@NonNull ShowMapFragment target) {
      this.weakTarget = new WeakReference<ShowMapFragment>(target);
    }

    @Override
    public void proceed() {
      ShowMapFragment target = weakTarget.get();
      if (target == null) return;
      target.requestPermissions(PERMISSION_STARTFOLLOWING1, REQUEST_STARTFOLLOWING1);
    }

    @Override
    public void cancel() {
      ShowMapFragment target = weakTarget.get();
      if (target == null) return;
      target.onPostNotificationsDenied();
    }
  }
}
