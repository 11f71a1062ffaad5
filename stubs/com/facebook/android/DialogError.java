// Stand-in for the old Facebook Android SDK (com.facebook.android, not on the class path): the
// error a login dialog ends with.
package com.facebook.android;

public class DialogError extends Throwable {

    public DialogError(String message) {
        super(message);
    }
}
