/*
 * Wraps each operation of a SOAP web service in its own task class, and every task follows the
 * same request path. A task is built with a payload object and, in most cases, a weak reference to
 * a WebServiceInterface. doInBackground turns the payload into JSON with the Gson from getGson,
 * sends it as one string property through ksoap2 to the URL from getWebServicesURL, and parses a
 * non-empty reply into a Respuesta. onPostExecute passes that Respuesta to the matching listener
 * callback when mListenerDisponible is set; the Respuesta is null after an empty reply or any
 * exception. The device-data and log tasks take no listener and handle or drop the result
 * themselves.
 */
package com.mivano.multiplayer.webservices;

import android.util.Log;

import com.mivano.multiplayer.usermanagement.UserManagementHelper;
import com.mivano.multiplayer.webservices.objects.ActiveMatch;
import com.mivano.multiplayer.webservices.objects.Challenge;
import com.mivano.multiplayer.webservices.objects.CheckCredentialsObject;
import com.mivano.multiplayer.webservices.objects.CreateChallenge;
import com.mivano.multiplayer.webservices.objects.FriendObject;
import com.mivano.multiplayer.webservices.objects.LogQuizEngine;
import com.mivano.multiplayer.webservices.objects.MatchEndedInfo;
import com.mivano.multiplayer.webservices.objects.RandomMatchObject;
import com.mivano.multiplayer.webservices.objects.ReMatchInfo;
import com.mivano.multiplayer.webservices.objects.RecoveryCodeObject;
import com.mivano.multiplayer.webservices.objects.RegisterInfo;
import com.mivano.multiplayer.webservices.objects.Respuesta;
import com.mivano.multiplayer.webservices.objects.SearchFriend;
import com.mivano.multiplayer.webservices.objects.SendRecoveryCodeObject;
import com.mivano.multiplayer.webservices.objects.UserObject;
import com.mivano.multiplayer.webservices.objects.Usuario;
import com.mivano.push.DeviceDataObject;
import com.mivano.quizengine.QuizEngineActivity;
import com.mivano.quizengine.QuizEngineApplication;
import com.mivano.quizengine.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.ref.WeakReference;
import java.util.Date;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Holds the shared endpoint constants and helpers plus one static nested task per server
 * operation. To add an operation, copy a task and change three things together: the operation name
 * in the SoapObject and SOAP_ACTION, the property name, and the callback.
 */
public class WebServicesCalls {

	/**
	 * Namespace given to every request SoapObject; the operation name passed next to it becomes
	 * the request element.
	 */
	private static final String NAMESPACE = "http://localhost/public/WS/";
	/**
	 * Each task appends its operation name directly to this prefix to build the SOAP action it
	 * passes to transporte.call.
	 */
	private static final String SOAP_ACTION_PREFIX = "http://localhost/public/WS.php?wsdl";
	/**
	 * Passed to every HttpTransportSE as its timeout in milliseconds, so a call may take 10
	 * seconds. A call that runs longer throws inside the try block, and the task then delivers
	 * null.
	 */
	private static final int TIMEOUT_WS = 10000;

	private static final String TAG = "WebServicesCalls";

	/**
	 * Runs again on every request, so changing the DEBUG_ENVIRONMENT resource takes effect without
	 * any cached state. Boolean.parseBoolean is true only for the text "true" in any letter case:
	 * "True" selects PRE_WS_URL, while "yes" or "1" selects PRO_WS_URL.
	 */
	public static String getWebServicesURL() {
		// the DEBUG_ENVIRONMENT resource decides between the pre and pro URL
		boolean isPreEnvironment = Boolean.parseBoolean(
				QuizEngineApplication.getInstance().getApplicationContext().getString(R.string.DEBUG_ENVIRONMENT));

		return isPreEnvironment
				? QuizEngineApplication.getInstance().getApplicationContext().getString(R.string.PRE_WS_URL)
				: QuizEngineApplication.getInstance().getApplicationContext().getString(R.string.PRO_WS_URL);
	}

	/**
	 * Builds a new Gson on each call. The same configuration serializes requests and parses
	 * replies. Registering IntTypeAdapter for both int.class and Integer.class sends primitive and
	 * boxed integer fields through the same adapter; registering only one would leave the other on
	 * Gson's default handling.
	 */
	public static Gson getGson() {
		GsonBuilder gb = new GsonBuilder();
		Gson gson = gb.registerTypeAdapter(Date.class, new JsonDateDeserializer())
				.registerTypeAdapter(int.class, new IntTypeAdapter())
				.registerTypeAdapter(Integer.class, new IntTypeAdapter()).create();
		return gson;
	}

	/**
	 * Sends a CheckCredentialsObject under check_credentials_object and reports the parsed reply
	 * to checkCredentialsCallback.
	 */
	public static class CheckCredentialsTask extends WebServiceClass {

		/**
		 * Instance field rather than a constant, so each task object builds its own action string
		 * from the shared prefix.
		 */
		private String SOAP_ACTION = SOAP_ACTION_PREFIX + "checkCredentials";

