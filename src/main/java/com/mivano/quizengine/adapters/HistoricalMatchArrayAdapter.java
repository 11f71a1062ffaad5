/*
 * Shows past multiplayer matches and tallies their outcomes. The constructor counts wins, losses
 * and draws into a map that getGeneralStats exposes. Each row gets the opponent, both players'
 * correct answers, the match date, and a background colour picked from the same win, loss or draw
 * status.
 */
package com.mivano.quizengine.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivano.multiplayer.webservices.objects.HistoricalMatch;
import com.mivano.quizengine.R;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

public class HistoricalMatchArrayAdapter extends ArrayAdapter<HistoricalMatch>{

	private final Context context;
	private final HistoricalMatch[] historicalMatches;
	private HashMap<String, Integer> mGeneralStats;

	public HistoricalMatchArrayAdapter(Context context,
			HistoricalMatch[] historicalMatches) {
		super(context, R.layout.activity_multi_historical_match_item, 
				historicalMatches);

		this.context = context;
		this.historicalMatches = historicalMatches;
		
		parsearHistoricalMatches(historicalMatches);
	}

	/**
	 * Counts start at zero under ganadas, perdidas and empatadas, and ranking is not changed by
	 * the loop. A match with any other status is not counted. For example, statuses win, win, draw
	 * give ganadas 2, perdidas 0, empatadas 1.
	 */
	private void parsearHistoricalMatches(HistoricalMatch[] historicalMatches) {
		
		mGeneralStats = new HashMap<String, Integer>();
		mGeneralStats.put("ganadas", 0);
		mGeneralStats.put("perdidas", 0);
		mGeneralStats.put("empatadas", 0);
		mGeneralStats.put("ranking", 0);
		
		// An empty array leaves every count at zero.
		for (HistoricalMatch hM : historicalMatches){
			if (hM.getStatusMatch() ==  HistoricalMatch.HistoricalMatchStatus.HistoricalMatchWined)
				mGeneralStats.put("ganadas", mGeneralStats.get("ganadas") + 1);
			else if (hM.getStatusMatch() ==  HistoricalMatch.HistoricalMatchStatus.HistoricalMatchLosed)
				mGeneralStats.put("perdidas", mGeneralStats.get("perdidas") + 1);
			else if (hM.getStatusMatch() ==  HistoricalMatch.HistoricalMatchStatus.HistoricalMatchDraw)
				mGeneralStats.put("empatadas", mGeneralStats.get("empatadas") + 1);		
		}
		
	}
	
	public HashMap<String, Integer> getGeneralStats(){
		return mGeneralStats;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View rowView = inflater.inflate(
				R.layout.activity_multi_historical_match_item, 
				parent, false);

		TextView opponentText = (TextView) rowView
				.findViewById(R.id.OpponentName);

		TextView currentCorrects = (TextView) rowView
				.findViewById(R.id.currentCorrects);

		TextView opponentCorrects = (TextView) rowView
				.findViewById(R.id.opponentCorrects);

		TextView DateMatch = (TextView) rowView
				.findViewById(R.id.DateMatch);

		// Its colour is set below only for a win, loss or draw; any other status keeps the
		// layout's own background.
		RelativeLayout background = (RelativeLayout) rowView
				.findViewById(R.id.backgroundLayout);
		
		//OBTENER DATOS DEL PARTIDO CORRESPONDIENTE A LA FILA
		HistoricalMatch hisotricalMatch = historicalMatches[position];
		
		//COLOR DE FONDO SEGUN EL RESULTADO DEL PARTIDO
		if (hisotricalMatch.getStatusMatch() == HistoricalMatch.HistoricalMatchStatus.HistoricalMatchWined)
			background.setBackgroundColor(context.getResources().getColor(R.color.green));
		else if (hisotricalMatch.getStatusMatch() == HistoricalMatch.HistoricalMatchStatus.HistoricalMatchLosed)
			background.setBackgroundColor(context.getResources().getColor(R.color.red));
		else if (hisotricalMatch.getStatusMatch() == HistoricalMatch.HistoricalMatchStatus.HistoricalMatchDraw)
			background.setBackgroundColor(context.getResources().getColor(R.color.perfect_color));
		
		
		opponentText.setText(hisotricalMatch.getOpponentName());
		
		// Prefixing an empty string converts each count to its text form.
		currentCorrects.setText(""+hisotricalMatch.getAciertosCurrent());
		opponentCorrects.setText(""+hisotricalMatch.getAciertosOponente());		
		
		// The pattern gives day, three-letter month, year and 24-hour time, and the US locale
		// keeps the month abbreviations in English.
		SimpleDateFormat df = new SimpleDateFormat("dd/MMM/yyyy HH:mm:ss", Locale.US);
		DateMatch.setText(df.format(hisotricalMatch.getDate()));	

		return rowView;
	}
}
