/*
 * Tracks one multiplayer match between the local player and an opponent. Each side reports that it
 * has finished through setFinalizada. Only once both flags are set does getWinner compare the
 * counts of correct answers to decide the result.
 */
package com.mivano.multiplayer.sockets;

import com.mivano.multiplayer.webservices.objects.ActiveMatch;
import com.mivano.multiplayer.webservices.objects.CreatingMatch;
import com.mivano.multiplayer.webservices.objects.Player;

public class GameController {

	public enum EndedMessage {CurrentEnded,OponenteEnded,ForceEnded}; 
	public enum MatchStatus {MatchWined, MatchLosed, MatchDraw, MatchNotFinished};
	
	public GameController(CreatingMatch aMatch)
	{
		mCurrent = new Player(aMatch.getCurrent());
		mOpponent = new Player(aMatch.getOponent());
		
		theMatch = new ActiveMatch(aMatch);
	}

	private Player mCurrent;
	private Player mOpponent;
	private ActiveMatch theMatch;
	boolean mCurrentEnded = false;
	boolean mOponenteEnded = false;


	public ActiveMatch getMatch()
	{
		return theMatch;
	}
	
	
	
	public Player getOponente()
	{
		return mOpponent;
	}
	
	public Player getCurrent()
	{
		return mCurrent;
	}
	
	
	
	/**
	 * ForceEnded sets both flags at once, so estaFinalizada becomes true immediately, and no
	 * method here ever clears the flags.
	 */
	public void setFinalizada(EndedMessage aReason)
	{
		if (aReason.equals(EndedMessage.CurrentEnded)){
			mCurrentEnded = true;
		}
		else if(aReason.equals(EndedMessage.OponenteEnded)){
			mOponenteEnded = true;
		}
		else{
			mOponenteEnded=true;
			mCurrentEnded=true;
		}
	}
	
	public boolean heFinalizado()
	{
		return mCurrentEnded;
	}
	
	public boolean estaFinalizada()
	{
		return (mCurrentEnded&&mOponenteEnded);
	}

	public MatchStatus getWinner() {
		MatchStatus winner = MatchStatus.MatchNotFinished;
		if (estaFinalizada())
		{
			// Both stats maps must hold an Integer under "aciertos". For example, 7 against 5
			// gives MatchWined, 5 against 7 gives MatchLosed, and equal counts give MatchDraw.
			int aciertoscurrent = (Integer)getCurrent().getStats(this).get("aciertos");
			int aciertosoponente = (Integer)getOponente().getStats(this).get("aciertos");
			if (aciertoscurrent < aciertosoponente)
			{
				winner = MatchStatus.MatchLosed;
			}
			else if(aciertoscurrent > aciertosoponente)
			{
				winner = MatchStatus.MatchWined;
			}
			else
			{
				winner = MatchStatus.MatchDraw;
			}
		}
		return winner;
	}
}
