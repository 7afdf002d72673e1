/*
 * Drives the employee screens from the launcher against the app's real database, seeding rows
 * through DBaseConn and checking the tables with SQL through rows. Most tests reach ViewEmployee
 * through viewEmployee, which needs an empty PIN; the PIN test answers the dialog itself.
 */
package com.JC.time_clock_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Add, view, edit and delete an employee, and enter time by hand. */
public class EmployeeRecordsTest extends AppTest {

	/**
	 * Rows are ordered by name and findViewById takes the first row's button, so this opens the
	 * alphabetically first employee, whose PIN must be empty for the click to start the screen
	 * without a dialog.
	 */
	private static ViewEmployee viewEmployee() {
		Employees list = open(launch(), R.id.employeesBtn, Employees.class);
		return open(list, R.id.helpbtn, ViewEmployee.class);
	}

	@Test
	public void addSavesTheEmployeeOnlyWithNameAndPayRate() {
		AddEditEmp add = open(launch(), R.id.addempBtn, AddEditEmp.class);
		type(add, R.id.fullnameET, "A");
		type(add, R.id.payrateET, "12.5");
		// A one-letter name is refused with savingItemError even though a pay rate is given.
		click(add, R.id.okBtn);
		assertEquals(app().getString(R.string.savingItemError), ShadowToast.getTextOfLatestToast());
		type(add, R.id.fullnameET, "Ann Lee");
		type(add, R.id.payrateET, "");
		click(add, R.id.okBtn);
		// An empty pay rate is refused too, and neither attempt wrote a row.
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals(0, rows("SELECT * FROM Employeesfree").size());

		type(add, R.id.payrateET, "12.5");
		type(add, R.id.deptET, "Sales");
		type(add, R.id.pinET, "1234");
		click(add, R.id.okBtn);
		assertTrue(add.isFinishing());
		assertEquals(Arrays.asList("Ann Lee,12.5,Sales,1234,NO"),
				rows("SELECT fullname, payrate, dept, pin, clocked FROM Employeesfree"));
		Employees list = open(launch(), R.id.employeesBtn, Employees.class);
		assertEquals("Ann Lee", text(list, R.id.empname));
	}

	@Test
	public void viewAsksForThePinFirst() {
		new DBaseConn(app()).insertEmployee("Ann Lee", "12.5", "Sales", "1234");
		Employees list = open(launch(), R.id.employeesBtn, Employees.class);
		click(list, R.id.helpbtn);
		// A wrong PIN only toasts and starts nothing.
		enterPin("99");
		assertEquals(app().getString(R.string.pinerror), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(list).getNextStartedActivity());

		click(list, R.id.helpbtn);
		enterPin("1234");
		// The right PIN starts ViewEmployee from the dialog, so started takes it instead of open.
		ViewEmployee view = started(list, ViewEmployee.class);
		assertEquals("Ann Lee", text(view, R.id.fullnameTxt));
		assertEquals("12.5", text(view, R.id.payrateTxt));
	}

	@Test
	public void editKeepsTheDeptAndUpdatesTheRow() {
		new DBaseConn(app()).insertEmployee("Ann Lee", "12.5", "Sales", "");
		AddEditEmp edit = open(viewEmployee(), R.id.editBtn, AddEditEmp.class);
		assertEquals("Ann Lee", text(edit, R.id.fullnameET));
		assertEquals("12.5", text(edit, R.id.payrateET));
		assertEquals("Sales", text(edit, R.id.deptET));

		type(edit, R.id.payrateET, "15.5");
		click(edit, R.id.okBtn);
		// Saving updates the row in place: still one row, with the dept untouched.
		assertEquals(Arrays.asList("Ann Lee,15.5,Sales"), rows("SELECT fullname, payrate, dept FROM Employeesfree"));
	}

	@Test
	public void deleteAsksThenRemovesTheEmployeeAndItsTime() {
		DBaseConn dbase = new DBaseConn(app());
		dbase.insertEmployee("Ann Lee", "12.5", "Sales", "");
		dbase.insertEmployee("Bob Ray", "10", "Yard", "");
		dbase.adjust("Bob Ray", 1, 0, "20240102");
		dbase.adjust("Ann Lee", 2, 0, "20240102");
		// Ordered by name, the first row is Ann Lee, the one deleted below.
		ViewEmployee view = viewEmployee();
		click(view, R.id.delBtn);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(2, rows("SELECT * FROM Employeesfree").size());

		click(view, R.id.delBtn);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(view.isFinishing());
		assertEquals(Arrays.asList("Bob Ray"), rows("SELECT fullname FROM Employeesfree"));
		// Deleting also removes Ann Lee's Timefree rows, while Bob Ray's stay.
		assertEquals(Arrays.asList("Bob Ray"), rows("SELECT fullname FROM Timefree"));
	}

	@Test
	public void manualEntryStoresHoursAndPayOnTheDate() {
		new DBaseConn(app()).insertEmployee("Ann Lee", "12", "Sales", "");
		Employees list = open(launch(), R.id.employeesBtn, Employees.class);
		// The screen is turned while the picker shows, so the date set next must reach the
		// recreated screen's adjTxt.
		ViewEmployee view = openAndTurn(list, R.id.helpbtn, ViewEmployee.class, R.id.adjTxt);
		setDate(2024, 0, 7);
		assertEquals("20240107", text(view, R.id.adjTxt));
		type(view, R.id.hoursTxt, "2");
		type(view, R.id.minsTxt, "20");
		// 2 h 20 min is stored as 2.33 hours and pay 2.33 × 12 = 27.96, so hours are rounded to
		// two places before pay is worked out.
		click(view, R.id.addBtn);
		assertTrue(view.isFinishing());

		view = viewEmployee();
		// With no date picked and hours left empty, 45 minutes go on today's date as 0.75 hours
		// and 9.00 pay.
		type(view, R.id.minsTxt, "45");
		click(view, R.id.addBtn);
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		assertEquals(Arrays.asList("Ann Lee,20240107,2.33,27.96", "Ann Lee," + today + ",0.75,9.00"),
				rows("SELECT fullname, workdate, printf('%.2f', hours), printf('%.2f', pay) FROM Timefree ORDER BY _id"));

		DBaseConn dbase = new DBaseConn(app());
		dbase.open();
		// clearTime with 20240108 drops the 20240107 entry and keeps today's.
		dbase.clearTime("20240108");
		dbase.close();
		assertEquals(Arrays.asList("Ann Lee," + today), rows("SELECT fullname, workdate FROM Timefree"));
	}
}
