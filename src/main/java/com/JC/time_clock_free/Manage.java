/*
 * Exports the time rows for a pay period to a CSV file and shares it, and keeps the pay-period
 * length and the overtime threshold in shared preferences. The start date comes from a date picker
 * as a yyyyMMdd string. The end date is that start plus the stored pay-frequency days, or a picked
 * end date once the custom button has revealed the second field. The export click works out the
 * dates, then an AsyncTask queries the rows off the UI thread and writes the file in
 * onPostExecute. While writing, it splits each employee's hours into regular and overtime parts
 * using activity fields as running totals. The settings button saves the spinner choice and the
 * overtime hours, then closes the screen.
 */
package com.JC.time_clock_free;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class Manage extends Activity {
	
	//variables
	Spinner paysp;
	/**
	 * Holds the export start date as a yyyyMMdd string written by fromPicker; the export click
	 * parses it with dayformat.
	 */
	EditText fromET;
	/**
	 * Optional end date, hidden until the custom button is pressed; any text here replaces the
	 * computed end date and also turns off the overtime split during export.
	 */
	EditText toET;
	EditText cleardate;
	/**
	 * Overtime threshold in hours typed by the user; only the settings button reads it, and an
	 * empty field leaves the current threshold as it is.
	 */
	EditText overtimeET;
    private SharedPreferences savedSettings;
    private final String SETTINGS = "SETTINGS";
    private final String HOURS = "HOURS";
    private final String PAYFREQ = "PAYFREQ";
    /**
     * Overtime threshold as a string of hours; "999999" is the default written on first launch, so
     * a total must pass that many hours before the overtime branch is taken.
     */
    private String hourspref;
    /**
     * Number of days added to the start date to get the default end date, either "6" or "13"
     * depending on the saved spinner choice.
     */
    private String paypref;
    Intent load;
    Date thisday = new Date();
    /**
     * One format is shared by the picker output, the parsing of the start date and the computed
     * end date, so all of them use the same yyyyMMdd form.
     */
    SimpleDateFormat dayformat = new SimpleDateFormat("yyyyMMdd");
    /**
     * End date set by the export click and read later by the background task, so it must be
     * assigned before execute is called.
     */
    String tempdate;
    /**
     * These fields are running totals for the employee currently being written; the export resets
     * them whenever the employee name changes.
     */
    String empname = "";
    float payamt;
    float otpay;
    float otgap = 0;
    float otval = 0;
    float reghrs = 0;
    float hrsval = 0;
    float perhour = 0;
    boolean hitot = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);  // Always call the superclass method first
	    
	    setContentView(R.layout.manage);
	    
	    //create buttons
	    Button exportbtn = (Button) findViewById(R.id.exportBtn);
	    Button setbtn = (Button) findViewById(R.id.setBtn);
	    Button custombtn = (Button) findViewById(R.id.customBtn);
	    fromET = (EditText) findViewById(R.id.datefrom);
	    toET = (EditText) findViewById(R.id.dateto);
	    overtimeET = (EditText)findViewById(R.id.overtimeet);
	    toET.setVisibility(View.GONE);
	    
	    //set button functions
	    fromET.setOnClickListener(fromClk);
	    toET.setOnClickListener(toClk);
	    exportbtn.setOnClickListener(exportclk);
	    setbtn.setOnClickListener(setSettings);
	    custombtn.setOnClickListener(customclk);
	    
	    
	    paysp = (Spinner) findViewById(R.id.paysp);
	    
	    // Settings are read once here; hourspref and paypref then live in memory and change again
	    // only through the settings button, the export's threshold reset or a new onCreate.
	    savedSettings = this.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
	    //assign settings
	    hourspref = savedSettings.getString(HOURS, null);
	    paypref = savedSettings.getString(PAYFREQ, null);
	    
	    // A missing HOURS value means settings were never saved, so both defaults are written and
	    // copied into the fields so an export can parse them straight away.
	    if (hourspref == null){
	    	SharedPreferences.Editor sharededit = savedSettings.edit();
	    	//set the values to default
	    	sharededit.putString(PAYFREQ, "6");
	    	sharededit.putString(HOURS, "999999");
	    	hourspref = "999999";
	    	paypref = "6";
	    	// The finally block runs whether or not apply exists, so commit is also called after a
	    	// successful apply and writes the same values.
	    	try
	    	{
	    		sharededit.apply();
	    	}
	    	catch(NoSuchMethodError e)
	    	{
	    		
	    	}
	    	finally
	    	{
	    		//fall back for older android versions
	    		sharededit.commit();
	    	}
	    }
	}
	
	// ONCLICK LISTENERS
	private OnClickListener fromClk = new View.OnClickListener() {
		public void onClick(View v) {
	    	fromDate(v);
	    }
	};
	
	private OnClickListener toClk = new View.OnClickListener() {
		public void onClick(View v) {
	    	toDate(v);
	    }
	};
	
	//export button
	private OnClickListener exportclk = new View.OnClickListener() {
		public void onClick(View v) {
			
			//end date = start date plus pay frequency
			
			GregorianCalendar gc = new GregorianCalendar();
			try {
				// An empty or malformed start field raises ParseException, handled below; with
				// paypref "6", a start on day 1 of a month gives an end date of day 7.
				gc.setTime(dayformat.parse(fromET.getText().toString()));
				gc.add(Calendar.DAY_OF_YEAR, Integer.parseInt(paypref));
				tempdate = dayformat.format(gc.getTime());

			} catch (ParseException e) {
				// No from date picked yet, so there is no range to export
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.fromerror), 
						Toast.LENGTH_LONG).show();
				return;
			}
			//if editbox has length set date range
			if (toET.getText().length() > 0){
				tempdate = toET.getText().toString();
			}
			//load data
			AsyncTask<Object, Object, Cursor> getexport =
	        		new AsyncTask<Object, Object, Cursor>() 
	        {
	        	// Each export builds its own connection, which is opened in the background and
	        	// closed in onPostExecute after the cursor has been read.
	        	DBaseConn dbaseConn = new DBaseConn(Manage.this); 
	            // perform the database access
	            @Override
	            protected Cursor doInBackground(Object... params)
	            {
	            	dbaseConn.open();
	                return dbaseConn.exportTime(fromET.getText().toString(), tempdate); 
	            } 
	         // use the Cursor returned from the doInBackground method
	            @Override
	            protected void onPostExecute(Cursor result)
	            {
	               super.onPostExecute(result);
	               // The cursor ends on its first row, which the do-while loop below reads before
	               // moving on; that loop runs only when rows is above zero.
	               result.moveToLast();
	               result.moveToFirst();
	               int id = result.getColumnIndex("_id");
	               int dept = result.getColumnIndex("dept");
	               int fullname = result.getColumnIndex("fullname");
	               int hours = result.getColumnIndex("hours");
	               int pay = result.getColumnIndex("pay");
	               int workdate = result.getColumnIndex("workdate");
	               int clockedin = result.getColumnIndex("clockedin");
	               int clockedout = result.getColumnIndex("clockedout");
	               int rows = result.getCount();
	               if (rows > 0){
	            	   String sdpath = Environment.getExternalStorageDirectory().getAbsolutePath();
	            	   // The file always has the same name under Download on external storage, so
	            	   // the FileWriter below overwrites the previous export.
	            	   File path = new File(sdpath + "/Download/timeData.csv");
	            	   try
	            	    {
	            	      path.createNewFile();
	            	    }
	            	   catch (IOException e)
	            	   {
	            	     
	            	   }
	            	   try
	            	   {
	            	     FileWriter writeFile = new FileWriter(path);
	            	     
	            	     // Header row; its nine columns follow the same order as the values in
	            	     // each data row, with overtime pay placed between pay and clock-in.
	            	     writeFile.write(getResources().getString(R.string.idcol) + "," + getResources().getString(R.string.deptcol) + 
	            	     		"," + getResources().getString(R.string.fullnamecol) + "," + getResources().getString(R.string.hourscol) + 
	            	     		"," + getResources().getString(R.string.paycol) + "," + getResources().getString(R.string.otcol) + 
	         	     		"," + getResources().getString(R.string.clockedincol) + "," + getResources().getString(R.string.clockedoutcol) + 
	         	     		"," + getResources().getString(R.string.workdatecol) + "\n");
	            	     
	            	     // Rows are grouped by employee name; running totals reset when the name
	            	     // changes, the first row included, so the export relies on the cursor
	            	     // returning each employee's rows together.
	            	     empname = null;
	            	     do
	            	     {
	            	    	 //if empname is changed reset values
	            	    	 if (!result.getString(fullname).equals(empname)){
	            	    		 empname = result.getString(fullname);
	            	    		 otgap=0;otpay=0;reghrs=0;hitot=false;
	            	    	 }
	            	    	 // Clock times are stored as whole minutes and split into hours and
	            	    	 // minutes; for example 545 gives 9 and 5 and is written as 9:5,
	            	    	 // because the minutes are not zero-padded.
	            	    	 int clocktime = result.getInt(clockedin);
	            	    	 int clockhours = clocktime / 60; //since both a are int's, you get an int
	            	    	 int clockmins = clocktime - (60 * clockhours);
	            	    	 clocktime = result.getInt(clockedout);
	            	    	 int clockhours2 = clocktime / 60; //since both a are int's, you get an int
	            	    	 int clockmins2 = clocktime - (60 * clockhours2);
	            	    	 hrsval = Float.parseFloat(result.getString(hours));
	            	    	 payamt = Float.parseFloat(result.getString(pay));
	            	    	 // Regular hours build up across the employee's rows, while perhour
	            	    	 // comes from each row's own pay divided by its own hours.
	            	    	 reghrs +=  hrsval;
	            	    	 perhour = payamt / hrsval;
	            	    	 // A custom end date or an empty setting replaces the threshold with
	            	    	 // 999999 in the field itself, so that value stays in effect for later
	            	    	 // exports from this screen until hourspref is assigned again.
	            	    	 if ((hourspref.equals("")) || (toET.getText().length() > 0)){
	            	    		 hourspref = "999999";
	            	    	 }
	            	    	 // Once this row pushes the total past the threshold, the row is
	            	    	 // split. Example with a threshold of 40 at 10 per hour: after 30
	            	    	 // hours, a 15-hour row paid 150 makes reghrs 45, so otgap is 40 - 30
	            	    	 // = 10 and an extra line of 10.00 hours and 100.00 pay is written.
	            	    	 // Then otval is 5, reghrs is clamped to 40 and otpay is 5 × 10 × 1.5
	            	    	 // = 75, so the row itself prints 5.00 hours, 0.00 pay and 75.00
	            	    	 // overtime pay.
	            	    	 if (reghrs > Float.parseFloat(hourspref)){
	            	    		 otgap =  Float.parseFloat(hourspref) - (reghrs - hrsval);
	            	    		 // hitot limits the extra split line to the first crossing; on
	            	    		 // later rows reghrs starts at the threshold, so otgap would be 0
	            	    		 // and the whole row counts as overtime, with otval equal to its
	            	    		 // hours.
	            	    		 if (hitot == false){
	            	    			 hitot = true;
	            	    			 writeFile.write(result.getString(id) + "," + result.getString(dept) + "," + result.getString(fullname) + "," + String.format("%.2f", otgap) + "," + String.format("%.2f",(perhour * otgap)) + "," + String.format("%.2f", otpay) + 
			   	                     "," + clockhours + ":" +  clockmins + "," +
			   	                     clockhours2 + ":" + clockmins2 + ","+ result.getString(workdate) + "\n");
	            	    		 }
	            	    		 //set overtime
	            	    		 otval = reghrs - Float.parseFloat(hourspref);
	            	    		 //set reg hours
	            	    		 reghrs = Float.parseFloat(hourspref);
	            	    		 otpay = otval * perhour;
	            	    		 otpay = (float) (otpay * 1.5);
	            	    		 //print only overtime
	            	    		 hrsval = otval;
	            	    		 payamt = 0;
	            	    	 }
	            	    	 // Every row is written here. Below the threshold, hrsval and payamt
	            	    	 // are the database values and otpay is still 0; past it, they carry
	            	    	 // only the overtime figures set above.
	            	    	 writeFile.write(result.getString(id) + "," +  result.getString(dept) + "," + 
	            	    	 result.getString(fullname) + "," + String.format("%.2f", hrsval) +  "," + String.format("%.2f", payamt) + "," + 
	            	    	 String.format("%.2f", otpay) +  
	            	    	 "," + clockhours + ":" +  clockmins + "," +
	            	    	 clockhours2 + ":" + clockmins2 + ","+ result.getString(workdate) + "\n");
	            	    	 result.moveToNext();
	            	     }
	            	     while (!result.isAfterLast());
	            	     writeFile.close();
	            	   }
	            	   catch(IOException e)
	            	   {
	            	     // Nothing is shared when the file could not be written
	            	     result.close(); dbaseConn.close();
	            	     Toast.makeText(getApplicationContext(), getResources().getString(R.string.exporterror), 
	            			   Toast.LENGTH_LONG).show();
	            	     return;
	            	   }
	            	   
		                //Share file with email
	            	   Uri data = Uri.fromFile(new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "/Download/timeData.csv"));
		               // The CSV goes to whichever app the user picks from a chooser of
		               // ACTION_SEND handlers, attached as EXTRA_STREAM with the file Uri.
		               Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		               intent.setType("text/plain");
		               intent.putExtra(Intent.EXTRA_STREAM, data);
		               startActivity(Intent.createChooser(intent, getResources().getString(R.string.emailPickerTitle)));
	            	   
	            	   Toast.makeText(getApplicationContext(), getResources().getString(R.string.outputMsg), 
	            			   Toast.LENGTH_LONG).show();
	               }
	               else
	            	   Toast.makeText(getApplicationContext(), getResources().getString(R.string.nodataMsg), 
	            			   Toast.LENGTH_LONG).show();
	               // The cursor and connection are closed whether or not rows were found.
	               result.close(); dbaseConn.close();
	            }
	        }; 
	        getexport.execute();
		}
	};
	
	//custom date range button
	private OnClickListener customclk = new View.OnClickListener() {
		public void onClick(View v) {
			// Only reveals the end-date field; the range changes once a date has actually been
			// picked into it.
			toET.setVisibility(View.VISIBLE);
		}
	};
	
	//set button function
	private OnClickListener setSettings = new View.OnClickListener() {
		public void onClick(View v) {
			//check spinner
			String selected = paysp.getSelectedItem().toString();
			String payfreq;
			// Any spinner label containing "2" saves a 13-day period; every other choice saves 6
			// days.
			if (selected.contains("2")){
				payfreq = "13";
			}
			else
				payfreq = "6";
			// An empty overtime field keeps the current in-memory threshold, and that value is
			// then saved again below.
			if (overtimeET.getText().toString().length() > 0){
				hourspref = overtimeET.getText().toString();
			}
			//write values
			savedSettings = getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
			SharedPreferences.Editor sharededit = savedSettings.edit();
			// clear removes every key in SETTINGS before the two values are written back.
			sharededit.clear();
			sharededit.putString(PAYFREQ, payfreq);
			sharededit.putString(HOURS, hourspref);
			try
			{
				// As in onCreate, the finally block also runs after a successful apply, so the
				// toast, commit, field reset and finish happen on both paths.
				sharededit.apply();
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.okBtn), 
			    		   Toast.LENGTH_LONG).show();
				overtimeET.setText("");
				finish();
			}
			catch (NoSuchMethodError e)
			{
				
			}
			finally
			{
				//fallback to older android versions
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.okBtn), 
			    		   Toast.LENGTH_LONG).show();
				sharededit.commit();
				overtimeET.setText("");
				finish();
			}
		}
	};
	
	//show calendar
	public void fromDate(View v) {
	    // Both pickers are DialogFragments that write their result straight into this activity's
	    // fields through getActivity.
	    DialogFragment newFragment = new fromPicker();
	    newFragment.show(getFragmentManager(), "");
	}
	
	public void toDate(View v) {
	    DialogFragment newFragment = new toPicker();
	    newFragment.show(getFragmentManager(), "");
	}
	
	/**
	 * Static so the framework can recreate it; because it casts getActivity to Manage, it only
	 * works when shown from that activity.
	 */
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
	    
	    public void onDateSet(DatePicker view, int year, int month, int day) {
	    	// DatePicker months are zero-based, hence month + 1, and month and day are zero-padded
	    	// to two digits to match dayformat; for example, month index 2 and day 5 become 03 and
	    	// 05.
	    	String strM = String.valueOf(month + 1);
	    	String strD = String.valueOf(day);
	    	if (strM.length() < 2){
	    		strM = "0" + String.valueOf(month + 1);
	    	}
	    	if (strD.length() < 2){
	    		strD = "0" + String.valueOf(day);
	    	}
	    	((Manage) getActivity()).fromET.setText(String.valueOf(year) + strM + strD);
	    }
	}
	
	/**
	 * Same as fromPicker, but fills the end-date field.
	 */
	public static class toPicker extends DialogFragment implements DatePickerDialog.OnDateSetListener {
	    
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
	    
	    public void onDateSet(DatePicker view, int year, int month, int day) {
	    	String strM = String.valueOf(month + 1);
	    	String strD = String.valueOf(day);
	    	if (strM.length() < 2){
	    		strM = "0" + String.valueOf(month + 1);
	    	}
	    	if (strD.length() < 2){
	    		strD = "0" + String.valueOf(day);
	    	}
	    	((Manage) getActivity()).toET.setText(String.valueOf(year) + strM + strD);
	    }
	}
	
}
