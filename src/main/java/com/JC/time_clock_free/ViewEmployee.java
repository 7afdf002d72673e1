/*
 * Shows one employee's name and pay rate, loaded by row id each time the screen resumes, and lets
 * the user record a manual time adjustment, open the edit screen or delete the employee. The row
 * id comes from the launching intent and is shared by loading, editing and deleting. Loading,
 * clocking out and deleting run their database work in AsyncTasks and update the views or finish
 * the activity in onPostExecute. The adjustment, by contrast, is written directly on the UI thread
 * before the screen closes.
 */
package com.JC.time_clock_free;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

public class ViewEmployee extends Activity{
	
	private TextView fullnameTV;
	private TextView payrateTV;
	private EditText hoursET;
	private EditText minsET;
	private EditText adjET;
	private Button editbtn;
	private Button delbtn;
	/**
	 * Primary key of the employee, read from the row_id intent extra; getLong yields 0 when that
	 * extra is absent.
	 */
	private long rowID;
	/**
	 * Department taken from the loaded row; it is kept only so it can be passed to the edit
	 * screen.
	 */
	private String dept;
	/**
	 * Connection used by the clock-out task, built during field initialisation with this activity
	 * as the context.
	 */
	private DBaseConn dbaseConn = new DBaseConn(this);
	/**
	 * Adjustment amounts kept between taps: an empty hours or minutes field leaves the previous
	 * value, which starts at 0.
	 */
	private int min = 0;
	private int hour = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Landscape and portrait use separate layouts, so both must contain every id looked up
		// below.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
	    {
			setContentView(R.layout.viewemployeeh);
	    }
	    else {
	    	setContentView(R.layout.viewemployee);
	    }
		
		fullnameTV = (TextView) findViewById(R.id.fullnameTxt);
		payrateTV = (TextView) findViewById(R.id.payrateTxt);
		hoursET = (EditText) findViewById(R.id.hoursTxt);
		minsET = (EditText) findViewById(R.id.minsTxt);
		adjET = (EditText) findViewById(R.id.adjTxt);
		adjET.setOnClickListener(dayClk);
		editbtn = (Button) findViewById(R.id.editBtn);
	    delbtn = (Button) findViewById(R.id.delBtn);

		editbtn.setOnClickListener(edititemClk);
		delbtn.setOnClickListener(delitemClk);

		//clock in and out
		Button clockinbtn = (Button) findViewById(R.id.clockinBtn);
	    Button clockoutbtn = (Button) findViewById(R.id.clockoutBtn);
		Button addbtn = (Button) findViewById(R.id.addBtn);
	    clockinbtn.setOnClickListener(clockinClk);
	    clockoutbtn.setOnClickListener(clockoutClk);
	    addbtn.setOnClickListener(addclk);
	    
	    // The clock buttons keep their listeners but are hidden, so time is entered here only
	    // through the adjustment fields.
	    clockinbtn.setVisibility(View.GONE); clockoutbtn.setVisibility(View.GONE);
		
