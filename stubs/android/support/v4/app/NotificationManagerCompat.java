// Stand-in for the Android support library's NotificationManagerCompat: from and areNotificationsEnabled,
// handed on to the framework's NotificationManager.
package android.support.v4.app;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public class NotificationManagerCompat {
	private final NotificationManager notificationManager;

	private NotificationManagerCompat(Context context) {
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public static NotificationManagerCompat from(Context context) {
		return new NotificationManagerCompat(context);
	}

	public boolean areNotificationsEnabled() {
		// Below N this always gives true; the support library checks app ops there.
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.N || notificationManager.areNotificationsEnabled();
	}
}
