/*
 * Keeps one TCP connection to a game server, frames outgoing game messages and hands incoming ones
 * to a GameInterface. Callers get the shared instance from getNetworkController and call connect,
 * which starts a SocketTask. That task resolves the host and port stored in shared preferences,
 * opens the socket and then loops reading bytes. Each frame is a 4-byte big-endian length followed
 * by a body whose first byte is a MessageType code. The send methods build bodies with
 * MessageWriter and pass them to AppendMessage, while the reader strips complete frames and
 * dispatches them through processMessage. Every state change goes through setState, which notifies
 * the current game.
 */
package com.mivano.multiplayer.sockets;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.mivano.multiplayer.usermanagement.PowerUpHelper;
import com.mivano.multiplayer.usermanagement.UserManagementHelper;
import com.mivano.multiplayer.webservices.JsonDateDeserializer;
import com.mivano.multiplayer.webservices.JsonDateSerializer;
import com.mivano.multiplayer.webservices.WebServiceClass;
import com.mivano.multiplayer.webservices.objects.CreatingMatch;
import com.mivano.multiplayer.webservices.objects.Usuario;
import com.mivano.quizengine.QuizEngineApplication;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

public class NetworkController
{
	private static String TAG = "NetworkController";
	
	/**
	 * Set true once both streams are open; while it is true, connect does nothing unless forced.
	 */
	private boolean mConnected = false;
	public GameController mGameController;	
	private Socket mSocket;
    private NetworkState mState;
    /**
     * Receives every callback and is replaced on each getNetworkController call, so callbacks go
     * to the most recent caller.
     */
    private GameInterface game = null;
    
    /**
     * The current connection task; connect cancels one that is still live before starting another.
     */
    private SocketTask conctTask = null;
    
    /**
     * Largest chunk written per call in SendMessages and largest read per pass in the reader loop.
     */
    private final int BUFFER_SIZE = 1024;
    /**
     * Framed bytes waiting to be written; SendMessages writes them and then empties it.
     */
    byte[] mBufferSalida = new byte[0];
    /**
     * Received bytes that do not yet form a complete frame; whole frames are cut from its front.
     */
    byte[] mBufferEntrada = new byte[0];
    
    /**
     * Incremented at the start of every SocketTask, including reconnects; only the constructor
     * sets it back to zero.
     */
    private int mConnectionsAttemps = 0;
    
    
    DataOutputStream out;
    DataInputStream  in;
    public static NetworkController singleton;
    HashMap<PowerUpHelper.PowerUpType,Integer> mSelectedPowerUps; 

    public static NetworkController getNetworkController(GameInterface game)
    {
    	if (singleton == null)
    		singleton = new NetworkController(game);
    	singleton.game = game;
    	return singleton;
    }
    
    public void cleanGameController()
    {
    	mGameController = null;
    }
    
	public NetworkController(GameInterface game)
	{
		// Calling the constructor directly also replaces the shared instance.
		singleton = this;
		this.game = game;
		mConnectionsAttemps = 0;	
	}
	
	
	// Attempt to connect to the server

	public void connect(boolean forceReconnect)
	{
		// When the call is forced or nothing is connected, any task not yet cancelled is cancelled
		// and torn down before a fresh one starts.
		if (isConnected() && !forceReconnect)
			return;
		
		if(conctTask != null && conctTask.isCancelled() == false)
		{
			conctTask.cancel(true);
			disconnect();
		}
		
		conctTask = new SocketTask();
		// The connection work runs off the calling thread; see SocketTask.run for how the executor
		// is chosen.
		conctTask.run();
	}
	
	public void setPowerUps(HashMap<PowerUpHelper.PowerUpType,Integer> selected)
	{
		mSelectedPowerUps = selected;
	}
	
	public HashMap<PowerUpHelper.PowerUpType,Integer> getPowerUps()
	{
		return mSelectedPowerUps;
	}
	
	public void run()
	{
		
	}
	