		private CheckCredentialsObject mCheckObject;

		public CheckCredentialsTask(WeakReference<WebServiceInterface> listener, CheckCredentialsObject check) {
			// Set in most tasks here. The register, recovery-code, device-data and log tasks leave
			// mRequiresAuthentication at its inherited value.
			mRequiresAuthentication = true;
			this.listener = listener;
			mCheckObject = check;
		}

		@Override
		protected Respuesta doInBackground(String... params) {
			// Stays null unless a non-empty reply is parsed, and that null is what the callback
			// receives for every failure.
			Respuesta respuesta = null;
			SoapObject request = new SoapObject(NAMESPACE, "checkCredentials");

			Gson gson = getGson();
			String checkCredentialsJSON = gson.toJson(mCheckObject);

			// The payload travels as one JSON string inside the SOAP body, not as separate SOAP
			// fields.
			request.addProperty("check_credentials_object", checkCredentialsJSON);
			Log.i(TAG, "check_credentials_object");

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			// Keeps ksoap2 on its non-.NET encoding of the request element and its properties.
			envelope.dotNet = false;
			envelope.setOutputSoapObject(request);
			HttpTransportSE transporte = new HttpTransportSE(getWebServicesURL(), TIMEOUT_WS);

			try {
				// Blocks until the server answers or the timeout expires. Network errors, SOAP
				// faults surfaced by getResponse and JSON parse errors all land in the catch below
				// and leave respuesta null.
				transporte.call(SOAP_ACTION, envelope);
				String resultado = envelope.getResponse().toString();
				// An empty reply is treated like a failure: respuesta stays null, and nothing is
				// logged.
				if (!resultado.isEmpty()) {
					respuesta = gson.fromJson(resultado, Respuesta.class);
					Log.i(TAG, "CheckCredentialsTask respuesta: " + respuesta.toString());
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "Excepcion");
			}
			return respuesta;
		}

		@Override
		protected void onPostExecute(Respuesta result) {
			super.onPostExecute(result);
			// When mListenerDisponible is false the result is dropped without any callback.
			if (mListenerDisponible) {
				listener.get().checkCredentialsCallback(result);
			}
		}
	}

	/**
	 * Sends a RegisterInfo under register_info and reports to registerCallback. It does not set
	 * mRequiresAuthentication.
	 */
	public static class RegisterTask extends WebServiceClass {

		private String SOAP_ACTION = SOAP_ACTION_PREFIX + "register";
		RegisterInfo mRInfo;

		public RegisterTask(WeakReference<WebServiceInterface> listener, RegisterInfo rinfo) {
			this.listener = listener;
			mRInfo = rinfo;
		}

		@Override
		protected Respuesta doInBackground(String... params) {
			Respuesta respuesta = null;
			SoapObject request = new SoapObject(NAMESPACE, "register");

			Gson gson = getGson();
			String rInfoJson = gson.toJson(mRInfo);

			request.addProperty("register_info", rInfoJson);
			Log.i(TAG, "register_info");
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = false;
			envelope.setOutputSoapObject(request);
			HttpTransportSE transporte = new HttpTransportSE(getWebServicesURL(), TIMEOUT_WS);
			try {
				Log.i(TAG, "doInBackground");
				transporte.call(SOAP_ACTION, envelope);
				String resultado = envelope.getResponse().toString();
				// Logs the raw reply text before parsing, so a malformed reply can be seen in the
				// log even though the parse then throws and yields null.
				if (!resultado.isEmpty()) {
					Log.i(TAG, resultado.toString());
					respuesta = gson.fromJson(resultado, Respuesta.class);
					Log.i(TAG, respuesta.toString());
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "Excepcion");
			}
			return respuesta;
		}

		@Override
		protected void onPostExecute(Respuesta result) {
			super.onPostExecute(result);
			if (mListenerDisponible) {
				listener.get().registerCallback(result);
			}
		}
	}

	/**
	 * Sends a UserObject under user_object to getFriends and reports to getFriendsCallback.
	 */
	public static class GetFriendsTask extends WebServiceClass {

		private String SOAP_ACTION = SOAP_ACTION_PREFIX + "getFriends";

		UserObject mUserObject;

		public GetFriendsTask(WeakReference<WebServiceInterface> listener, UserObject user) {
			mRequiresAuthentication = true;
			mUserObject = user;
			this.listener = listener;
		}

		@Override
		protected Respuesta doInBackground(String... params) {
			Respuesta respuesta = null;
			SoapObject request = new SoapObject(NAMESPACE, "getFriends");

			Gson gson = getGson();
			String usuarioJson = gson.toJson(mUserObject);
			// Logs the full request JSON before the call.
			Log.i(TAG, "GetFriendsTask:  " + usuarioJson);

			request.addProperty("user_object", usuarioJson);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = false;
			envelope.setOutputSoapObject(request);
			HttpTransportSE transporte = new HttpTransportSE(getWebServicesURL(), TIMEOUT_WS);

			try {
				transporte.call(SOAP_ACTION, envelope);
				String resultado = envelope.getResponse().toString();
				if (!resultado.isEmpty()) {
					// Replaces gson with a new instance from getGson; it has the same
					// configuration as the one that built the request.
					gson = getGson();
					respuesta = gson.fromJson(resultado, Respuesta.class);
					Log.i(TAG, respuesta.toString());
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "Excepcion");
			}
			return respuesta;
		}

