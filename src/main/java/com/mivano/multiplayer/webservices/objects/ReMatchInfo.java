/*
 * Builds the data for a rematch against the current opponent. The local user name and token are
 * read at creation, and the opponent, server, turn length and random flag come from the
 * controller's match.
 */
package com.mivano.multiplayer.webservices.objects;

import com.mivano.multiplayer.sockets.GameController;
import com.mivano.multiplayer.sockets.NetworkController;
import com.mivano.multiplayer.usermanagement.UserManagementHelper;

public class ReMatchInfo extends WebServiceObject
{
    /**
     * Field initializers run before the constructor body, so these values come from
     * UserManagementHelper at construction time.
     */
    String user_name = UserManagementHelper.getUserName();
    String token = UserManagementHelper.getToken();
    String user_name_oponent;
    String serverURL;
    int seconds_turn;
    boolean is_random;

	
	public ReMatchInfo(GameController gameController)
	{
		// Requires the match to have a non-null opponent.
		this.user_name_oponent = gameController.getMatch().getOponent().getUserName();
        this.serverURL = NetworkController.getServerInfo();
        this.seconds_turn = gameController.getMatch().getSecondsTurn();
        this.is_random = gameController.getMatch().getIsRandom();
	}
	@Override
	public String toString()
	{
		return "ReMatchInfo:{user_name1:"+user_name+",,token:"+token+",user_name_oponent:"+user_name_oponent+",serverURL:"+serverURL+",seconds_turn:"+seconds_turn+",is_random:"+is_random+"}";
	}

}
