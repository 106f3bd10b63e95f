/*
 * An Android screen for looking up restaurant food nutrition from a bundled SQLite database,
 * opened through DataBaseHelper. The user picks a restaurant, then a food, and the nutrition text
 * for that food is shown; items can be added to a text scratchpad, shared, or filtered by a search
 * term. A second layout for a BMR calculator is swapped into the same activity, and the bmrscr
 * flag records which layout is on screen. The selection and user values live in the
 * SharedPreferences file FFCalPrefs. On each start, startup wires the listeners, fillRestData
 * binds the restaurants, then restorefood selects the saved restaurant; ostart makes the first
 * restaurant selection call getsavedfood, which restores the saved food.
 */
package com.miberia.ffcal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.mopub.mobileads.MoPubView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class FFCAL extends Activity {
	private Button viewbtn;
	private Button addbtn;
	private Button sendbtn;
	/**
	 * Stays false until the first fillfoodData call, so that call, made while restoring the saved
	 * screen, sends no "selrest" event; every later call sends one.
	 */
	public boolean usersel = false;
	/**
	 * Cleared on every restaurant selection, so the food selection that follows a restaurant
	 * change sends no "selitem" event; set true after each food selection.
	 */
	public boolean usersel2 = false;
	private EditText searchterm;
	private Button searchbutton;
	private Button bmrcalcbtn;
	private Button cancelbtn;
	/**
	 * True once the change message has been shown for the current version string.
	 */
	public boolean changmsg;
	public DataBaseHelper myDbHelper; //DataBaseHelper class
	public static final String PREFS_NAME = "FFCalPrefs";
	/**
	 * True while the bmrprefs layout is shown. The main spinners and buttons do not exist then, so
	 * onStart, onStop and onKeyDown branch on it.
	 */
	public boolean bmrscr = false;
	private Button contbtn;
	/**
	 * Text fields of the BMR layout. The matching float fields hold the values loaded in startup
	 * or entered on that screen.
	 */
	public EditText age2;
	public float age;
	public String gender;
	public EditText weight2;
	public float weight;
	public EditText height2;
	public float height;
	public int actlevel;
	/**
	 * Accumulated scratchpad text. When empty it equals the clearspad string resource, and the add
	 * handler compares against that value.
	 */
	public String scratchpad;
	/**
	 * Saved food row id, copied by restorefood so that getsavedfood can find the matching spinner
	 * row.
	 */
	public long foodposl;
	/**
	 * When true, the next restaurant selection also restores the saved food; the restaurant
	 * listener clears it after one use.
	 */
	public boolean ostart = true;
	private MoPubView mAdView;
	private MoPubView mAdView2;
	public boolean bmrenable;
	public boolean ratedit;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//Start flurry
		FlurryAgent.onStartSession(this, getString(R.string.flurryid));
		FlurryAgent.onEvent(getString(R.string.appstore));
		
		
		// The layout must be set before findViewById can return the two ad views.
		setContentView(R.layout.main);
		//Get adview command and set ad IDs
		mAdView = (MoPubView) findViewById(R.id.adview);
		mAdView2 = (MoPubView) findViewById(R.id.adviewa);
		// Only the unit ids are set here; the ads are loaded in startup, which onStart calls.
		mAdView.setAdUnitId(getString(R.string.mopub));
		mAdView2.setAdUnitId(getString(R.string.mopub2));
		usersel2 = false;
	
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		// onStart runs each time the activity becomes visible, so ads, dialogs, listeners and
		// spinners are rebuilt and the saved selection is restored every time. The BMR screen
		// has none of the main views, so it stays as it is until the user leaves it.
		if (bmrscr == true) {
			return;
		}
		// Listeners are wired before the adapters are set, so the spinner selection events that
		// follow binding reach them. ostart is set just before restorefood, so the restaurant
		// listener restores the saved food once.
		startup();
		fillRestData();
		ostart = true;
		restorefood();
		
		
		if (myDbHelper != null) {
    		myDbHelper.close();
    	}
		
	}
	@Override
	public void onRestart()
	{
		super.onRestart();
		// onStop ends the analytics session and onCreate runs only once, so a new session is
		// started on each return.
		FlurryAgent.onStartSession(this, getString(R.string.flurryid));
	}
	@Override
	public void onStop()
	{
		super.onStop();
		//Save position on exit
	
		
		FlurryAgent.onEndSession(this);
		// The BMR screen has no spinners; BMRPrefs saved the selection when it opened.
		if (bmrscr == true) {
			return;
		}
		//We need an Editor object to make preference changes.
		//All objects are from android.context.Context
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		
		
		
		
		//Get spinner selections
		Spinner foodspin = (Spinner) findViewById(R.id.spinner2);
		Spinner restspin = (Spinner) findViewById(R.id.spinner1);
		// Stores the row id of each selection, not its position, despite the key names;
		// restorefood and getsavedfood match saved values against item ids.
		int restpos = (int) restspin.getSelectedItemId();
		int foodpos = (int) foodspin.getSelectedItemId();
		editor.putInt("restpos", restpos);
		editor.putInt("foodpos", foodpos);

		// Commit the edits!
		editor.commit();
		
		
		
		
	}
	protected void onDestroy() {
    	super.onDestroy();
    	
    	if (myDbHelper != null) {
    		myDbHelper.close();
    	}

    	//Destroy Adviews
    	mAdView.destroy();
    	mAdView2.destroy();
  
    }
	
	
	
	/**
	 * Loads the saved values into fields, shows the change and rating dialogs, and attaches every
	 * main-layout listener. It needs the main layout in place because it looks up views from it.
	 */
	public void startup()
	{
		//Load ads
		mAdView.loadAd();
		mAdView2.loadAd();
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		final boolean silent = settings.getBoolean("rated", false);
		changmsg = settings.getBoolean("changmsg", false);
		// Defaults to 1.11 when nothing is stored. The version resource is parsed with
		// Float.valueOf, so it must be a plain decimal number.
		double changemsgver = settings.getFloat("changemsgver", 1.11f);
		
		//Show the change message again after an update
		if (changemsgver < Float.valueOf(getString(R.string.version))){
			// For example, with a stored 1.11 and a version string of 1.2, changmsg becomes false
			// and the message is shown again.
			changmsg = false;
		}
		
		ratedit = settings.getBoolean("ratedit", false);
		scratchpad = settings.getString("spad", getString(R.string.clearspad));
		bmrenable = settings.getBoolean("bmrenable", false);
		// Defaults when nothing is saved: age 25, male, weight 120, height 65, activity position 0
		// (the first entry of the activity list).
		age = settings.getFloat("age", 25.0f);
		gender = settings.getString("gender", "Male");
		weight = settings.getFloat("weight", 120.0f);
		height = settings.getFloat("height", 65.0f);
		actlevel = settings.getInt("actlevel", 0);
		
		
		//Prompt to rate
		  AlertDialog.Builder rateme = new AlertDialog.Builder(this);
		  rateme.setMessage(R.string.rateplease)
			       .setCancelable(false)
			       .setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener() {
			           public void onClick(final DialogInterface dialog, final int id) {
			        //Set prefs	
			        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					// Both buttons store rated as true, so after either answer the prompt never
					// returns.
					editor.putBoolean("rated", true);
			        editor.commit();
			        FlurryAgent.onEvent("yesrate");
			        Intent intent = new Intent(Intent.ACTION_VIEW);
					    intent.setData(Uri.parse("market://details?id=com.miberia.ffcal"));
					    startActivity(intent);
			        }
			           
			        })
			          
			       .setNegativeButton(getString(R.string.No), new DialogInterface.OnClickListener() {
			           public void onClick(final DialogInterface dialog, final int id) {
			        	   FlurryAgent.onEvent("norate");
			        	   SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
			        	   SharedPreferences.Editor editor = settings.edit();
			        	   editor.putBoolean("rated", true);
			        	   editor.commit();
			               dialog.cancel();
			              
			           }
			          
			        
					
			});
		

		  final AlertDialog alert2 = rateme.create();
		  
		//Create change msg
		  AlertDialog.Builder changmsgbox = new AlertDialog.Builder(this);
		  changmsgbox.setMessage(R.string.changemsg)
			       .setCancelable(true)
			       .setNeutralButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
			           public void onClick(final DialogInterface dialog, final int id) {
			               dialog.cancel();
			           
			           }
			          
			       });
		  AlertDialog changmsboxa = changmsgbox.create();
		  // The flag and version are committed before showing, so the message appears once per
		  // version.
		  if (changmsg == false)
		  {
			  //Set change message to complete
		  		SharedPreferences.Editor editor = settings.edit();
		  		editor.putBoolean("changmsg", true);
		  		editor.putFloat("changemsgver", Float.valueOf(getString(R.string.version)));
		  		editor.commit();
				changmsboxa.show();
		  	}
		  
		  
		  
		//Random number definition
		  Random randomGenerator = new Random();
		  // nextInt(100) returns 0 to 99, and values below 5 cover 5 of the 100, giving a 5%
		  // chance on each startup call, which is each onStart, unless rated is set.
		  int randomInt = randomGenerator.nextInt(100);

		// pick out a random number between 0-99, prompt with a 5% chance
		  final int raterate = 5;
		  if (randomInt < raterate)
		  {
			if (silent == false)
			{
				alert2.show();
			}
			//else stay silent
		  }
		  
		
		

		//Create an alert message for adding calories
		final AlertDialog.Builder added = new AlertDialog.Builder(this);
		
		//make add button listener
		
	
		addbtn = (Button) findViewById(R.id.add);
		// Shows a confirmation, then appends one sentence for the current selection. The calories
		// part is the whole nutrition text from textView1, not a single number.
		addbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				added.setMessage(R.string.added)
			       .setCancelable(true)
			       .setNeutralButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
			           public void onClick(final DialogInterface dialog, final int id) {
			               dialog.cancel();
			           }
			       });
				final AlertDialog alert = added.create();
				alert.show();
				//Add item to scratchpad
				final Spinner restspin = (Spinner) findViewById(R.id.spinner1);
				final Spinner itemspin = (Spinner) findViewById(R.id.spinner2);
            	final String calories;
            	String restaurant = null;
            	String item = null;
            	
            	final TextView cals = (TextView) findViewById(R.id.textView1);
            	
            	
            	calories = cals.getText().toString();
            	
				// The selected spinner item is the adapter's cursor positioned on that row; the
				// name stays null if nothing is selected.
				Cursor restCursor = (Cursor) restspin.getSelectedItem();
		    	if (restCursor != null) {
		            
		            restaurant = restCursor.getString(restCursor.getColumnIndex("restname"));
				}
		    	
		  
		    	Cursor foodCursor = (Cursor) itemspin.getSelectedItem();
		    	if (foodCursor != null) {
		          item = foodCursor.getString(foodCursor.getColumnIndex("foodname"));
		       }
		    	
		    	//Store item
		    	if (getString(R.string.clearspad).equals(scratchpad)){
		    		scratchpad = item + " " + getString(R.string.at) + " " + restaurant + " " + getString(R.string.is) + " " + calories + ". ";
		    	}else {
		    	
		    	scratchpad = scratchpad + item + " " + getString(R.string.at) + " " + restaurant + " " + getString(R.string.is) + " " + calories + ". ";
		    	}
		    	
		    	// Written on every add, so the scratchpad survives restarts; startup reads it back
		    	// from "spad".
		    	SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		    	SharedPreferences.Editor editor = settings.edit();
		    	editor.putString("spad", scratchpad);
		    	//Flurry event
		    	Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("Restaurant", restaurant);
                parameters.put("Item", item);
                FlurryAgent.onEvent("spadadd", parameters);
		    	
				// Commit the edits!
				editor.commit();
		    	
				
			}
		});
		//Clear scratchpad
		 final AlertDialog.Builder spad = new AlertDialog.Builder(this);
		//Create bmr button
		bmrcalcbtn = (Button) findViewById(R.id.buttonbmr);
		bmrcalcbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FlurryAgent.onEvent("bmrprefs");
				BMRPrefs();
			
			}
		});
			
		
		//View the scratchpad
		viewbtn = (Button) findViewById(R.id.view);
		// The builder is reused across clicks and its message is reset each time, so the dialog
		// shows the current scratchpad.
		viewbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				spad.setMessage(scratchpad)
			       .setCancelable(true)
			       .setPositiveButton(getString(R.string.clear), new DialogInterface.OnClickListener() {
			           public void onClick(final DialogInterface dialog, final int id) {
			        	   // Clearing restores the placeholder string, which the add handler
			        	   // relies on.
			        	   scratchpad = getString(R.string.clearspad);
			        	   SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
			   		    	SharedPreferences.Editor editor = settings.edit();
			   		    	editor.putString("spad", scratchpad);
			   		    	FlurryAgent.onEvent("spadclear");
			   		    	// Commit the edits!
			   				editor.commit();
			           
			           }
			          
			       })
			       .setNegativeButton(getString(R.string.keep), new DialogInterface.OnClickListener() {
			           public void onClick(final DialogInterface dialog, final int id) {
			               dialog.cancel();
			               
			           }
			          
			       });
				final AlertDialog spad2 = spad.create();
				spad2.show();
			
			}
		});
		
		//Send Has Been Added
		sendbtn = (Button) findViewById(R.id.buttsend);
		// Shares the current selection with its nutrition text. The names may be null when a
		// spinner has no selection.
		sendbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//Get the current selection
				final Spinner restspin = (Spinner) findViewById(R.id.spinner1);
				final Spinner itemspin = (Spinner) findViewById(R.id.spinner2);
            	final String calories;
            	String restaurant = null;
            	String item = null;
            	
            	final TextView cals = (TextView) findViewById(R.id.textView1);
            	
            	
            	calories = cals.getText().toString();
            	
				Cursor restCursor = (Cursor) restspin.getSelectedItem();
		    	if (restCursor != null) {
		            
		            restaurant = restCursor.getString(restCursor.getColumnIndex("restname"));
				}
		    	
		  
		    	Cursor foodCursor = (Cursor) itemspin.getSelectedItem();
		    	if (foodCursor != null) {
		          item = foodCursor.getString(foodCursor.getColumnIndex("foodname"));
		       }
		    	Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("Restaurant", restaurant);
                parameters.put("Item", item);
                FlurryAgent.onEvent("share", parameters);
                Intent i = new Intent(Intent.ACTION_SEND);
				// A wildcard type lets any app that accepts sends be offered.
				i.setType("*/*");
				i.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.cinfofor) + restaurant + " 's " + item);
				i.putExtra(android.content.Intent.EXTRA_TEXT, "A " + item + " " + getString(R.string.at) + " " + restaurant + " " + getString(R.string.is) + " " + calories + " " +getString(R.string.sharefooter));
				startActivity(i);
				
			}
		});
		
		final AlertDialog.Builder noapos = new AlertDialog.Builder(this);
  		//Set searchbox listener
  		searchterm = (EditText) findViewById(R.id.editText1);
  		//Clear text when touched
  		searchterm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
  				searchterm.setText("");
  				
  			}
  		});
  		//Hit enter to query db
  		searchterm.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			// Runs when the keyboard action key is pressed. A term with an apostrophe is not
			// searched and a warning is shown instead; otherwise the food spinner is filtered
			// within the selected restaurant. Returning false leaves the default editor action to
			// run as well.
			public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
				final Spinner restspin = (Spinner) findViewById(R.id.spinner1);
				final EditText searchterm = (EditText) findViewById(R.id.editText1);
				
				
				long restid = restspin.getSelectedItemId();
				Log.d("searchrest",String.valueOf(restid));
				Log.d("searchterm", searchterm.getText().toString());
			    if (searchterm.getText().toString().contains("'")) {
			    	noapos.setMessage(getString(R.string.restwarn))
				       .setCancelable(true)
				       .setNeutralButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
				           public void onClick(final DialogInterface dialog, final int id) {
				               dialog.cancel();
				           
				           }
				          
				       });
					final AlertDialog alert = noapos.create();
					alert.show();
				} 
				else {
				// The term is trimmed, and the restaurant is passed as its row id.
				fillSearchData(searchterm.getText().toString().trim(), String.valueOf(restid));
				
				}
				
				return false;
			}
		});
  		   
  	    searchterm.clearFocus();
		 
		//Set restaurant search buttontouchlistener
  		searchbutton = (Button) findViewById(R.id.button2);
		// Does the same search as the editor action, triggered by the button.
		searchbutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final Spinner restspin = (Spinner) findViewById(R.id.spinner1);
				final EditText searchterm = (EditText) findViewById(R.id.editText1);
				
				long restid = restspin.getSelectedItemId();
				Log.d("searchrest",String.valueOf(restid));
				Log.d("searchterm", searchterm.getText().toString());
				
			    if (searchterm.getText().toString().contains("'")) {
			    	noapos.setMessage(getString(R.string.restwarn))
				       .setCancelable(true)
				       .setNeutralButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
				           public void onClick(final DialogInterface dialog, final int id) {
				               dialog.cancel();
				           
				           }
				          
				       });
					final AlertDialog alert = noapos.create();
					alert.show();
				} 
				else 
				{
					fillSearchData(searchterm.getText().toString().trim(), String.valueOf(restid));
				}
			}
		});
		
				
		//Retrieve spinners and listeners for changed items
		Spinner foodspin = (Spinner) findViewById(R.id.spinner2);
  	    Spinner restspin = (Spinner) findViewById(R.id.spinner1);
  	      
  	   
  	   //When restaurant selected populate and reset food data
  	 restspin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
   		// The id is the restaurant row id, which fillfoodData uses to rebind the food spinner.
   		public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {     
   		  fillfoodData(String.valueOf(id));
   		 // The saved food is restored only on the first restaurant selection after startup or a
   		 // return from the BMR screen; later changes leave the spinner on its first row.
   		 if (ostart == true){
   		  getsavedfood();
   		  ostart = false;
   		  }
   		 usersel2=false;
   	   }
   	       
   	   public void onNothingSelected(AdapterView<?> parentView) { 
   	   }      
   	  });
  	 
  	 //When food is selected query database for nutritional info and populate textview
  	foodspin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
   		// The id is the food row id. The names are read only for the analytics event; the shown
   		// text comes from getdata.
   		public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {     
   		//Add user selection event
   		if (myDbHelper != null) {
    		myDbHelper.close();
    	}
   		
   		final Spinner restspin = (Spinner) findViewById(R.id.spinner1);
		final Spinner itemspin = (Spinner) findViewById(R.id.spinner2);
    	
    	String restaurant = null;
    	String item = null;
    	
    	
    	Cursor restCursor = (Cursor) restspin.getSelectedItem();
    	if (restCursor != null) {
            
            restaurant = restCursor.getString(restCursor.getColumnIndex("restname"));
		}
    	
  
    	Cursor foodCursor = (Cursor) itemspin.getSelectedItem();
    	if (foodCursor != null) {
          item = foodCursor.getString(foodCursor.getColumnIndex("foodname"));
       }
    	if (usersel2 == true){
   			Log.d("selitem",item);
            Map<String, String> parameters = new HashMap<String, String>();
            parameters.put("Restaurant", restaurant);
            parameters.put("Item", item);
            FlurryAgent.onEvent("selitem", parameters);
        }
   		
   		  final TextView cals = (TextView) findViewById(R.id.textView1);
          // Each of the seven values in the text costs a separate helper and query.
          cals.setText(getdata(String.valueOf(id)));
          
          usersel2 = true;
   	   }
   	       
   	   public void onNothingSelected(AdapterView<?> parentView) {
   		   
   	   }      
   	  });
  	 
      //init db
      DataBaseHelper dbHelper = new DataBaseHelper(this);
      try {
          dbHelper.createDataBase();
      } catch (IOException ioe) {
          throw new Error("Unable to create database");
      }
      try {
          dbHelper.openDataBase();
      }
      catch(SQLException sqle){
          throw sqle;
      }
      // Only a setup check. Every later query opens its own helper.
      dbHelper.close();
      //Fix focus for restaurant selector
      restspin.setFocusable(true);
      restspin.setFocusableInTouchMode(true);
      restspin.requestFocus();
   	
	}
	/**
	 * Saves the current selection, marks the BMR screen as active and replaces the layout. The
	 * main views are gone afterwards, so each way back (cancel, continue, back key, home key) sets
	 * bmrscr false and runs the same rebuild sequence.
	 */
	public void BMRPrefs()
	{	
		bmrscr = true;
		//Store user selected location
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    	SharedPreferences.Editor editor = settings.edit();
		
		
		//Get spinner selections
		Spinner foodspin = (Spinner) findViewById(R.id.spinner2);
		Spinner restspin = (Spinner) findViewById(R.id.spinner1);
		int restpos = (int) restspin.getSelectedItemId();
		int foodpos = (int) foodspin.getSelectedItemId();
		//Save selection
		editor.putInt("restpos", restpos);
		editor.putInt("foodpos", foodpos);
		editor.commit();
		//If user goes back from this screen
		ostart = true;
		//Setups
		setContentView(R.layout.bmrprefs);
		age2 = (EditText)findViewById(R.id.aget);
		
		height2 = (EditText)findViewById(R.id.heightt);
		weight2 = (EditText)findViewById(R.id.weightt);
		RadioButton malebtn = (RadioButton)findViewById(R.id.radioButton1);
		RadioButton femalebtn = (RadioButton)findViewById(R.id.radioButton2);
		// Floats print with a decimal, so the default age shows as "25.0".
		age2.setText(String.valueOf(age));
		height2.setText(String.valueOf(height));
		weight2.setText(String.valueOf(weight));
		if ("Male".equals(gender)){ malebtn.setChecked(true); } else { femalebtn.setChecked(true);}
		// The order added fixes the positions 0 to 4 that the switch in the continue handler and
		// the saved actlevel refer to.
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapter.add(getString(R.string.Sedentary));
		adapter.add(getString(R.string.lightactive));
		adapter.add(getString(R.string.moderateactive));
		adapter.add(getString(R.string.veryactive));

		adapter.add(getString(R.string.extremelyactive));
		final Spinner actspin = (Spinner) findViewById(R.id.actlevell);
		actspin.setAdapter(adapter);
		// The saved actlevel must be a position from 0 to 4.
		actspin.setSelection(actlevel);
		
		//Control cancel button
		cancelbtn = (Button) findViewById(R.id.cancelbtn);
		// Returns to the main layout without saving anything. The old ad views are destroyed
		// before the layout is replaced, because the new layout brings new ones.
		cancelbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FlurryAgent.onEvent("bmrcancel");
				bmrscr = false;
				mAdView.destroy();
				mAdView2.destroy();
				setContentView(R.layout.main);
				mAdView = (MoPubView) findViewById(R.id.adview);
				mAdView.setAdUnitId(getString(R.string.mopub));
				mAdView2 = (MoPubView) findViewById(R.id.adviewa);
				mAdView2.setAdUnitId(getString(R.string.mopub2));
				startup();
				fillRestData();
				ostart = true;
				restorefood();
			
			}
		});
		final AlertDialog.Builder bmrdisp = new AlertDialog.Builder(this);
		//Control cont button
		contbtn = (Button) findViewById(R.id.contbtn);
		// Parses and saves the entered values, computes BMR and daily calories, shows the result
		// dialog, then rebuilds the main screen.
		contbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				float bmr;
				// Keeps the value 1 if the activity position falls outside 0 to 4.
				float dailycals = 1;
				SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		    	SharedPreferences.Editor editor = settings.edit();
		    	String agestr = age2.getText().toString();
		    	Log.d("agestr", agestr);
		    	// Float.valueOf throws NumberFormatException on an empty or non-numeric field.
		    	// The handler then ends before commit, so nothing is saved and the screen stays.
		    	try {
		    		editor.putFloat("age", Float.valueOf(age2.getText().toString()));
		    		editor.putFloat("weight", Float.valueOf(weight2.getText().toString()));
		    		editor.putFloat("height", Float.valueOf(height2.getText().toString()));
		    	} catch (NumberFormatException e) {
		    		return;
		    	}
		    	editor.putInt("actlevel", actspin.getSelectedItemPosition());
		    	
		    	if (femalebtn.isChecked())
	    		{
		    		editor.putString("gender","Female");
		    	}
		    	else 
		    	{
		    		editor.putString("gender","Male");
		    	}
		    	// Set after any successful calculation.
		    	editor.putBoolean("bmrenable", true);
				
				// Commit the edits!
				editor.commit();	
		    	
				//Use the values just entered
				age = Float.valueOf(age2.getText().toString());
				weight = Float.valueOf(weight2.getText().toString());
				height = Float.valueOf(height2.getText().toString());
		    	
		    	//calculate bmr based on gender
		    	if (femalebtn.isChecked())
		    	{
		    		// The Harris-Benedict equation with weight in pounds and height in inches. A
		    		// woman of 120, 65 and 25 gets 655 + 522 + 305.5 - 117.5 = 1365.
		    		bmr = (float) (655 + (4.35*weight)+(4.7*height)-( 4.7 * age));
		    	
		    	}
		    	else {
		    		// With the defaults of 120 pounds, 65 inches and age 25: 66 + 747.6 + 825.5 -
		    		// 170 = 1469.1.
		    		bmr = (float) (66 + (6.23 * weight)+(12.7 * height) - (6.8 * age));
		    		
		    	}
		    	
		    	//Get activity level multiplier
		    	    int position = actspin.getSelectedItemPosition();
		    		// The multiplier follows the spinner position. A sedentary man at the defaults
		    		// gets 1469.1 * 1.2 = 1762.92, shown as 1763.
		    		switch(position)
		    		{
		    		case 0: 
		    			//Sedentary Multiplier
		    			dailycals = (float) (bmr*1.2);
		    			break;
		    		case 1:
		    			//Light Activity
		    			dailycals = (float) (bmr*1.375);
		    			break;
		    		case 2:
		    			//Moderate Activity
		    			dailycals = (float) (bmr*1.55);
		    			break;
		    		case 3:
		    			//Very Active
		    			dailycals = (float) (bmr*1.725);
		    			break;
		    		case 4:
		    			//Extremly Active
		    			dailycals = (float) (bmr*1.9);
		    			break;
		       		
		    		}
		    		//Base daily allotment and amount under current diet they would lose 1lb a week
		    		
		    		float loselb = ((7*dailycals)-3500)/7;
		    	
		    		// The BMR is printed unrounded by String.valueOf, for example "1469.1", while
		    		// the two calorie figures are rounded.
		    		final String bmrmsg = getString(R.string.bmrrateis) + " " + String.valueOf(bmr) + ". " + getString(R.string.basedburn) + " " + String.valueOf(Math.round(dailycals)) + " " + getString(R.string.eachday) + " " +  String.valueOf(Math.round(loselb)) + " " + getString(R.string.calseachday);
					
					
					
  		  // The builder is created once outside the listener and gets a new message and buttons on
  		  // each click.
  		  bmrdisp.setMessage(bmrmsg + getString(R.string.wanttoshare))
	       .setCancelable(false)
	       .setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener() {
	           public void onClick(final DialogInterface dialog, final int id) {
	               
	        	   FlurryAgent.onEvent("sharebmr");
	        	   Intent i = new Intent(Intent.ACTION_SEND);
	        	   i.setType("*/*");
	        	   i.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.bmrsharesubject));
	        	   i.putExtra(android.content.Intent.EXTRA_TEXT, bmrmsg + getString(R.string.sharefooter));
	        	   startActivity(i);
	           }
	          
	        })
	          
	       .setNegativeButton(getString(R.string.No), new DialogInterface.OnClickListener() {
	           public void onClick(final DialogInterface dialog, final int id) {
	        	   FlurryAgent.onEvent("noshare");
	        	   dialog.cancel();
	               
	           }
	          
	        });
		final AlertDialog alert2 = bmrdisp.create();
		Map<String, String> parameters = new HashMap<String, String>();
    	parameters.put("bmr", String.valueOf(bmr));
    	parameters.put("dailycals", String.valueOf(dailycals));
        parameters.put("age", age2.getText().toString());
        parameters.put("height", height2.getText().toString());
        parameters.put("weight", weight2.getText().toString());
        
        if (femalebtn.isChecked())
    	{
	    		
    		parameters.put("gender", "female");
    	}
        else
        {
        	parameters.put("gender", "male");
        }
        
        FlurryAgent.onEvent("bmrcalc", parameters);
		//set flurry age and gender
		FlurryAgent.setAge((int) age);
		if (femalebtn.isChecked())
    	{
			// Female passes 0 and male passes 1.
			FlurryAgent.setGender((byte) 0); 
    	}
		else
		{
			FlurryAgent.setGender((byte) 1);
		}
        // The dialog is its own window, so it stays visible over the main layout restored below.
        alert2.show();
	    
	    //Revert to main
	    bmrscr = false;
		mAdView.destroy();
		mAdView2.destroy();
		setContentView(R.layout.main);
		mAdView = (MoPubView) findViewById(R.id.adview);
		mAdView.setAdUnitId(getString(R.string.mopub));
		mAdView2 = (MoPubView) findViewById(R.id.adviewa);
		mAdView2.setAdUnitId(getString(R.string.mopub2));
		startup();
		fillRestData();
		ostart = true;
		restorefood();
			}
		});
	}
	
	/**
	 * Binds all restaurants to the first spinner. startManagingCursor ties the cursor to the
	 * activity lifecycle.
	 */
	private void fillRestData() {
		if (myDbHelper != null) {
    		myDbHelper.close();
    	}
    	Spinner restspin = (Spinner) findViewById(R.id.spinner1); 
    	DataBaseHelper dbHelper = new DataBaseHelper(this);
    	Cursor restCursor = dbHelper.fetchAllRestaurants();
    	startManagingCursor(restCursor);
    	
    	// The name column is shown in each row. SimpleCursorAdapter takes item ids from the
    	// cursor's _id column, which is what getSelectedItemId returns.
    	String[] from = new String[] { "restname" };
    	int[] to = new int[] { R.id.tvDBViewRow };
    	SimpleCursorAdapter restAdapter = new SimpleCursorAdapter( this, R.layout.db_view_row, restCursor, from, to );
    	restspin.setAdapter(restAdapter);
    	dbHelper.close();
	}
	/**
	 * Rebinds the food spinner to the foods of restaurant rid, then sends a "selrest" event on
	 * every call after the first.
	 */
	private void fillfoodData(String rid) {
		if (myDbHelper != null) {
    		myDbHelper.close();
    	}
    	Spinner foodspin = (Spinner) findViewById(R.id.spinner2); 
    	DataBaseHelper dbHelper = new DataBaseHelper(this);
    	Cursor foodCursor = dbHelper.fetchfoods(rid);
    	startManagingCursor(foodCursor);
    	
    	String[] from = new String[] { "foodname" };
    	int[] to = new int[] { R.id.tvDBViewRow };
    	SimpleCursorAdapter foodAdapter = new SimpleCursorAdapter( this, R.layout.db_view_row, foodCursor, from, to );
    	foodspin.setAdapter(foodAdapter);
    	if (usersel == true){
   			Spinner restspin = (Spinner) findViewById(R.id.spinner1);
   			String restaurant = null;
   			Cursor restCursor = (Cursor) restspin.getSelectedItem();
   	    	if (restCursor != null) {	            
   	            restaurant = restCursor.getString(restCursor.getColumnIndex("restname"));
   			}
   	    	
   	    	Log.d("restaurant",restaurant);
            Map<String, String> parameters = new HashMap<String, String>();
            parameters.put("RestaurantID", rid);
            parameters.put("Restaurant", restaurant);
            FlurryAgent.onEvent("selrest", parameters);
    	}
    	// Set after the check, so only the first call skips the event.
    	usersel = true;
    	dbHelper.close();
	}
	/**
	 * Builds "label: value" pairs for calories, carbs, fat, sodium, protein, sugar and fiber, each
	 * followed by a space, from seven separate lookups of the same food id.
	 */
	private String getdata(String id) {
		//Prettyify
		return getString(R.string.calories) + ": " + getcals(id) + " " + getString(R.string.carb) + ": " + getcarb(id) + " " + getString(R.string.fat) + ": " + getfat(id) + " " + getString(R.string.sodium) + ": " + getsod(id) + " " + getString(R.string.protein) + ": " +getpro(id) + " " + getString(R.string.sugar) + ": " + getsug(id) + " " + getString(R.string.fiber) + ": " + getfib(id) + " ";
	}
	/**
	 * Each of the seven getters follows this pattern: a fresh helper, one fetch by food id, then
	 * close before returning.
	 */
	private String getcals(String id) {
		if (myDbHelper != null) {
    		myDbHelper.close();
    	}
    	DataBaseHelper dbHelper = new DataBaseHelper(this);
    	String res = dbHelper.fetchcals(id);
    	dbHelper.close();
    	return res;
    	
	}
	private String getfat(String id) {
		if (myDbHelper != null) {
    		myDbHelper.close();
    	}
    	DataBaseHelper dbHelper = new DataBaseHelper(this);
    	String res = dbHelper.fetchfat(id);
    	dbHelper.close();
    	return res;
    	
	}
	private String getsod(String id) {
		if (myDbHelper != null) {
    		myDbHelper.close();
    	}
    	DataBaseHelper dbHelper = new DataBaseHelper(this);
    	String res = dbHelper.fetchsod(id);
    	dbHelper.close();
    	return res;
    	
	}
	private String getpro(String id) {
		if (myDbHelper != null) {
    		myDbHelper.close();
    	}
    	DataBaseHelper dbHelper = new DataBaseHelper(this);
    	String res = dbHelper.fetchpro(id);
    	dbHelper.close();
    	return res;
    	
	}
	private String getcarb(String id) {
		if (myDbHelper != null) {
    		myDbHelper.close();
    	}
    	DataBaseHelper dbHelper = new DataBaseHelper(this);
    	String res = dbHelper.fetchcarb(id);
    	dbHelper.close();
    	return res;
    	
	}
	private String getsug(String id) {
		if (myDbHelper != null) {
    		myDbHelper.close();
    	}
    	DataBaseHelper dbHelper = new DataBaseHelper(this);
    	String res = dbHelper.fetchsug(id);
    	dbHelper.close();
    	return res;
    	
	}
	private String getfib(String id) {
		if (myDbHelper != null) {
    		myDbHelper.close();
    	}
    	DataBaseHelper dbHelper = new DataBaseHelper(this);
    	String res = dbHelper.fetchfib(id);
    	dbHelper.close();
    	return res;
    	
	}
	/**
	 * Replaces the food adapter with the search results, passing the restaurant id and the term in
	 * that order. The food listener then shows the nutrition of the first result.
	 */
	private void fillSearchData(String term, String rid) {
		if (myDbHelper != null) {
    		myDbHelper.close();
    	}
    	Spinner foodspin = (Spinner) findViewById(R.id.spinner2); 
    	DataBaseHelper dbHelper = new DataBaseHelper(this);
    	Cursor foodCursor = dbHelper.searchrest(rid,term);
    	startManagingCursor(foodCursor);
    	
    	String[] from = new String[] { "foodname" };
    	int[] to = new int[] { R.id.tvDBViewRow };
    	SimpleCursorAdapter foodAdapter = new SimpleCursorAdapter( this, R.layout.db_view_row, foodCursor, from, to );
    	foodspin.setAdapter(foodAdapter);
    	if (dbHelper != null) {
    		dbHelper.close();
    	}
	}

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
       //Create about and feedback menu items
       super.onCreateOptionsMenu(menu);
       // Item ids 1 and 2 are the cases handled in onOptionsItemSelected.
       menu.add(Menu.NONE, 1, Menu.NONE, R.string.about).setIcon(android.R.drawable.ic_menu_info_details);
       menu.add(Menu.NONE, 2, Menu.NONE, R.string.reqfback).setIcon(android.R.drawable.ic_menu_help);
       return true;
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
       // Get id of selected item and act on it
       switch (item.getItemId()) {
       case 1:
    	   FlurryAgent.onEvent("aboutbox");
    	   AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	   builder.setMessage(R.string.abouttxt)
    	          .setCancelable(true)
    	          .setNeutralButton("OK", new DialogInterface.OnClickListener() {
    	              public void onClick(final DialogInterface dialog, final int id) {
    	                   dialog.cancel();
    	              }
    	          });
    	   AlertDialog alert = builder.create();
    	   alert.show();
           return true;
       // This case has no return, so the result of the superclass call below is returned.
       case 2:
	       
	       String url = getString(R.string.weburl);
	       FlurryAgent.onEvent("gowebsite");
	       Intent i = new Intent(Intent.ACTION_VIEW);
	       i.setData(Uri.parse(url));
	       startActivity(i);
    	}
       return super.onOptionsItemSelected(item);
   }
   /**
    * Sends a POST and, on HTTP 200, parses the whole response body as an int. Returns 2 when the
    * status is not 200 or an IOException occurs; only IOException is caught.
    */
   public int getrateint() {
	      // Fetch the rating prompt interval from the server
		   
	      
	      String url = "http://config.example/ffcalcfg.php?rateint";
	      int rate = 2;
	     
	      HttpClient hc = new DefaultHttpClient();
	      HttpPost post = new HttpPost(url);

	      HttpResponse rp = null;
	      try {
	         rp = hc.execute(post);

	      if (rp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
	         rate = Integer.parseInt(EntityUtils.toString(rp.getEntity()));
	         
	      }
	      } catch (IOException e) {
	      }
	      return rate;
	   }
   /**
    * Scans the food rows for the one whose item id equals foodposl and selects it. If none match,
    * the current selection is kept.
    */
   private void getsavedfood(){
	// Populate food menu from saved scrren data
	   Spinner foodspin = (Spinner) findViewById(R.id.spinner2);
		    int z = 0;
			while (z < foodspin.getCount()) {
			   	long itemId = foodspin.getItemIdAtPosition(z);
			   	if (itemId == foodposl){
			   		foodspin.setSelection(z);
			   		foodspin.setSelection(z);
			   		break;
			   	}
			    z++;
		        }
	   }
   /**
    * Reads the saved ids (default 1) and selects the restaurant row with that id. It then binds
    * the foods directly with the saved id and leaves foodposl for getsavedfood, which the
    * restaurant listener calls once ostart is set.
    */
   private void restorefood(){
 		// Populate food menu from saved scrren data
 			SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
 		      Log.d("settings",settings.toString());
 			int restpos = settings.getInt("restpos", 1);
 			int foodpos = settings.getInt("foodpos", 1);
 			Spinner restspin = (Spinner) findViewById(R.id.spinner1);
 		    int i = 0;
 		    foodposl = foodpos;
 		    while (i < restspin.getCount()) {
 		    	long itemId = restspin.getItemIdAtPosition(i);
 		    	if (itemId == restpos){
 		    		restspin.setSelection(i);
 		    		break;
 		    	}
 		    i++;
 		   }
 		    Log.d("restpos",String.valueOf(restpos));
 		    fillfoodData(String.valueOf(restpos));
 		    Log.d("foodpos",String.valueOf(foodpos));
 	   }
   /**
    * Back on the main screen moves the task to the background instead of finishing the activity.
    * On the BMR screen, back and home both run the rebuild sequence used by cancel. Both keys
    * return true, so the default handling is skipped for them.
    */
   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
       boolean handled = true;
         if (keyCode == KeyEvent.KEYCODE_BACK) {
        	 if (bmrscr == false){
        		
        		 moveTaskToBack(true);
        		 FlurryAgent.onEvent("back");
        		
        	 } else {
        		 //Handel bmr screen selections
        		 FlurryAgent.onEvent("bmrback");
        		 bmrscr = false;
        		 mAdView.destroy();
        		 mAdView2.destroy();
        		 setContentView(R.layout.main);
        		 mAdView = (MoPubView) findViewById(R.id.adview);
        		 mAdView.setAdUnitId(getString(R.string.mopub));
        		 mAdView2 = (MoPubView) findViewById(R.id.adviewa);
        		 mAdView2.setAdUnitId(getString(R.string.mopub2));
        		 startup();
        		 fillRestData();
         		 ostart = true;
         		 restorefood();
         		 
        	}
         } else if (keyCode == KeyEvent.KEYCODE_HOME) { 
        	 if (bmrscr == false){
        		 //Dont do anything
        		 FlurryAgent.onEvent("home");
        	
        	 }
        	 else {
        		//Handle home on bmr screen
        		 FlurryAgent.onEvent("bmrhome");
        		 bmrscr = false;
        		 mAdView.destroy();
        		 mAdView2.destroy();
        		 setContentView(R.layout.main);
        		 mAdView = (MoPubView) findViewById(R.id.adview);
        		 mAdView.setAdUnitId(getString(R.string.mopub));
        		 mAdView2 = (MoPubView) findViewById(R.id.adviewa);
        		 mAdView2.setAdUnitId(getString(R.string.mopub2));
        		 startup();
        		 fillRestData();
        		 ostart = true;
        		 restorefood();
        		
        	 }
         } else {
            
                 handled = super.onKeyDown(keyCode, event);
         }
         return handled;
     }   
}
