/*
 * Builds model objects from the current row of a database cursor, reading every column by fixed
 * position rather than by name. The select that produced the cursor must therefore list its
 * columns in exactly this order. The cursor is never moved, so the caller positions it on a row
 * first.
 */
package de.zennolin.android.barcode.database;

import android.database.Cursor;

import de.zennolin.android.barcode.model.Event;
import de.zennolin.android.barcode.model.SmallEvent;
import de.zennolin.android.barcode.model.Ticket;
import de.zennolin.android.barcode.model.TicketClass;
import de.zennolin.android.barcode.model.TicketClasses;
import de.zennolin.android.barcode.model.Tickets;

public class ModelInflater {
	/**
	 * Reads columns 0 to 8 in order. The Tickets and TicketClasses containers are attached empty;
	 * they are not filled from this row.
	 */
	public static Event inflateEvent(Cursor c) {
		Event event = new Event();
		event.setTickets(new Tickets());
		event.setClasses(new TicketClasses());
		event.setId(c.getLong(0));
		event.setTitle(c.getString(1));
		event.setLocation(c.getString(2));
		event.setDate(c.getLong(3));
		event.setTime(c.getString(4));
		event.setSaleStart(c.getLong(5));
		event.setSaleEnd(c.getLong(6));
		event.setDescription(c.getString(7));
		event.setDomain(c.getString(8));
		return event;
	}
	
	/**
	 * Uses the same column layout as inflateEvent but skips column 2 and reads only id, title,
	 * date and time. closed is always set to true.
	 */
	public static SmallEvent inflateSmallEvent(Cursor c) {
		SmallEvent event = new SmallEvent();
		event.eventId = c.getLong(0);
		event.eventTitle = c.getString(1);
		event.date = c.getLong(3);
		event.time = c.getString(4);
		event.closed = true;
		return event;
	}
	
	public static Ticket inflateTicket(Cursor c) {
		Ticket ticket = new Ticket();
		ticket.setNumber(c.getInt(0));
        ticket.setEvent(c.getLong(1));
        ticket.setChecksum(c.getString(2));
        ticket.setName(c.getString(3));
        ticket.setClassId(c.getInt(4));
        ticket.setPrice(c.getFloat(5));
        // Any nonzero stored value counts as true, so both 1 and 2 give a free ticket.
        ticket.setFreeticket(c.getInt(6) == 0 ? false : true);
        ticket.setBarcode(c.getString(7));
        ticket.setQrcode(c.getString(8));
        ticket.setUsed(c.getInt(9) == 0 ? false : true);
        ticket.setScannedOn(c.getLong(10));
        ticket.setConflict(c.getInt(11));
        return ticket;
	}
	
	public static TicketClass inflateTicketClass(Cursor c) {
		TicketClass tc = new TicketClass();
        tc.setId(c.getInt(0));
        tc.setEvent(c.getLong(1));
        tc.setTitle(c.getString(2));
        tc.setPrice(c.getFloat(3));
        tc.setTicketcount(c.getInt(4));
        return tc;
	}
}