	public void sendPlayerConnected()
	{
		setState(NetworkState.NetworkStatePendingMatchStatus);
		MessageWriter mensaje = new MessageWriter();
		mensaje.writeByte(MessageType.MessagePlayerConnected.value);
		mensaje.writeString(UserManagementHelper.getCurrentUser().getUserId());
		AppendMessage(mensaje.getData());
	}

	public void sendStartMatch(CreatingMatch match)
	{
		String useridOponente = match.getOponent().getUserName();
		String useridMio = UserManagementHelper.getUserId();

		Log.i(TAG, "networkController.sendStartMatch " + useridMio + " vS "
				+ useridOponente);

		setState(NetworkState.NetworkStatePendingMatchStart);

		MessageWriter mensaje = new MessageWriter();

		mensaje.writeByte(MessageType.MessageStartMatch.value);

		// The count comes before the user names so the receiver knows how many strings to read
		// before the JSON.
		mensaje.writeByte(match.getPlayers().size());
		// Se escribe en modo texto la lista de players(Id) para que se puedan
		// comprobar.
		for (Usuario player : match.getPlayers())
			mensaje.writeString(player.getUserName());

		GsonBuilder gb = new GsonBuilder();
		// Dates go through JsonDateSerializer, and processMessage parses them with the matching
		// JsonDateDeserializer.
		Gson gson = gb.registerTypeAdapter(Date.class,
				new JsonDateSerializer()).create();

		String matchJSON = gson.toJson(match);
		mensaje.writeString(matchJSON);

		AppendMessage(mensaje.getData());
	}

	public void sendAnswerLogo(int logoIndex, boolean correct)
	{
		Log.i(TAG, "sendAnswerLogo=logoIndex:" + logoIndex + " ,correct:"
				+ correct);

		MessageWriter mensaje = new MessageWriter();
		mensaje.writeByte(MessageType.MessageLogoAnswered.value);
		// The body is the type, an int index and a correctness byte; the MessageLogoAnswered
		// branch of processMessage reads them in the same order.
		mensaje.writeInt(logoIndex);
		mensaje.writeByte(correct);

		AppendMessage(mensaje.getData());
	}

	public void sendRematch()
	{
		// Requires setGameController first; after cleanGameController, mGameController is null and
		// this call throws.
		String opponentId = mGameController.getOponente().getUserId();

		MessageWriter mensaje = new MessageWriter();

		mensaje.writeByte(MessageType.MessageReMatch.value);
		mensaje.writeString(opponentId);

		AppendMessage(mensaje.getData());

	}

	public void sendRematchResponse(boolean accepted)
	{
		String opponentId = mGameController.getOponente().getUserId();
		int acepptedint;
		// The boolean is sent as the int 1 or 0; the receiving branch treats only 1 as accepted.
		if (accepted == true)
			acepptedint = 1;
		else
			acepptedint = 0;

		MessageWriter mensaje = new MessageWriter();

		mensaje.writeByte(MessageType.MessageReMatchResponse.value);
		mensaje.writeString(opponentId);
		mensaje.writeInt(acepptedint);

		AppendMessage(mensaje.getData());

	}

	public void sendPlayerFinished()
	{
		MessageWriter mensaje = new MessageWriter();
		// The body is only the type byte, as it also is for surrender, thunder, disorder and
		// distort.
		mensaje.writeByte(MessageType.MessagePlayerFinished.value);

		AppendMessage(mensaje.getData());
	}
	
	public void sendSurrender()
	{
		MessageWriter mensaje = new MessageWriter();
        mensaje.writeByte(MessageType.MessageSurrender.value);
        
		AppendMessage(mensaje.getData());

	}

	public void sendThunder()
	{
		MessageWriter mensaje = new MessageWriter();
		mensaje.writeByte(MessageType.MessageThunder.value);

		AppendMessage(mensaje.getData());
	}
	public void sendDisorder() 
	{
		MessageWriter mensaje = new MessageWriter();
		mensaje.writeByte(MessageType.MessageDisorder.value);

		AppendMessage(mensaje.getData());
	}
	public void sendDistort() 
	{
		MessageWriter mensaje = new MessageWriter();
		mensaje.writeByte(MessageType.MessageDistort.value);

		AppendMessage(mensaje.getData());
	}

	
	
