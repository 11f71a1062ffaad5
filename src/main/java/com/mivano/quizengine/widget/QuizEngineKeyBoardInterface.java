/*
 * Callbacks a keyboard widget uses to ask its host screen for hints, answer checks, bombs and
 * hint-button visibility.
 */
package com.mivano.quizengine.widget;

import android.view.View;

public interface QuizEngineKeyBoardInterface {
    public void onAsk (View v);
    public void onGetHint (View          v);
    public void checkIfHintToogleButtonIsVisible();
    public void onClosePlayCorrect( View v);
    public void onResolveClick(View v);
    public void onBomb(View v);
    public void hideHintsButton();



}
