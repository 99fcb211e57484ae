/*
 * Runs ObronixNotification's static and instance calls under Robolectric against a freshly created
 * UnityPlayerActivity, and checks what they do through the shadow notification and alarm managers.
 * Robolectric only records scheduled alarms, so fireAlarms sends each alarm's PendingIntent by
 * hand and drains the main looper so that NotificationReceiver runs and the notification gets
 * posted. startGame runs before each test and sets UnityPlayer.currentActivity through the stub
 * activity's onCreate.
 */
package jp.co.obronix.eternallinkage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;


@RunWith(RobolectricTestRunner.class)
public class ObronixNotificationTest {
	private Activity activity;
	private NotificationManager manager;
	private ShadowNotificationManager notifications;
	private ShadowAlarmManager alarms;

	/**
	 * setup() runs onCreate, so UnityPlayer.currentActivity already points at this activity before
	 * any plug-in call; the shadows then expose what the plug-in posted or scheduled.
	 */
	@Before
	public void startGame() {
		activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		notifications = shadowOf(manager);
		alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
	}

	/** Plays the system's part: fires every alarm that is still scheduled. */
	private void fireAlarms() throws Exception {
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			alarm.operation.send();
		}
		// Sending a broadcast PendingIntent only queues its delivery on the main looper; idling
		// runs NotificationReceiver.onReceive, so notifications exist only after this line.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void getTokenGivesTheServiceTokenEachTime() {
		String token = ObronixNotification.getToken();
		assertFalse(token.isEmpty());
		// A second call must give the same token, so the value stays the same within one run.
		assertEquals(token, ObronixNotification.getToken());
	}

	@Test
	public void createChannelNamesChannel1AndRenamesItOnASecondCall() {
		ObronixNotification.createChannel("News");
		assertEquals("News", manager.getNotificationChannel("channel_1").getName().toString());
		// A second call with the same channel id renames the existing channel instead of adding
		// one; the count of 1 checks this.
		ObronixNotification.createChannel("Events");
		assertEquals("Events", manager.getNotificationChannel("channel_1").getName().toString());
		assertEquals(1, manager.getNotificationChannels().size());
	}

	@Test
	public void notifyShowsTheNotificationThatOpensTheGameWithItsId() {
		ObronixNotification.notify(activity, 7, "Title", "Text");

		Notification n = notifications.getNotification(7);
		assertEquals("Title", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Text", n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("channel_1", n.getChannelId());
		// GetIcon is checked both directly and against the posted small icon, so both must resolve
		// to push_icon.
		assertEquals(R.drawable.push_icon, ObronixNotification.GetIcon(activity));
		assertEquals(R.drawable.push_icon, n.getSmallIcon().getResId());
		assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), n.sound);
		// The tap intent is read back through the PendingIntent's shadow; it must open
		// UnityPlayerActivity and carry the notification id as NID.
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(UnityPlayerActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals(7, tap.getIntExtra("NID", 0));
	}

	@Test
	public void sendLocalNotificationShowsItWhenTheAlarmFires() throws Exception {
		// before brackets the trigger time: with a 60-second delay, the alarm must fall between
		// before + 60000 ms and the check time + 60000 ms; for example, a call at t=1000 allows
		// 61000 up to the check time plus 60000.
		long before = System.currentTimeMillis();
		new ObronixNotification().sendLocalNotification(3, "Title", "Message", 60);
		new ObronixNotification().sendLocalNotification(4, "", "No title", 120);

		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertTrue(alarm.getTriggerAtMs() >= before + 60_000 && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 60_000);
		// Scheduling alone must not post anything before the alarm fires.
		assertNull(notifications.getNotification(3));

		// fireAlarms sends both alarms, whatever their 60- and 120-second times.
		fireAlarms();
		Notification n = notifications.getNotification(3);
		assertEquals("Title", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Message", n.extras.getString(Notification.EXTRA_TEXT));
		String label = activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
		// The empty title given for id 4 must come out as the app's label, the same value
		// NotificationReceiver computes.
		assertEquals(label, notifications.getNotification(4).extras.getString(Notification.EXTRA_TITLE));
	}

	@Test
	public void cancelLocalNotificationRemovesOnlyThatAlarm() throws Exception {
		new ObronixNotification().sendLocalNotification(1, "One", "first", 60);
		new ObronixNotification().sendLocalNotification(2, "Two", "second", 60);
		// Cancelling id 2 must drop only that alarm and leave the one for id 1 scheduled.
		new ObronixNotification().cancelLocalNotification(2);

		assertEquals(1, alarms.getScheduledAlarms().size());
		fireAlarms();
		assertNotNull(notifications.getNotification(1));
		assertNull(notifications.getNotification(2));
	}

	@Test
	public void clearNotificationAllLeavesNothingShowing() {
		ObronixNotification.notify(activity, 1, "One", "first");
		ObronixNotification.notify(activity, 2, "Two", "second");
		// size() counts every notification still posted, and it must be none.
		ObronixNotification.clearNotificationAll();
		assertEquals(0, notifications.size());
	}

	@Test
	public void getNotificationIdReadsTheTappedNotificationOrZero() {
		// Here only the launcher activity exists, and its intent has no NID extra, so the result
		// must be 0.
		assertEquals(0, ObronixNotification.getNotificationId());

		ObronixNotification.notify(activity, 5, "Title", "Text");
		Intent tap = shadowOf(notifications.getNotification(5).contentIntent).getSavedIntent();
		// Starting a second activity from the saved tap intent makes it
		// UnityPlayer.currentActivity, which the next assertion confirms; getNotificationId must
		// then give 5, the NID of that intent.
		Robolectric.buildActivity(UnityPlayerActivity.class, tap).setup();
		assertNotEquals(activity, UnityPlayer.currentActivity);
		assertEquals(5, ObronixNotification.getNotificationId());
	}

	@Test
	public void getEnableNotificationFollowsTheSystemSetting() {
		// Robolectric reports notifications as enabled until setNotificationsEnabled(false), so
		// the result must follow the shadow's setting.
		assertTrue(ObronixNotification.getEnableNotification());
		notifications.setNotificationsEnabled(false);
		assertFalse(ObronixNotification.getEnableNotification());
	}

	@Test
	public void parseNumberGivesTheDefaultForWhatIsNoInt() {
		assertEquals(42, ObronixNotification.parseNumber("42", -1));
		// null, a non-number and a value beyond int range (99999999999 exceeds 2147483647) must
		// all give the default, -1 here.
		for (String none : new String[] {null, "abc", "99999999999"}) {
			assertEquals(-1, ObronixNotification.parseNumber(none, -1));
		}
	}
}
