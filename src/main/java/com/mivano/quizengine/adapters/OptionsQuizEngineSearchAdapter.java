package com.mivano.quizengine.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.mivano.quizengine.widget.QuizEngineSearchIconView;

/**
 * Rows of the Options search: one QuizEngineSearchIconView per solved logo. Tapping a row
 * expands or collapses it. getFilter (ArrayAdapter's) keeps the logos whose title, or a word of
 * it, starts with the typed text, ignoring case.
 */
public class OptionsQuizEngineSearchAdapter extends ArrayAdapter<SearchLogo> {

	public OptionsQuizEngineSearchAdapter(Context context, SearchLogo[] data) {
		super(context, 0, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		QuizEngineSearchIconView row;
		if (convertView instanceof QuizEngineSearchIconView) {
			row = (QuizEngineSearchIconView) convertView;
		} else {
			row = new QuizEngineSearchIconView(getContext());
			row.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					((QuizEngineSearchIconView) v).togglePanel();
				}
			});
		}
		row.setSearchLogo(getItem(position));
		return row;
	}
}
