/*
 * Lets a caller receive the Respuesta of a user-info update and close its dialog.
 */
package com.mivano.multiplayer.webservices;

import com.mivano.multiplayer.webservices.objects.Respuesta;

public interface UpdateUserInfolnterface {
	
	void updateUserInfoCallback(Respuesta respuesta);
	void dismissDialog();
}
