/*
 * Tests the Employees list by moving the JVM default time zone so the local clock reads a chosen
 * time, then clicking row buttons and checking both the row views and the Timefree table. Because
 * that zone is global, restoreZone puts back the one captured when the test object was made.
 */
package com.JC.time_clock_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The Employees screen lists, clocks in and clocks out. */
public class EmployeesTest extends AppTest {

	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	/** Moves the default time zone so that the local time of day is now hh:mm. */
	private static void clockAt(int hour, int minute) {
		long now = System.currentTimeMillis();
		// now / 60000 % 1440 is the UTC minute of the day; adding 2160 keeps the sum positive and
		// the final -720 gives an offset in -720..719 minutes. At 10:00 UTC (600) for 9:00 (540):
		// (540 - 600 + 2160) % 1440 = 660, minus 720 is -60, one hour behind UTC.
		int offset = (int) ((hour * 60 + minute - now / 60000 % 1440 + 2160) % 1440) - 720;
		TimeZone.setDefault(new SimpleTimeZone(offset * 60000, "clock"));
	}

	/** Clocks the first row in at one time of day and out at another, with its own buttons. */
	private static void shift(Employees list, int inHour, int inMinute, int outHour, int outMinute) {
		// findViewById takes the first row's buttons, and with an empty PIN each click acts with
		// no dialog.
		clockAt(inHour, inMinute);
		click(list, R.id.inbtn);
		clockAt(outHour, outMinute);
		click(list, R.id.outbtn);
	}

	private static Employees employees() {
		return open(launch(), R.id.employeesBtn, Employees.class);
	}

	private static View row(Employees list, int i) {
		return ((LinearLayout) list.findViewById(R.id.blanklist)).getChildAt(i);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listShowsOneRowPerEmployeeByName() {
		employees();
		assertEquals(app().getString(R.string.noemployees), ShadowToast.getTextOfLatestToast());

		DBaseConn dbase = new DBaseConn(app());
		dbase.insertEmployee("Bob Ray", "20", "Yard", "");
		dbase.insertEmployee("Ann Lee", "10", "Sales", "");
		dbase.open();
		dbase.clockIn("Bob Ray", "");
		dbase.close();

		Employees list = employees();
		assertEquals(2, ((LinearLayout) list.findViewById(R.id.blanklist)).getChildCount());
		// Bob Ray was added first yet lists second, because rows are ordered by name.
		assertEquals("Ann Lee", text(row(list, 0), R.id.empname));
		assertEquals("NO", text(row(list, 0), R.id.clocked));
		// A clocked-out row has no background, while a clocked-in one is tinted.
		assertNull(row(list, 0).getBackground());
		assertEquals("Bob Ray", text(row(list, 1), R.id.empname));
		assertEquals("YES", text(row(list, 1), R.id.clocked));
		assertNotEquals("", text(row(list, 1), R.id.in));
		assertEquals(Color.rgb(0, 240, 215), ((ColorDrawable) row(list, 1).getBackground()).getColor());
	}

	@Test
	public void clockInAsksForThePinAndStoresAnOpenShift() {
		new DBaseConn(app()).insertEmployee("Ann Lee", "10", "Sales", "1234");
		Employees list = employees();

		row(list, 0).findViewById(R.id.inbtn).performClick();
		enterPin("999");
		assertEquals(app().getString(R.string.pinerror), ShadowToast.getTextOfLatestToast());
		// A wrong PIN leaves the row at NO and writes no Timefree row.
		assertEquals("NO", text(row(list, 0), R.id.clocked));
		assertEquals(0, rows("SELECT * FROM Timefree").size());

		row(list, 0).findViewById(R.id.inbtn).performClick();
		enterPin("1234");
		assertEquals("YES", text(row(list, 0), R.id.clocked));
		assertNotEquals("", text(row(list, 0), R.id.in));
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		// An open shift is a row with the employee's dept, today's date and a null clockedout.
		assertEquals(Arrays.asList("Ann Lee,Sales," + today + ",null"),
				rows("SELECT fullname, dept, workdate, clockedout FROM Timefree"));
	}

	@Test
	public void clockOutStoresHoursAndPay() {
		new DBaseConn(app()).insertEmployee("Ann Lee", "10", "Sales", "");
		Employees list = employees();

		shift(list, 9, 0, 17, 20);
		assertEquals("NO", text(row(list, 0), R.id.clocked));
		assertNotEquals("", text(row(list, 0), R.id.out));
		// Times are stored as minutes of the day, 9:00 as 540 and 17:20 as 1040, so 500 minutes
		// give 8.33 hours and 8.33 × 10 = 83.30 pay.
		assertEquals(Arrays.asList("540,1040,8.33,83.30"),
				rows("SELECT clockedin, clockedout, printf('%.2f', hours), printf('%.2f', pay) FROM Timefree"));
	}

	@Test
	public void shiftOverMidnightCounts() {
		new DBaseConn(app()).insertEmployee("Ann Lee", "10", "Sales", "");
		Employees list = employees();

		shift(list, 23, 0, 1, 0);
		// From 23:00 (1380) to 1:00 (60) the end is before the start, yet 120 minutes count: 2.00
		// hours and 20.00 pay.
		assertEquals(Arrays.asList("2.00,20.00"), rows("SELECT printf('%.2f', hours), printf('%.2f', pay) FROM Timefree"));
	}
}
