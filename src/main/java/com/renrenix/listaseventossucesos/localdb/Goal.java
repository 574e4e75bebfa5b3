/*
 * Holds one row of the goals table as filled by DbHandler.parseCursor, along with a text summary
 * and the date part of the stored timestamp. As a Comparator it sorts higher active values first.
 */
package com.renrenix.listaseventossucesos.localdb;

import java.util.Comparator;

public class Goal implements Comparator<Goal>{
public int _id;
public String title;
public String date; 
public int progress;
public String permalink;
public String title_main = "";
public int active = 0;
public int amount_events = 0;

public String describe(){
	return "ID: "+_id+"| Progress: "+progress+ " |Date: "+date+" |Perma: "+permalink+" |Active: "+active;
}

public String get_date(){
	try{
		// A non-null date always splits into at least one piece, so the text before the first
		// space comes back; a null date throws, and null is returned.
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

@Override
public int compare(Goal goal1, Goal goal2) {
	// Example: active 1 against 0 gives -1, so goal1 sorts ahead.
	return goal2.active - goal1.active;
}

}
