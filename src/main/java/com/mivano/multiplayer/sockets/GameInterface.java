/*
 * Callbacks for a listener of multiplayer socket events: connection state changes, match start and
 * cancellation, the opponent's answers with their time, the thunder, distort and disorder actions,
 * surrender, and rematch requests.
 */
package com.mivano.multiplayer.sockets;

import com.mivano.multiplayer.webservices.objects.CreatingMatch;

public interface GameInterface {
	void OnStateChanged(NetworkController.NetworkState newState);
	
	void matchStarted(CreatingMatch aMatch);

	void connectionTimedOut();

	void matchCancelled();

	void connected();

	void GetNextTurn();

	void GetThunder();

	void GetDistort();

	void GetDisorder();

	void GetOpponentSurrender();

	void logoAnswered(int aAnswer, byte aTime);

	void cancelGame(boolean byOponente);

	void GetRematchRequest();

	void GetRematchResponse(boolean aAnswer);

	void setNotInMatch();
}
