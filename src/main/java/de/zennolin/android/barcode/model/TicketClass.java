/*
 * A serializable value object for one price class of an event: its id, the id of the event it
 * belongs to, a title, a price and a ticket count.
 */
package de.zennolin.android.barcode.model;

import java.io.Serializable;

/**
 * A price class of an event's tickets.
 */
public class TicketClass implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private long event;
	private String title;
	private float price;
	/**
	 * Stored as delivered; nothing here keeps it in step with the event's ticket list.
	 */
	private int ticketcount;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public long getEvent() {
		return event;
	}

	public void setEvent(long event) {
		this.event = event;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public int getTicketcount() {
		return ticketcount;
	}

	public void setTicketcount(int ticketcount) {
		this.ticketcount = ticketcount;
	}
}
