package com.miberia.ffcal;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Serves a prebuilt SQLite file shipped in assets under DB_NAME, copied into the app's databases
 * folder and then opened read-only.
 */
public class DataBaseHelper extends SQLiteOpenHelper{

	/**
	 * This path must match the application package, or the copy and the opens point at different
	 * files.
	 */
	private static String DB_PATH = "/data/data/com.miberia.ffcal/databases/";
	//The Android's default system path of your application database.

	private static String DB_NAME = "ffcalv1.jet";
   
	private SQLiteDatabase myDataBase; 

	private final Context myContext;

	/**
	 * Constructor
	 * Takes and keeps a reference of the passed context in order to access to the application assets and resources.
	 * @param context
	 */
	public DataBaseHelper(Context context) {

	// Version 1 with empty onCreate and onUpgrade, since the schema and data come from the asset
	// copy.
	super(context, DB_NAME, null, 1);
	this.myContext = context;

	}	

		/**
		 * Creates a empty database on the system and rewrites it with your own database.
		 * */
	public void createDataBase() throws IOException{

	// The result is not used, so the asset copy below runs on every call and overwrites whatever
	// file is already there.
	checkDataBase();

	// Opening a readable database first creates the databases directory and an empty file, so the
	// FileOutputStream in copyDataBase has a place to write.
	this.getReadableDatabase();

	try {
 
    			copyDataBase();
 
    		} catch (IOException e) {
 
        		// The IOException becomes an Error, so a caller's catch of IOException never sees
        		// a failed copy.
        		throw new Error("Error copying database");
 
    	}
	}

		/**
		 * Check if the database already exist.
		 * @return true if it exists, false if it doesn't
		 
		 */
	private boolean checkDataBase(){

		SQLiteDatabase checkDB = null;
 
    		try{
 
    			String myPath = DB_PATH + DB_NAME;
    			   	checkDB = SQLiteDatabase.openDatabase(myPath,null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
    		 }catch(SQLiteException e){}
    	
    		if(checkDB != null){
 
    		checkDB.close();
    	
    		}
    	
    	
    	// True only if the file opened read-only; any SQLiteException from the open is swallowed
    	// and counts as missing.
    	return checkDB != null;
    	}

    	/**
    	 * Copies your database from your local assets-folder to the just created empty database in the
    	 * system folder, from where it can be accessed and handled.
    	 * This is done by transfering bytestream.
    	 * */
    	private void copyDataBase() throws IOException{
 
    	//Open your local db as the input stream
    	
    	InputStream myInput = myContext.getAssets().open(DB_NAME);
    	
    	//Open the empty db as the output stream
	
    	String outFileName = DB_PATH + DB_NAME;
    	
    	OutputStream myOutput = new FileOutputStream(outFileName);
    	
    	//transfer bytes from the inputfile to the outputfile
    	
    	byte[] buffer = new byte[1024];
    	
    	int length;
    	
    	// read returns -1 at end of stream, so the loop stops on either 0 or -1.
    	while ((length = myInput.read(buffer))>0){
 
    		myOutput.write(buffer, 0, length);
 
    	}
 
    	//Close the streams
    	
    	myOutput.flush();
 
    	myOutput.close();
 
    	myInput.close();
    	}
	 public void openDataBase() throws SQLException{
	 //Open the database
		 String myPath = DB_PATH + DB_NAME;
	 		myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
	        
	 	}

	  public synchronized void close() {

		    // myDataBase stays null until openDataBase has run.
		    if(myDataBase != null)
			    myDataBase.close();

		    super.close();

		}
	  

		// Add your public helper methods to access and get content from the database.
	@Override
	 public void onCreate(SQLiteDatabase db) {
	 }
	 
	 	@Override
	 	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	 }
	 	
	 	public Cursor fetchAllRestaurants() {

	 		// Any open connection is closed and reopened here on every call.
	 		if(myDataBase != null) {
	 			myDataBase.close();
	 			myDataBase = null;
	 		}
	 		if(myDataBase == null) {
	 			openDataBase();
	 		}
	 		
	 	    String tblname = "restaurants";
	        // The _id column is included because Android cursor adapters require it.
	        Cursor res = myDataBase.query(tblname, new String[] {BaseColumns._ID, "restname"},null, null, null, null, "restname ASC");
	        
	        return res;
	    }
	 	
