// Stand-in for the game's servers (not rebuilt): what the web service would have sent by e-mail and GCM push.
package com.mivano.gameserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * There is no mail server or GCM here, so recovery codes and challenge pushes are kept in this
 * outbox (and printed) instead of being delivered. A push holds what GCMIntentService.onMessage
 * reads from the Intent: "message" and "extra_fields".
 */
public final class Outbox {

	public static final class RecoveryMail {
		public final String userName;
		public final String email;
		public final String code;

		RecoveryMail(String userName, String email, String code) {
			this.userName = userName;
			this.email = email;
			this.code = code;
		}
	}

	public static final class Push {
		public final String userName;
		/** GCM registration id of the user's device, or null if it never sent saveDeviceData. */
		public final String pushId;
		public final String message;
		/** JSON of push.ExtraFields */
		public final String extraFields;

		Push(String userName, String pushId, String message, String extraFields) {
			this.userName = userName;
			this.pushId = pushId;
			this.message = message;
			this.extraFields = extraFields;
		}
	}

	private final List<RecoveryMail> mails = new ArrayList<RecoveryMail>();
	private final List<Push> pushes = new ArrayList<Push>();

	synchronized void mail(String userName, String email, String code) {
		mails.add(new RecoveryMail(userName, email, code));
		System.out.println("gameserver: mail to " + email + " (" + userName + "): recovery code " + code);
	}

	synchronized void push(String userName, String pushId, String message, String extraFields) {
		pushes.add(new Push(userName, pushId, message, extraFields));
		System.out.println("gameserver: push to " + userName + " [" + pushId + "]: " + message + " " + extraFields);
	}

	/** The last recovery code mailed to that user, or null. */
	public synchronized String lastRecoveryCode(String userName) {
		for (int i = mails.size() - 1; i >= 0; i--) {
			if (mails.get(i).userName.equalsIgnoreCase(userName))
				return mails.get(i).code;
		}
		return null;
	}

	/** The pushes sent to that user, oldest first. */
	public synchronized List<Push> pushesTo(String userName) {
		List<Push> found = new ArrayList<Push>();
		String key = userName.toLowerCase(Locale.US);
		for (Push push : pushes) {
			if (push.userName.toLowerCase(Locale.US).equals(key))
				found.add(push);
		}
		return found;
	}
}
