package za.co.cysato.gt.ui.helper;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * South Africa's public holidays, on which the trains run to the Saturday timetables.
 */
public class PublicHoliday {

	/** Fixed holidays as month * 100 + day (months from 1). */
	private static final List<Integer> FIXED = Arrays.asList(101, 321, 427, 501, 616, 809, 924, 1216, 1225, 1226);

	/**
	 * True on a fixed holiday, on the Monday after one that falls on a Sunday, and on Good Friday
	 * and Family Day (the Monday after Easter).
	 */
	public static boolean isHoliday(Calendar day) {
		if (isFixed(day)) {
			return true;
		}
		Calendar sunday = (Calendar) day.clone();
		// The day before, used for the Monday after a holiday on a Sunday.
		sunday.add(Calendar.DAY_OF_MONTH, -1);
		if (day.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY && isFixed(sunday)) {
			return true;
		}
		Calendar easter = easterSunday(day.get(Calendar.YEAR));
		// Easter falls in March or April, so Good Friday (-2) and the Monday after (+1) are always
		// in the same year. A plain day-of-year difference is enough.
		int daysFromEaster = day.get(Calendar.DAY_OF_YEAR) - easter.get(Calendar.DAY_OF_YEAR);
		return daysFromEaster == -2 || daysFromEaster == 1;
	}

	private static boolean isFixed(Calendar day) {
		// Calendar.MONTH counts from 0: 16 December gives (11 + 1) * 100 + 16 = 1216.
		return FIXED.contains((day.get(Calendar.MONTH) + 1) * 100 + day.get(Calendar.DAY_OF_MONTH));
	}

	/** Easter Sunday of the Gregorian calendar (the anonymous Gregorian algorithm). */
	private static Calendar easterSunday(int year) {
		int a = year % 19, b = year / 100, c = year % 100;
		int g = (b - (b + 8) / 25 + 1) / 3;
		int h = (19 * a + b - b / 4 - g + 15) % 30;
		int l = (32 + 2 * (b % 4) + 2 * (c / 4) - h - c % 4) % 7;
		int m = (a + 11 * h + 22 * l) / 451;
		// month comes out as 3 or 4, one-based, hence month - 1 for GregorianCalendar.
		int month = (h + l - 7 * m + 114) / 31;
		int day = (h + l - 7 * m + 114) % 31 + 1;
		return new GregorianCalendar(year, month - 1, day);
	}
}
