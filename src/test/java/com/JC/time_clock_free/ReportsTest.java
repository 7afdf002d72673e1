/*
 * Tests the ViewTime report, the Manage pay settings and the CSV export on rows seeded with
 * insertEmployee and adjust. report turns the list adapter's views back into text, and exported
 * reads the file the export writes under the Download folder, which must exist first. Settings are
 * the SETTINGS preferences that Manage writes.
 */
package com.JC.time_clock_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The time report, the pay settings and the CSV export. */
public class ReportsTest extends AppTest {

	private static final String HEADER = "ID,Dept,Name,Hours,Pay,Overtime pay,Clocked in,Clocked out,Work date";

	/** Ann Lee at 10 an hour and Bob Ray at 20, stored the way AddEditEmp stores them. */
	private static DBaseConn annAndBob() {
		DBaseConn dbase = new DBaseConn(app());
		dbase.insertEmployee("Ann Lee", "10", "", "");
		dbase.insertEmployee("Bob Ray", "20", "", "");
		return dbase;
	}

	private static SharedPreferences settings() {
		return app().getSharedPreferences("SETTINGS", 0);
	}

	/** The report's lines as "name hours", after its header line "hours pay". */
	private static List<String> report(ViewTime viewTime) {
		ListView list = viewTime.getListView();
		ListAdapter adapter = list.getAdapter();
		List<String> lines = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			View line = adapter.getView(i, null, list);
			TextView first = line.findViewById(i == 0 ? R.id.hours : R.id.itemListName);
			TextView second = line.findViewById(i == 0 ? R.id.pay : R.id.hours);
			lines.add(first.getText() + " " + second.getText());
		}
		return lines;
	}

	private static List<String> exported() throws Exception {
		return Files.readAllLines(new File(Environment.getExternalStorageDirectory(), "Download/timeData.csv").toPath());
	}

	@Test
	public void reportTotalsThisYearThenTheChosenWeek() {
		Calendar day = Calendar.getInstance();
		SimpleDateFormat dayformat = new SimpleDateFormat("yyyyMMdd");
		String today = dayformat.format(day.getTime());
		// DAY_OF_WEEK starts at 1 for Sunday, so minus one is a 0-based position for today's
		// weekday.
		int weekday = day.get(Calendar.DAY_OF_WEEK) - 1;
		// a week away from today, within this year
		int year = day.get(Calendar.YEAR);
		day.add(Calendar.DAY_OF_YEAR, 7);
		if (day.get(Calendar.YEAR) != year) {
			day.add(Calendar.DAY_OF_YEAR, -14);
		}
		DBaseConn dbase = annAndBob();
		dbase.adjust("Ann Lee", 3, 0, today);
		// Seven days apart, the two entries never share a week, whatever day the week starts on.
		dbase.adjust("Bob Ray", 5, 0, dayformat.format(day.getTime()));

		ViewTime viewTime = open(launch(), R.id.viewtimeBtn, ViewTime.class);
		// Before a week is chosen both entries count: 8.00 hours and 3 × 10 + 5 × 20 = 130.00 pay,
		// with Bob Ray's 5 hours listed above Ann Lee's 3.
		assertEquals(Arrays.asList("8.00 130.00", "Bob Ray 5", "Ann Lee 3"), report(viewTime));

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((Spinner) dialog.findViewById(R.id.weekday)).setSelection(weekday);
		// a device language that the app has no translation for
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.JAPAN);
		try {
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle();
		} finally {
			// The default locale is JVM-wide, so it is restored even if the click throws.
			Locale.setDefault(locale);
		}
		// Choosing today's weekday narrows the report to the week holding today: Ann Lee's 3 hours
		// and 30.00 pay.
		assertEquals(Arrays.asList("3.00 30.00", "Ann Lee 3"), report(viewTime));
	}

	@Test
	public void paySettingsAreSavedForBothScreens() {
		MainActivity main = launch();
		Manage manage = open(main, R.id.manageBtn, Manage.class);
		assertEquals("6", settings().getString("PAYFREQ", null));
		assertEquals("999999", settings().getString("HOURS", null));

		((Spinner) manage.findViewById(R.id.paysp)).setSelection(1);
		// Spinner position 1 is saved as PAYFREQ 13, and the typed 40 is saved as HOURS.
		type(manage, R.id.overtimeet, "40");
		click(manage, R.id.setBtn);
		assertTrue(manage.isFinishing());
		assertEquals(app().getString(R.string.okBtn), ShadowToast.getTextOfLatestToast());
		// ViewTime is opened before the check, so the check also shows that opening it keeps the
		// saved values.
		open(main, R.id.viewtimeBtn, ViewTime.class);
		assertEquals("13", settings().getString("PAYFREQ", null));
		assertEquals("40", settings().getString("HOURS", null));
	}

	@Test
	public void exportWritesTheRangeAndSharesIt() throws Exception {
		DBaseConn dbase = annAndBob();
		dbase.adjust("Ann Lee", 8, 0, "20240102");
		dbase.adjust("Bob Ray", 2, 30, "20240109");
		dbase.adjust("Ann Lee", 1, 0, "20240111");
		// The from date is picked across a rotation, so the picker must set the recreated screen's
		// field.
		Manage manage = openAndTurn(launch(), R.id.manageBtn, Manage.class, R.id.datefrom);
		setDate(2024, 0, 1);
		click(manage, R.id.customBtn);
		pickDate(manage, R.id.dateto, 2024, 0, 10);
		click(manage, R.id.exportBtn);
		// With no Download folder the export fails and shares nothing.
		assertEquals(app().getString(R.string.exporterror), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(manage).getNextStartedActivity());

		// the device's Download folder
		File csv = new File(Environment.getExternalStorageDirectory(), "Download/timeData.csv");
		csv.getParentFile().mkdirs();
		click(manage, R.id.exportBtn);
		// Only 20240101 to 20240110 is written, leaving out 20240111; 2 h 30 min becomes 2.50
		// hours and 50.00 pay at 20 an hour.
		assertEquals(Arrays.asList(HEADER, "1,null,Ann Lee,8.00,80.00,0.00,0:0,0:0,20240102",
				"2,null,Bob Ray,2.50,50.00,0.00,0:0,0:0,20240109"), exported());
		// The CSV is shared through a chooser wrapping a send intent whose stream is the file's
		// Uri.
		Intent chooser = shadowOf(manage).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Uri.fromFile(csv), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals(app().getString(R.string.outputMsg), ShadowToast.getTextOfLatestToast());

		pickDate(manage, R.id.datefrom, 2025, 0, 1);
		pickDate(manage, R.id.dateto, 2025, 0, 10);
		click(manage, R.id.exportBtn);
		assertEquals(app().getString(R.string.nodataMsg), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void exportSplitsTheRowThatCrossesOvertime() throws Exception {
		settings().edit().putString("PAYFREQ", "6").putString("HOURS", "40").commit();
		DBaseConn dbase = annAndBob();
		// Ann Lee reaches 36 + 8 = 44 hours against the 40-hour limit, while Bob Ray's 2 stay
		// under it.
		dbase.adjust("Ann Lee", 36, 0, "20240102");
		dbase.adjust("Ann Lee", 8, 0, "20240103");
		dbase.adjust("Bob Ray", 2, 0, "20240104");
		new File(Environment.getExternalStorageDirectory(), "Download").mkdirs();

		Manage manage = open(launch(), R.id.manageBtn, Manage.class);
		type(manage, R.id.datefrom, "20240101");
		// The 20240103 row splits at the limit into 4 hours at 40.00 pay and 4 hours at 60.00
		// overtime pay (4 × 10 × 1.5), both keeping ID 2.
		List<String> split = Arrays.asList(HEADER, "1,null,Ann Lee,36.00,360.00,0.00,0:0,0:0,20240102",
				"2,null,Ann Lee,4.00,40.00,0.00,0:0,0:0,20240103", "2,null,Ann Lee,4.00,0.00,60.00,0:0,0:0,20240103",
				"3,null,Bob Ray,2.00,40.00,0.00,0:0,0:0,20240104");
		click(manage, R.id.exportBtn);
		assertEquals(split, exported());
		// A second export gives the same lines, so the file is overwritten, not appended to.
		click(manage, R.id.exportBtn);
		assertEquals(split, exported());
	}
}
