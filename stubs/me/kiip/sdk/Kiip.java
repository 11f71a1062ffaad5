// Stand-in for the Kiip rewards SDK (not served): no reward network is reached. Sessions and
// moments are answered (on the main looper) with no reward pop-up; the moments the app saved are
// kept, and redeem() delivers a saved moment's reward to the content listener, as Kiip does when
// the player claims one.
package me.kiip.sdk;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Kiip {

    public interface Callback {
        void onFinished(Kiip kiip, Poptart poptart);

        void onFailed(Kiip kiip, Exception exception);
    }

    public interface OnContentListener {
        void onContent(Kiip kiip, String momentId, int quantity, String transactionId, String signature);
    }

    private static Kiip instance;

    private final List<String> savedMoments = new ArrayList<String>();
    private OnContentListener contentListener;
    private int transactions;

    public static Kiip init(Application application, String appKey, String appSecret) {
        return new Kiip();
    }

    public static void setInstance(Kiip kiip) {
        instance = kiip;
    }

    public static Kiip getInstance() {
        return instance;
    }

    public void setOnContentListener(OnContentListener listener) {
        contentListener = listener;
    }

    public void startSession(Callback callback) {
        finish(callback);
    }

    public void endSession(Callback callback) {
        finish(callback);
    }

    public void saveMoment(String momentId, Callback callback) {
        savedMoments.add(momentId);
        finish(callback);
    }

    /**
     * The player claims the reward of a moment saved earlier: the content listener gets its
     * quantity. Returns false (and gives nothing) for a moment that was never saved.
     */
    public boolean redeem(String momentId, int quantity) {
        if (contentListener == null || !savedMoments.remove(momentId)) {
            return false;
        }
        transactions++;
        contentListener.onContent(this, momentId, quantity, "local-" + transactions, "");
        return true;
    }

    private void finish(final Callback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                callback.onFinished(Kiip.this, null);
            }
        });
    }
}
