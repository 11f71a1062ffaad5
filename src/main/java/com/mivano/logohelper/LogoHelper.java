/*
 * Picks answer alternatives from a process-wide list of question ids, which is loaded once from
 * the content provider on first use. Both pickers share this static cache, so rows added to the
 * provider later are not seen unless logos is reset to null.
 */
package com.mivano.logohelper;

import android.content.ContentResolver;
import android.database.Cursor;

import com.mivano.quizengine.provider.ProviderContract;

import java.util.ArrayList;

public class LogoHelper {

	public static ArrayList<String> logos = null;
	
	public static ArrayList<String> get2RandomLogos(ContentResolver aContentResolver)
	{
		ArrayList<String> devolver = new ArrayList<String>();
		if (logos==null)
		{
			initLogosFromDatabase(aContentResolver);
		}
		
		// The two picks are independent, so both can be the same id, and an empty list makes get
		// throw.
		String alternativa1 = logos.get((int)(Math.random() * logos.size()));		
		devolver.add(alternativa1);
        
        String alternativa2 = logos.get((int)(Math.random() * logos.size()));
        devolver.add(alternativa2);
        
		return devolver;
	}
	
	public static ArrayList<String> get2RandomLogosInitByLetter(ContentResolver aContentResolver,String aLetter)
	{
		ArrayList<String> devolver = new ArrayList<String>();
		if (logos==null)
		{
			initLogosFromDatabase(aContentResolver);
		}
		
		boolean encontrado = false;
		int i = 0;
    	// The scan runs in list order and stops at the second match, so the result is the first
    	// two ids that start with aLetter.
    	while (!encontrado && i < logos.size())
    	{
    		String respuesta = logos.get(i);
    		if (respuesta.startsWith(aLetter))
    		{
	    		devolver.add(respuesta);
    		}
    		if (devolver.size()==2)
    		{
    			encontrado = true;
    		}
    		else
    		{
    			i+=1;
    		}
    	}
		// Pads with "Default" so the caller always gets exactly two entries; for example, one
		// match gives [match, "Default"].
		if (!encontrado) {
			while (devolver.size() < 2)
			{
				devolver.add("Default");
			}
		}
		return devolver;
	}
	
	private static void initLogosFromDatabase(ContentResolver aContentResolver)
	{
		logos = new ArrayList<String>();
		Cursor cursor = aContentResolver.query(ProviderContract.Question.getQuestionUri(), null, null, null, null);

        cursor.getCount();
        
        while (cursor.moveToNext()) 
        {
        	// Stores each row's ZQ_ID column, and getColumnIndexOrThrow fails if that column is
        	// missing.
        	logos.add(cursor.getString(cursor.getColumnIndexOrThrow("ZQ_ID")));
        	
     	}			
        cursor.close();
	}
}
