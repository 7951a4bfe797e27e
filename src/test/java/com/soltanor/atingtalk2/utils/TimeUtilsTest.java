/*
 * Robolectric tests for TimeUtils formatting. They cover call durations by call type and seconds,
 * and timestamps whose form depends on how far back in the current week they fall.
 */
package com.soltanor.atingtalk2.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class TimeUtilsTest {

	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void durationsBySecondsForCallsAndRingsForOthers() {
		// Types 1 and 2 read as incoming and outgoing with minutes and seconds, and zero seconds
		// means not connected. Type 3 shows ring seconds in a different wording.
		assertEquals("Incoming 1m15s", TimeUtils.formatDuration(ctx, 1, 75));
		assertEquals("Outgoing 45s", TimeUtils.formatDuration(ctx, 2, 45));
		assertEquals("Outgoing 62m5s", TimeUtils.formatDuration(ctx, 2, 3725)); // hours as minutes
		assertEquals("Outgoing 61m0s", TimeUtils.formatDuration(ctx, 2, 3660));
		assertEquals("Not connected", TimeUtils.formatDuration(ctx, 1, 0));
		assertEquals("Rang 4 s", TimeUtils.formatDuration(ctx, 3, 4));
	}

	@Test
	public void datesShowTimeAloneTodayThenYesterdayThenWeekdayThisWeekThenDate() {
		Calendar day = Calendar.getInstance();
		int weekday = day.get(Calendar.DAY_OF_WEEK) - 1; // 0 on Sunday
		day.set(Calendar.HOUR_OF_DAY, 12);
		day.set(Calendar.MINUTE, 30);
		assertEquals("12:30", TimeUtils.formatLocalDate(ctx, day.getTimeInMillis()));
		day.add(Calendar.DATE, -1);
		assertEquals("Yesterday 12:30", TimeUtils.formatLocalDate(ctx, day.getTimeInMillis()));
		// Days two to eight back show the weekday while still inside this week, counted from
		// Sunday, and month-day otherwise. On a Thursday, weekday is 4, so back 2 and 3 show
		// weekdays and 4 to 8 show dates.
		for (int back = 2; back <= 8; back++) {
			day.add(Calendar.DATE, -1);
			String expected = new SimpleDateFormat(back < weekday ? "E " : "MM-dd ").format(day.getTime()) + "12:30";
			assertEquals(expected, TimeUtils.formatLocalDate(ctx, day.getTimeInMillis()));
		}
	}
}
