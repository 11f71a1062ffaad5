/*
 * Lists a user's past multiplayer matches. On create it opens a cancellable HUD and runs the
 * historical-matches task, which answers in getHistoricalMatchesCallback. That callback parses the
 * JSON into HistoricalMatch records and fills the list with HistoricalMatchArrayAdapter. It also
 * shows the totals that the adapter computes. Cancelling the HUD or pressing the back button
 * returns to the lobby.
 */
package com.mivano.multiplayer.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivano.multiplayer.ui.parents.MultiPlayerActivity;
import com.mivano.multiplayer.webservices.JsonDateDeserializer;
import com.mivano.multiplayer.webservices.WebServicesCalls;
import com.mivano.multiplayer.webservices.objects.HistoricalMatch;
import com.mivano.multiplayer.webservices.objects.Respuesta;
import com.mivano.multiplayer.webservices.objects.UserObject;
import com.mivano.quizengine.R;
import com.mivano.quizengine.adapters.HistoricalMatchArrayAdapter;
import com.mivano.quizengine.hud.ProgressHUD;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashMap;

public class  Historical extends MultiPlayerActivity
{
	ListView mHisotricalMatchesListView;
	RelativeLayout mHistoricalStats;
	TextView mStats;
	ProgressHUD mDialogRetrieving;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_multi_historical);
	    
	    mHisotricalMatchesListView = (ListView)findViewById(R.id.hisotricalMatchesListView);
	    mHistoricalStats =(RelativeLayout) findViewById(R.id.historical_stats);
	    mStats = (TextView) findViewById(R.id.stats);
	    loadHistoricalMatches();
	}

	@SuppressLint("NewApi")
	private void loadHistoricalMatches()
	{
		// The fourth argument makes the HUD cancellable; cancelling it leaves for the lobby just
		// like the back button.
		mDialogRetrieving = ProgressHUD.show(this, 
				  "Retrieving your matches", 
				  true,
				  true,
		  new DialogInterface.OnCancelListener() {
		  public void onCancel(DialogInterface dialog) {
			  onClickBackButton(null);
		  }
		});
		
		// The task reaches this activity only through a WeakReference and answers via
		// getHistoricalMatchesCallback.
		WebServicesCalls.GetHistoricalMatchesTask getHistoricalMatchesCall = new WebServicesCalls.GetHistoricalMatchesTask(new WeakReference<>(this),new UserObject());
		getHistoricalMatchesCall.run();
	}

	public void onClickBackButton(View v) {
		        Intent intent = new Intent(this, Lobby.class);
		        startActivity(intent);
		        finish();
	}

	 /**
	  * UI work is posted with runOnUiThread. A null result and an unsuccessful one both give the
	  * same problem message. A successful result with no matches gives a separate toast and leaves
	  * the list empty.
	  */
	 @Override
	    public void getHistoricalMatchesCallback(final Respuesta result)
	 	{ 
	   	 	runOnUiThread(new Runnable() 
	         {
	             @Override
	             public void run()
	             {              	 	 
	            	 if (result != null)
					 {
		        	   	  	// The HUD is closed on every branch before any message or list is
		        	   	  	// shown.
		        	   	  	if(mDialogRetrieving!=null && mDialogRetrieving.isShowing())
		        	   	  	{
		        	   	  		mDialogRetrieving.dismiss();
		        	   	  	}
		            	 	
		            	   	 if (result.getExito())
		            	   	 {
		                   	   	GsonBuilder gb = new GsonBuilder();
		                   	 	Gson gson = gb.registerTypeAdapter(Date.class, new JsonDateDeserializer()).create();
		                   	 	HistoricalMatch historicalMatchContainer[] = gson.fromJson(result.getData(),HistoricalMatch[].class);

		                   	 	if(historicalMatchContainer!=null && historicalMatchContainer.length>0)
		                   	 	{
		                   	 		HistoricalMatchArrayAdapter adapter = new HistoricalMatchArrayAdapter(Historical.this, historicalMatchContainer);
		                   	 		mHisotricalMatchesListView.setAdapter(adapter);
		                   	 		loadHistoricalStats(adapter.getGeneralStats());
		                   	 	}
		                   	 	else
		                   	 	{
									Toast.makeText(getApplicationContext(), "You dont have any matches", Toast.LENGTH_SHORT).show();
		                        }
		            	   	 }else
		           	   	 {
								Toast.makeText(getApplicationContext(), "Problem retrieving your matches", Toast.LENGTH_SHORT).show();
		           	   	 }	            	   	 
					 }
					 else
					 {
						if(mDialogRetrieving!=null && mDialogRetrieving.isShowing())
						{
							mDialogRetrieving.dismiss();
						}
						Toast.makeText(getApplicationContext(), "Problem retrieving your matches", Toast.LENGTH_SHORT).show();
					 }
	             }
	         });
	    }

	 /**
	  * Reads the ganadas, perdidas and empatadas counts from the adapter's map and writes them
	  * into a single text line.
	  */
	 private void loadHistoricalStats(HashMap<String,Integer> generalStats)
	 {
		 int ganadas = generalStats.get("ganadas");
		 int perdidas = generalStats.get("perdidas");
		 int empatadas = generalStats.get("empatadas");
		 
		 mStats.setText("Ganadas:"+ganadas+"Perdidas"+perdidas+"empatadas:"+empatadas);	 
	 }
}
