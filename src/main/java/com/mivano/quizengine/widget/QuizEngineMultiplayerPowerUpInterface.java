package com.mivano.quizengine.widget;

/**
 * Interfaz para implementar por la acitivity en caso de que el quizEngine notifique los click
 * de los power Ups
 */
public interface QuizEngineMultiplayerPowerUpInterface {

    /**
     * Each method handles a click on one power-up.
     */
    void onClikBomb();

    void onClikMCH();

    void onClikDisorder();

    void onClikThunder();

    void onClikDistort();

    void onClikShield();


}