		@Override
		protected void onPostExecute(Respuesta result) {
			super.onPostExecute(result);
			if (mListenerDisponible) {
				listener.get().getFriendsCallback(result);
			}
		}
	}

	/**
	 * Sends a FriendObject under friend_object to removeFriend and reports to
	 * removeFriendCallback.
	 */
	public static class RemoveFriendTask extends WebServiceClass {

		private String SOAP_ACTION = SOAP_ACTION_PREFIX + "removeFriend";

		FriendObject friendObject;

		public RemoveFriendTask(WeakReference<WebServiceInterface> listener, FriendObject friend) {
			mRequiresAuthentication = true;
			friendObject = friend;
			this.listener = listener;
		}

		@Override
		protected Respuesta doInBackground(String... params) {
			Respuesta respuesta = null;
			SoapObject request = new SoapObject(NAMESPACE, "removeFriend");

			Gson gson = getGson();
			String friendJson = gson.toJson(friendObject);
			Log.i(TAG, "RemoveFriendTask:  " + friendJson);

			request.addProperty("friend_object", friendJson);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = false;
			envelope.setOutputSoapObject(request);
			HttpTransportSE transporte = new HttpTransportSE(getWebServicesURL(), TIMEOUT_WS);

			try {
				transporte.call(SOAP_ACTION, envelope);
				String resultado = envelope.getResponse().toString();
				if (!resultado.isEmpty()) {
					gson = getGson();
					respuesta = gson.fromJson(resultado, Respuesta.class);
					Log.i(TAG, respuesta.toString());
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "Excepcion");
			}
			return respuesta;
		}

		@Override
		protected void onPostExecute(Respuesta result) {
			super.onPostExecute(result);
			if (mListenerDisponible) {
				listener.get().removeFriendCallback(result);
			}
		}
	}

	/**
	 * Calls the server operation findFriend, not a name matching the class, and sends the
	 * SearchFriend under friend_search_object. The result goes to searchFriendCallback.
	 */
	public static class SearchFriendTask extends WebServiceClass {

		private String SOAP_ACTION = SOAP_ACTION_PREFIX + "findFriend";

		SearchFriend searchFriend;

		public SearchFriendTask(WeakReference<WebServiceInterface> listener, SearchFriend searchFriend) {
			mRequiresAuthentication = true;
			this.searchFriend = searchFriend;
			this.listener = listener;
		}

		@Override
		protected Respuesta doInBackground(String... params) {
			Respuesta respuesta = null;
			SoapObject request = new SoapObject(NAMESPACE, "findFriend");

			Gson gson = getGson();
			String searchFriendJson = gson.toJson(searchFriend);
			Log.i(TAG, "SearchFriendTask:  " + searchFriendJson);

			request.addProperty("friend_search_object", searchFriendJson);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = false;
			envelope.setOutputSoapObject(request);
			HttpTransportSE transporte = new HttpTransportSE(getWebServicesURL(), TIMEOUT_WS);

			try {
				transporte.call(SOAP_ACTION, envelope);
				String resultado = envelope.getResponse().toString();
				if (!resultado.isEmpty()) {
					gson = getGson();
					respuesta = gson.fromJson(resultado, Respuesta.class);
					Log.i(TAG, respuesta.toString());
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "Excepcion");
			}
			return respuesta;
		}

		@Override
		protected void onPostExecute(Respuesta result) {
			super.onPostExecute(result);
			if (mListenerDisponible) {
				listener.get().searchFriendCallback(result);
			}
		}
	}

	/**
	 * Sends a SendRecoveryCodeObject under recoverycode_object to sendRecoveryCode and reports to
	 * sendRecoveryCodeCallback. It does not set mRequiresAuthentication.
	 */
	public static class SendRecoveryCodeTask extends WebServiceClass {

		private String SOAP_ACTION = SOAP_ACTION_PREFIX + "sendRecoveryCode";

		private SendRecoveryCodeObject mSendRecoveryObjet;

		public SendRecoveryCodeTask(WeakReference<WebServiceInterface> listener,
				SendRecoveryCodeObject mSendRecoveryObjet) {
			this.listener = listener;
			this.mSendRecoveryObjet = mSendRecoveryObjet;
		}