	 	public Cursor fetchfoods(String rid) {
	 		if(myDataBase == null) {
	 			openDataBase();
	 		}
	 	    String tblname = "foods";
	        Cursor res = myDataBase.query(tblname, new String[] {BaseColumns._ID, "foodname"}, "restid = " + rid, null, null, null, "foodname ASC");
	        return res;
	        
	 	}
	 	
	 	public String fetchcals(String foodid) {
	 		if(myDataBase == null) {
	 			openDataBase();
	 		}
	 		String tblname = "foods";
	        Cursor res = myDataBase.query(tblname, new String[] {"foodcals"}, BaseColumns._ID + " = " + foodid, null, null, null, null);
	        // foodid must match a row; with no row, moveToFirst returns false and getString throws.
	        res.moveToFirst();
	        String rs = res.getString(0);
	        res.close();
	        myDataBase.close();
	        myDataBase = null;
	        return rs;
	        
	 	}
	 	
	 	public String fetchfat(String foodid) {
	 		if(myDataBase == null) {
	 			openDataBase();
	 		}
	 		String tblname = "foods";
	        Cursor res = myDataBase.query(tblname, new String[] {"foodfat"}, BaseColumns._ID + " = " + foodid, null, null, null, null);
	        res.moveToFirst();
	        String rs = res.getString(0);
	        res.close();
	        myDataBase.close();
	        myDataBase = null;
	        return rs;
	        
	 	}
	 	
	 	public String fetchsod(String foodid) {
	 		if(myDataBase == null) {
	 			openDataBase();
	 		}
	 		String tblname = "foods";
	        Cursor res = myDataBase.query(tblname, new String[] {"foodsod"}, BaseColumns._ID + " = " + foodid, null, null, null, null);
	        res.moveToFirst();
	        String rs = res.getString(0);
	        res.close();
	        myDataBase.close();
	        myDataBase = null;
	        return rs;
	        
	 	}
	 	
	 	public String fetchcarb(String foodid) {
	 		if(myDataBase == null) {
	 			openDataBase();
	 		}
	 		String tblname = "foods";
	        Cursor res = myDataBase.query(tblname, new String[] {"foodcarb"}, BaseColumns._ID + " = " + foodid, null, null, null, null);
	        res.moveToFirst();
	        String rs = res.getString(0);
	        res.close();
	        myDataBase.close();
	        myDataBase = null;
	        return rs;
	        
	 	}
	 	
	 	public String fetchsug(String foodid) {
	 		if(myDataBase == null) {
	 			openDataBase();
	 		}
	 		String tblname = "foods";
	        Cursor res = myDataBase.query(tblname, new String[] {"foodsug"}, BaseColumns._ID + " = " + foodid, null, null, null, null);
	        res.moveToFirst();
	        String rs = res.getString(0);
	        res.close();
	        myDataBase.close();
	        myDataBase = null;
	        return rs;
	        
	 	}
	 	
	 	public String fetchpro(String foodid) {
	 		if(myDataBase == null) {
	 			openDataBase();
	 		}
	 		String tblname = "foods";
	        Cursor res = myDataBase.query(tblname, new String[] {"foodpro"}, BaseColumns._ID + " = " + foodid, null, null, null, null);
	        res.moveToFirst();
	        String rs = res.getString(0);
	        res.close();
	        myDataBase.close();
	        myDataBase = null;
	        return rs;
	        
	 	}
	 	
	 	public String fetchfib(String foodid) {
	 		if(myDataBase == null) {
	 			openDataBase();
	 		}
	 		String tblname = "foods";
	        Cursor res = myDataBase.query(tblname, new String[] {"foodfib"}, BaseColumns._ID + " = " + foodid, null, null, null, null);
	        res.moveToFirst();
	        String rs = res.getString(0);
	        res.close();
	        myDataBase.close();
	        myDataBase = null;
	        return rs;
	        
	 	}
	 	
	 	public Cursor searchrest(String rid, String htxt) {
	 		if(myDataBase == null) {
	 			openDataBase();
	 		}
	 		String tblname = "foods";
	        // htxt is bound as an argument and wrapped in % for a substring match; the results
	        // have no ordering.
	        Cursor res = myDataBase.query(tblname, new String[] {BaseColumns._ID, "foodname"}, "restid = " + rid + " AND foodname LIKE ?", new String[] {"%" + htxt + "%"}, null, null, null);
	        return res;
	        
	 	}

}