		//retrieve data
	    Bundle b=getIntent().getExtras();
	    rowID = b.getLong("row_id");
	}
	
	private OnClickListener dayClk = new View.OnClickListener() {
		public void onClick(View v) {
	    	fromDate(v);
	    }
	};
	
	private OnClickListener addclk = new View.OnClickListener() {
		public void onClick(View v) {
			// Non-empty fields go through Integer.parseInt, which throws NumberFormatException for
			// text that is not a whole number.
			if (hoursET.getText().toString().length() > 0){
				hour = Integer.parseInt(hoursET.getText().toString());
			}
			if (minsET.getText().toString().length() > 0){
				min = Integer.parseInt(minsET.getText().toString());
			}
			adjustment();
	    }
	};
	
	private OnClickListener edititemClk = new View.OnClickListener() {
		public void onClick(View v) {
			// The edit screen receives the values currently on display, so it depends on
			// loademployee having finished.
			Intent addeditItem = new Intent(ViewEmployee.this, AddEditEmp.class);
			addeditItem.putExtra("row_id", rowID);
			addeditItem.putExtra("fullname", fullnameTV.getText());
			addeditItem.putExtra("payrate", payrateTV.getText());
			addeditItem.putExtra("dept", dept);
			startActivity(addeditItem);
	    }
	};

	private OnClickListener delitemClk = new View.OnClickListener() {
		public void onClick(View v) {
	    	deleteEmployee();
	    }
	};
	
	private OnClickListener clockinClk = new View.OnClickListener() {
		public void onClick(View v) {
	    	
	    }
	};
	
	private OnClickListener clockoutClk = new View.OnClickListener() {
		public void onClick(View v) {
			
			AsyncTask<String, Object, String> clockout =
	        		new AsyncTask<String, Object, String>() {
	            // perform the database access
	            @Override
	            protected String doInBackground(String... params)
	            {
	                dbaseConn.open();
	                return dbaseConn.clockOut(fullnameTV.getText().toString()); 
	            } 
	            @Override
	            protected void onPostExecute(String result)
	            {
	            	super.onPostExecute(result);
	            	// clockOut signals failure with the string "error"; in that case only a toast
	            	// is shown and the screen stays open.
	            	if (result.equals("error"))
	            	{
	            		Toast.makeText(getApplicationContext(), getResources().getString(R.string.clockouterror), 
	            			    Toast.LENGTH_LONG).show();
	            	}
	            	else
	            	{
		            	dbaseConn.close();
		            	
		            	finish();
	            	}
	            }
	        };
	        clockout.execute();
			
	    }
	};
	
	protected void onResume() {
		super.onResume();

        // Loading here rather than in onCreate refreshes the name and rate when the user comes
        // back from the edit screen.
        new loademployee().execute(rowID);
	}
	
	public static class fromPicker extends DialogFragment implements DatePickerDialog.OnDateSetListener {
		    
		    @Override
		    public Dialog onCreateDialog(Bundle savedInstanceState) {
		        // Use the current date as the default date in the picker
		        final Calendar c = Calendar.getInstance();
		        int year = c.get(Calendar.YEAR);
		        int month = c.get(Calendar.MONTH);
		        int day = c.get(Calendar.DAY_OF_MONTH);
		        
		        // Create a new instance of DatePickerDialog and return it
		        return new DatePickerDialog(getActivity(), this, year, month, day);
		    }
		    
		    /**
		     * Picker months are zero-based, and month and day are zero-padded so the picked value
		     * lands in adjET as a yyyyMMdd string.
		     */
		    public void onDateSet(DatePicker view, int year, int month, int day) {
		    	String strM = String.valueOf(month + 1);
		    	String strD = String.valueOf(day);
		    	if (strM.length() < 2){
		    		strM = "0" + String.valueOf(month + 1);
		    	}
		    	if (strD.length() < 2){
		    		strD = "0" + String.valueOf(day);
		    	}
		    	((ViewEmployee) getActivity()).adjET.setText(String.valueOf(year) + strM + strD);
		    }
		}
	
	public void fromDate(View v) {
		    DialogFragment newFragment = new fromPicker();
		    newFragment.show(getFragmentManager(), "");
		}
	
	/**
	 * Uses its own connection, which is closed together with the cursor once the views are filled.
	 */
	private class loademployee extends AsyncTask<Long, Object, Cursor>
	{
		DBaseConn dbaseConn = new DBaseConn(ViewEmployee.this);
		
        @Override
        protected Cursor doInBackground(Long... params)
        {
           dbaseConn.open();
           return dbaseConn.getOneEmployee(params[0]); 
        } 
        
        // use the Cursor returned from the doInBackground method
        @Override
        protected void onPostExecute(Cursor result)
        {
           super.onPostExecute(result);
           
           // Only the first row is read, since the query selects a single employee by row id.
           result.moveToFirst();
           
           int fullname = result.getColumnIndex("fullname");
           int payrate = result.getColumnIndex("payrate");
           fullnameTV.setText(result.getString(fullname));
           payrateTV.setText(result.getString(payrate));
           dept = result.getString(result.getColumnIndex("dept"));
           
           result.close(); dbaseConn.close();
        }
     }
	
	/**
	 * Runs the database write on the UI thread, then closes the screen; the date passed is
	 * whatever text adjET holds, which the picker fills as yyyyMMdd.
	 */
	private void adjustment(){
		DBaseConn dbase = new DBaseConn(ViewEmployee.this);
		dbase.adjust(fullnameTV.getText().toString(), hour, min, adjET.getText().toString());
		finish();
	}
	
	private void deleteEmployee()
	{
	   //create an AlertDialog Builder class
	   AlertDialog.Builder builder = new AlertDialog.Builder(ViewEmployee.this);
	   builder.setTitle(R.string.deleteTitle);
	   builder.setMessage(R.string.deleteMsg);
	   
	   //provide the delete button
	   builder.setPositiveButton(R.string.delBtn,
			new DialogInterface.OnClickListener()
	   {
		  //pass the row ID of the record to remove
		  @Override
		  public void onClick(DialogInterface dialog, int which)
		  {
			 final DBaseConn dbaseConn = new DBaseConn(ViewEmployee.this);
			 
			 //execute the delete employee
			 AsyncTask<Long, Object, Object> deleteItem =
					 new AsyncTask<Long, Object, Object>()
			 {
				@Override
				protected Object doInBackground(Long... params)
				{
					dbaseConn.deleteEmployee(params[0]);
					return null;
				}
				
				//call finish when complete
				@Override
				protected void onPostExecute(Object result)
				{
					// The screen closes once the delete has run in the background.
					finish();
				}	
			 };
			 
			 //delete employee specified by rowID
			 deleteItem.execute(rowID);
		  }
	   }
	   );
	   
	   builder.setNegativeButton(R.string.cancelBtn, null);
	   builder.show();
	}
	
}
