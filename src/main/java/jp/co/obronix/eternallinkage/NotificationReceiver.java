/*
 * Turns a fired alarm into a shown notification: the intent's ID extra (0 when absent) and MESSAGE
 * go to ObronixNotification.notify, with the app's label as the title when TITLE supplies none.
 */
package jp.co.obronix.eternallinkage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * sendLocalNotificationで予約したアラームを受けて通知する
 */
public class NotificationReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String appName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
		String title = Strings.defaultString(intent.getStringExtra("TITLE"), appName);
		ObronixNotification.notify(context, intent.getIntExtra("ID", 0), title, intent.getStringExtra("MESSAGE"));
	}
}
