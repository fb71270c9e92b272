/*
 * Routes a start-tracking request through the POST_NOTIFICATIONS runtime permission. If the
 * permission is already held, it calls the fragment straight away. Otherwise it shows the
 * fragment's rationale or asks the system directly, and the result callback then either starts
 * tracking or reports the refusal. Request code 4 ties the system's answer back to this check.
 */
package net.ixteto.walktracker.fragments;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

@SuppressWarnings({"deprecation", "WeakerAccess"})
final class TrackFragmentPermissionsDispatcher {

    private static final int REQUEST_STARTTRACKING1 = 4;

    private static final String[] PERMISSION_STARTTRACKING1 = {"android.permission.POST_NOTIFICATIONS"};

    private TrackFragmentPermissionsDispatcher() {
    }

    static void startTracking1WithPermissionCheck(TrackFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.requireActivity(), PERMISSION_STARTTRACKING1)) {
            target.startTracking1();
        } else {
            // The rationale path defers the system request until the fragment's dialog calls
            // proceed.
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_STARTTRACKING1)) {
                target.onPostNotificationsShowRationale(new TrackFragmentStartTracking1PermissionRequest(target));
            } else {
                target.requestPermissions(
                        PERMISSION_STARTTRACKING1,
                        REQUEST_STARTTRACKING1
                );
            }
        }
    }

    static void onRequestPermissionsResult(TrackFragment target, int requestCode,
                                           int[] grantResults) {
        switch (requestCode) {
            case REQUEST_STARTTRACKING1:
                // The result counts as granted only when verifyPermissions accepts every entry in
                // grantResults.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.startTracking1();
                } else {
                    // A refusal with no rationale to show is treated as "never ask again"; the
                    // fragment handles both outcomes the same way.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_STARTTRACKING1)) {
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

    // Holds the fragment weakly so a rationale dialog left open does not keep a discarded fragment
    // alive.
    private static final class TrackFragmentStartTracking1PermissionRequest implements PermissionRequest {
        private final WeakReference<TrackFragment> weakTarget;

        private TrackFragmentStartTracking1PermissionRequest(TrackFragment target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            TrackFragment target = weakTarget.get();
            // A fragment that has already been collected makes proceed and cancel do nothing.
            if (target == null) return;
            target.requestPermissions(PERMISSION_STARTTRACKING1, REQUEST_STARTTRACKING1);
        }

        @Override
        public void cancel() {
            TrackFragment target = weakTarget.get();
            if (target == null) return;
            target.onPostNotificationsDenied();
        }
    }
}
