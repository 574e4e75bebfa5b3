/*
 * Holds one row of the progress table as DbHandler.parseCursorProgress fills it, including the
 * folder and last_written flag. It also offers a text summary and the date part of the stored
 * timestamp.
 */
package com.renrenix.listaseventossucesos.localdb;

public class Progress{
public String title;
public String date;
public int _id;
public int goal_id;
public int done = 1;
public int day;
public int month;
public int year;
public String permalink;
public String folder;
public String hour;
public int last_written = 0;
public String title_main = "";

public String describe(){
	return "ID: "+_id+"| Title: "+title+ "|Last: "+last_written +"| Folder: "+folder+"| Day: "+day+"| Month: "+month+"| Year: "+year+ " | Done: "+done+" | Goal id: "+goal_id+" |Date: "+date+" |Perma: "+permalink;
}

public String get_date(){
	try{
		// The text before the first space is returned; for a null date the split throws and null
		// comes back.
		String[] sa = date.split(" ");
		if(sa.length> 0){
			return sa[0];
		}else{
			return date;
		}
	}catch(Exception e){
		return date;
	}
}

}
