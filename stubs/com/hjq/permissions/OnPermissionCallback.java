// Stand-in for the result callback of XXPermissions (com.github.getActivity:XXPermissions), which
// is not served by Maven Central: the pre-v26 String-based form.
package com.hjq.permissions;

import java.util.List;

/**
 * Both methods are abstract here, while the real interface gives onDenied an empty default body.
 */
public interface OnPermissionCallback {
    /** Called with the granted permissions; all is true when every requested one was granted. */
    void onGranted(List<String> permissions, boolean all);

    /** Called with the denied permissions; never is true when one of them may no longer be asked for. */
    void onDenied(List<String> permissions, boolean never);
}
