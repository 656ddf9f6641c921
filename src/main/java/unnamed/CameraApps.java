/*
 * Looks up camera support on the device through the PackageManager: whether a package answers
 * ACTION_IMAGE_CAPTURE, which installed package looks like a camera app, and whether the device
 * reports a camera feature.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.MediaStore;

import java.util.List;

public class CameraApps {

    public static boolean hasActivityFor(Context context, String packageName) {
        // True if at least one default activity of that package answers the image capture the
        // screens send to it.
        List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(
                new Intent(MediaStore.ACTION_IMAGE_CAPTURE).setPackage(packageName), PackageManager.MATCH_DEFAULT_ONLY);
        return activities.size() > 0;
    }

    /**
     * Scans installed applications in the order the PackageManager lists them. Returns the first
     * whose package name contains "camera" or "photo" and that also passes hasActivityFor, or null
     * when none does.
     */
    public static String findCameraPackage(Context context) {
        List<ApplicationInfo> packages = context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);

        for (ApplicationInfo packageinfo : packages) {
            if (packageinfo.packageName.contains("camera") || packageinfo.packageName.contains("photo")) {
                if (hasActivityFor(context, packageinfo.packageName)) {
                    return packageinfo.packageName;
                }
            }
        }
        return null;
    }

    /**
     * Matches on a package-name substring only and does not check for a capture activity, so
     * "com.android.camera2", for example, is returned as well; null when nothing matches.
     */
    public static String findGoogleCameraPackage(Context context) {
        List<ApplicationInfo> packages = context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);

        for (ApplicationInfo packageinfo : packages) {
            if (packageinfo.packageName.contains("com.google.android.GoogleCamera") ||
                    packageinfo.packageName.contains("com.android.camera")) return packageinfo.packageName;
        }
        return null;
    }

    public static boolean hasCameraFeature(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }
}
