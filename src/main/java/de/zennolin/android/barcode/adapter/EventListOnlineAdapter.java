/*
 * Lists the events supplied by EventListOnlineActivity as SmallEvent objects, showing title, date,
 * time and open or closed state. The constructor copies the given list into the adapter and logs
 * each entry. getView styles each row from the SmallEvent at its position and reuses inflated
 * views through a ViewHolder kept in the view's tag. isEnabled limits selection to closed events.
 */
package de.zennolin.android.barcode.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.zennolin.android.barcode.R;
import de.zennolin.android.barcode.activity.EventListOnlineActivity;
import de.zennolin.android.barcode.activity.Utils;
import de.zennolin.android.barcode.model.SmallEvent;

import java.util.ArrayList;

public class EventListOnlineAdapter extends ArrayAdapter<SmallEvent> {

    /**
     * Used as the adapter's context and also for system services and resources.
     */
    private EventListOnlineActivity activity;
    private Typeface robotoLight;

    public EventListOnlineAdapter(EventListOnlineActivity activity, int textViewResourceId, ArrayList<SmallEvent> eventlist) {

        super(activity, textViewResourceId);
        this.activity = activity;
        robotoLight = Utils.getRobotoLight(activity);

        // Events are added one by one in list order, so an adapter position equals the index in
        // eventlist. Because add puts them into the adapter's own list, later changes to eventlist
        // do not reach the adapter.
        for (SmallEvent event : eventlist) {
            Log.d("BODO", "Eventlist Adapter, Event " + event.eventId + " / " + event.eventTitle
                    + ", closed: " + event.closed + " added.");
            add(event);
        }
        Log.d("BODO", "Eventlist Adapter. List size: " + eventlist.size());
    }

    @Override
    public boolean isEnabled(int position) {
        // Only closed events are selectable, so open ones appear greyed and ignore taps.
        return getItem(position).closed;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder;

        // Child views are inflated and looked up only when no row is offered for reuse. Otherwise
        // the holder stored in the tag supplies them.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.eventlistonline_item, null);
            holder = new ViewHolder();
            holder.eventlist_item = (LinearLayout) v.findViewById(R.id.eventlist_item);
            holder.icon = (ImageView) v.findViewById(R.id.eventlist_icon);
            holder.name = (TextView) v.findViewById(R.id.eventlist_name);
            holder.name.setTypeface(robotoLight);
            holder.date = (TextView) v.findViewById(R.id.eventlist_date);
            holder.date.setTypeface(robotoLight);
            holder.time = (TextView) v.findViewById(R.id.eventlist_time);
            holder.time.setTypeface(robotoLight);
            holder.closed = (TextView) v.findViewById(R.id.eventlist_closed);
            holder.closed.setTypeface(robotoLight);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        SmallEvent e = getItem(position);
        if (e != null) {
            holder.name.setText(e.eventTitle);
            // date holds seconds, so it is multiplied by 1000 for the millisecond formatter. The
            // long literal keeps the product in long arithmetic.
            holder.date.setText(Utils.formatDateOnly(e.date * 1000L));
            // Unlike the local list, the time string is shown as received, with no trimming and no
            // null check, so a null time appears as the text null.
            holder.time.setText(e.time + " " + activity.getResources().getString(R.string.oclock));

            // Both branches set all colours, texts and the icon, so a recycled row never keeps the
            // previous event's styling. Open events get light grey text and a faint icon (alpha
            // 20). Closed ones get anthracite text and a fully opaque icon.
            if (!e.closed) {
                holder.name.setTextColor(0xFFCCCCCC);
                holder.date.setTextColor(0xFFCCCCCC);
                holder.time.setTextColor(0xFFCCCCCC);
                holder.closed.setTextColor(0xFFCCCCCC);
                holder.closed.setText(R.string.event_open);
                holder.icon.setAlpha(20);
                holder.icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_list_open));
            } else {
                holder.name.setTextColor(activity.getResources().getColor(R.color.anthracite));
                holder.date.setTextColor(activity.getResources().getColor(R.color.anthracite));
                holder.time.setTextColor(activity.getResources().getColor(R.color.anthracite));
                holder.closed.setTextColor(activity.getResources().getColor(R.color.anthracite));
                holder.closed.setText("");
                holder.icon.setAlpha(255);
                holder.icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_list_closed));
            }
        }

        return v;
    }

    public static class ViewHolder {
        public LinearLayout eventlist_item;
        public ImageView icon;
        public TextView name;
        public TextView date;
        public TextView time;
        public TextView closed;
    }
}
