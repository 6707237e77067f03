/*
 * Renders one row per ticket of an event: the holder's name or a free-ticket label, the ticket
 * number, the checksum, the scan time and a coloured state marker. The constructor copies the
 * tickets from the Tickets collection into the adapter in iteration order, and list positions
 * follow that order. getView reuses inflated rows through a ViewHolder kept in the view's tag and
 * sets every field on each call.
 */
package de.zennolin.android.barcode.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.zennolin.android.barcode.R;
import de.zennolin.android.barcode.activity.Utils;
import de.zennolin.android.barcode.model.Ticket;
import de.zennolin.android.barcode.model.Tickets;

public class TicketListAdapter extends ArrayAdapter<Ticket> {

    private Context context;
    /**
     * Loaded once per adapter and applied to the text fields of each newly inflated row.
     */
    private Typeface roboto_light;

    public TicketListAdapter(Context context, int textViewResourceId, Tickets tickets) {

        super(context, textViewResourceId);
        this.context = context;

        roboto_light = Utils.getRobotoLight(context);

        for (Ticket ticket : tickets) {
            add(ticket);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        View v = convertView;
        // A new row is inflated only when none is offered for reuse. Its child lookups are then
        // cached in the holder, so recycled rows skip findViewById.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.ticketlist_item, null);

            holder = new ViewHolder();
            holder.ticketlist_item = (LinearLayout) v.findViewById(R.id.ticketlist_item);

            holder.name_wrapper = (LinearLayout) v.findViewById(R.id.ticketlist_name_wrapper);
            holder.details_wrapper = (LinearLayout) v.findViewById(R.id.ticketlist_details_wrapper);

            holder.owner_name = (TextView) v.findViewById(R.id.ticket_owner);
            holder.owner_name.setTypeface(roboto_light);
            holder.ticket_number = (TextView) v.findViewById(R.id.ticket_number);
            holder.ticket_number.setTypeface(roboto_light);
            holder.ticket_checksum = (TextView) v.findViewById(R.id.ticket_checksum);
            holder.ticket_checksum.setTypeface(roboto_light);
            holder.ticket_scannedOn = (TextView) v.findViewById(R.id.ticket_scannedOn);
            holder.ticket_scannedOn.setTypeface(roboto_light);

            // The state field gets no typeface because only its background is changed below.
            holder.ticket_state = (TextView) v.findViewById(R.id.ticket_state);

            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        Ticket ticket = getItem(position);
        if (ticket != null) {

            // Free tickets show a fixed green label in place of a holder name, and other tickets
            // show the name in black. Both branches set the colour, so a recycled row is reset.
            if (ticket.isFreeticket()) {
                holder.owner_name.setText(context.getResources().getString(R.string.freeticket));
                holder.owner_name.setTextColor(context.getResources().getColor(R.color.green_dark));
            } else {
                holder.owner_name.setText(ticket.getName());
                holder.owner_name.setTextColor(context.getResources().getColor(R.color.black));
            }

            // Concatenating with an empty string turns the number into text, so setText receives a
            // CharSequence. An int passed directly would be read as a string resource id.
            holder.ticket_number.setText("" + ticket.getNumber());

            holder.ticket_checksum.setText(ticket.getChecksum());

            // A scan time of 0 or less means not yet scanned and shows a fixed message instead of
            // a date. A positive value is formatted as milliseconds.
            if (ticket.getScannedOn() > 0L) {
                holder.ticket_scannedOn.setText(Utils.formatDateCompact(ticket.getScannedOn()));
            } else {
                holder.ticket_scannedOn.setText(context.getResources().getString(R.string.tickets_not_yet_scanned));
            }

            // Green marks a used ticket with no conflict, and yellow a used ticket with a positive
            // conflict count. Every other case, including unused tickets, clears the background so
            // a recycled row loses its old marker.
            if (ticket.isUsed() && ticket.getConflict() == 0) {
                holder.ticket_state.setBackgroundResource(R.drawable.background_green);
            } else if (ticket.isUsed() && ticket.getConflict() > 0) {
                holder.ticket_state.setBackgroundResource(R.drawable.background_yellow);
            } else {
                holder.ticket_state.setBackgroundColor(Color.TRANSPARENT);
            }
        }

        return v;
    }

    public static class ViewHolder {
        public LinearLayout ticketlist_item;
        public LinearLayout name_wrapper;
        public LinearLayout details_wrapper;
        public TextView owner_name;
        public TextView ticket_number;
        public TextView ticket_checksum;
        public TextView ticket_state;
        public TextView ticket_scannedOn;
    }
}
