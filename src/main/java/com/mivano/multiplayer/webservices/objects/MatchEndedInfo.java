/*
 * Snapshots a game's result from a GameController: the match id and token, both user names, each
 * player's correct-answer count and each player's rating.
 */
package com.mivano.multiplayer.webservices.objects;

import com.mivano.multiplayer.sockets.GameController;

public class MatchEndedInfo extends WebServiceObject
{

	String _id;
    String tokenmatch;
    String user_name1;
    String user_name2;
    int user_name1_correct;
    int user_name2_correct;
    int rank1;
    int rank2;

    /**
     * Requires the match to have an opponent. Slot 1 is always the controller's current player and
     * slot 2 its opponent.
     */
    public MatchEndedInfo(GameController gController)
    {
		super();
		this._id = gController.getMatch().getId();
		this.tokenmatch = gController.getMatch().getTokenMatch();
		this.user_name1 = gController.getMatch().getCurrent().getUserName();
		this.user_name2 = gController.getMatch().getOponent().getUserName();
		// The cast unboxes the aciertos entry, so a missing key would throw a
		// NullPointerException.
		this.user_name1_correct = (Integer) gController.getCurrent().getStats(gController).get("aciertos");
		this.user_name2_correct = (Integer) gController.getOponente().getStats(gController).get("aciertos");
		this.rank1 = gController.getCurrent().getRating();
		this.rank2 = gController.getOponente().getRating();
	}


}
