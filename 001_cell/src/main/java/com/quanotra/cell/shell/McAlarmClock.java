package com.quanotra.cell.shell;

import android.content.Context;
import android.content.Intent;
import android.provider.AlarmClock;

import java.util.ArrayList;

public class McAlarmClock {

	/** アイテム定義 */
	private static final String EXTRA_RINGTONE = "android.intent.extra.alarm.RINGTONE";
	private static final String EXTRA_VIBRATE = "android.intent.extra.alarm.VIBRATE";
	private static final String EXTRA_DAYS = "android.intent.extra.alarm.DAYS";

	/**
	 * <b>アラームに固定メッセージの設定すること</b><br>
	 * アラームのメッセージを設定する。<br>
	 * @param context Context	アラームをコールするクラスのアクティビティーインスタンス
	 * @param message String	アラームのメッセージ
	 * @param daysOfWeek int[]	１週間アラームコントロール。アラームを設定する日を渡す。
	 * @param hour int			アラームの「時」+24時間表示
	 * @param minutes int		アラームの「分」
	 * @param ringTone String	アラームのRingtone（アラームセッテング時に、標準機能で、ユーザが変更できる。）
	 * @param vibrate boolean	アラームのバイブ機能コントロール
	 * @param skipUi boolean	アラームユーザ確認画面のコントロール
	 */
	public static void setAlarm( Context context, String message,
								 int[] daysOfWeek, int hour, int minutes,
								 String ringTone, boolean vibrate, boolean skipUi ) {
		// Hour is expected in 0–23 and minutes in 0–59; startActivity throws if no app handles the
		// action.
		final Intent intent = new Intent(AlarmClock.ACTION_SET_ALARM);
		intent.putExtra(AlarmClock.EXTRA_MESSAGE, message);
		intent.putExtra(AlarmClock.EXTRA_HOUR, hour);
		intent.putExtra(AlarmClock.EXTRA_MINUTES, minutes);
		intent.putExtra(AlarmClock.EXTRA_SKIP_UI, skipUi);
		// With no days given the extra is left out, so no repeat days are set.
		if (daysOfWeek != null && daysOfWeek.length > 0) {
			// Receivers read the days as an Integer ArrayList, so the int array is boxed into one.
			ArrayList<Integer> dayList = new ArrayList<Integer>();
			for (int day : daysOfWeek) {
				dayList.add(day);
			}
			intent.putExtra(EXTRA_DAYS, dayList);
		}
		intent.putExtra(EXTRA_RINGTONE, ringTone);
		intent.putExtra(AlarmClock.EXTRA_SKIP_UI, skipUi);
		intent.putExtra(EXTRA_VIBRATE, vibrate);
		context.startActivity(intent);
	}
}
