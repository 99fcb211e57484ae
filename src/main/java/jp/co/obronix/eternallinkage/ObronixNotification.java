/*
 * Posts, schedules and clears Android notifications for a Unity game, and most methods read the
 * current activity from UnityPlayer.currentActivity, so those calls need a live activity. notify
 * builds a notification on channel "channel_1", which createChannel must register first on Android
 * O and later. Tapping that notification relaunches the app's launcher activity with the id as
 * extra "NID", which getNotificationId reads back. sendLocalNotification schedules a broadcast to
 * NotificationReceiver through AlarmManager using the id as the request code, and
 * cancelLocalNotification rebuilds a matching intent with the same id to drop it.
 */
package jp.co.obronix.eternallinkage;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.google.firebase.iid.FirebaseInstanceId;
import com.unity3d.player.UnityPlayer;

import java.util.Calendar;

public class ObronixNotification {
	public static String getToken() {
		return FirebaseInstanceId.getInstance().getToken();
	}

	/**
	 * Reads the "NID" extra that notify puts on the launch intent, so after the app is opened from
	 * a notification this gives that notification's id; it returns 0 if the activity has no intent
	 * or no such extra.
	 */
	public static int getNotificationId() {
		int id = 0;
		Intent i = UnityPlayer.currentActivity.getIntent();
		if (i != null) {
			id = i.getIntExtra("NID", 0);
		}
		return id;
	}

	/**
	 * Notification Channel
	 */
	public static void createChannel(String channelName){
		try{
			// Channels exist only from Android O; on older versions nothing is created, and the
			// channel id given to the builder in notify has no effect there.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
				NotificationManager notificationManager = (NotificationManager)UnityPlayer.currentActivity.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
				// The id "channel_1" must match the one used in notify; calling again with the
				// same id updates the channel's name rather than adding a second channel.
				NotificationChannel ch = new NotificationChannel("channel_1", channelName, NotificationManager.IMPORTANCE_DEFAULT);
				ch.setLightColor(Color.WHITE);
				ch.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
				notificationManager.createNotificationChannel(ch);
			}
		}catch(Exception e){
			// Exceptions are printed and swallowed, so callers get no failure signal.
			e.printStackTrace();
		}
	}

	public static void notify(Context context, int id, String notificationTitle, String notificationText) {
		Intent intent = new Intent(Intent.ACTION_MAIN);

		
		// NEW_TASK lets the activity start from a non-activity context, such as one from a
		// broadcast receiver.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		// Targets the package's launcher activity, so a tap opens the app as it would from the
		// home screen.
		intent.setComponent(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).getComponent());
		intent.putExtra("NID", id);

		// Using id as the request code keeps pending intents for different ids separate, and
		// FLAG_CANCEL_CURRENT replaces an earlier one for the same id so its NID extra is current.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_CANCEL_CURRENT);

		Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "channel_1")
				.setSmallIcon(GetIcon(context))
				.setContentTitle(notificationTitle)
				.setContentText(notificationText)
				.setAutoCancel(true)
				.setSound(defaultSoundUri)
				.setContentIntent(pendingIntent);

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posting with an id that is already shown replaces that notification.
		notificationManager.notify(id, notificationBuilder.build());
	}

	/**
	 * 渡された情報でローカルプッシュ通知する
	 *
	 * @param id: プッシュ通知のユニークID
	 * @param title: プッシュ通知のタイトル
	 * @param message: プッシュ通知のメッセージ
	 * @param seconds: プッシュ通知の送信までの秒数
	 */
	public void sendLocalNotification (int id, String title, String message, int seconds) {
		Context context = UnityPlayer.currentActivity.getApplicationContext();
		Intent intent = new Intent(context, NotificationReceiver.class);

		// These extras carry the content for NotificationReceiver when the alarm fires.
		intent.putExtra("TITLE", title);
		intent.putExtra("MESSAGE", message);
		intent.putExtra("ID", id);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);

		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		// seconds is a delay counted from now, not an absolute time; for example, 3600
		// fires one hour later.
		cal.add(Calendar.SECOND, seconds);

		// The id is the request code, so scheduling the same id again matches the earlier pending
		// intent; FLAG_UPDATE_CURRENT swaps in the new extras and the alarm is replaced.
		PendingIntent sender = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP counts in wall-clock time and wakes the device when the alarm fires.
		alarm.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);
	}

	public void cancelLocalNotification (int id) {
		Context context = UnityPlayer.currentActivity.getApplicationContext();
		Intent intent = new Intent(context, NotificationReceiver.class);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);

		// This matches the intent from sendLocalNotification by component, category and request
		// code; extras are ignored when pending intents are matched, so they need not be set here.
		PendingIntent sender = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_CANCEL_CURRENT);

		AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarm.cancel(sender);

		// Also cancels the pending intent itself, not only the alarm.
		sender.cancel();
	}

	/**
	 * 全てのプッシュ通知を破棄
	 */
	public static void clearNotificationAll() {
		NotificationManager notificationManager = (NotificationManager)UnityPlayer.currentActivity.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes every notification this app has posted.
		notificationManager.cancelAll();
	}

	/**
	 * アプリごとのアイコンを設定
	 */
	public static int GetIcon(Context context){
		Resources res= context.getResources();
		// getIdentifier returns 0 when the package has no drawable named "push_icon", which
		// triggers the fallback to the app's own icon.
		int iconId = res.getIdentifier("push_icon", "drawable", context.getPackageName());
		if (iconId == 0){
			PackageManager pm = context.getPackageManager();
			try {
				iconId = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).icon;
			} catch (PackageManager.NameNotFoundException e) {
				// If the package lookup fails, iconId stays 0 and 0 is returned.
				e.printStackTrace();
			}

		}
		return iconId;
	}

    /**
	 * 通知が有効かどうか Android4.4以上が対象
     */
	public static  boolean  getEnableNotification(){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// NotificationManagerCompatに貰う
			NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(UnityPlayer.currentActivity.getApplicationContext());
			return notificationManagerCompat.areNotificationsEnabled();
		}
		// Below KitKat no check is made and notifications are reported as enabled.
		return true;
	}


	/**
	 * For example, "42" gives 42, while null, "" or "4.2" print a stack trace and give defaultInt.
	 */
	public static int parseNumber(String val,int defaultInt){
		int ret = defaultInt;
		try{
			ret =  Integer.parseInt(val);
		}catch(Exception e){
			e.printStackTrace();
		}
		return ret;
	}
	
}
