/*
 * Shows every ticket of one event in a fast-scrolling list and opens a detail screen for the
 * tapped ticket. The event id comes in as a long extra on the launching intent. onCreate and
 * onResume both use it to load the event from the Database singleton and wrap its tickets in a
 * TicketListAdapter, so the adapter and the event field always come from the same read. A tap
 * looks up the ticket by its list position in event.getTickets() and passes its number and event
 * to TicketDetailActivity. The up button in the action bar closes the screen.
 */
package de.zennolin.android.barcode.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.MenuItem;

import de.zennolin.android.barcode.R;
import de.zennolin.android.barcode.adapter.TicketListAdapter;
import de.zennolin.android.barcode.database.Database;
import de.zennolin.android.barcode.model.Event;

public class TicketListActivity extends SherlockListActivity implements SectionIndexer {

    private Database database;
    private Event event = null;

    private TicketListAdapter adapter;
    /**
     * First visible list position and the pixel offset of that row's top, both recorded when a
     * ticket is tapped. onResume scrolls the rebuilt list back there.
     */
    private int index = 0;
    private int top = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("BODO", "starting ticketlist activity");

        setContentView(R.layout.ticketlist);

        final ListView listView = getListView();
        listView.setFastScrollEnabled(true);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        database = Database.getInstance(this);
        // 0 is the default returned when the extra is absent, so an id of 0 is treated as no
        // event.
        long eventId = getIntent().getLongExtra(C.F_EVENT_ID, 0L);

        if (eventId != 0L) {
            event = database.getEvent(eventId);
            Log.d("BODO", "Eventliste '" + event.getTitle() + "', id: " + eventId + " loaded.");
            adapter = new TicketListAdapter(this, R.layout.ticketlist_item, event.getTickets());
        } else {
            Log.e("BODO", "No eventId found!");
            // Returning here skips setListAdapter and the title, because both need a loaded event.
            finish();
            return;
        }

        setListAdapter(adapter);

        // Events Titel im Actionbar
        this.setTitle(getResources().getString(R.string.ticket_list) + " " + event.getTitle());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads the event and rebuilds the adapter on every resume, so the list shows the stored
        // ticket state rather than the copy loaded in onCreate. On first start the adapter is
        // therefore built twice.
        database = Database.getInstance(this);

        long eventId = getIntent().getLongExtra(C.F_EVENT_ID, 0L);

        if (eventId != 0L) {
            event = database.getEvent(eventId);
            Log.d("BODO", "Eventliste '" + event.getTitle() + "', id: " + eventId + " loaded.");
            adapter = new TicketListAdapter(this, R.layout.ticketlist_item, event.getTickets());
        }

        setListAdapter(adapter);
        getListView().setSelectionFromTop(index, top);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        index = getListView().getFirstVisiblePosition();
        View vTop = getListView().getChildAt(0);
        // getChildAt(0) is null when no rows are laid out, so the offset falls back to 0.
        top = (vTop == null) ? 0 : vTop.getTop();

        Intent tdActivity = new Intent(TicketListActivity.this, TicketDetailActivity.class);
        // position indexes event.getTickets() directly, which matches the adapter because the
        // adapter was filled from that list in iteration order.
        tdActivity.putExtra("de.zennolin.android.barcode.ticket.number", event.getTickets().get(position).getNumber());
        tdActivity.putExtra("de.zennolin.android.barcode.ticket.event", event.getTickets().get(position).getEvent());
        startActivity(tdActivity);
    }

    @Override
    public int getPositionForSection(int section) {
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    @Override
    public Object[] getSections() {
        // Labels are fixed steps. Up to 500 tickets gives ten labels 0, 10, ..., 90. Above that
        // there are twenty labels 0, 20, ..., 380, for example with 600 tickets.
        Integer[] res;
        int cnt = 0, size = event.getTickets().size();
        if (size <= 500) {
            res = new Integer[10];
            res[0] = 0;
            for (cnt = 1; cnt < 10; cnt++) res[cnt] = res[cnt - 1] + 10;
        } else {
            res = new Integer[20];
            res[0] = 0;
            for (cnt = 1; cnt < 20; cnt++) res[cnt] = res[cnt - 1] + 20;
        }
        return res;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                // The home item is the up arrow enabled in onCreate, and finishing returns to the
                // previous screen. The item is still passed on to the superclass.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
