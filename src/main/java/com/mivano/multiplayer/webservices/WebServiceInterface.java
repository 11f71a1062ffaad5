/*
 * Declares one callback per web-service operation, each receiving the server's Respuesta. An
 * implementation must provide all seventeen, which is why cancelTask in WebServiceClass supplies
 * an empty body for each one. WebServiceClass holds its listener of this type through a
 * WeakReference.
 */
package com.mivano.multiplayer.webservices;

import com.mivano.multiplayer.webservices.objects.Respuesta;

public interface WebServiceInterface {
	
	void savePlayedMatchTaskCallback(Respuesta respuesta);
	void acceptChallengeTaskCallback(Respuesta respuesta);
	void loginCallback(Respuesta respuesta);
	void getFriendsCallback(Respuesta respuesta);
	void challengeFriendCallback(Respuesta respuesta);
	void removeFriendCallback(Respuesta respuesta);
	void checkRecoveryCodeCallback(Respuesta respuesta);
	void sendRecoveryCodeCallback(Respuesta respuesta);
	void rematchStartCallback(Respuesta respuesta);
	void registerCallback(Respuesta respuesta);
	void randomMatchRequestCallback(Respuesta respuesta);
	void checkCredentialsCallback(Respuesta respuesta);
	void searchFriendCallback(Respuesta respuesta);
	void removeRandomMatchRequestCallback(Respuesta respuesta);
	void removeMatchCallback(Respuesta respuesta);
	void getHistoricalMatchesCallback(Respuesta respuesta);
	void updateUserInfoCallback(Respuesta respuesta);

}