 public void findMatchWithMinPlayers( int minPlayers, int maxPlayers)
 {
	 Log.i(TAG, "Ahora llamaria a gamecenter para obtener otro jugador." +
	 		"Debes pulsar el boton sendStartMatch");
 }
 
 public void AppendMessage(byte[] mensaje)
 {
	    // Example: a 3-byte body becomes a 7-byte frame, 00 00 00 03 followed by the body,
	    // appended to any pending output and then written at once on the calling thread.
	    int mensajelength = mensaje.length;

	    // 4-byte big-endian length prefix
	    byte[] mensajelengthbyte = ByteBuffer.allocate(4).putInt(mensajelength).array();

	    byte[] combinado = new byte[mensajelengthbyte.length+mensaje.length];
	    System.arraycopy(mensajelengthbyte,0,combinado,0,mensajelengthbyte.length);
	    System.arraycopy(mensaje,0,combinado,mensajelengthbyte.length,mensaje.length);

	    mBufferSalida = appendBytes(mBufferSalida, combinado);
	    SendMessages();
	    
 }
 
 public void SendMessages() 
 {
  try
  {
	if (mBufferSalida.length == 0)
	{ 
		Log.i(TAG,"Buffer vacio");
		return;
	}
    int current = 0;
      
    while (mBufferSalida.length > 0)
    {
         // Trace for a 2500-byte buffer: write 1024 with current at 1024; 2048 is not past 2500,
         // so the next chunk is 1024 and current reaches 2048; 3072 is past 2500, so the last
         // chunk is 452 and current reaches 2500, ending the inner loop.
         int numbytesaleer = Math.min(mBufferSalida.length, BUFFER_SIZE);
         int restantes= numbytesaleer;
         
         // Write the pending buffer in chunks of at most BUFFER_SIZE bytes
         while((restantes>0) && (current < mBufferSalida.length))
         {
        	out.write(mBufferSalida, current, restantes);
            current+=restantes;
            if ((current+restantes) > mBufferSalida.length)
                restantes = mBufferSalida.length-current;
            else
               	restantes= Math.min(mBufferSalida.length - current, BUFFER_SIZE);
         }
         // Emptying the buffer ends the outer loop after a single pass.
         mBufferSalida = new byte[0];
    }  
  }
  catch (Exception e)
  {
	  Log.e(TAG, "SendMessage exception:"+e.getMessage());
	  e.printStackTrace();
	  // Any write failure cancels the game with false, including the null out stream before the
	  // first connection.
	  game.cancelGame(false);
  }
 }

 
 private void processMessage(byte[] mensaje)
 {
		MessageReader messagereader = new MessageReader(mensaje);
		// The first body byte picks the handler; unknown codes are only logged.
		byte msgType = messagereader.readByte();

		if (msgType == MessageType.MessageNotInMatch.value)
		{
			Log.i(TAG, "NetWorkController:MessageNotInMatch");
			game.setNotInMatch();
			setState(NetworkState.NetworkStateReceivedMatchStatus);
		}
		else if (msgType == MessageType.MessageMatchStarted.value)
		{
			Log.i(TAG, "NetWorkController:MessageMatchStarted");
			
			setState(NetworkState.NetworkStateMatchActive);
			
			// Skip the byte preceding the player count
			messagereader.readByte();
			ArrayList<String> playersStrings = new ArrayList<String>();
			
			byte numPlayers = messagereader.readByte();
				
			byte[] integerNumPlayers = new byte[]{0,0,0,numPlayers};
			// Putting the byte in the low position of a big-endian int reads it as unsigned, so
			// 0xFF gives 255 rather than -1.
			int numPlayersInt = ByteBuffer.wrap(integerNumPlayers).getInt();
			for (int i = 0; i < numPlayersInt; i++)
			{
				// Se recoge el ID con el que se le enviaron todos los datos para
				// validar que son los correctos.
				String playerid = messagereader.readString();
				playersStrings.add(playerid);
			}

			// Lee el mensaje con los datos de CreatingMatch completos
			String matchJSON = messagereader.readString();
			GsonBuilder gb = new GsonBuilder();
			Gson gson = gb.registerTypeAdapter(Date.class,
					new JsonDateDeserializer()).create();
			CreatingMatch creatingMatch = gson.fromJson(matchJSON,
					CreatingMatch.class);
			
			// The plain-text names must match the players in the JSON; otherwise the game is
			// cancelled and matchStarted is never called.
			if (creatingMatch.checkPlayersAreValid(playersStrings) == false)
			{
				Log.i(TAG,"checkPlayersAreValid false");
				game.cancelGame(false);
				return;
			}
			creatingMatch.refreshCurrentPlayer();
			
			game.matchStarted(creatingMatch);
		}
		else if (msgType == MessageType.MessageLogoAnswered.value)
		{
			Log.i(TAG, "NetWorkController:MessageLogoAnswered");
			
			int answerIndex = messagereader.readInt();
			byte correct = messagereader.readByte();
			game.logoAnswered(answerIndex, correct);
			
		}
		else if (msgType == MessageType.MessageMatchCancelled.value)
		{
			Log.i(TAG, "NetWorkController:MessageMatchCancelled");
			game.matchCancelled();
		}
		else if (msgType == MessageType.MessageReMatch.value)
		{
			Log.i(TAG, "NetWorkController:GetRematchRequest");
			game.GetRematchRequest();
		}
		else if (msgType == MessageType.MessageReMatchResponse.value)
		{
			Log.i(TAG, "NetWorkController:GetRematchResponse");
			int accepted = messagereader.readInt();
			game.GetRematchResponse(accepted == 1);
		}
		else if (msgType == MessageType.MessageOpponentSurrender.value
				&& mState == NetworkState.NetworkStateMatchActive)
		{
			// Surrender notices count only while the match is active; in any other state the code
			// falls to the final branch and is just logged.
			Log.i(TAG, "NetWorkController:GetMessageOpponentSurrender");
			game.GetOpponentSurrender();
		}else if (msgType == MessageType.MessageThunder.value)
		{
			Log.i(TAG, "NetWorkController:MessageThunder");
			game.GetThunder();
		}else if (msgType == MessageType.MessageDisorder.value)
		{
			Log.i(TAG, "NetWorkController:MessageDisorder");
			game.GetDisorder();
		}else if (msgType == MessageType.MessageDistort.value)
		{
			Log.i(TAG, "NetWorkController:MessageDistort");
			game.GetDistort();
		}else if (msgType == MessageType.MessageNextTurn.value)
		{
			Log.i(TAG, "NetWorkController:MessageNextTurn");
			game.GetNextTurn();
		}
		else
			Log.i(TAG, "NetWorkController:Not recognised=" + msgType);

	}
	
