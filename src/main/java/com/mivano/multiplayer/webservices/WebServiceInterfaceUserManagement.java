/*
 * Narrow callback declaring the same updateUserInfoCallback signature that WebServiceInterface
 * includes.
 */
package com.mivano.multiplayer.webservices;

import com.mivano.multiplayer.webservices.objects.Respuesta;

public interface WebServiceInterfaceUserManagement {
	
	void updateUserInfoCallback(Respuesta respuesta);
}
