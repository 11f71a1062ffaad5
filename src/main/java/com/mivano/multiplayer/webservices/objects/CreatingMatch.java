package com.mivano.multiplayer.webservices.objects;

import com.mivano.multiplayer.usermanagement.UserManagementHelper;

import java.util.ArrayList;
import java.util.Date;

public class CreatingMatch extends WebServiceObject
{
	/**
	 * Every value is stored as given. The logos list is shared with the caller, not copied.
	 */
	public CreatingMatch( boolean aActive, String aId, String aTokenMatch,Date aCreationDate, Usuario aOponente, Usuario aCurrent, ArrayList<String> aLogos, int aSecondsTurn, boolean aIsRandom)
	{
		super();
		active = aActive;
		_id = aId;
		tokenmatch = aTokenMatch;
		creation_date = aCreationDate;
		opponent = aOponente;
		current = aCurrent;
		logos = aLogos;
		seconds_turn = aSecondsTurn;
		is_random = aIsRandom;
	}
	
	/**
	 * Needs both opponent and current to be non-null. The text is labelled "ActiveMatch" even for
	 * this class.
	 */
	@Override
	public String toString()
	{
		return "ActiveMatch: ['active':" + active+ "'_id':'" + _id +"', 'tokenmatch':" + tokenmatch + "', 'creation_date':" 
				+ creation_date+"', 'oponente':"+ opponent.toString() +"', 'current':" + current.toString() + "', 'seconds_turn':" + seconds_turn +"', 'is_random':" + is_random + "']";
	}

	
	/**
	 * Replaces whatever current held with the helper's current user.
	 */
	public void fillCurrentUser()
	{
		current = UserManagementHelper.getCurrentUser();
	}
	
	protected String _id;
	public String getId()
	{
		return _id;
	}
	protected String tokenmatch;
	public String getTokenMatch()
	{
		return tokenmatch;
	}
	protected Date creation_date;
	public Date getCreationDate()
	{
		return creation_date;
	}
	
	protected Usuario opponent;
	public Usuario getOponent()
	{
		return opponent;
	}
	
	protected Usuario current;
	public Usuario getCurrent()
	{
		return current;
	}
	
	public boolean hasOpponent()
	{
		return opponent != null;
	}
	
	protected boolean active;
	public boolean isActive()
	{
		return active;
	}
	
	protected ArrayList<String> logos;
	public ArrayList<String> getLogos()
	{
		return logos;
	}
	
	protected int seconds_turn;
	
	protected boolean is_random;
	public boolean getIsRandom()
	{
		return is_random;
	}
	
	public void refreshCurrentPlayer()
    {
        //method to refresh the current player
        current = this.getCurrent();
        // current.user_name, lower-cased as the id is, is compared with UserManagementHelper.getUserId(). On a mismatch the
        // two players swap, so current ends up on the local side. Requires current and its
        // user_name to be non-null.
        if (!current.user_name.toLowerCase().equals(UserManagementHelper.getUserId())) {
            // the natural current player is the opponent
            Usuario temp = current;
            current = this.opponent;
            this.opponent = temp;
        }

    }
	

	/**
	 * Returns true if any entry equals the local user id. An empty list gives false.
	 */
	public boolean checkPlayersAreValid(ArrayList<String> players)
	{
		boolean valid = false;
		for (String playid : players)//valid if the current user is among the players
		{
			if (playid.toLowerCase().equals(UserManagementHelper.getUserId()))
			{
				valid=true;
			}

		}
		return valid;
	}
	
	/**
	 * current is always first. The list has one entry, or two when an opponent is set.
	 */
	public ArrayList<Usuario> getPlayers()
	{
		ArrayList<Usuario> devolver = new ArrayList<Usuario>();
		devolver.add(getCurrent());
		if (hasOpponent())
		{
			devolver.add(getOponent());
		}
		return devolver;
	}
	
	
}
