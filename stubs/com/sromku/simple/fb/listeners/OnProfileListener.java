// Stand-in for Simple Facebook 2.x (not served by any registry): the answer to a profile request.
package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.entities.Profile;

public interface OnProfileListener extends OnActionListener {
    void onComplete(Profile profile);
}
