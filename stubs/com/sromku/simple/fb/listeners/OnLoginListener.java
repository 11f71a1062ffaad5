// Stand-in for Simple Facebook 2.x (not served by any registry): the answer to a login.
package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.Permission;

public interface OnLoginListener extends OnActionListener {
    void onLogin();

    void onNotAcceptingPermissions(Permission.Type type);
}