	 /**
	  * Each value is the first body byte on the wire in both directions, so changing one changes
	  * the protocol.
	  */
	 public enum MessageType
     {
		 MessagePlayerConnected((byte)0),
		 MessageNotInMatch((byte) 1),
		 MessageStartMatch((byte) 2),
		 MessageMatchStarted((byte) 3),
		 MessageLogoAnswered((byte) 4),
		 MessagePlayerFinished((byte) 5),
		 MessageMatchCancelled((byte) 6),
		 MessageReMatch((byte) 7),
		 MessageReMatchResponse((byte) 8),
		 MessageSurrender((byte) 9),
		 MessageOpponentSurrender((byte) 10),
		 MessageThunder((byte) 11),
		 MessageDisorder((byte) 12),
		 MessageDistort((byte) 13),
		 MessageNextTurn((byte) 14);

        private byte value;

        private MessageType(byte value) {
            this.value = value;
        }
     }
	 
	 
	 public class SocketTask extends AsyncTask<String, String, NetworkController>
	 {
		 @Override
		 protected NetworkController doInBackground(String... message)
		 {
			try
			{
				// The counter goes up before anything can fail, so failed attempts are counted
				// too.
				mConnectionsAttemps++;
				
				setState(NetworkState.NetworkStateConnectingToServer);
				mSocket = new Socket();
				
				// With no stored server, the task does nothing more and returns, leaving the state
				// at ConnectingToServer.
				if(!getServerInfo().equals(""))
				{

					String URL = getServerInfo();
					if (URL.lastIndexOf(':') != -1)
						URL = URL.substring(0,URL.lastIndexOf(':'));
					
					InetAddress serverAddr = InetAddress.getByName(URL);
					int PORT = 1955;
				    // The port is parsed only when exactly one colon is present: "host:2000" gives
				    // host and 2000, "host" keeps 1955, and "a:b:c" gives host "a:b" with 1955.
				    if (getServerInfo().split(":").length - 1 == 1)
				    	PORT = Integer.valueOf(getServerInfo().substring(getServerInfo().lastIndexOf(':') + 1,getServerInfo().length()));
					
					// Waits up to TIMEOUT milliseconds; a timeout goes to the
					// SocketTimeoutException handler below.
					mSocket.connect(new InetSocketAddress(serverAddr, PORT),
							TIMEOUT);
										try
					{
						// Obtain an output stream to the server...
						out = new DataOutputStream(mSocket.getOutputStream());       
						// Obtain an input stream to the server...
						in= new DataInputStream(mSocket.getInputStream());
						
						setState(NetworkState.NetworkStateConnected);
						mConnected = true;
						// Runs on the background thread, as do all later game callbacks coming
						// from processMessage.
						game.connected();

						
				    	
				    	while((in.available()>=0) && !isCancelled())
						{
				    		
				    		// When nothing is available, the read length is zero and read returns
				    		// at once, so the loop polls rather than blocks.
				    		int numbytesaleer = Math.min(BUFFER_SIZE, in.available());
				    		byte[] leidos= new byte[numbytesaleer];
							in.read(leidos,0,numbytesaleer);
							mBufferEntrada = appendBytes(mBufferEntrada,leidos);
							
							if (mBufferEntrada.length >= 4)
							{
								// Read the first 4 bytes to get the message length
								byte[] longmensaje = Arrays.copyOfRange(mBufferEntrada, 0, 4);
								int mensajelength = java.nio.ByteBuffer.wrap(longmensaje).getInt();
								
								// Only one complete frame is removed per pass. With 10 buffered
								// bytes and a prefix of 3, bytes 4 to 6 are processed and the last
								// 3 stay for the next pass; a prefix of 8 needs 12 bytes, so
								// nothing is processed yet.
								if (mBufferEntrada.length >= mensajelength + 4)
								{
									byte[] mensaje = Arrays.copyOfRange(mBufferEntrada, 4, 4+mensajelength);
									mBufferEntrada = Arrays.copyOfRange(mBufferEntrada, 4+mensajelength,mBufferEntrada.length);
									processMessage(mensaje);
								}
							}
						}
						
					}
					catch(Exception e)
					{
						Log.e(TAG, "Excepcion capturada=>Running Error in socket",e);
						
						// disconnect() closes the socket under this reader on purpose: not a lost game
						if (mConnected)
							game.cancelGame(false);
						cancel(true);
					}
				
				}			
			}
			catch (SocketTimeoutException e) {
				// These handlers only see failures while resolving and connecting, because the
				// inner catch handles errors after the streams open.
				game.connectionTimedOut();
				cancel(true);
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
				setState(NetworkState.NetworkStateFailedToConnect);
				cancel(true);
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(String... values)
		{
			super.onProgressUpdate(values);
			String message = values[0];

			if (message != null)
				Log.i(TAG, message);
		}
		
		@SuppressLint("NewApi")
		public void run()
		{
			// On API 11 and later the task runs on WebServiceClass's executor; older versions use
			// plain execute.
			if (Build.VERSION.SDK_INT >= 11)
				this.executeOnExecutor(WebServiceClass.getExecutor());
			else
				this.execute();
		}
		  
	 }
	 
	 
	// listens for the message from the server
	    public interface OnMessageReceived {
	        public void messageReceived(String message);
	    }
	    
	    
	public void setState(NetworkState state)
	{
	        // Runs on both the caller's thread and the reader thread, and notifies the game on
	        // every call, even when the state is unchanged.
	        this.mState = state;
	        game.OnStateChanged(state);
	}
	 
	public void reconnect()
	{
	// Clearing the flag first keeps the reader's error path from cancelling the game after the
	// close, and makes sure connect(false) below does not return early.
	mConnected = false;
	if (mSocket != null)
			{
			try {
				mSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			}
		// Neither buffer is ever null, so both end up empty.
		if (mBufferEntrada != null)
			mBufferSalida = new byte[0];
		if (mBufferSalida != null)
			mBufferEntrada = new byte[0];
		connect(false);
	}
	
	public void cancelConnectTask()
	{
		if(conctTask != null && conctTask.isCancelled() == false)
			conctTask.cancel(true);
	}
	
	public void disconnect()
	{
		// When nothing is connected, the call does nothing, so repeated calls are no-ops.
		if (mConnected)
		{
			mConnected = false;
			
			// The state goes back to ConnectingToServer; there is no separate disconnected state.
			setState(NetworkState.NetworkStateConnectingToServer);
			if (mSocket != null)
			{
			try {
				mSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			}

			mBufferSalida = new byte[0];
			mBufferEntrada = new byte[0];

		try{
		        if( in != null )
		        {
		              in.close();
		              in = null;
		        }
		        if( out != null )
		        {
		              out.close();
		        }

		    }catch(Exception e){
		    	Log.e(TAG, e.getMessage());
		    }
		}
	}
	
	/**
	 * The connect timeout, in milliseconds, passed to Socket.connect.
	 */
	public static final int TIMEOUT = 4000;
	
	public enum NetworkState
	 {NetworkStateConnectingToServer,
    	NetworkStateFailedToConnect,
     NetworkStateConnected,
     NetworkStatePendingMatchStatus,
     NetworkStateReceivedMatchStatus,
     NetworkStatePendingMatchStart,
     NetworkStateMatchActive,
     NetworkStateMatchCancelled,
     NetworkStateMatchOpponentSurrender,
     NetworkStateMatchCurrentSurrender
	}
	
	/**
	 * Returns a new array holding bytes followed by bytesappend; neither input is changed.
	 */
	private byte[] appendBytes(byte[] bytes, byte[] bytesappend) 
	{
	    byte[] c = new byte[bytes.length+bytesappend.length];
	    System.arraycopy(bytes,0,c,0,bytes.length);
	    System.arraycopy(bytesappend,0,c,bytes.length,bytesappend.length);
	    return c;
	}
	
	
	public void setGameController(GameController gameController)
	{
	   mGameController = gameController;
	}

	public boolean isConnected()
	{
		return mConnected;
	}
	
	public int getConnectionAttemps()
	{
		return mConnectionsAttemps;
	}
	
	public NetworkState getState()
    {
        return mState;
    }
    
    public static void resetServerInfo()
    {
	    // The address lives under serverUrl in the private UserPreferences file, and commit writes
	    // it synchronously.
	    SharedPreferences prefs = QuizEngineApplication.getInstance().getApplicationContext().getSharedPreferences("UserPreferences", 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove("serverUrl");
		editor.commit();
    }
    
    public static void setServerInfo(String serverUrl)
    {
	    SharedPreferences prefs = QuizEngineApplication.getInstance().getApplicationContext().getSharedPreferences("UserPreferences", 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("serverUrl", serverUrl);
		editor.commit();
    }
    
    public static String getServerInfo()
    {
    	// Returns an empty string when nothing is stored, which SocketTask treats as no server.
    	return QuizEngineApplication.getInstance().getApplicationContext().getSharedPreferences("UserPreferences", 0).getString("serverUrl", "");
    }
    
}
