package com.JC.time_clock_free;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

/**
 * Launcher screen: one button for each screen that nothing else starts. Add employee sends no
 * extras, so AddEditEmp opens in add mode.
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// All four buttons share one listener, which tells them apart by view id.
		findViewById(R.id.employeesBtn).setOnClickListener(openClk);
		findViewById(R.id.addempBtn).setOnClickListener(openClk);
		findViewById(R.id.viewtimeBtn).setOnClickListener(openClk);
		findViewById(R.id.manageBtn).setOnClickListener(openClk);
	}

	private OnClickListener openClk = new View.OnClickListener() {
		public void onClick(View v) {
			// Manage is the fallback, so manageBtn and any other view given this listener open it.
			Class<?> screen = Manage.class;
			if (v.getId() == R.id.employeesBtn) {
				screen = Employees.class;
			} else if (v.getId() == R.id.addempBtn) {
				screen = AddEditEmp.class;
			} else if (v.getId() == R.id.viewtimeBtn) {
				screen = ViewTime.class;
			}
			startActivity(new Intent(MainActivity.this, screen));
		}
	};
}
