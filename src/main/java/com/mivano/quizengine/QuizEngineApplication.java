package com.mivano.quizengine;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.StrictMode;
import android.preference.PreferenceManager;

import com.mivano.multiplayer.sockets.NetworkController;
import com.mivano.multiplayer.usermanagement.Country;
import com.mivano.multiplayer.usermanagement.CountryCodeHelper;
import com.mivano.multiplayer.usermanagement.UserManagementHelper;
import com.mivano.quizengine.progress.ProgressHelper;
import com.mivano.quizengine.utils.SoundEffects;
import com.mivano.quizengine.utils.SoundHelper;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.SimpleFacebookConfiguration;
import com.cyretor.sdk.zombieLib.ZombieLib;

import java.io.IOException;
import java.util.List;

import me.kiip.sdk.Kiip;

/**
 * 
 * Clase que se lanza al iniciar la aplicacion
 *
 */

@SuppressLint("NewApi")
@TargetApi(9)
public class QuizEngineApplication extends Application {
	
	/**
	 *  NOMBRE DE LOS PAQUETES 
	 */
	public static final String PAQUETE_LOGOS		= "com.mivano.logosquiz";
	public static final String PAQUETE_BANDERAS		= "com.mivano.flagsquiz";
	public static final String PAQUETE_OLYMPIC		= "com.mivano.sportsquiz";
	
	//NOMBRE DEL PAQUETE DE LA APLICACION ACTUAL
	public static String PACKAGE_NAME = "";
	
	static final String TAG = "QuizEngineApplication"; 
	private static QuizEngineApplication singleton;    
	
	public static boolean productostiendacargados = false;
	
	public static CountDownTimer apagarMusicaCountDown;
	
	public static BackgroundSound backSound = null;
	
	public static boolean JUST_STARTED = true;
	
	LocationManager mLocationManager;
	
	/**
	 * 
	 * Inicializacion de la aplicacion
	 *
	 */
	
