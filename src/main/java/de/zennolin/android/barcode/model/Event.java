/*
 * A mutable holder for one event's details, plus its Tickets and TicketClasses collections. Both
 * collections are created empty, so insertTicket works on a fresh instance without any setter
 * being called first.
 */
package de.zennolin.android.barcode.model;

/**
 * An event with its ticket classes and tickets. Dates and sale times are in seconds.
 */
public class Event {

	private long id;
	private String title;
	private String location;
	private long date;
	private String time;
	private long saleStart;
	private long saleEnd;
	private String description;
	private String domain;
	/**
	 * Starts as an empty collection. setTickets swaps in another one, and insertTicket then adds
	 * to that replacement.
	 */
	private Tickets tickets = new Tickets();
	private TicketClasses classes = new TicketClasses();

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public long getSaleStart() {
		return saleStart;
	}

	public void setSaleStart(long saleStart) {
		this.saleStart = saleStart;
	}

	public long getSaleEnd() {
		return saleEnd;
	}

	public void setSaleEnd(long saleEnd) {
		this.saleEnd = saleEnd;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public Tickets getTickets() {
		return tickets;
	}

	public void setTickets(Tickets tickets) {
		this.tickets = tickets;
	}

	public void setClasses(TicketClasses classes) {
		this.classes = classes;
	}

	/**
	 * Adds to whichever collection tickets currently points at, so a collection passed to
	 * setTickets earlier receives the ticket.
	 */
	public void insertTicket(Ticket ticket) {
		tickets.add(ticket);
	}
}
