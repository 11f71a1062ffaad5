/*
 * Callback for an avatar change; ProfileImageHelper hands it to the avatar adapter.
 */
package com.mivano.multiplayer.usermanagement;

public interface OnAvatarListener {
	public void onAvatarChanged();
}
