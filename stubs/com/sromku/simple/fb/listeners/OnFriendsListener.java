// Stand-in for Simple Facebook 2.x (not served by any registry): the answer to a friends request.
package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.entities.Profile;

import java.util.List;

public interface OnFriendsListener extends OnActionListener {
    void onComplete(List<Profile> friends);
}
