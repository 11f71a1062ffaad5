// Stand-in for Simple Facebook 2.x (not served by any registry). No Facebook is reached: login
// succeeds locally and grants the configured permissions, posts are kept in memory, and the
// profile and friends are the ones set with setProfile/setFriends (none / an empty list
// otherwise). Answers arrive on the main looper, as from a network call.
package com.sromku.simple.fb;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sromku.simple.fb.entities.Feed;
import com.sromku.simple.fb.entities.Photo;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnActionListener;
import com.sromku.simple.fb.listeners.OnFriendsListener;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnLogoutListener;
import com.sromku.simple.fb.listeners.OnNewPermissionsListener;
import com.sromku.simple.fb.listeners.OnProfileListener;
import com.sromku.simple.fb.listeners.OnPublishListener;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SimpleFacebook {

    private static final SimpleFacebook INSTANCE = new SimpleFacebook();
    private static SimpleFacebookConfiguration configuration = new SimpleFacebookConfiguration.Builder().build();
    private static Profile profile;
    private static List<Profile> friends = new ArrayList<Profile>();

    // One session for the whole app, as Facebook keeps one signed-in user per device.
    private String accessToken;
    private final List<String> grantedPermissions = new ArrayList<String>();
    private final List<Object> posts = new ArrayList<Object>();

    public static SimpleFacebook getInstance(Activity activity) {
        return INSTANCE;
    }

    public static void setConfiguration(SimpleFacebookConfiguration config) {
        configuration = config;
    }

    /** The signed-in user's profile that getProfile answers with (none: getProfile fails). */
    public static void setProfile(Profile userProfile) {
        profile = userProfile;
    }

    /** The friends getFriends answers with. */
    public static void setFriends(List<Profile> userFriends) {
        friends = new ArrayList<Profile>(userFriends);
    }

    public boolean isLogin() {
        return accessToken != null;
    }

    public void login(final OnLoginListener listener) {
        if (accessToken == null) {
            accessToken = UUID.randomUUID().toString();
            for (Permission permission : configuration.permissions) {
                grant(permission);
            }
        }
        post(new Runnable() {
            public void run() {
                listener.onLogin();
            }
        });
    }

    public void logout(final OnLogoutListener listener) {
        accessToken = null;
        grantedPermissions.clear();
        post(new Runnable() {
            public void run() {
                listener.onLogout();
            }
        });
    }

    public List<String> getGrantedPermissions() {
        return new ArrayList<String>(grantedPermissions);
    }

    /**
     * Each permission asked for is granted at once, and showPublish is ignored; with Facebook the
     * user is shown a permission dialog and may decline.
     */
    public void requestNewPermissions(Permission[] permissions, boolean showPublish, final OnNewPermissionsListener listener) {
        if (!signedIn(listener)) {
            return;
        }
        for (Permission permission : permissions) {
            grant(permission);
        }
        final String token = accessToken;
        post(new Runnable() {
            public void run() {
                listener.onSuccess(token);
            }
        });
    }

    public void publish(Feed feed, OnPublishListener listener) {
        store(feed, listener);
    }

    public void publish(Photo photo, OnPublishListener listener) {
        store(photo, listener);
    }

    /**
     * The properties asked for are ignored here, as in getFriends: the stored profile comes back
     * whole, while Facebook's Graph API returns the fields asked for.
     */
    public void getProfile(Profile.Properties properties, final OnProfileListener listener) {
        if (!signedIn(listener)) {
            return;
        }
        final Profile me = profile;
        post(new Runnable() {
            public void run() {
                if (me == null) {
                    listener.onFail("no profile for this user");
                } else {
                    listener.onComplete(me);
                }
            }
        });
    }

    public void getFriends(Profile.Properties properties, final OnFriendsListener listener) {
        if (!signedIn(listener)) {
            return;
        }
        final List<Profile> list = new ArrayList<Profile>(friends);
        post(new Runnable() {
            public void run() {
                listener.onComplete(list);
            }
        });
    }

    /** No Facebook login screen is started here, so there is no result to take. */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    private void store(Object entry, final OnPublishListener listener) {
        if (!signedIn(listener)) {
            return;
        }
        posts.add(entry);
        // The id is made locally from the session token and the count of stored posts, so a third
        // post gives the token followed by _3; Facebook answers with the id of the post it
        // created.
        final String postId = accessToken + "_" + posts.size();
        post(new Runnable() {
            public void run() {
                listener.onComplete(postId);
            }
        });
    }

    private void grant(Permission permission) {
        if (!grantedPermissions.contains(permission.getValue())) {
            grantedPermissions.add(permission.getValue());
        }
    }

    private boolean signedIn(final OnActionListener listener) {
        if (accessToken != null) {
            return true;
        }
        post(new Runnable() {
            public void run() {
                listener.onFail("not logged in");
            }
        });
        return false;
    }

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
