package com.mivano.multiplayer.ui.parents;

import android.telephony.PhoneStateListener;

    class PhoneCallListener extends PhoneStateListener {

        private MultiPlayerActivity mWebSerActivity;

        public PhoneCallListener (MultiPlayerActivity webSerActivity) {
            mWebSerActivity = webSerActivity;
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {

            // Any call-state change, including a return to idle, cancels the game and returns to
            // MainActivity.
            mWebSerActivity.cancelGame(false);

        }
    }
