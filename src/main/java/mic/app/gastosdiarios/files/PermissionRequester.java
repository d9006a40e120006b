/*
 * Provides static wrappers that ask the Activity for the given permissions under the fixed request
 * codes 1004 and 1003. Those codes come back with the permission result and tell the two requests
 * apart.
 */
package mic.app.gastosdiarios.files;

import android.app.Activity;

public abstract class PermissionRequester {

    @SuppressWarnings("SameParameterValue")
    public static void requestPermissionsCode1004(Activity activity, String[] permissionArray) {
        activity.requestPermissions(permissionArray, 1004);
    }

    public static void requestPermissionsCode1003(Activity activity, String[] permissionArray) {
        activity.requestPermissions(permissionArray, 1003);
    }

}
