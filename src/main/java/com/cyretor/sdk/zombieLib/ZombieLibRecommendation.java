/*
 * Keeps a JSON document of promotions in an app-private file, refreshes it from a server once it
 * expires, and decides whether the main recommendation ("r") or the cross-promotion ("rc") may be
 * shown. isRecommendationToShowforPatientKey checks expiry first, fetching and rewriting the file
 * when needed, then tests each entry with checkConditions. getRecommendationURLToShow prefers "r"
 * over "rc", uses up one retry, stamps lastShowed, rewrites the file and returns the entry's url
 * with its _id. Every read parses the whole file again, and every write replaces it entirely.
 */
package com.cyretor.sdk.zombieLib;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Date;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class ZombieLibRecommendation {

	private static final String ZOMBIE_RECOMMENDATION_URL_DEV = "https://rspre.promo-service.example/";
	private static final String ZOMBIE_RECOMMENDATION_URL_PROD = "https://rs.promo-service.example/";

	private static String apppatientKey;
	
	private static final String ZOMBIE_RECOMMENDATION_FILE = "zombieLibRecommendations";
	
	static final int READ_BLOCK_SIZE = 100;
	Context contexto;
	
	int index;
	int bufferSize;
	int contCount;
	int retryCount;
	
	/**
	 * Each construction advances the "cont" counter of whichever entries exist and writes the file
	 * back. If the file is missing or empty, nothing changes.
	 */
	public ZombieLibRecommendation(Context mycontext){

		this.contexto = mycontext;
		
		if(existRecommendationFile()){
			try {
				JSONObject json = recommendationFile();
				if(json == null){
					return;
				}
				if(json.has("r")){
					
					// Each entry is reparsed from the file as a separate object, so changing it
					// touches json only once it is put back.
					JSONObject newRec = zombieRecommendation();
					int cont = getNextCont(newRec);
					newRec.put("cont", cont);
					
					json.remove("r");
					json.put("r", newRec);
				}
				
				if(json.has("rc")){
					JSONObject newRec = crossPromotion();
					int cont = getNextCont(newRec);
					newRec.put("cont", cont);
					
					json.remove("rc");
					json.put("rc", newRec);
				}
				
				writeData(json);
				
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Returns true only when the file was already unexpired and one entry passes checkConditions.
	 * A call that triggers a fetch returns false even if the fetch succeeds, so only a later call
	 * can see the new data.
	 */
	public boolean isRecommendationToShowforPatientKey(String patientKey) throws IOException, JSONException{
				
		apppatientKey = patientKey;
		
		if(!isRecommendationFileExpired()){  
			if(isAvailableZombieRecommendationToShow() || isAvailableCrossPromotionToShow()){
				return true;
			}
		}
		return false;
	}
	
	private boolean isRecommendationFileExpired() throws IOException, JSONException{
		//If it exists and is not expired there is no need to go to the server
		if(existRecommendationFile() && (expiredDate() > System.currentTimeMillis())){
			return false;
		}
		else{
			getRecommendationFromServer();
			return true;
		}
		
	}
	
	/**
	 * Waits on get() until the task finishes. Only the response's "data" member is stored, stamped
	 * with LastDate = now, and it replaces the file, so local cont, retries and lastShowed values
	 * are lost. On any exception the file is left as it was.
	 */
	private void getRecommendationFromServer() throws IOException{
		
		String recommendationServerURL = buildRecommendationServerURL();
		
		JSONObject result = null;
		
		try {
			if(!recommendationServerURL.equals(null)){
				
				result = (JSONObject) new JSONAsyncTask(recommendationServerURL).execute(recommendationServerURL).get();

				if (result != null) {
				
					Date hoy = new Date();
					JSONObject datos = new JSONObject(result.get("data").toString());
					datos.put("LastDate", hoy.getTime());
					writeData(datos);
					
				}
			}
			
			
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}	
	}
	
	
	private static String buildRecommendationServerURL(){
		String recommendationURL = null;

			// Without an initialized adapter, the concatenation puts the word null as the _did
			// value.
			if (OpenUDIDAdapter.isInitialized()){
				recommendationURL = ZombieLib.ZOMBIE_SERVER_URL + "/r?" + "_did=" + OpenUDIDAdapter.getOpenUDID();
			}
			else{
				recommendationURL = ZombieLib.ZOMBIE_SERVER_URL + "/r?" + "_did=" + null;
			}
		
			return recommendationURL;
	}
	
	private boolean existRecommendationFile(){
	    
		// fileList() lists the app's private files directory and is called again on each loop
		// step.
		if(contexto.fileList().length != 0){
			for (int x=0; x < contexto.fileList().length;x++){
				if(contexto.fileList()[x].toString().equals(ZOMBIE_RECOMMENDATION_FILE)){
					return true;
				}
			}
		}
		
		return false;
	}

	/**
	 * Expiry is LastDate plus c.t_next_req, both in ms. For example, LastDate 1000 and t_next_req
	 * 3600000 give 3601000.
	 */
	private long expiredDate() throws IOException, JSONException{
		Long timenextrequest;
		Long lastdate;
		
		if(recommendationFile() != null){	
			JSONObject jsonobject = recommendationFile();
			if((jsonobject.opt("c")) != null){
				JSONObject jsonzombie = new JSONObject(jsonobject.get("c").toString());
				timenextrequest = jsonzombie.getLong("t_next_req");
				if((jsonobject.opt("LastDate")) != null){
					lastdate = jsonobject.getLong("LastDate");
					return timenextrequest + lastdate;
				}	
			}
		}
		return 0;
	}
	
	
	
	/**
	 * Reads the file in 100-char blocks. Returns null when the file is missing or empty, and
	 * throws JSONException when the content isn't valid JSON.
	 */
	private JSONObject recommendationFile() throws IOException, JSONException{
		if(this.existRecommendationFile()){    
			
			JSONObject json = null;
			
			FileInputStream fileInput = contexto.openFileInput(ZOMBIE_RECOMMENDATION_FILE);
			InputStreamReader InputRead = new InputStreamReader(fileInput);

			char[] inputBuffer = new char[READ_BLOCK_SIZE];
			String s = "";
			int charRead;
			try {
				while ((charRead = InputRead.read(inputBuffer)) > 0) {
				    // char to string conversion
				    String readstring = String.copyValueOf(inputBuffer, 0, charRead);
				    s += readstring;
				}
			} finally {
				InputRead.close();
			}
		  
			if(s.equals(null)){
				return null;
			}
			else if(s.length() > 0){
				json = new JSONObject(s); 
			}
			return json;
		}
		return null;
	}
	
	private boolean isAvailableZombieRecommendationToShow() throws IOException, JSONException{
		JSONObject zrecommendation = zombieRecommendation();
		if(zrecommendation != null){
			return checkConditions(zrecommendation);
		}
		return false;
	}
	
	/**
	 * An entry is eligible while ttl, an absolute time in ms, is in the future and retries > 0,
	 * and then only if rep_ms has passed since lastShowed or cont is 0. For example, lastShowed
	 * 10000, rep_ms 5000 and now 14000 fail the time test, so the entry is eligible only if cont
	 * is 0. A missing ttl, retries or rep_ms throws.
	 */
	private boolean checkConditions(JSONObject zrecommendation) throws JSONException, IOException{
		
		Long TTL = zrecommendation.getLong("ttl");
		int retries = zrecommendation.getInt("retries");
		Long REP_ms = zrecommendation.getLong("rep_ms");
		Long dateNow = System.currentTimeMillis();
		
		if((TTL > dateNow) && (retries > 0)) {
			
			int cont = 0;
			
			if(zrecommendation.has("cont")){
				 cont = zrecommendation.getInt("cont");
			}
			 
			Long LastShowed = (long) 0;
			
			if(zrecommendation.has("lastShowed")){
				LastShowed = zrecommendation.getLong("lastShowed");
			}
				
			if(((LastShowed + REP_ms) < dateNow) || cont == 0){
				return true;
			}
		}
				
		return false;
	}
	
	/**
	 * When cont is absent the result is 0. Otherwise cont is incremented and wraps to 0 on
	 * reaching rep_bs. With rep_bs 3, a cont of 2 becomes 3 and then 0, and a cont of 0 lets
	 * checkConditions pass regardless of rep_ms.
	 */
	private int getNextCont(JSONObject zrecommendation) throws JSONException{
		int REP_bs = zrecommendation.getInt("rep_bs");
		int cont = 0;
		if(zrecommendation.has("cont")){
		cont = zrecommendation.getInt("cont");
		cont++;
		}
		return (cont == REP_bs) ? 0 : cont;
	}
	
	private JSONObject zombieRecommendation() throws IOException, JSONException{
		JSONObject json = recommendationFile();
		JSONObject zombieRecommendation = null;
		if((json != null) && (json.has("r"))){
			Object zombie = json.get("r").toString();
			zombieRecommendation = new JSONObject((String) zombie);
		}
		return zombieRecommendation;
	}
	
	private JSONObject crossPromotion() throws IOException, JSONException{
		JSONObject json = recommendationFile();
		JSONObject zombieCrossPromotion = null;
		if(((json) != null) && ((json.opt("rc")) != null)){
			Object zombie = json.get("rc").toString();
			zombieCrossPromotion = new JSONObject((String) zombie);
		}
		return zombieCrossPromotion;
	}
	
	
	private boolean isAvailableCrossPromotionToShow() throws IOException, JSONException{
		JSONObject crosspromotion = crossPromotion();
		if(crosspromotion != null){
			return checkConditions(crosspromotion);
		}
		return false;
	}

	/**
	 * "rc" is tried only when "r" is absent or ineligible. Returns null when neither is eligible.
	 */
	public String getRecommendationURLToShow() throws IOException, JSONException{
		
		if(isAvailableZombieRecommendationToShow()){
			return requestZombieRecommendationURL();		
		}
		else if(isAvailableCrossPromotionToShow()){
			return requestCrossPromotionURL();	
			
		}
		return null;	
	}
	
	/**
	 * Retries are decremented before the URL is returned, so with retries 1 the entry drops to 0
	 * and fails checkConditions from then on. The file is written before the URL is built, so a
	 * missing "_id" or "url" still leaves the change saved.
	 */
	private String requestZombieRecommendationURL() throws IOException, JSONException{		
		String newRec = null;
		JSONObject newFile = null;

		JSONObject zrecommendation = zombieRecommendation();

		if(zrecommendation != null){
			//Decrement retries and update lastShowed
			zrecommendation.put("retries", (zrecommendation.getInt("retries")-1));
			zrecommendation.put("lastShowed", System.currentTimeMillis());
			
			//Update recommendation file and write it
			newFile = recommendationFile();
			newFile.remove("r");
			newFile.put("r", zrecommendation);
						
			writeData(newFile);
			
			newRec = buildURLForRecommendation(newFile, "r");
		}

		return newRec;
	}
	
	/**
	 * MODE_PRIVATE replaces the previous content instead of appending to it.
	 */
	private void writeData(JSONObject newFile) throws IOException{
		//Write in the file
		FileOutputStream fos = contexto.openFileOutput(ZOMBIE_RECOMMENDATION_FILE, Context.MODE_PRIVATE);
		OutputStreamWriter out = new OutputStreamWriter(fos);
		try {
			out.write(newFile.toString());
		} finally {
			out.close();
		}
	}
	
	private String requestCrossPromotionURL() throws IOException, JSONException{
		
		String newRec = null;
		JSONObject newFile = null;
		
		JSONObject zcrosspromotion = crossPromotion();

		if(zcrosspromotion != null){
			//Decrement retries and update lastShowed
			zcrosspromotion.put("retries", (zcrosspromotion.getInt("retries")-1));
			zcrosspromotion.put("lastShowed", System.currentTimeMillis());
			
			//Update Cross-Promotion file and write it
			newFile = recommendationFile();
			newFile.remove("rc");
			newFile.put("rc", zcrosspromotion);
			

			writeData(newFile);
			
			newRec = buildURLForRecommendation(newFile, "rc");
		}
		
		return newRec;
	}
	
	/**
	 * Appends the entry's _id as a query parameter. For example, url "x" and _id "7" give
	 * "x?_id=7".
	 */
	private String buildURLForRecommendation(JSONObject newFile, String recommendation) throws JSONException {
		JSONObject zombieRecommendation = newFile.getJSONObject(recommendation);
		String _id = zombieRecommendation.getString("_id");

		String url = zombieRecommendation.getString("url");

		String finalURL = url + "?_id=" + _id;
		

		return finalURL;

	}
	
}
