// Stand-in for the Kiip rewards SDK (not served): the support Fragment that shows Kiip's reward
// pop-ups. None is offered here, so showPoptart has nothing to show (it takes null, meaning no
// pop-up).
package me.kiip.sdk;

import android.support.v4.app.Fragment;

public class KiipFragmentCompat extends Fragment {

    public void showPoptart(Poptart poptart) {
    }
}
