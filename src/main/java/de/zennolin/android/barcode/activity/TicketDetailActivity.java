/*
 * Shows one ticket of one event and lets the user switch it between used and unused. The ticket is
 * looked up in the database by the event id and ticket number passed as intent extras. The click
 * handler writes the new state with insertScannedOn. It then mirrors that state on the in-memory
 * Ticket, the button label and the scanned-on text, so the screen never reloads from the database.
 * The Up button just finishes the activity.
 */
package de.zennolin.android.barcode.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

import de.zennolin.android.barcode.R;
import de.zennolin.android.barcode.database.Database;
import de.zennolin.android.barcode.model.Event;
import de.zennolin.android.barcode.model.Ticket;
import de.zennolin.android.barcode.model.TicketClass;

public class TicketDetailActivity extends SherlockActivity  {

	private Event event;
	private Ticket ticket;
	private TicketClass ticketClass;
	private long eventId;
	private int ticketNumber;

	private Database database;
	
	private Typeface robotoLight, robotoRegular;
	
	private TextView ticket_scannedOn;
	private Button   mark_button;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.ticketdetail);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		robotoLight = Utils.getRobotoLight(this);
		robotoRegular = Utils.getRobotoRegular(this);
		
		// Both extras default to 0 when missing.
		ticketNumber = getIntent().getIntExtra("de.zennolin.android.barcode.ticket.number", 0);
		eventId      = getIntent().getLongExtra("de.zennolin.android.barcode.ticket.event", 0);

		// fill the fields (finally)
		database = Database.getInstance(this);
				
		// Looked up by event id and ticket number, not by scanned text as on the scan screen.
		ticket = database.getTicket(eventId, ticketNumber);							
		event = database.getEvent(eventId);
		
		setTitle(getResources().getString(R.string.ticket_detail) + (ticket != null ? " " + ticket.getName() : ""));
		
		final TextView	event_name = (TextView)findViewById(R.id.event_name); 
		event_name.setTypeface(robotoLight);
		
		final TextView ticket_price = (TextView)findViewById(R.id.ticket_price);
		ticket_price.setTypeface(robotoLight);
		
		final TextView ticket_class = (TextView)findViewById(R.id.ticket_class);
		ticket_class.setTypeface(robotoLight);
		
		final TextView owner_name   = (TextView)findViewById(R.id.owner_name);
		owner_name.setTypeface(robotoLight);
		
		final TextView ticket_number= (TextView)findViewById(R.id.ticket_number);
		ticket_number.setTypeface(robotoLight);
		
		final TextView ticket_checksum = (TextView)findViewById(R.id.ticket_checksum);
		ticket_checksum.setTypeface(robotoLight);
		
		ticket_scannedOn = (TextView)findViewById(R.id.ticket_scannedOn);
		ticket_scannedOn.setTypeface(robotoLight);
		
		mark_button  = (Button)findViewById(R.id.manual_scan_button);
		mark_button.setTypeface(robotoRegular);
		
		// Views are filled and the click listener is attached only when a ticket was found.
		// Without one the button has no handler.
		if (ticket != null) {
			// The class supplies both the price and the class title shown below.
			ticketClass = database.getTicketClass(event.getId(), ticket.getClassId());
			
			event_name.setText(event.getTitle());
	
			ticket_number.setText("" +ticket.getNumber());
			ticket_checksum.setText(ticket.getChecksum());
	
			// set price 
			if (ticket.isFreeticket())
				ticket_price.setText(getResources().getString(R.string.freeticket));
			else
				ticket_price.setText(Utils.formatCurrency(ticketClass.getPrice()));
	
			owner_name.setText(ticket.getName());
			ticket_class.setText(ticketClass.getTitle());
			
			// A scan time of 0 or less counts as not scanned and shows empty text. The button
			// label below names the action a click will perform.
			if (ticket.getScannedOn() > 0)
				ticket_scannedOn.setText(
						getResources().getString(R.string.devalidated) + '\n' + Utils.formatDate(ticket.getScannedOn()));
			else
				ticket_scannedOn.setText("");

			// if the button is clicked, the ticket is re-validated
			if (ticket.isUsed())	
				mark_button.setText(getResources().getString(R.string.ticket_revalidate));
			else
				mark_button.setText(getResources().getString(R.string.ticket_devalidate));

			// The handler reads ticket and event, so it is attached only inside this non-null
			// branch.
			mark_button.setOnClickListener(button_handler);
		}
	}

	/**
	 * if the button is clicked, the ticket is re-validated/disabled
	 */
	View.OnClickListener button_handler = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// A used ticket is reset by storing scan time 0 with used false. An unused ticket gets
			// the current time with used true. Each branch then flips the label, the text and the
			// ticket flags to match.
			if (ticket.isUsed()) {
				database.insertScannedOn(event.getId(), ticket.getNumber(), 
						0,
						false);
				
				// TODO: put this chain in class "Ticket"
				mark_button.setText(getResources().getString(R.string.ticket_devalidate));
				ticket.setScannedOn(0);
				ticket_scannedOn.setText("");
				ticket.setUsed(false);
			}
			else {
				database.insertScannedOn(event.getId(), ticket.getNumber(), 
						System.currentTimeMillis(), 
						true);
				
				// TODO: put this chain in class "Ticket"
				mark_button.setText(getResources().getString(R.string.ticket_revalidate));
				ticket.setScannedOn(System.currentTimeMillis());
				ticket_scannedOn.setText(getResources().getString(R.string.devalidated) + '\n' + 
						Utils.formatDate(ticket.getScannedOn()));
				ticket.setUsed(true);
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
    		case android.R.id.home:
    			// finish returns to whichever screen opened this one. The superclass still sees
    			// every item afterwards.
    			finish();

    			break;
    		default:
    			break;
			}
		return super.onOptionsItemSelected(item);
	}
}
