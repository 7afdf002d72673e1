/*
 * Clicks each launcher button in turn, then reaches ViewEmployee through the Employees list.
 */
package com.JC.time_clock_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The launcher opens each screen, and each screen opens from the intent its caller sends. */
public class MainActivityTest extends AppTest {

	@Test
	public void launcherOpensEveryScreen() {
		MainActivity main = launch();
		open(main, R.id.employeesBtn, Employees.class);
		AddEditEmp add = open(main, R.id.addempBtn, AddEditEmp.class);
		assertNull(add.getIntent().getExtras());
		open(main, R.id.viewtimeBtn, ViewTime.class);
		open(main, R.id.manageBtn, Manage.class);

		// ViewEmployee needs a stored employee, and with an empty PIN the list's button starts it
		// without a dialog.
		new DBaseConn(app()).insertEmployee("Ann Lee", "12.5", "Sales", "");
		Employees list = open(main, R.id.employeesBtn, Employees.class);
		ViewEmployee view = open(list, R.id.helpbtn, ViewEmployee.class);
		assertEquals("Ann Lee", text(view, R.id.fullnameTxt));
	}
}
