/*
 * Activity base with an empty body for each WebServiceInterface callback, so a screen overrides
 * only the callbacks for the web calls it makes and the others ignore their results.
 */
package com.mivano.multiplayer.ui.parents;

import android.app.Activity;

import com.mivano.multiplayer.webservices.WebServiceInterface;
import com.mivano.multiplayer.webservices.objects.Respuesta;

public class WebServiceActivity extends Activity implements WebServiceInterface {

    @Override
    public void registerCallback(Respuesta respuesta) {

    }


    @Override
    public void loginCallback(Respuesta result) {

    }


    @Override
    public void randomMatchRequestCallback(Respuesta result) {

    }

    @Override
    public void savePlayedMatchTaskCallback(Respuesta result) {

    }

    @Override
    public void getHistoricalMatchesCallback(Respuesta result) {

    }

    @Override
    public void rematchStartCallback(Respuesta result) {

    }

    @Override
    public void checkCredentialsCallback(Respuesta respuesta) {

    }

    @Override
    public void removeRandomMatchRequestCallback(Respuesta result) {

    }

    /**
     * Neither activity here overrides this, so a result reported here after RemoveMatch is
     * dropped.
     */
    @Override
    public void removeMatchCallback(Respuesta result) {

    }
    /**
     * MultiPlayerActivity overrides this to handle the result of the recovery-email update.
     */
    @Override
    public void updateUserInfoCallback(Respuesta result) {

    }
    @Override
    public void sendRecoveryCodeCallback(Respuesta result) {

    }

    @Override
    public void checkRecoveryCodeCallback(Respuesta result) {

    }

    @Override
    public void challengeFriendCallback(Respuesta result) {

    }

    @Override
    public void searchFriendCallback(Respuesta result) {

    }

    @Override
    public void getFriendsCallback(Respuesta result) {

    }

    @Override
    public void removeFriendCallback(Respuesta result) {

    }


    @Override
    public void acceptChallengeTaskCallback(Respuesta result) {

    }
}
