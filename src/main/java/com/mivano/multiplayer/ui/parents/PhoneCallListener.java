package com.mivano.multiplayer.ui.parents;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

    class PhoneCallListener extends PhoneStateListener {

        private MultiPlayerActivity mWebSerActivity;

        public PhoneCallListener (MultiPlayerActivity webSerActivity) {
            mWebSerActivity = webSerActivity;
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {

            // A ringing or answered call cancels the game and returns to MainActivity. Idle is
            // also what the listener hears at once when it is registered.
            if (state != TelephonyManager.CALL_STATE_IDLE)
                mWebSerActivity.cancelGame(false);

        }
    }