		@Override
		protected Respuesta doInBackground(String... params) {
			Respuesta respuesta = null;
			SoapObject request = new SoapObject(NAMESPACE, "sendRecoveryCode");

			// One Gson instance serves both the request and the reply here, with the same
			// configuration as a fresh one.
			Gson gson = getGson();
			String sendRecoveryObjetJSON = gson.toJson(mSendRecoveryObjet);

			request.addProperty("recoverycode_object", sendRecoveryObjetJSON);
			Log.i(TAG, "recoverycode_object");

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = false;
			envelope.setOutputSoapObject(request);
			HttpTransportSE transporte = new HttpTransportSE(getWebServicesURL(), TIMEOUT_WS);

			try {
				transporte.call(SOAP_ACTION, envelope);
				String resultado = envelope.getResponse().toString();
				if (!resultado.isEmpty()) {
					respuesta = gson.fromJson(resultado, Respuesta.class);
					Log.i(TAG, respuesta.toString());
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "Excepcion");
			}
			return respuesta;
		}

		@Override
		protected void onPostExecute(Respuesta result) {
			super.onPostExecute(result);
			if (mListenerDisponible) {
				listener.get().sendRecoveryCodeCallback(result);
			}
		}
	}

	/**
	 * Sends a RecoveryCodeObject under recovery_object to checkRecoveryCode and reports to
	 * checkRecoveryCodeCallback. The property name differs from the recoverycode_object used by
	 * SendRecoveryCodeTask.
	 */
	public static class CheckRecoveryCodeTask extends WebServiceClass {

		private String SOAP_ACTION = SOAP_ACTION_PREFIX + "checkRecoveryCode";

		String recovery_code;
		private RecoveryCodeObject mRecovery_object;

		public CheckRecoveryCodeTask(WeakReference<WebServiceInterface> listener, RecoveryCodeObject mRecovery_object) {

			this.listener = listener;
			this.mRecovery_object = mRecovery_object;
		}

		@Override
		protected Respuesta doInBackground(String... params) {
			Respuesta respuesta = null;
			SoapObject request = new SoapObject(NAMESPACE, "checkRecoveryCode");

			Gson gson = getGson();
			String recovery_objectJSON = gson.toJson(mRecovery_object);

			request.addProperty("recovery_object", recovery_objectJSON);
			Log.i(TAG, "recovery_object");
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = false;
			envelope.setOutputSoapObject(request);
			HttpTransportSE transporte = new HttpTransportSE(getWebServicesURL(), TIMEOUT_WS);

			try {
				transporte.call(SOAP_ACTION, envelope);
				String resultado = envelope.getResponse().toString();
				if (!resultado.isEmpty()) {
					respuesta = gson.fromJson(resultado, Respuesta.class);
					Log.i(TAG, respuesta.toString());
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "Excepcion");
			}
			return respuesta;
		}

		@Override
		protected void onPostExecute(Respuesta result) {
			super.onPostExecute(result);
			if (mListenerDisponible) {
				listener.get().checkRecoveryCodeCallback(result);
			}
		}

	}

	/**
	 * Sends a Usuario under user_info to updateUserInfo. It holds its listeners as direct
	 * references instead of a WeakReference, and it reports to a required listener and an optional
	 * second one.
	 */
	public static class UpdateUserInfo extends WebServiceClass {

		private String SOAP_ACTION = SOAP_ACTION_PREFIX + "updateUserInfo";
		private Usuario mTempUser;
		private UpdateUserInfolnterface userInfoListener;
		/**
		 * Has the same name as the inherited listener and hides it. onPostExecute therefore calls
		 * this listener directly, with no get().
		 */
		private WebServiceInterfaceUserManagement listener;

		public UpdateUserInfo(WebServiceInterfaceUserManagement listener, UpdateUserInfolnterface emailListener,
				Usuario user_temp) {
			mRequiresAuthentication = true;
			this.listener = listener;
			userInfoListener = emailListener;
			mTempUser = user_temp;
		}

		@Override
		protected Respuesta doInBackground(String... params) {
			Respuesta respuesta = null;
			SoapObject request = new SoapObject(NAMESPACE, "updateUserInfo");

			Gson gson = getGson();
			String userJson = gson.toJson(mTempUser);
			Log.i(TAG, "UpdateUserInfo");

			request.addProperty("user_info", userJson);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = false;
			envelope.setOutputSoapObject(request);
			HttpTransportSE transporte = new HttpTransportSE(getWebServicesURL(), TIMEOUT_WS);

			try {
				transporte.call(SOAP_ACTION, envelope);
				String resultado = envelope.getResponse().toString();
				if (!resultado.isEmpty()) {
					gson = getGson();
					respuesta = gson.fromJson(resultado, Respuesta.class);
					Log.i(TAG, respuesta.toString());
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "Excepcion");
			}
			return respuesta;
		}

		@Override
		protected void onPostExecute(Respuesta result) {
			super.onPostExecute(result);
			if (mListenerDisponible) {
				// The main listener is notified first and the optional userInfoListener second;
				// both calls depend on mListenerDisponible.
				listener.updateUserInfoCallback(result);
				// userInfoListener may be null when no second listener was passed to the
				// constructor; in that case only the main listener hears the result.
				if (userInfoListener != null) {
					userInfoListener.updateUserInfoCallback(result);
				}
			}
		}

	}

