// Stand-in for the old Facebook Android SDK (com.facebook.android, not on the class path): no Graph
// request reaches Facebook; each one answers its listener with a FacebookError on a background
// thread, and logout completes at once.
package com.facebook.android;

import android.content.Context;
import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class AsyncFacebookRunner {

    public interface RequestListener {
        void onComplete(String response, Object state);

        void onIOException(IOException e, Object state);

        void onFileNotFoundException(FileNotFoundException e, Object state);

        void onMalformedURLException(MalformedURLException e, Object state);

        void onFacebookError(FacebookError e, Object state);
    }

    public AsyncFacebookRunner(Facebook facebook) {
    }

    public void request(String graphPath, RequestListener listener) {
        request(graphPath, new Bundle(), "GET", listener, null);
    }

    public void request(final String graphPath, Bundle parameters, String httpMethod,
            final RequestListener listener, final Object state) {
        new Thread() {
            public void run() {
                listener.onFacebookError(new FacebookError("Facebook is not reachable here: " + graphPath,
                        "OAuthException", 0), state);
            }
        }.start();
    }

    public void logout(Context context, final RequestListener listener) {
        new Thread() {
            public void run() {
                listener.onComplete("true", null);
            }
        }.start();
    }
}
