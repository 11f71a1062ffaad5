/*
 * Callback taking a Respuesta, named for saving push data on the server.
 */
package com.mivano.push;

import com.mivano.multiplayer.webservices.objects.Respuesta;

public interface ServerPushInterface {
	
	public void SavePushDataOnServer(Respuesta resp);

}
