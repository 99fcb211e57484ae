/*
 * Walks the plug-in through one session in the order the engine's scripts call it, and prints each
 * result instead of asserting. The activity is created first, so UnityPlayer.currentActivity is
 * set; then a token is read, the channel created, two alarms scheduled and the second cancelled.
 * Sending each alarm due within five minutes and idling the main looper plays the system's part.
 * Starting the activity from the shown notification's intent plays the user's tap, and then
 * getNotificationId, clearNotificationAll and parseNumber are printed.
 */
package jp.co.obronix.eternallinkage;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;

/** Plays the engine's part: starts the game's activity and calls the plug-in as the engine's scripts do. */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
	@Test
	public void run() throws Exception {
		UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		System.out.println("getToken: " + ObronixNotification.getToken());
		ObronixNotification.createChannel("Game news");
		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		System.out.println("createChannel: channel_1 is named " + manager.getNotificationChannel("channel_1").getName());
		System.out.println("getEnableNotification: " + ObronixNotification.getEnableNotification());

		ObronixNotification plugin = new ObronixNotification();
		plugin.sendLocalNotification(1, "Stamina full", "Your stamina is full again.", 60);
		plugin.sendLocalNotification(2, "Event", "The event starts now.", 120);
		// Only the alarm for id 1 is expected to remain, so the count printed next should be 1.
		plugin.cancelLocalNotification(2);

		// The system's part, five minutes later: Robolectric records alarms without firing them.
		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		System.out.println("alarms scheduled after cancelLocalNotification(2): " + alarms.getScheduledAlarms().size());
		// later is five minutes ahead, at now + 300000 ms. The 60-second alarm, due at about now +
		// 60000 ms, falls before it and is sent; anything due after it stays unsent.
		long later = System.currentTimeMillis() + Duration.ofMinutes(5).toMillis();
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			if (alarm.getTriggerAtMs() <= later) {
				alarm.operation.send();
			}
		}
		// Sent broadcasts wait on the main looper; idling delivers them to NotificationReceiver,
		// which posts the notifications.
		shadowOf(Looper.getMainLooper()).idle();

		// shown ends as the last notification listed, or stays null if no alarm produced one, and
		// then the tap step is skipped.
		Notification shown = null;
		for (Notification n : shadowOf(manager).getAllNotifications()) {
			shown = n;
			System.out.println("showing: " + n.extras.getString(Notification.EXTRA_TITLE) + " / "
					+ n.extras.getString(Notification.EXTRA_TEXT) + " on " + n.getChannelId());
		}

		// The user's tap on the notification starts the game with its intent.
		if (shown != null) {
			Robolectric.buildActivity(UnityPlayerActivity.class, shadowOf(shown.contentIntent).getSavedIntent()).setup();
		}
		// After the tap the current activity is the one started from the notification's intent, so
		// this is expected to print that notification's id, not 0.
		System.out.println("getNotificationId: " + ObronixNotification.getNotificationId());

		ObronixNotification.clearNotificationAll();
		System.out.println("left after clearNotificationAll: " + shadowOf(manager).size());
		System.out.println("parseNumber(\"42\", -1): " + ObronixNotification.parseNumber("42", -1));
		System.out.println("parseNumber(\"abc\", -1): " + ObronixNotification.parseNumber("abc", -1));
	}
}
