package com.mivano.quizengine.widget;

/**
 * Receives the id of the power up the player picks in the multiplayer selector.
 */
public interface IQuizEngineMultiplayerPowerUpsSelector {


	/**
	 * PowerUp selected
	 * @param idPowerUp id of the selected power up
	 */
	public void clickPowerUp(int idPowerUp);
}