	/**
	 * Sends a MatchEndedInfo under the property active_match_stats to savePlayedMatch and reports
	 * to savePlayedMatchTaskCallback.
	 */
	public static class SavePlayedMatchTask extends WebServiceClass {

		private String SOAP_ACTION = SOAP_ACTION_PREFIX + "savePlayedMatch";

		private MatchEndedInfo matchEndedInfo;

		public SavePlayedMatchTask(WeakReference<WebServiceInterface> listener, MatchEndedInfo matchEndedInfo) {
			mRequiresAuthentication = true;
			this.listener = listener;
			this.matchEndedInfo = matchEndedInfo;
		}

		@Override
		protected Respuesta doInBackground(String... params) {
			Respuesta respuesta = null;
			SoapObject request = new SoapObject(NAMESPACE, "savePlayedMatch");

			Gson gson = getGson();
			String matchEndedInfojson = gson.toJson(matchEndedInfo);
			Log.i(TAG, "matchEndedInfojson:  " + matchEndedInfojson);

			request.addProperty("active_match_stats", matchEndedInfojson);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = false;
			envelope.setOutputSoapObject(request);
			HttpTransportSE transporte = new HttpTransportSE(getWebServicesURL(), TIMEOUT_WS);

			try {
				transporte.call(SOAP_ACTION, envelope);
				String resultado = envelope.getResponse().toString();
				if (!resultado.isEmpty()) {
					// Logs the raw reply before parsing, as in RegisterTask.
					Log.i(TAG, "SavePlayedMatchTask resultado" + resultado);
					gson = getGson();
					respuesta = gson.fromJson(resultado, Respuesta.class);
					Log.i(TAG, "SavePlayedMatchTask respuesta: " + respuesta.toString());

				}
			} catch (Exception e) {
				// The catch here logs first and then prints the stack trace; the task still
				// returns null.
				Log.e(TAG, "Excepcion en " + TAG);
				e.printStackTrace();
			}
			return respuesta;
		}

		@Override
		protected void onPostExecute(Respuesta result) {
			super.onPostExecute(result);
			if (mListenerDisponible) {
				listener.get().savePlayedMatchTaskCallback(result);
			}
		}
	}

	/**
	 * Sends a UserObject under user_object, the same property GetFriendsTask uses, to
	 * getHistoricalMatches. The result goes to getHistoricalMatchesCallback.
	 */
	public static class GetHistoricalMatchesTask extends WebServiceClass {
		private String SOAP_ACTION = SOAP_ACTION_PREFIX + "getHistoricalMatches";
		private UserObject mUserObject;

		public GetHistoricalMatchesTask(WeakReference<WebServiceInterface> listener, UserObject mUserObject) {
			mRequiresAuthentication = true;
			this.listener = listener;
			this.mUserObject = mUserObject;
		}

		@Override
		protected Respuesta doInBackground(String... params) {
			Respuesta respuesta = null;
			SoapObject request = new SoapObject(NAMESPACE, "getHistoricalMatches");

			Gson gson = getGson();
			String userObjectJSON = gson.toJson(mUserObject);

			Log.i(TAG, userObjectJSON);
			request.addProperty("user_object", userObjectJSON);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = false;
			envelope.setOutputSoapObject(request);
			HttpTransportSE transporte = new HttpTransportSE(getWebServicesURL(), TIMEOUT_WS);

			try {
				transporte.call(SOAP_ACTION, envelope);
				String resultado = envelope.getResponse().toString();
				if (!resultado.isEmpty()) {
					respuesta = gson.fromJson(resultado, Respuesta.class);
					Log.i(TAG, "GetHistoricalMatchesTask respuesta: " + respuesta.toString());
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "Excepcion");
			}
			return respuesta;
		}

		@Override
		protected void onPostExecute(Respuesta result) {
			super.onPostExecute(result);
			if (mListenerDisponible) {
				listener.get().getHistoricalMatchesCallback(result);
			}
		}
	}

	/**
	 * Sends a RandomMatchObject under random_match_object to randomMatchRequest and reports to
	 * randomMatchRequestCallback.
	 */
	public static class RandomMatchRequestTask extends WebServiceClass {
		private String SOAP_ACTION = SOAP_ACTION_PREFIX + "randomMatchRequest";

		private RandomMatchObject mRandomMatchObject;

		public RandomMatchRequestTask(WeakReference<WebServiceInterface> listener,
				RandomMatchObject mRandomMatchObject) {
			mRequiresAuthentication = true;
			this.listener = listener;
			this.mRandomMatchObject = mRandomMatchObject;
		}

		@Override
		protected Respuesta doInBackground(String... params) {
			Respuesta respuesta = null;

			SoapObject request = new SoapObject(NAMESPACE, "randomMatchRequest");

			Gson gson = getGson();
			String random_match_objectJson = gson.toJson(mRandomMatchObject);
			request.addProperty("random_match_object", random_match_objectJson);
			// The JSON is logged after it has been added to the request; the order has no effect
			// on what is sent.
			Log.i(TAG, "random_match_object:" + random_match_objectJson);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = false;
			envelope.setOutputSoapObject(request);
			HttpTransportSE transporte = new HttpTransportSE(getWebServicesURL(), TIMEOUT_WS);

			try {
				transporte.call(SOAP_ACTION, envelope);
				String resultado = envelope.getResponse().toString();
				if (!resultado.isEmpty()) {
					respuesta = gson.fromJson(resultado, Respuesta.class);
					Log.i(TAG, respuesta.toString());
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "Excepcion");
			}
			return respuesta;
		}

