/*
 * Stores goals and their progress entries in two SQLite tables, where each progress row points to
 * its goal through goal_id. Every public method first reopens the shared db handle when it is
 * null, then runs its query; reads pass the cursor to parseCursor or parseCursorProgress, which
 * map columns by position and close the cursor. The constructor opens the database and runs
 * onCreate again, and the CREATE TABLE IF NOT EXISTS statements make that repeat harmless.
 * Deleting a progress row can move the last_written flag to another row in the same folder, and
 * switchPositions swaps the _id values of two rows.
 */
package com.renrenix.listaseventossucesos.localdb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public class DbHandler extends SQLiteOpenHelper {
		
			/**
			 * Shared handle used by every method; each one opens it again lazily when it is null.
			 */
			SQLiteDatabase db=null;
				
		    /**
		     * When the stored schema version is lower than this value, SQLiteOpenHelper calls
		     * onUpgrade on open.
		     */
		    private static final int DATABASE_VERSION = 11;
		    
		    private static final String tag = "com.renrenix.objetivo";
		 
		    // Database Name
		    private static final String DATABASE_NAME = "goals";
		 
		    // Goals table name
		    private static final String TABLE_GOAL = "goals";
		    
		    private static final String TABLE_PROGRESS = "progress";
		 
		    // Goals Table Columns names
		    private static final String KEY_ID = "_id";
		    private static final String KEY_TITLE = "title";
		    private static final String KEY_DATE = "date";
		    private static final String KEY_PROGRESS = "progress";
		    private static final String KEY_ACTIVE = "active";
		    private static final String KEY_PERMA = "permalink";
		    
		    private static final String KEY_GOAL_ID = "goal_id";
		    private static final String KEY_DONE = "done";
		    private static final String KEY_DAY = "day";
		    private static final String KEY_MONTH = "month";		    
		    private static final String KEY_YEAR = "year";
		    private static final String KEY_FOLDER = "folder";
		    private static final String KEY_HOUR = "hour";
		    private static final String KEY_LAST = "last_written";
		    private static final String KEY_TITLE_MAIN = "title_main";
		    
			public DbHandler(Context context) {
				super(context, DATABASE_NAME, null, DATABASE_VERSION);		
							
				// Opening the writable database lets SQLiteOpenHelper run onCreate or onUpgrade
				// first; the explicit onCreate call that follows only reissues the IF NOT EXISTS
				// statements.
				db = this.getWritableDatabase();
				
				onCreate(db);
			}

			@Override
			public void onCreate(SQLiteDatabase database) {			
				String query = null;
				try{
			    // The column order here (_id, title, date, progress, active, permalink) is the
			    // order parseCursor reads by index, and UNIQUE on permalink makes an insert with a
			    // repeated permalink fail.
			    query = "CREATE TABLE IF NOT EXISTS " + TABLE_GOAL + "("
						+ KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + KEY_TITLE
						+ " TEXT," + KEY_DATE + " DATETIME DEFAULT CURRENT_TIMESTAMP," + KEY_PROGRESS + " INTEGER DEFAULT 0," + KEY_ACTIVE + " INTEGER DEFAULT 0,"+ KEY_PERMA + " TEXT UNIQUE"+")";				
				
				database.execSQL(query);
				} catch(Exception e){
					e.printStackTrace();
					Log.d(tag,"Error creating table: "+e.getMessage());
				}
				
				
				// Each table is created in its own try block, so a failure on the goals table does
				// not stop creation of the progress table.
				try{
				 // Column indexes 0 to 12 here match the positions parseCursorProgress reads;
				 // last_written defaults to 0 and done defaults to 1.
				 query = "CREATE TABLE IF NOT EXISTS " + TABLE_PROGRESS + "("
							+ KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + KEY_TITLE
							+ " TEXT," + KEY_DATE + " DATETIME DEFAULT CURRENT_TIMESTAMP," + KEY_GOAL_ID + " INTEGER ," + KEY_DONE + " INTEGER DEFAULT 1,"+ KEY_PERMA + " TEXT UNIQUE,"+KEY_DAY + " INTEGER,"+KEY_MONTH + " INTEGER,"+KEY_YEAR + " INTEGER,"+KEY_FOLDER + " TEXT,"+KEY_HOUR+ " TEXT,"+KEY_LAST+" TINYINT(1) DEFAULT 0,"+KEY_TITLE_MAIN+" TEXT"+")";				
					
					database.execSQL(query);
					} catch(Exception e){
						e.printStackTrace();
						Log.d(tag,"Error creating table: "+e.getMessage());
					}	
				
				// Keeps the handle given by the helper so later methods reuse it.
				db = database;
			}

			@Override
			public void onUpgrade(SQLiteDatabase database, int oldVersion,
					int newVersion) {
				try{
					db = database;
				}catch(Exception e){
					
				}
				// Databases older than version 10 lack title_main; ALTER TABLE appends it as the
				// last column, which keeps index 12 valid for parseCursorProgress. If the column
				// already exists, the ALTER throws and the error is only logged. Nothing changes
				// from version 10 to 11.
				if(oldVersion < 10){
					try{
						String query = "ALTER TABLE "+TABLE_PROGRESS+" ADD "+KEY_TITLE_MAIN+ " TEXT";
						db.execSQL(query);					
						Log.d(tag,"Altered table "+TABLE_PROGRESS+" successfully.");
					} catch(Exception e){
						Log.d(tag,"Error updating table "+TABLE_PROGRESS+".");
					}		
				}
				
			}
			
			public void addGoal(Goal goal) {				
				if(db==null || !db.isOpen())
					db  = this.getWritableDatabase();
			        // date and _id are left out, so the table defaults (CURRENT_TIMESTAMP and the
			        // next autoincrement value) fill them; SQLiteDatabase.insert reports a
			        // duplicate permalink by returning -1 instead of throwing.
			        ContentValues values = new ContentValues();
			        values.put(KEY_TITLE,goal.title);
			        values.put(KEY_PROGRESS,goal.progress);
			        values.put(KEY_ACTIVE,goal.active);
			        values.put(KEY_PERMA,goal.permalink);
			 
			        // Inserting Row
			        db.insert(TABLE_GOAL, null, values);
			        Log.d(tag, "Dream added succesfully");
			          
			    }
			
			
			public ArrayList<Goal> getGoals() {		        
					ArrayList<Goal> goals = new ArrayList<Goal>();
			        // Sorting by active descending puts goals flagged active ahead of the rest.
			        String selectQuery = "SELECT  * FROM " + TABLE_GOAL +" ORDER BY "+KEY_ACTIVE + " desc";
			        if(db == null){
			        	db = this.getWritableDatabase();			        	
			        }			        
			        Cursor cursor = db.rawQuery(selectQuery, null);
			        return parseCursor(cursor);
			}
			
			public ArrayList<Goal> getGoalsNotCurrent(int id) {		        
				ArrayList<Goal> goals = new ArrayList<Goal>();
		        String selectQuery = "SELECT  * FROM " + TABLE_GOAL +" WHERE "+KEY_ID+" != "+id+" ORDER BY "+KEY_ACTIVE + " desc";
		        if(db == null){
		        	db = this.getWritableDatabase();			        	
		        }			        
		        Cursor cursor = db.rawQuery(selectQuery, null);
		        return parseCursor(cursor);		        
			}

			
			
			public void deleteGoal(Goal goal) {
				if(db==null)
					db=getWritableDatabase();
				    		
					// The goal row is removed first, then every progress row whose goal_id matches
					// it.
					db.delete(TABLE_GOAL, KEY_ID + " = ?",new String[] { String.valueOf(goal._id) });
					db.delete(TABLE_PROGRESS, KEY_GOAL_ID + " = ?",new String[] { String.valueOf(goal._id) });
			}
			
			public void deleteProgress(Progress p) {					
				if(db==null)
					db = getWritableDatabase();
				
				// An _id of 0 is the int default, meaning the object was not read from the table,
				// so the row is matched by permalink instead.
				if(p._id == 0){										
					db.delete(TABLE_PROGRESS, KEY_PERMA+" = ?",new String[] { String.valueOf(p.permalink) });
				}else{
					db.delete(TABLE_PROGRESS, KEY_ID + " = ?",new String[] { String.valueOf(p._id) });					
				}				
				
				// The delete must come before getSimilarProgress; otherwise the query could return
				// the row being removed. The replacement is the remaining row in the same folder
				// with the highest _id.
				if(p.last_written == 1){
					Progress p2 = getSimilarProgress(p);
				
					if(p2 != null){
						Log.d(tag,"Updating new oldest in this folder");
						p2.last_written = 1;
						updateProgress(p2);						
					}
				}
			}
			
			public Goal getGoal(int id) {
				ArrayList<Goal> goals =  new ArrayList<Goal>();		
				 
		        // id is an int, so it is concatenated into the SQL as digits only; an id with no
		        // match returns null.
		        String selectQuery = "SELECT  * FROM " + TABLE_GOAL+" WHERE "+KEY_ID+" = "+id;
		 
		        if(db == null)
		        	db = this.getReadableDatabase();
		        Cursor cursor = db.rawQuery(selectQuery, null);

		        goals = parseCursor(cursor);
		        
		        if(goals.size() > 0)
		        	return goals.get(0);
		        else
		        	return null;
		        
		    }
			
			public Goal getGoal(String permalink) {
				ArrayList<Goal> goals =  new ArrayList<Goal>();		
				 
		        String selectQuery = "SELECT * FROM " + TABLE_GOAL+" WHERE "+KEY_PERMA+" = ?";
		        Cursor cursor = null;
		        if(db == null)
		        	db = this.getReadableDatabase();
		        	// This line runs whether or not the handle was reopened; the permalink is
		        	// bound as a parameter, and a null permalink becomes the text "null" through
		        	// String.valueOf.
		        	cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(permalink) });
		 

		        goals = parseCursor(cursor);
		        
		        if(goals.size() > 0)
		        	return goals.get(0);
		        else
		        	return null;
		        
		    }
			
			public void updateGoal(Goal goal) {
				if(db == null){
					db = getWritableDatabase();
				}
				
				ContentValues values = new ContentValues();
		        // All columns, _id included, are written to the row chosen by _id, so date must
		        // hold the value to keep; it is not regenerated.
		        values.put(KEY_ID, goal._id);		        
		        values.put(KEY_TITLE, goal.title); 
		        values.put(KEY_DATE, goal.date);
		        values.put(KEY_PROGRESS, goal.progress);
		        values.put(KEY_ACTIVE, goal.active);
		        values.put(KEY_PERMA, goal.permalink);
		 
		        db.update(TABLE_GOAL, values, KEY_ID + "=" + goal._id, null);
				
			}
			
			public void updateProgress(Progress p) {
				if(db == null){
					db = getWritableDatabase();					
				}
				
				// getContentValues leaves out goal_id and permalink, so an update keeps the row's
				// existing values for both.
				ContentValues values = getContentValues(p);	
		       		        
		        db.update(TABLE_PROGRESS, values, KEY_ID + "=" + p._id, null);
				
			}

			public void updateProgress(Progress p,int id) {
				if(db == null){
					db = getWritableDatabase();					
				}
				
				ContentValues values = getContentValues(p);	
		       		        
		        // The row is chosen by id, while the values set _id to p._id; switchPositions uses
		        // this to renumber a row.
		        db.update(TABLE_PROGRESS, values, KEY_ID + "=" + id, null);
			}
			
			/**
			 * _id is included, so an update can change a row's primary key to p._id.
			 */
			public ContentValues getContentValues(Progress p){
				ContentValues values = new ContentValues();
		        values.put(KEY_ID, p._id);
		        values.put(KEY_TITLE, p.title);
		        values.put(KEY_DATE, p.date);
		        values.put(KEY_DONE, p.done);
		        values.put(KEY_DAY, p.day);
		        values.put(KEY_MONTH, p.month);
		        values.put(KEY_YEAR, p.year);
		        values.put(KEY_HOUR, p.hour);
		        values.put(KEY_FOLDER, p.folder);
		        values.put(KEY_LAST, p.last_written);
		        values.put(KEY_TITLE_MAIN, p.title_main);
				
				return values;
			}
			
			
			
			/**
			 * Reads by column index, which depends on the SELECT * order set in onCreate; a null
			 * title or date becomes the text "null" through String.valueOf.
			 */
			private ArrayList<Goal> parseCursor(Cursor cursor){
				ArrayList<Goal> items = new ArrayList<Goal>();
				
				if(cursor.moveToFirst()){
					do{	
						Goal d = new Goal();
						d._id = cursor.getInt(0);
						d.title = String.valueOf(cursor.getString(1));
						d.date = String.valueOf(cursor.getString(2));
						d.progress = cursor.getInt(3);
						d.active = cursor.getInt(4);
						d.permalink = cursor.getString(5);	
						
						items.add(d);
				       
					}while(cursor.moveToNext());
				}
				cursor.close();
				
				return items;
			}
			
			private ArrayList<Progress> parseCursorProgress(Cursor cursor){
				ArrayList<Progress> items = new ArrayList<Progress>();
				
				if(cursor.moveToFirst()){
					do{	
						Progress p = new Progress();
						
						// A failure on any column leaves that field and the later ones at their
						// defaults, yet the object is still added to the list.
						try{
							p._id = cursor.getInt(0);
							p.title = String.valueOf(cursor.getString(1));
							p.date = String.valueOf(cursor.getString(2));					
							p.goal_id = cursor.getInt(3);
							p.done = cursor.getInt(4);
							p.permalink = cursor.getString(5);
							p.day = cursor.getInt(6);
							p.month = cursor.getInt(7);
							p.year = cursor.getInt(8);
							p.folder = cursor.getString(9);
							p.hour = cursor.getString(10);
							p.last_written = cursor.getInt(11);
							p.title_main = String.valueOf(cursor.getString(12));							
						}catch(Exception e){
							e.printStackTrace();
						}
						
						items.add(p);					       
					}while(cursor.moveToNext());
				}
				cursor.close();
				
				return items;
			}
			
			public void addProgress(Progress p) {				
				if(db == null || !db.isOpen())
					db  = this.getWritableDatabase();
				// _id and date come from table defaults, as in addGoal; a repeated permalink makes
				// the insert fail.
				ContentValues values = new ContentValues();
		        values.put(KEY_TITLE,p.title);
		        values.put(KEY_TITLE_MAIN,p.title_main);
		        values.put(KEY_DONE,p.done);		        
		        values.put(KEY_GOAL_ID,p.goal_id);
		        values.put(KEY_PERMA,p.permalink);
		        values.put(KEY_DAY,p.day);
		        values.put(KEY_MONTH,p.month);
		        values.put(KEY_YEAR,p.year);
		        values.put(KEY_FOLDER,p.folder);
		        values.put(KEY_HOUR,p.hour);
		        values.put(KEY_LAST,p.last_written);

		        // Inserting Row
		        db.insert(TABLE_PROGRESS, null, values);
		        Log.d(tag, "Progress added succesfully");
		    }

			public ArrayList<Progress> getProgress(int goal_id){
				String query = "";
				
				 // Results are newest first, by descending _id.
				 query = "SELECT * FROM " + TABLE_PROGRESS +" where "+KEY_GOAL_ID+" = "+goal_id+" ORDER BY "+KEY_ID + " desc";
			        	
				 if(db == null)
			        	db  = this.getWritableDatabase();
				 
				 Cursor cursor = db.rawQuery(query, null);
				 
				 return parseCursorProgress(cursor);				 
			}
			
			public Progress getProgress(String permalink){
				String query = "";
				ArrayList<Progress> progress = new ArrayList<Progress>();
				
				 query = "SELECT * FROM " + TABLE_PROGRESS +" where "+KEY_PERMA+" = ? ORDER BY "+KEY_ID + " desc";
			        	
				 if(db == null)
			        	db  = this.getWritableDatabase();
				 
				 Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(permalink) });				 
				 progress = parseCursorProgress(cursor);
				 
				 
				 // If several rows match, the one with the highest _id is returned.
				 if(progress.size() > 0){
					 return progress.get(0);
				 }else{
					 return null;
				 }
			}

			public Progress getSimilarProgress(Progress p) {
				String query = "";
				ArrayList<Progress> progress = new ArrayList<Progress>();
				
				 // Returns the row in the folder with the highest _id and does not exclude p, so
				 // callers remove p before calling it.
				 query = "SELECT * FROM " + TABLE_PROGRESS +" where "+KEY_FOLDER+" = ?"+" order by "+KEY_ID+" desc limit 1";
			        	
				 if(db == null)
			        	db  = this.getWritableDatabase();
				 
				
				 Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(p.folder) });
				
				 progress = parseCursorProgress(cursor);
				 
				 if(progress.size() > 0){
					 return progress.get(0);
				 }else{
					 return null;
				 }
			}

			public Progress getLastProgress(int goal_id) {
				String query = "";
				ArrayList<Progress> progress = new ArrayList<Progress>();
				
				 // The limit of 1 with descending _id returns the most recently inserted row for
				 // the goal, or null when it has none.
				 query = "SELECT * FROM " + TABLE_PROGRESS +" where "+KEY_GOAL_ID+" = "+goal_id+" order by "+KEY_ID + " desc limit 1";
			        	
				 if(db == null)
			        	db  = this.getWritableDatabase();
				 
				
				 Cursor cursor = db.rawQuery(query, null);
				
				 progress = parseCursorProgress(cursor);
				 
				 if(progress.size() > 0){
					 return progress.get(0);
				 }else{
					 return null;
				 }
			}

			/**
			 * Example with first._id 5 and second._id 8: row 5 is written with _id -1, row 8 is
			 * renumbered to 5, then row -1 becomes 8. The temporary -1 avoids two rows sharing a
			 * primary key mid-swap. Because goal_id and permalink are not rewritten, each row
			 * keeps its own data, and lists sorted by _id show the two in swapped order. At the
			 * end first._id is 8 and second._id is 5, matching the table.
			 */
			public void switchPositions(Progress first, Progress second) {
				int firstId = first._id;
				int secondId = second._id;
				int tempId = -1;
				
				first._id = tempId;
				second._id = firstId;
				
				updateProgress(first,firstId);
				updateProgress(second,secondId);				
				
				first._id = secondId;
				
				updateProgress(first,tempId);
			}
}
