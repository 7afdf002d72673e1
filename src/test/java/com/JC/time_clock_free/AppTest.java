package com.JC.time_clock_free;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Runs the app's screens as a user reaches them: AsyncTask work runs at once and the main looper
 * is idled, so each task's onPostExecute has run when a step returns.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@Before
	public void runTasksAtOnce() {
		// Running AsyncTask work on the calling thread makes doInBackground finish inside the
		// click; idle() then delivers the posted onPostExecute.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		idle();
	}

	/** Clicks a button on the screen and opens the activity it started, checking its class. */
	static <T extends Activity> T open(Activity from, int id, Class<T> screen) {
		from.findViewById(id).performClick();
		return started(from, screen);
	}

	static <T extends Activity> T started(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Taking the intent removes it from the queue, so each call checks the next start; if
		// nothing was started the intent is null and this line throws.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// Building from the caller's intent keeps its extras, as a real start would.
		T opened = Robolectric.buildActivity(screen, intent).setup().get();
		idle();
		return opened;
	}

	/** Opens a screen from a button, taps its date field and turns the device while the picker shows. */
	static <T extends Activity> T openAndTurn(Activity from, int id, Class<T> screen, int dateField) {
		from.findViewById(id).performClick();
		// The controller is kept so configurationChange can recreate this same activity.
		ActivityController<T> turning = Robolectric.buildActivity(screen, shadowOf(from).getNextStartedActivity()).setup();
		idle();
		click(turning.get(), dateField);
		// The returned activity is the recreated one; callers answer the still-open picker with
		// setDate and expect the date on the new screen.
		RuntimeEnvironment.setQualifiers("+land");
		T turned = turning.configurationChange().get();
		idle();
		return turned;
	}

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** Answers the latest PIN dialog with its Ok button. */
	static void enterPin(String pin) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.pinET)).setText(pin);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Taps a date field and sets the picker that it opens; month is zero-based as in DatePicker. */
	static void pickDate(Activity screen, int id, int year, int month, int day) {
		click(screen, id);
		setDate(year, month, day);
	}

	static void setDate(int year, int month, int day) {
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, month, day);
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Rows of a query on the app's database, made by the app first if need be, columns joined with commas. */
	static List<String> rows(String sql) {
		// Opening and closing DBaseConn lets the app create the file and tables, since
		// OPEN_READONLY cannot create a missing database.
		DBaseConn schema = new DBaseConn(app());
		schema.open();
		schema.close();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app().getDatabasePath("EmployeeTimefree").getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery(sql, null);
		List<String> rows = new ArrayList<>();
		while (c.moveToNext()) {
			// getString gives null for SQL NULL; valueOf and append both write it as "null", which
			// the tests compare against.
			StringBuilder row = new StringBuilder(String.valueOf(c.getString(0)));
			for (int i = 1; i < c.getColumnCount(); i++) {
				row.append(',').append(c.getString(i));
			}
			rows.add(row.toString());
		}
		c.close();
		db.close();
		return rows;
	}

	static MainActivity launch() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}
}
