/*
 * Parses event XML with Android's element-listener SAX API. parseEventList and parseEventTitle
 * build lightweight SmallEvent summaries without touching the database. parseGeneric builds a full
 * Event and stores it as elements close: ticket classes when ticketClasses ends, tickets when
 * tickets ends, and the event itself when the root closes. It then deletes stored tickets of that
 * event that the XML no longer lists. All listeners share this object's fields, so the current
 * event, ticket and collected containers carry over between calls on the same instance.
 */
package de.zennolin.android.barcode.database;

import android.content.Context;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Log;
import android.util.Xml;

import de.zennolin.android.barcode.model.Event;
import de.zennolin.android.barcode.model.SmallEvent;
import de.zennolin.android.barcode.model.Ticket;
import de.zennolin.android.barcode.model.TicketClass;
import de.zennolin.android.barcode.model.TicketClasses;
import de.zennolin.android.barcode.model.Tickets;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLParser extends DefaultHandler {
	private Context context;
	/**
	 * Handed unchanged to insertTickets, which decides what it means.
	 */
	private boolean overwrite;
	private Database database;

    private ArrayList<Long> event_ids = new ArrayList<Long>();
    /**
     * Numbers of every ticket seen while parsing. After the parse, any stored ticket whose number
     * is missing here gets deleted. The list is never cleared, so it also keeps numbers from
     * earlier calls.
     */
    private ArrayList<Integer> ticket_numbers = new ArrayList<Integer>();
    private ArrayList<Integer> ticketClasses_ids = new ArrayList<Integer>();

    private long eventId;
    private Ticket ticket;
	private Event event;
	/**
	 * Both containers are created once with the parser and never reset, so each parseGeneric call
	 * appends to the same collections.
	 */
	private Tickets tickets = new Tickets();
	private TicketClasses ticketClasses = new TicketClasses();    
	private TicketClass ticketClass;
    //SmallEvent ist eine reduzierte Ansicht einer Veranstaltung
	private SmallEvent small_event;
	private ArrayList<SmallEvent> eventlist;

	public XMLParser(Context context, boolean overwrite) {
		super();
		
		this.context = context;
		this.database = Database.getInstance(context);
		this.overwrite = overwrite;
	}
	
	/**
	 * Returns null when the XML is malformed. The local stays null unless Xml.parse completes. A
	 * missing or non-numeric id or date attribute throws NumberFormatException from parseLong,
	 * which is not caught here.
	 */
	public ArrayList<SmallEvent> parseEventList(String xml_str) {
		RootElement root = new RootElement("events");
		ArrayList<SmallEvent> eventlist = null;
		this.eventlist = new ArrayList<SmallEvent>();
		
		Element event = root.getChild("event");
		
		event.setStartElementListener(new StartElementListener() {
			
			@Override
			public void start(Attributes attributes) {
				small_event = new SmallEvent();
				// Parsed as a long, as parseEventTitle does.
				small_event.eventId = Long.parseLong(attributes.getValue("", "id"));
				small_event.eventTitle = attributes.getValue("", "title");
				small_event.date = Long.parseLong(attributes.getValue("", "date"));
				// Cuts the time to its first five characters, so "19:30:00" becomes "19:30".
				// Shorter values are kept as they are.
				if(attributes.getValue("", "time").length() > 5) {
					small_event.time = attributes.getValue("", "time").substring(0, 5);
				} else {
					small_event.time = attributes.getValue("", "time");					
				}
				// parseBoolean is true only for "true" in any letter case, so a missing attribute
				// means false.
				small_event.closed = Boolean.parseBoolean(attributes.getValue("", "closed"));
			}
		});
		
		event.setEndElementListener(new EndElementListener() {
			
			@Override
			public void end() {
				// Each event element is added once it closes, after its start listener has filled
				// small_event, so entries keep document order.
				XMLParser.this.eventlist.add(small_event);
				Log.d("BODO", "Eventlist XML. Found: " + small_event.eventId + " / " + small_event.eventTitle);
			}
		});
		
		try {
			Xml.parse(xml_str, root.getContentHandler());
			eventlist = this.eventlist;
		} catch (SAXException e) {
		}
		
		return eventlist;
	}
	
	/**
	 * Only the root element's attributes are read; child elements are ignored. Unlike
	 * parseEventList, the time is not shortened, and closed is forced to true. Returns null on a
	 * read or parse error.
	 */
	public SmallEvent parseEventTitle(InputStream is) {
		SmallEvent event = null;
		RootElement root = new RootElement("event");
		small_event = new SmallEvent();
		
		root.setStartElementListener(new StartElementListener() {
			
			@Override
			public void start(Attributes attributes) {
				small_event.eventTitle = attributes.getValue("", "title");
				small_event.eventId = Long.parseLong(attributes.getValue("", "id"));
				small_event.date = Long.parseLong(attributes.getValue("", "date"));
				small_event.time = attributes.getValue("", "time");
				small_event.closed = true;
			}
		});
		
		try {
			Xml.parse(is, Xml.Encoding.UTF_8, root.getContentHandler());
			event = small_event;
		} catch(IOException e) {
			event = null;
		} catch (SAXException e) {
			event = null;
		}
		
		return event;
	}
		
	public Event parse(String xml_str) {
        return parseGeneric(xml_str);
    }

	public Event parse(BufferedReader is) {
		return parseGeneric(is);
	}
	
	public Event parse(InputStream is) {
        return parseGeneric(is);
	}
	
	/**
	 * Accepts a BufferedReader, InputStream or String and chooses the Xml.parse overload by
	 * runtime type. The root start listener runs before any child, so eventId and event are set
	 * before tickets and classes refer to them. Database writes happen inside the listeners during
	 * the parse. Ticket pruning follows only after a parse without errors, and an error returns
	 * null.
	 */
	public Event parseGeneric(Object is) {
		RootElement root = new RootElement("event");
		Element ticketClassesEl = root.getChild("ticketClasses");
		Element ticketClassEl = ticketClassesEl.getChild("ticketClass");
		Element ticketsEl = root.getChild("tickets");
		Element ticketEl = ticketsEl.getChild("ticket");
		
		root.setStartElementListener(new StartElementListener() {
			
			public void start(Attributes attributes) {
				event = new Event();
				eventId = Long.parseLong(attributes.getValue("", "id"));
				event.setId(eventId);
				event.setTitle(attributes.getValue("", "title"));
				event.setLocation(attributes.getValue("", "location"));
				event.setDate(Long.parseLong(attributes.getValue("", "date")));
				// Checked only when assertions are enabled; otherwise any time string is accepted.
				assert attributes.getValue("", "time").endsWith(":00") : "Time string does not end with ':00'. API changed!";
				if(attributes.getValue("", "time").length() > 5) {
					event.setTime(attributes.getValue("", "time").substring(0, 5));
				} else {
					event.setTime(attributes.getValue("", "time"));					
				}
				event.setSaleStart(Long.parseLong(attributes.getValue("", "saleStart")));
				event.setSaleEnd(Long.parseLong(attributes.getValue("", "saleEnd")));
				event.setDescription(attributes.getValue("", "description"));
				event.setDomain(attributes.getValue("", "domain"));
			}
		});
		
		root.setEndElementListener(new EndElementListener() {
			
			public void end() {
				// The event row is written last, on the closing root tag, after its ticket classes
				// and tickets have already been inserted.
				database.insertEvent(event);
				event_ids.add(event.getId());
			}
		});
		
		ticketsEl.setEndElementListener(new EndElementListener() {
			
			@Override
			public void end() {
				event.setTickets(tickets);
				// Writes the whole accumulated container at once, keyed by the id from the root's
				// start tag.
				database.insertTickets(tickets, eventId, overwrite);
			}
		});
		
		ticketEl.setStartElementListener(new StartElementListener() {
			
			@Override
			public void start(Attributes attributes) {
				ticket = new Ticket();
				ticket.setNumber(Integer.parseInt(attributes.getValue("", "number")));
				ticket.setEvent(eventId);
				ticket.setChecksum(attributes.getValue("", "checksum"));
				ticket.setName(attributes.getValue("", "name"));
				ticket.setClassId(Integer.parseInt(attributes.getValue("", "classId")));
				ticket.setPrice(Float.parseFloat(attributes.getValue("", "price")));
				ticket.setFreeticket(Boolean.parseBoolean(attributes.getValue("", "freeticket")));
				ticket.setBarcode(attributes.getValue("", "barcode"));
				ticket.setQrcode(attributes.getValue("", "qrcode"));
				ticket.setUsed(Boolean.parseBoolean(attributes.getValue("", "used")));
			}
		});
		
		ticketEl.setEndElementListener(new EndElementListener() {
			
			@Override
			public void end() {
				tickets.add(ticket);  
                ticket_numbers.add(ticket.getNumber());
            }
        });
        
        ticketClassEl.setStartElementListener(new StartElementListener() {

            @Override
            public void start(Attributes attributes) {
            	ticketClass = new TicketClass();
                ticketClass.setId(Integer.parseInt(attributes.getValue("", "id")));
                // event is already set here because the root start listener fires before any
                // nested element.
                ticketClass.setEvent(event.getId());
                ticketClass.setTitle(attributes.getValue("", "title"));
                ticketClass.setPrice(Float.parseFloat(attributes.getValue("", "price")));
                ticketClass.setTicketcount(Integer.parseInt(attributes.getValue("", "ticketcount")));
            }
        });
        
        ticketClassEl.setEndElementListener(new EndElementListener() {

            @Override
            public void end() {
            	ticketClasses.add(ticketClass);
            }
        });
        
        ticketClassesEl.setEndElementListener(new EndElementListener() {

            @Override
            public void end() {
            	event.setClasses(ticketClasses);
            	database.insertTicketClasses(ticketClasses);
                ticketClasses_ids.add(ticketClass.getId());
            }
        });
		
		// This local shadows the event field. The field is copied into it only after a successful
		// parse.
		Event event = null;
        try {
            if(is instanceof BufferedReader)
                Xml.parse((BufferedReader)is, root.getContentHandler());
            if(is instanceof InputStream)
                Xml.parse((InputStream)is, Xml.Encoding.UTF_8, root.getContentHandler());
            if(is instanceof String)
                Xml.parse((String)is, root.getContentHandler());
            
            // Removes stored tickets the XML no longer lists. For example, if the database holds
            // 1, 2 and 3 and the XML lists 1 and 3, ticket 2 is deleted. contains scans the list,
            // so the cost grows with stored times parsed tickets.
            ArrayList<Integer> all_ticket_ids = database.getTicketIDs(eventId);

            for(Integer number : all_ticket_ids) {
                if(!ticket_numbers.contains(number)) {
                    database.deleteTicket(eventId, number);
                }
            }
            event = this.event;

        } catch (IOException e) {
            e.printStackTrace();
            event = null;

        } catch (SAXException e) {
            e.printStackTrace();
            event = null;
        }

		return event;
	}
}
