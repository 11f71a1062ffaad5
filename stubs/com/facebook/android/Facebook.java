// Stand-in for the old Facebook Android SDK (com.facebook.android, not on the class path): no
// Facebook is reached, so there is never a valid session and a login dialog ends with an error.
package com.facebook.android;

import android.app.Activity;
import android.os.Bundle;

public class Facebook {

    public interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }

    public boolean isSessionValid() {
        return false;
    }

    public void authorize(Activity activity, String[] permissions, DialogListener listener) {
        listener.onError(new DialogError("Facebook login is not available here"));
    }
}
