/*
 * Wraps a CreatingMatch as an active match by handing each of its fields to the superclass
 * constructor. It adds a MatchState field, which the constructor leaves null, and exposes the turn
 * length in seconds.
 */
package com.mivano.multiplayer.webservices.objects;

public class ActiveMatch extends CreatingMatch
{
	public enum MatchState
	{
		MatchStateActive(0),
		MatchStateGameOver(1);

		MatchState(int aValue)
		{
			this.value = aValue;
		}
		int value;
	};

	public MatchState state;

	public ActiveMatch(CreatingMatch match)
	{
		// The logos list and both Usuario references are shared with the source match, not copied.
		super(match.active, match._id, match.tokenmatch, match.creation_date, match.opponent,  match.current, match.logos, match.seconds_turn, match.is_random);
	}

	@Override
	public String toString()
	{
		// Calls toString on opponent and current, so both must be non-null.
		return "ActiveMatch: ['active':" + active+ "'_id':'" + _id +"', 'tokenmatch':" + tokenmatch + "', 'creation_date':" 
				+ creation_date+"', 'oponente':"+ opponent.toString() +"', 'current':" + current.toString() + "', 'seconds_turn':" + seconds_turn +"', 'is_random':" + is_random + "']";
	}

	public int getSecondsTurn()
	{
		return seconds_turn;
	}

}
