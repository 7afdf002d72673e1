package com.JC.time_clock_free;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Screen for adding an employee or editing one; it is in edit mode exactly when the launching
 * intent carries extras.
 */
public class AddEditEmp extends Activity {
	private EditText fullnameET;
	private EditText payrateET;
	private EditText pinET;
	private long rowID;
	private EditText deptET;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addemployee);
		fullnameET = (EditText) findViewById(R.id.fullnameET);
		payrateET = (EditText) findViewById(R.id.payrateET);
		pinET = (EditText) findViewById(R.id.pinET);
		deptET = (EditText) findViewById(R.id.deptET);
		
		Bundle extras = getIntent().getExtras();

		if (extras != null) {
			rowID = extras.getLong("row_id");
			fullnameET.setText(extras.getString("fullname"));
			payrateET.setText(extras.getString("payrate"));
			deptET.setText(extras.getString("dept"));
		}

		Button okbtn = (Button) findViewById(R.id.okBtn);
		okbtn.setOnClickListener(addeditEmployee);
		

	}
	
	public View.OnClickListener addeditEmployee = new View.OnClickListener() {
		public void onClick(View v) {
			// A name needs at least two characters and the pay rate at least one; otherwise
			// nothing is saved and the activity stays open.
			if (fullnameET.getText().length() > 1 && payrateET.getText().length() > 0) {
				AsyncTask<Object, Object, Object> saveItemTask = new AsyncTask<Object, Object, Object>() {

					@Override
					protected Object doInBackground(Object... params) {
						return saveItem();
					}

					@Override
					protected void onPostExecute(Object result) {
						// A failed save keeps the screen open, as a missing field does
						if ((Boolean) result) {
							finish();
						} else {
							Toast.makeText(getApplicationContext(), getResources()
									.getString(R.string.savingItemError), Toast.LENGTH_LONG).show();
						}
					}
				};
				// The database write runs off the UI thread, and the activity finishes only after
				// the write succeeds.
				saveItemTask.execute((Object[]) null);
			} else {
				Toast errormessage = Toast.makeText(getApplicationContext(), getResources()
						.getString(R.string.savingItemError), Toast.LENGTH_LONG);
				errormessage.show();
			}
		}
	};
	
	private boolean saveItem() {
		DBaseConn dbaseConn = new DBaseConn(AddEditEmp.this);

		// Mode is decided by whether extras exist, so any extra at all sends the save down the
		// update path with rowID.
		if (getIntent().getExtras() == null) {
			try {
				// Only a new employee gets a PIN; the edit path keeps whatever PIN is stored. A
				// pay rate that does not parse as a float throws, nothing is inserted, and the
				// save is reported as failed.
				dbaseConn.insertEmployee(fullnameET.getText().toString(),
						payrateET.getText().toString(), deptET.getText().toString(), pinET.getText().toString());
			} catch (Exception e) {
				return false;
			}
		} else {
			try {
				dbaseConn.updateEmployee(rowID, fullnameET.getText().toString(),
						payrateET.getText().toString(), deptET.getText().toString());
			} catch (Exception e) {
				return false;
			}
		}
		return true;
	}

}