	@SuppressLint("NewApi")
	public final void onCreate(){
		super.onCreate();
		// Set first so that getInstance already works for code run later in onCreate, such as the
		// Geocoder built in getCountryCode.
		singleton = this;        
		
		//CREACION DE LA BASE DE DATOS (SOLO SE EJECUTARA LA PRIMERA VEZ QUE SE ABRA LA APP)		
		//Init database
		try
		{
			// A failure here is only logged, and startup carries on.
			ProgressHelper.copyFile(this.getApplicationContext());
		}
		catch(Exception e){
			e.printStackTrace();
		}

		//Creating simple facebook configuration and add the permissions you need. 
		//We recomend to keep the properties as is, and add the required Permission
		//
		//SE INICIALIZAN LOS PERMISOS DE ACCESO A FACEBOOK PARA COMPARTIR RESULTADOS
		Permission[] permissions = new Permission[] {
				Permission.PUBLISH_ACTION,
				Permission.USER_FRIENDS,
				Permission.USER_ABOUT_ME,
				Permission.EMAIL
		};
		SimpleFacebookConfiguration configuration = new SimpleFacebookConfiguration.Builder()
        .setAppId(getString(R.string.app_id))
        .setNamespace(getString(R.string.facebook_app_namespace))
        .setPermissions(permissions)
        .build();
		SimpleFacebook.setConfiguration(configuration);
		
		
		//INICIALIZAMOS EL STRICTMODE PARA PODER HACER PETICIONES HTTP EN EL MAIN THREAD
		if (Build.VERSION.SDK_INT >= 9) {
			// permitAll lifts every StrictMode check on the main thread, which is what lets HTTP
			// calls run there.
			StrictMode.ThreadPolicy policy = 
					new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		
		//INICIALIZAMOS LIBRERIA DE SONIDOS
		SoundEffects.getInstance().init(this);
	
		
		//
		//KIIP
		//

		Kiip kiip = Kiip.init(this,
				getString(R.string.KP_APP_KEY_LOGOS), 
				getString(R.string.KP_APP_SECRET_LOGOS)
				);

		// Good practice to make the instance available
		Kiip.setInstance(kiip); // Keep a global reference for future usage
		

		PACKAGE_NAME = getApplicationContext().getPackageName();
		
		//
		//INSTANCIAMOS CON LOS ID'S DE LA CONSOLA
		//
		
		PACKAGE_NAME = getApplicationContext().getPackageName();

		// Only the three known packages initialise ZombieLib. Any other package name skips it.
		if (PACKAGE_NAME.equals(PAQUETE_LOGOS)) {
			ZombieLib.sharedLabInstance().initCure(this,
					"YOUR_ZOMBIELIB_KEY_LOGOS");
		} else if (PACKAGE_NAME.equals(PAQUETE_BANDERAS)) {
			ZombieLib.sharedLabInstance().initCure(this,
					"YOUR_ZOMBIELIB_KEY_FLAGS");
		} else if (PACKAGE_NAME.equals(PAQUETE_OLYMPIC)) {
			ZombieLib.sharedLabInstance().initCure(this,
					"YOUR_ZOMBIELIB_KEY_SPORTS");
		}	
		
		//PEDIR UBICACION (PARA MODO MULTIJUGADOR)
		mLocationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		// getLastKnownLocation can return null. getCountryCode then does nothing, and no country
		// code is stored.
		getCountryCode(mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
		
		
	}

	/**
	 * The cast throws ClassCastException if app is not a QuizEngineApplication.
	 */
	public static void setApplication(Application app) {
		singleton = (QuizEngineApplication)app;
	}
	
	public boolean esAmazon(){

		// parseBoolean gives true only for "true" in any letter case. Any other text gives false.
		return Boolean.parseBoolean(getString(R.string.ES_AMAZON));
	}

	public static QuizEngineApplication getInstance() {
		return singleton;
	}

	public SharedPreferences getSharedPrefrences() {
		return PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	}
	
	
	/**
	 * Controlar activity para saber cuando se entra y sale
	 * de en primer plano o en segundo, para saber cuando
	 * hay que apagar la musica de fondo
	 */
	
	private static boolean activityVisible;

	public static boolean isActivityVisible() {
		return activityVisible;
	}

	/**
	 * Cancelling the pending timer means a resume within a second of a pause keeps the music
	 * playing. The catch covers the case where no pause has happened yet and the timer is still
	 * null.
	 */
	public static void activityResumed() {
		activityVisible = true;		
		
		try {
			apagarMusicaCountDown.cancel();
		} catch (Exception e) {
			// No importa, no ha sido inicializado nunca
		}				

	}

	
	public static void activityPaused() {
		activityVisible = false;
		
		// One-second grace period. Moving between activities pauses one and resumes the next
		// within that time, so music and network state survive. If nothing resumes within 1000 ms,
		// music stops, server info is reset and JUST_STARTED is set back to true.
		apagarMusicaCountDown = new CountDownTimer(1000, 1000){
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {				
				if (!isActivityVisible()){
					
					// Music is stopped here only while the music preference is on.
					if (backSound != null && SoundHelper.getBackgroundMusicPreference())
		        	{		        		
		        		backSound.stop();
		        		backSound = null;
		        	}
					
					//ANULARIZAMOS LA INSTANCIA DEL NETWORK CONTROLLER
					NetworkController.resetServerInfo();
					
					JUST_STARTED = true;
				}
			}			
		}.start();

	}
	
	Country mCountry;			
	
	private void getCountryCode(Location location) {

		if (location != null) {

			//LLAMADA HTTP, EN EL MAIN THREAD NOS PETARIA, LA HACEMOS EN BACKGROUND
			AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>(){
				// The coordinates are captured when the task is created, not when it runs.
				final float latitude = (float) location.getLatitude();
				final float longitude = (float) location.getLongitude();

				List<Address> addresses = null;
				Geocoder gcd = new Geocoder(QuizEngineApplication.getInstance().getApplicationContext());
				String code = null;

				@Override
				protected String doInBackground(Void... params) {			

					try {
						// Asks for at most one address. code stays null if there are no results or
						// on IOException.
						addresses = gcd.getFromLocation(latitude, longitude, 1);
						if (addresses != null && !addresses.isEmpty())
							code = addresses.get(0).getCountryCode();
					} catch (IOException e) {
						e.printStackTrace();
					}

					return code;

				}

				// Runs on the main thread. code may be null here.
				protected void onPostExecute(String code) {
					transformCountryCode(code);				
				}

			};

			//SI ESTAMOS EN 2.3 FORZAMOS AL ASYNCTASK A QUE SE EJECUTE DEL MISMO MODO
			if (Build.VERSION.SDK_INT >= 11) {
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				task.execute();
			}
		}
	}
	
	private void transformCountryCode(String code){
		mCountry = CountryCodeHelper.getCountry(code);
		
		//GUARDAR ISO DEL PAIS EN UNA VARIABLE ESTATICA
		UserManagementHelper.setCountryIsoCode(mCountry.getISO_CODE());
	}

}