		@Override
		protected void onPostExecute(Respuesta result) {
			super.onPostExecute(result);
			if (mListenerDisponible) {
				listener.get().randomMatchRequestCallback(result);
			}
		}
	}

	/**
	 * Uses the same payload type and property name as RandomMatchRequestTask; only the operation
	 * removeRandomMatchRequest and the callback removeRandomMatchRequestCallback differ.
	 */
	public static class RemoveRandomMatchRequest extends WebServiceClass {
		private String SOAP_ACTION = SOAP_ACTION_PREFIX + "removeRandomMatchRequest";

		private RandomMatchObject mRMatchObject;

		public RemoveRandomMatchRequest(WeakReference<WebServiceInterface> listener,
				RandomMatchObject mRematchObject) {
			mRequiresAuthentication = true;
			this.listener = listener;
			this.mRMatchObject = mRematchObject;
		}

		@Override
		protected Respuesta doInBackground(String... params) {
			Respuesta respuesta = null;
			SoapObject request = new SoapObject(NAMESPACE, "removeRandomMatchRequest");

			Gson gson = getGson();
			String mRMatchObjectJSON = gson.toJson(mRMatchObject);

			request.addProperty("random_match_object", mRMatchObjectJSON);
			Log.i(TAG, "random_match_object:" + mRMatchObjectJSON);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = false;
			envelope.setOutputSoapObject(request);
			HttpTransportSE transporte = new HttpTransportSE(getWebServicesURL(), TIMEOUT_WS);

			try {
				transporte.call(SOAP_ACTION, envelope);
				String resultado = envelope.getResponse().toString();
				if (!resultado.isEmpty()) {
					respuesta = gson.fromJson(resultado, Respuesta.class);
					Log.i(TAG, respuesta.toString());
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "Excepcion");
			}
			return respuesta;
		}

		@Override
		protected void onPostExecute(Respuesta result) {
			super.onPostExecute(result);
			if (mListenerDisponible) {
				listener.get().removeRandomMatchRequestCallback(result);
			}
		}
	}

	/**
	 * Sends an ActiveMatch under match_info to removeMatch and reports to removeMatchCallback.
	 */
	public static class RemoveMatch extends WebServiceClass {
		private String SOAP_ACTION = SOAP_ACTION_PREFIX + "removeMatch";

		private ActiveMatch match;

		public RemoveMatch(WeakReference<WebServiceInterface> listener, ActiveMatch match) {
			mRequiresAuthentication = true;
			this.listener = listener;
			this.match = match;
		}

		@Override
		protected Respuesta doInBackground(String... params) {
			Respuesta respuesta = null;
			SoapObject request = new SoapObject(NAMESPACE, "removeMatch");

			Gson gson = getGson();
			// The local is named active_match_stats, but it goes out under match_info, not under
			// the property SavePlayedMatchTask uses.
			String active_match_stats = gson.toJson(match);
			Log.i(TAG, "RemoveMatch  " + active_match_stats);

			request.addProperty("match_info", active_match_stats);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = false;
			envelope.setOutputSoapObject(request);
			HttpTransportSE transporte = new HttpTransportSE(getWebServicesURL(), TIMEOUT_WS);

			try {
				transporte.call(SOAP_ACTION, envelope);
				String resultado = envelope.getResponse().toString();
				if (!resultado.isEmpty()) {
					gson = getGson();
					respuesta = gson.fromJson(resultado, Respuesta.class);
					Log.i(TAG, respuesta.toString());
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "Excepcion");
			}
			return respuesta;
		}

		@Override
		protected void onPostExecute(Respuesta result) {
			super.onPostExecute(result);
			if (mListenerDisponible) {
				listener.get().removeMatchCallback(result);
			}
		}
	}

	/**
	 * Sends a Challenge under challenge_object to challengeLocalFriend. Its callback is
	 * challengeFriendCallback, the same one ChallengeFbFriendTask uses.
	 */
	public static class ChallengeLocalFriendTask extends WebServiceClass {

		private String SOAP_ACTION = SOAP_ACTION_PREFIX + "challengeLocalFriend";

		Challenge challenge;

		public ChallengeLocalFriendTask(WeakReference<WebServiceInterface> listener, Challenge challenge) {
			mRequiresAuthentication = true;
			this.challenge = challenge;
			this.listener = listener;
		}

