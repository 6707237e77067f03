/*
 * Plain data holder for one event's id, date, title, time and closed flag.
 */
package de.zennolin.android.barcode.model;

public class SmallEvent {

	public long eventId;
	public long date;
	public String eventTitle;
	public String time;
	public boolean closed;
	
}
