package com.JC.time_clock_free;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Shows per-employee hours for a date range with header totals; the range defaults to the current
 * calendar year until the user picks a week.
 */
public class ViewTime extends ListActivity {
	
	private ListView itemlistView;
	private CursorAdapter itemAdapter;
	private DBaseConn dbaseConn;
	private TextView allhourstxt;
	private TextView allpaytxt;
	private String datefrom;
	private String dateto;

	public static final String ROW_ID = "row_id";
	
	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		itemlistView = getListView();
		itemlistView.setOnItemClickListener(askdateRange);
		
		//point header to the layout
		View header = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.employeetimeheader, null);
		allhourstxt = (TextView) header.findViewById(R.id.hours);
		allpaytxt = (TextView) header.findViewById(R.id.pay);
		//attach header to list
		itemlistView.addHeaderView(header);
		
		//Create the list
		String[] from = new String[] {"fullname", "totalhours"};
		int[] to = new int[] {R.id.itemListName, R.id.hours};
		itemAdapter =  new SimpleCursorAdapter(
		            ViewTime.this,
		            R.layout.employeetimelist, null,
		            from, to);
		
		setListAdapter(itemAdapter);
		
		//Set datefrom and dateto fields to current year.
		Date thisday = new Date();
		SimpleDateFormat formats = new SimpleDateFormat("yyyy");
		// Dates are "yyyyMMdd" strings, e.g. 2024 gives "20240101" to "20241231", matching the
		// format the range dialog writes.
		datefrom = formats.format(thisday) + "0101";
		dateto = formats.format(thisday) + "1231";
		
		//Load in the preferences
		dbaseConn = new DBaseConn(this);
		savedSettings  = getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		hourspref = savedSettings.getString(HOURS, null);
		paypref = savedSettings.getString(PAYFREQ, null);
		//If no preferences defined yet... store default values
		if(hourspref == null){
			SharedPreferences.Editor sharededit = savedSettings.edit();
			sharededit.putString(PAYFREQ, "6");
			sharededit.putString(HOURS, "999999");
			hourspref = "999999";
			paypref = "6";
			try 
			{
				// Any NoSuchMethodError from apply() ends onCreate early, but the finally block
				// still runs commit(), so the defaults get saved either way.
				sharededit.apply();
			}
			catch (NoSuchMethodError e) 
			{
				return;
			}
			finally
			{
				sharededit.commit();
			}
		}
	}
	
	// while the activity is not visiable, release resources
	@Override
	protected void onStop() {
		// The adapter's cursor is released here and reloaded in onResume, so the list is empty
		// while the activity is stopped.
		Cursor cursor = itemAdapter.getCursor();
		if(cursor != null) {
			cursor.deactivate();
		}
		itemAdapter.changeCursor(null);
		super.onStop();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// Reloads with whatever range is stored, then asks again; the dialog's Ok runs a second
		// query for the new range.
		new GetItemsTask().execute((Object[]) null);
		
		dateRange();
	}
	
	// close database connection
	@Override
	protected void onDestroy() {
		super.onDestroy();
		dbaseConn.close();
	}
	
		private final String SETTINGS = "SETTINGS";
		private final String HOURS = "HOURS";
		private final String PAYFREQ = "PAYFREQ";
		private String hourspref;
		private String paypref;
		private SharedPreferences savedSettings;
		Spinner weekS;
	    Spinner weekdayS;
	    View view;

	
	//Ask for the range of dates to view...
	private void dateRange() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getResources().getString(R.string.viewtimeBtn));
		alert.setMessage(getResources().getString(R.string.daterangelbl));
		// create popup open
		LayoutInflater factory = getLayoutInflater();
        View view = factory.inflate(R.layout.viewtimepopup, null);
		alert.setView(view);
		
		weekdayS = (Spinner)view.findViewById(R.id.weekday);
		weekS = (Spinner)view.findViewById(R.id.week);
		
		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialog, int whichButton) {
			// handle the user pressing Ok
			  Date thistime;
			  // The weekday names in the spinner must match the full English "EEEE" day names,
			  // ignoring case, or the search loops below never stop.
			  String weekday = weekdayS.getSelectedItem().toString().toLowerCase();
			  				Date thisday = new Date();
							GregorianCalendar gc = new GregorianCalendar();
							//adding the day requires advancing time back by some days...
							gc.setTime(thisday);
							SimpleDateFormat daydate = new SimpleDateFormat("EEEE", Locale.ENGLISH);
							thistime = thisday;
							//If we want this week... we cycle to the currently selected day of week
				  if(weekS.getSelectedItem().toString().equals(getResources().getString(R.string.thisweek))) {
					  // Walks back one day at a time until it lands on the chosen weekday, at most
					  // six steps; today counts if it matches.
					  while(true){
						  if(weekday.equals(daydate.format(thistime).toLowerCase())){
							  thistime = gc.getTime();  
							  break;
						  }
						  else{
							  gc.add(Calendar.DAY_OF_YEAR, -1);
							  thistime = gc.getTime();
						  }
					  }
				  }
				  //If we want last week.. we move back to week before this weeks currently selected day
				  else{
					  // Last week starts from seven days ago and walks back the same way, so it
					  // lands 7 to 13 days before today.
					  gc.add(Calendar.DAY_OF_YEAR, -7);
					  thistime = gc.getTime();
					  
					  while(true){
						  if(weekday.equals(daydate.format(thistime).toLowerCase())){
							  thistime = gc.getTime();  
							  break;
						  }
						  else{
							  gc.add(Calendar.DAY_OF_YEAR, -1);
							  thistime = gc.getTime();
						  }
					  }
				  }
							//DATEFROM
							daydate = new SimpleDateFormat("yyyyMMdd");
							datefrom = daydate.format(thistime);
							//DATETO
							gc.add(Calendar.DATE, Integer.parseInt(paypref));
							thistime = gc.getTime();
							dateto = daydate.format(thistime);
							//get items between dates within the range
							new GetItemsTask().execute((Object[]) null);
				
		  }
		});
		
		alert.show();
	}
	
	/**
	 * Tapping any row, the header included, opens the date range dialog again.
	 */
	AdapterView.OnItemClickListener askdateRange = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> adapter, View view,
            int position, long id) {
        	dateRange();
		}
	}; // end itemClickListener
	
		// 	performs database query outside GUI thread
		private class GetItemsTask extends AsyncTask<Object, Object, Cursor> {

			@Override
			protected Cursor doInBackground(Object... params) {
				//load between the dates in the range
				dbaseConn.open();
				return	dbaseConn.getTimeBetween(datefrom, dateto);
			}

			@Override
			protected void onPostExecute(Cursor result) {
				itemAdapter.changeCursor(result);
				float sumhours= 0;
				float sumpay= 0;
				if(result.moveToFirst()){
					// Adds up every row's hours and pay for the header; an empty result leaves
					// both totals at 0.00.
					for(int i = 0; i < result.getCount(); i++){
						sumhours += result.getFloat(result.getColumnIndex("totalhours"));
						sumpay += result.getFloat(result.getColumnIndex("totalpay"));
						result.moveToNext();
					}
				}
				// Shows two decimals, e.g. 7.5 becomes "7.50".
				allhourstxt.setText(String.format("%.2f", sumhours));
				allpaytxt.setText(String.format("%.2f", sumpay));
			}
		}
		
	
}