		@Override
		protected Respuesta doInBackground(String... params) {
			Respuesta respuesta = null;
			SoapObject request = new SoapObject(NAMESPACE, "challengeLocalFriend");

			Gson gson = getGson();
			String challengeJson = gson.toJson(challenge);
			Log.i(TAG, "ChallengeLocalFriendTask:  " + challengeJson);

			request.addProperty("challenge_object", challengeJson);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = false;
			envelope.setOutputSoapObject(request);
			HttpTransportSE transporte = new HttpTransportSE(getWebServicesURL(), TIMEOUT_WS);

			try {
				transporte.call(SOAP_ACTION, envelope);
				String resultado = envelope.getResponse().toString();
				if (!resultado.isEmpty()) {
					gson = getGson();
					respuesta = gson.fromJson(resultado, Respuesta.class);
					Log.i(TAG, respuesta.toString());
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "Excepcion");
			}
			return respuesta;
		}

		@Override
		protected void onPostExecute(Respuesta result) {
			super.onPostExecute(result);
			if (mListenerDisponible) {
				// Shares this callback with ChallengeFbFriendTask, so the listener cannot tell
				// from the callback which operation produced the result.
				listener.get().challengeFriendCallback(result);
			}
		}
	}

	/**
	 * Sends a CreateChallenge under create_challenge_object to acceptChallenge and reports to
	 * acceptChallengeTaskCallback.
	 */
	public static class AcceptChallengeTask extends WebServiceClass {

		private String SOAP_ACTION = SOAP_ACTION_PREFIX + "acceptChallenge";

		CreateChallenge createChallenge;

		public AcceptChallengeTask(WeakReference<WebServiceInterface> listener, CreateChallenge createChallenge) {
			mRequiresAuthentication = true;
			this.createChallenge = createChallenge;
			this.listener = listener;
			// Logs when the task object is built, separately from the log written when the request
			// runs.
			Log.i(TAG, "AcceptChallengeTask created  ");
		}

		@Override
		protected Respuesta doInBackground(String... params) {
			Respuesta respuesta = null;
			SoapObject request = new SoapObject(NAMESPACE, "acceptChallenge");

			Gson gson = getGson();
			String createChallengeJson = gson.toJson(createChallenge);
			Log.i(TAG, "AcceptChallengeTask:  " + createChallengeJson);

			request.addProperty("create_challenge_object", createChallengeJson);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = false;
			envelope.setOutputSoapObject(request);
			HttpTransportSE transporte = new HttpTransportSE(getWebServicesURL(), TIMEOUT_WS);

			try {
				transporte.call(SOAP_ACTION, envelope);
				String resultado = envelope.getResponse().toString();
				if (!resultado.isEmpty()) {
					gson = getGson();
					respuesta = gson.fromJson(resultado, Respuesta.class);
					Log.i(TAG, respuesta.toString());
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "Excepcion");
			}
			return respuesta;
		}

		@Override
		protected void onPostExecute(Respuesta result) {
			super.onPostExecute(result);
			if (mListenerDisponible) {
				listener.get().acceptChallengeTaskCallback(result);
			}
		}
	}

	/**
	 * Same payload, property and callback as ChallengeLocalFriendTask; only the operation name
	 * challengeFbFriend differs.
	 */
	public static class ChallengeFbFriendTask extends WebServiceClass {

		private String SOAP_ACTION = SOAP_ACTION_PREFIX + "challengeFbFriend";

		Challenge challenge;

		public ChallengeFbFriendTask(WeakReference<WebServiceInterface> listener, Challenge challenge) {
			mRequiresAuthentication = true;
			this.challenge = challenge;
			this.listener = listener;
		}

		@Override
		protected Respuesta doInBackground(String... params) {
			Respuesta respuesta = null;
			SoapObject request = new SoapObject(NAMESPACE, "challengeFbFriend");

			Gson gson = getGson();
			String challengeJson = gson.toJson(challenge);
			Log.i(TAG, "ChallengeFbFriendTask:  " + challengeJson);

			request.addProperty("challenge_object", challengeJson);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = false;
			envelope.setOutputSoapObject(request);
			HttpTransportSE transporte = new HttpTransportSE(getWebServicesURL(), TIMEOUT_WS);

			try {
				transporte.call(SOAP_ACTION, envelope);
				String resultado = envelope.getResponse().toString();
				if (!resultado.isEmpty()) {
					gson = getGson();
					respuesta = gson.fromJson(resultado, Respuesta.class);
					Log.i(TAG, respuesta.toString());
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "Excepcion");
			}
			return respuesta;
		}

		@Override
		protected void onPostExecute(Respuesta result) {
			super.onPostExecute(result);
			if (mListenerDisponible) {
				listener.get().challengeFriendCallback(result);
			}
		}
	}

	/**
	 * Sends a DeviceDataObject under device_data_object to saveDeviceData. It takes no listener
	 * and handles the reply itself in onPostExecute.
	 */
	public static class saveDeviceDataTask extends WebServiceClass {
		private String SOAP_ACTION = SOAP_ACTION_PREFIX + "saveDeviceData";
		DeviceDataObject devicedataobject;

		public saveDeviceDataTask(DeviceDataObject devicedataobject) {
			this.devicedataobject = devicedataobject;
		}

