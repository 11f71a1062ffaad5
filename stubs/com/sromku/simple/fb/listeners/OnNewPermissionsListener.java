// Stand-in for Simple Facebook 2.x (not served by any registry): the answer to a request for more permissions.
package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.Permission;

public interface OnNewPermissionsListener extends OnActionListener {
    void onSuccess(String accessToken);

    void onNotAcceptingPermissions(Permission.Type type);
}
