// Stand-in for Simple Facebook 2.x (not served by any registry): the answer to a logout.
package com.sromku.simple.fb.listeners;

public interface OnLogoutListener extends OnActionListener {
    void onLogout();
}
