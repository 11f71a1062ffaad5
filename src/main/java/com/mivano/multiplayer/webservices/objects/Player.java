/*
 * Extends Usuario with a per-match record of answers keyed by logo index. logoRespondido stores
 * one answer, then fills in every lower index that has no entry as wrong, so skipped logos count
 * as missed. getStats walks the indices of the match's logo list and tallies correct and wrong
 * answers. Equality and hashing use only the user id.
 */
package com.mivano.multiplayer.webservices.objects;

import android.annotation.SuppressLint;

import com.mivano.multiplayer.sockets.GameController;

import java.util.HashMap;

public class Player extends Usuario
{
	@SuppressLint("UseSparseArrays")
	HashMap<Integer, Boolean> mRespuestas;
	
	public Player(Usuario usuario)
    {
		// Copies the Usuario's fields one by one, so getCountry() and getStats() must be non-null.
		super(usuario.getUserId(), usuario.getUserName(),usuario.getAppVersion(), usuario.getRating(), usuario.getMaxRating(), usuario.getToken(), usuario.getEmail(), usuario.getFacebookRegistered(), usuario.getCountry().getISO_CODE(), usuario.getProfileImage(), usuario.getHasAvatarSaved(), usuario.getStats().getGeneralStatsWinned(), usuario.getStats().getGeneralStatsLosed());
		mRespuestas = new HashMap<Integer, Boolean>();
	}
	
	/**
	 * _id and facebook_profile_image are accepted but not passed to the superclass.
	 */
	public Player(String _id, String userid, String aUserName, String app_version, int rating, int max_rating, String token, String email, boolean facebookRegistered, String country, String profile_image, String facebook_profile_image, boolean hasAvatarSaved, int wins, int loses)
	{
		super(userid, aUserName, app_version, rating, max_rating, token, email, facebookRegistered,country, profile_image, hasAvatarSaved, wins, loses);
		mRespuestas = new HashMap<Integer, Boolean>();
	}

	public void logoRespondido(int numLogo, boolean acertado)
	{
		mRespuestas.put(numLogo, acertado);
		checkPreviouslyAnswered(numLogo);
	}
	
	private void checkPreviouslyAnswered(int numLogo)
	{
		// Example: answering logo 3 when only 0 is recorded adds 1 and 2 as false and leaves 3 as
		// given.
		for (int i=0;i<numLogo; i++)
		{
			if (!mRespuestas.containsKey(i))
			{
				mRespuestas.put(i, false);
			}
		}
	}
	
	public HashMap<Integer, Boolean> getRespuestas()
	{
		return mRespuestas;
	}
	
	public HashMap<String,Integer> getStats(GameController controller)
	{
		HashMap<String,Integer> stats = new HashMap<String,Integer>();
		int aciertos =0;
		int fallos = 0;
		// Missing indices count as wrong and entries at or above the logo count are ignored, so
		// total equals the number of logos.
		for (int i=0; i< controller.getMatch().getLogos().size();i++)
		{
			boolean acertada = false;
			if (mRespuestas.containsKey(i))
					acertada = mRespuestas.get(i);
			if (acertada)
				aciertos++;
			else
				fallos++;
		}
		stats.put("aciertos", aciertos);
		stats.put("fallos", fallos);
		stats.put("total", aciertos+fallos);
		return stats;
	}
	
	@Override
	public boolean equals(Object p)
	{
		if (!(p instanceof Player))
			return false;
		Player temp = (Player)p;
		// Requires the other player's user id to be non-null.
		return (temp.getUserId().equals(this.getUserId()));
	}

	@Override
	public int hashCode()
	{
		return getUserId() == null ? 0 : getUserId().hashCode();
	}

	public boolean hasAnswered(int numLogo)
	{
		 return mRespuestas.containsKey(numLogo);
	}


}
