package com.mivano.quizengine.billing;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.mivano.quizengine.QuizEngineApplication;

public class StoreHelper {
	public static void RedirigirAPaginaEnFacebook(Context aplication_context,String FBPage)
	{
		 Intent fb;
		   // getPackageInfo throws if the Facebook app is not installed. That exception, like any
		   // other here, selects the web URL.
		   try {
	           //Check if facebook application is installed on the phone
		     aplication_context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
		              
		         //Tries opening on facebook application
		         fb = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/"+FBPage));
		               
		     } catch (Exception e) {
		         //Facebook app is not installed, redirects the user to the facebook in mobile web
		         fb = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/"+FBPage));
		      }
		   aplication_context.startActivity(fb);  
	}
	public static void RedirigirAJuego(Context aplication_context,String packagename)
	{
		Intent juego;
		// When esAmazon() is false this opens a market details link; otherwise it opens an Amazon
		// web URL for the same package name.
		if(QuizEngineApplication.getInstance().esAmazon()==false)
		{
			juego = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+packagename));
		}
		else
		{
            juego = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.amazon.com/gp/mas/dl/android?p="+packagename));
		}
  	    aplication_context.startActivity(juego);
	}
	
}
