package za.co.cysato.gt.ui.util;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.internal.Intrinsics;

public final class CalendarKt {
	public static final int getDayType(Calendar $receiver) {
		Intrinsics.checkParameterIsNotNull($receiver, "$receiver");
		int day = $receiver.get(Calendar.DAY_OF_WEEK);
		// Returns 1 for a weekday and 0 for Saturday or Sunday.
		return day != Calendar.SATURDAY && day != Calendar.SUNDAY ? 1 : 0;
	}

	public static final String formatTimeDifference(Calendar $receiver, Calendar calendar) {
		String formatted;
		Intrinsics.checkParameterIsNotNull($receiver, "$receiver");
		Intrinsics.checkParameterIsNotNull(calendar, "calendar");
		// The result is positive when the receiver is later than calendar.
		long duration = $receiver.getTime().getTime() - calendar.getTime().getTime();
		long diffHours = TimeUnit.MILLISECONDS.toHours(duration);
		long diffMinutes = TimeUnit.MILLISECONDS.toMinutes(duration);
		// A negative hour difference is made positive by negating it. For example, -2 becomes 2.
		long absHours = diffHours < 0L ? -diffHours : diffHours;
		diffMinutes = diffMinutes < 0L ? -diffMinutes : diffMinutes;
		String result = "";
		// The hours part is added only when there is at least one whole hour. For example, 125
		// minutes gives "2 h 5 mins".
		if(absHours != 0L) {
			result = result + absHours + " h ";
		}

		if(diffMinutes != 0L) {
			formatted = result + (diffMinutes - absHours * 60) + " mins";
		} else if(absHours == 0L) {
			// Differences of less than one minute produce "Now".
			formatted = "Now";
		} else {
			formatted = result;
		}

		return formatted;
	}

	public static final Calendar setTimeOfDay(Calendar $receiver, Date time) {
		Intrinsics.checkParameterIsNotNull($receiver, "$receiver");
		Intrinsics.checkParameterIsNotNull(time, "time");
		Calendar timeOfDay = Calendar.getInstance();
		timeOfDay.setTime(time);
		// Only the hour and minute are copied; seconds and milliseconds keep the receiver's
		// values. The receiver is changed in place and returned.
		$receiver.set(Calendar.HOUR_OF_DAY, timeOfDay.get(Calendar.HOUR_OF_DAY));
		$receiver.set(Calendar.MINUTE, timeOfDay.get(Calendar.MINUTE));
		return $receiver;
	}
}
