// Stand-in for the push-token service's FirebaseInstanceId: one token for the app's run, made once.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
	private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

	private final String token = UUID.randomUUID().toString();

	public static FirebaseInstanceId getInstance() {
		return INSTANCE;
	}

	/**
	 * Never null here; Firebase's can be.
	 */
	public String getToken() {
		return token;
	}
}
