/*
 * Lists every employee with clock-in, clock-out and view buttons, and runs the database work on
 * AsyncTasks. onResume clears the list and starts GetItemsTask, which opens the DBaseConn and
 * builds one inflated row per employee. Each row carries hidden id and PIN TextViews that the
 * click handlers read by walking up two parent layouts from the button. Clock-in asks for a PIN
 * when the row has one and passes it through the shared pinvar and ename fields, while clock-out
 * needs no PIN. After a successful clock action the connection is closed and the list is rebuilt,
 * so the highlight and last in/out times show the new state.
 */
package com.JC.time_clock_free;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

public class Employees extends Activity {
	private DBaseConn dbaseConn;
	private ListView itemlistView;
	private CursorAdapter itemAdapter;
	private LinearLayout blanklist;
	View employeeview;
	public TextView ename;
	public Intent editEmp;
	public static final String ROW_ID = "row_id";
	/**
	 * Holds the PIN typed for the latest dialog; static, so it is shared across instances and
	 * reset at the start of each click.
	 */
	public static String pinvar = "";
	TextView eid;
	TextView empname;
	TextView lastin;
	TextView lastout;
	TextView clocked;
	TextView pin;
	TextView dept;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.blanklist);

		// create a blank master list
		blanklist = (LinearLayout) findViewById(R.id.blanklist);

		// create a new DBaseConn object
		dbaseConn = new DBaseConn(Employees.this);
	}


	@Override
	protected void onResume() {
		super.onResume();

		blanklist.removeAllViews();


		// create a new GetItemsTask and execute it
		new GetItemsTask().execute((Object[]) null);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the connection that the last GetItemsTask left open.
		dbaseConn.close();
	}


	private class GetItemsTask extends AsyncTask<Object, Object, Cursor> {

		@Override
		protected Cursor doInBackground(Object... params) {

			dbaseConn.open();

			return dbaseConn.getAllEmployees();
		}

		protected void onPostExecute(Cursor result) {

			// An empty table shows a toast instead of rows; the cursor is closed in both cases.
			if (result.moveToFirst()) {
				for (int i = 0; i < result.getCount(); i++) {

					LayoutInflater employeeinf = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);


					// Landscape uses a different row layout, chosen per row from the current
					// orientation.
					if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
						employeeview = employeeinf.inflate(R.layout.employeelisth, null);
					} else {
						employeeview = employeeinf.inflate(R.layout.employeelist, null);

					}



					empname = (TextView) employeeview.findViewById(R.id.empname);
					empname.setText(result.getString(result.getColumnIndex("fullname")));

					eid = (TextView) employeeview.findViewById(R.id.eid);
					// The row id and PIN are kept in the view so the click handlers can find them
					// without another query.
					eid.setText(result.getString(result.getColumnIndex("_id")));

					pin = (TextView) employeeview.findViewById(R.id.pinTV);
					pin.setText(result.getString(result.getColumnIndex("pin")));

					lastin = (TextView) employeeview.findViewById(R.id.in);
					lastin.setText(result.getString(result.getColumnIndex("lastin")));


					lastout = (TextView) employeeview.findViewById(R.id.out);
					lastout.setText(result.getString(result.getColumnIndex("lastout")));


					clocked = (TextView) employeeview.findViewById(R.id.clocked);
					clocked.setText(result.getString(result.getColumnIndex("clocked")));

					// Rows of employees who are clocked in are tinted.
					if (clocked.getText().toString().equals("YES")) {
						employeeview.setBackgroundColor(Color.rgb(0, 240, 215));
					}



					Button viewbtn = (Button) employeeview.findViewById(R.id.helpbtn);
					viewbtn.setOnClickListener(viewEmp);

					Button clockinbtn = (Button) employeeview.findViewById(R.id.inbtn);
					Button clockoutbtn = (Button) employeeview.findViewById(R.id.outbtn);


					clockinbtn.setOnClickListener(clockinClk);
					clockoutbtn.setOnClickListener(clockoutClk);


					blanklist.addView(employeeview);
					result.moveToNext();
				}
			} else {
				Toast errormessage = Toast.makeText(getApplicationContext(), getResources().
						getString(R.string.noemployees), Toast.LENGTH_LONG);
				errormessage.show();
			}
			result.close();
		}
	}
	private View.OnClickListener viewEmp = new View.OnClickListener() {

		public void onClick(View v) {

			pinvar = "";

			editEmp = new Intent(Employees.this, ViewEmployee.class);
			// The button sits two LinearLayouts below the row root, so the second parent is where
			// the id and PIN views are found.
			LinearLayout parentv = (LinearLayout) v.getParent();
			LinearLayout mainv = (LinearLayout) parentv.getParent();

			TextView eidv = (TextView) mainv.findViewById(R.id.eid);
			final TextView pinv = (TextView) mainv.findViewById(R.id.pinTV);

			editEmp.putExtra(ROW_ID, Long.parseLong(eidv.getText().toString()));

			final EditText txtpin;


			AlertDialog.Builder alert = new AlertDialog.Builder(Employees.this);


			alert.setTitle(getResources().getString(R.string.pin_dlg_title));
			alert.setMessage("");

			View view = getLayoutInflater().inflate(R.layout.get_pin_popup, null);


			alert.setView(view);
			txtpin = (EditText) view.findViewById(R.id.pinET);




			alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					pinvar = txtpin.getText().toString();
					// The typed PIN is compared with the PIN shown in the row, not checked against
					// the database.
					if (pinvar.equals(pinv.getText().toString())) {
						startviewEmp();
					} else {
						Toast errormessage = Toast.makeText(getApplicationContext(), getResources()
								.getString(R.string.pinerror), Toast.LENGTH_LONG);
						errormessage.show();

					}


				}
			});








			// A row with an empty PIN opens the employee directly, with no dialog.
			if (pinv.getText().toString().length() > 0) {
				alert.show();
			} else {
				startviewEmp();
			}



		}
	};

	private void startviewEmp(){
		startActivity(editEmp);
	}



	/**
	 * The clockin task reads ename and pinvar when it runs, so both must be set before this call.
	 */
	private void callclockin(){
		new clockin().execute((String[]) null);
	}




	private View.OnClickListener clockinClk = new View.OnClickListener() {

		public void onClick(View v) {


			pinvar = "";


			final EditText txtpin;




			AlertDialog.Builder alert = new AlertDialog.Builder(Employees.this);


			alert.setTitle(getResources().getString(R.string.pin_dlg_title));
			alert.setMessage("");

			View view = getLayoutInflater().inflate(R.layout.get_pin_popup, null);


			alert.setView(view);
			txtpin = (EditText) view.findViewById(R.id.pinET);




			alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {

					pinvar = txtpin.getText().toString();

					callclockin();
				}
			});





			LinearLayout parentv = (LinearLayout) v.getParent();
			LinearLayout mainv = (LinearLayout) parentv.getParent();

			// ename is a field because the clockin task reads it later, after the dialog closes.
			ename = (TextView) mainv.findViewById(R.id.empname);
			TextView pinv = (TextView) mainv.findViewById(R.id.pinTV);




			// Without a PIN, pinvar stays "", which matches a PIN stored as an empty string in the
			// clockIn query.
			if (pinv.getText().toString().length() > 0) {
				alert.show();
			} else {
				callclockin();
			}





		}
	};




	private class clockin extends AsyncTask<String, Object, String> {

		@Override
		protected String doInBackground(String... params) {

			dbaseConn.open();

			return dbaseConn.clockIn(ename.getText().toString(), pinvar);
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// On either error the connection stays open and the list is not reloaded.
			if (result.equals("error")) {
				Toast errormessage = Toast.makeText(getApplicationContext(), getResources()
						.getString(R.string.clockinerror), Toast.LENGTH_LONG);
				errormessage.show();
			} else if (result.equals("pinerror")) {
				Toast errormessage = Toast.makeText(getApplicationContext(), getResources()
						.getString(R.string.pinerror), Toast.LENGTH_LONG);
				errormessage.show();
			} else {


				// Closing here pairs with the open() in doInBackground; GetItemsTask opens the
				// connection again.
				dbaseConn.close();


				// clear the list
				blanklist.removeAllViews();



				// create a new GetItemsTask and execute it
				new GetItemsTask().execute((Object[]) null);

			}
		}
	}




	private View.OnClickListener clockoutClk = new View.OnClickListener() {

		public void onClick(View v) {




			LinearLayout parentv = (LinearLayout) v.getParent();
			LinearLayout mainv = (LinearLayout) parentv.getParent();
			// Captured as a final local, so the task uses this row's name even if another row is
			// tapped later.
			final TextView ename = (TextView) mainv.findViewById(R.id.empname);


			AsyncTask<String, Object, String> clockout = new AsyncTask<String, Object, String>() {

				@Override
				protected String doInBackground(String... params) {

					dbaseConn.open();

					return dbaseConn.clockOut(ename.getText().toString());
				}

				protected void onPostExecute(String result) {
					super.onPostExecute(result);

					// Any result other than "error", including an employee who was not clocked in,
					// reloads the list.
					if (result.equals("error")) {
						Toast errormessage = Toast.makeText(getApplicationContext(), getResources()
								.getString(R.string.clockouterror), Toast.LENGTH_LONG);
						errormessage.show();
					} else {



						dbaseConn.close();


						// clear the list
						blanklist.removeAllViews();



						// create a new GetItemsTask and execute it
						new GetItemsTask().execute((Object[]) null);


					}
				}
			};

			clockout.execute(new String[0]);
		}
	};




}