		@Override
		protected Respuesta doInBackground(String... params) {
			Respuesta respuesta = null;
			SoapObject request = new SoapObject(NAMESPACE, "saveDeviceData");

			Gson gson = getGson();
			String devicedataobjectJson = gson.toJson(devicedataobject);
			Log.i(TAG, "saveDeviceData:  " + devicedataobjectJson);

			request.addProperty("device_data_object", devicedataobjectJson);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = false;
			envelope.setOutputSoapObject(request);
			HttpTransportSE transporte = new HttpTransportSE(getWebServicesURL(), TIMEOUT_WS);

			try {
				transporte.call(SOAP_ACTION, envelope);
				String resultado = envelope.getResponse().toString();
				if (!resultado.isEmpty()) {
					gson = getGson();
					respuesta = gson.fromJson(resultado, Respuesta.class);
					Log.i(TAG, respuesta.toString());
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "Excepcion");
			}
			return respuesta;
		}

		@Override
		protected void onPostExecute(Respuesta result) {
			super.onPostExecute(result);
			// Acts only on a non-null Respuesta whose getExito is true. A null result, from an
			// empty reply or an exception, leaves QuizEngineActivity.SAVE_DEVICE_DATA unchanged.
			if (result != null && result.getExito()) {
				try {
					// The flag is cleared before setDeviceDataSaved runs. If that helper throws,
					// the flag stays false, and the exception is only logged.
					QuizEngineActivity.SAVE_DEVICE_DATA = false;
					UserManagementHelper.setDeviceDataSaved(result.getData());
				} catch (Exception e) {
					Log.e(TAG, "saveDeviceData.onPostExecute() Excpecion estableciendo setDeviceDataSaved");
				}
			}
		}
	}

	/**
	 * Sends a ReMatchInfo under rematch_info to rematchStart and reports to rematchStartCallback.
	 */
	public static class RematchStart extends WebServiceClass {
		private String SOAP_ACTION = SOAP_ACTION_PREFIX + "rematchStart";
		private ReMatchInfo rematchInfo;

		public RematchStart(WeakReference<WebServiceInterface> listener, ReMatchInfo rematchInfo) {
			mRequiresAuthentication = true;
			this.listener = listener;
			this.rematchInfo = rematchInfo;
		}

		@Override
		protected Respuesta doInBackground(String... params) {
			Respuesta respuesta = null;
			SoapObject request = new SoapObject(NAMESPACE, "rematchStart");

			Gson gson = getGson();
			String rematchInfoJson = gson.toJson(rematchInfo);
			// Logs the full request JSON before the call.
			Log.i(TAG, "rematchInfo" + rematchInfoJson);
			request.addProperty("rematch_info", rematchInfoJson);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = false;
			envelope.setOutputSoapObject(request);
			HttpTransportSE transporte = new HttpTransportSE(getWebServicesURL(), TIMEOUT_WS);

			try {
				transporte.call(SOAP_ACTION, envelope);
				String resultado = envelope.getResponse().toString();
				if (!resultado.isEmpty()) {
					gson = getGson();
					respuesta = gson.fromJson(resultado, Respuesta.class);
					Log.i(TAG, "RematchStart respuesta: " + respuesta.toString());
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "Excepcion");
			}
			return respuesta;
		}

		@Override
		protected void onPostExecute(Respuesta result) {
			super.onPostExecute(result);
			if (mListenerDisponible) {
				listener.get().rematchStartCallback(result);
			}
		}
	}

	/**
	 * Sends a LogQuizEngine under log_info to logInfo. It has no listener, so the parsed Respuesta
	 * is only logged in doInBackground.
	 */
	public static class SaveLogToServer extends WebServiceClass {
		private String SOAP_ACTION = SOAP_ACTION_PREFIX + "logInfo";

		private LogQuizEngine mLog;

		public SaveLogToServer(LogQuizEngine log) {
			mLog = log;
		}

		@Override
		protected Respuesta doInBackground(String... params) {
			Respuesta respuesta = null;
			SoapObject request = new SoapObject(NAMESPACE, "logInfo");

			Gson gson = getGson();
			String userJson = gson.toJson(mLog);
			Log.i(TAG, "SaveLogToServer:  " + userJson);

			request.addProperty("log_info", userJson);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = false;
			envelope.setOutputSoapObject(request);
			HttpTransportSE transporte = new HttpTransportSE(getWebServicesURL(), TIMEOUT_WS);

			try {
				transporte.call(SOAP_ACTION, envelope);
				String resultado = envelope.getResponse().toString();
				if (!resultado.isEmpty()) {
					gson = getGson();
					respuesta = gson.fromJson(resultado, Respuesta.class);
					Log.i(TAG, respuesta.toString());
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "Excepcion");
			}
			return respuesta;
		}

		@Override
		protected void onPostExecute(Respuesta result) {
			// Calls only the inherited onPostExecute; success and failure look the same to the
			// code that started this task.
			super.onPostExecute(result);
		}
	}

}
