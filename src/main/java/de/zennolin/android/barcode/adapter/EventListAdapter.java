/*
 * Builds the list of locally stored event files, showing each event's title, date, time and open
 * or closed state. The constructor parses each file's title data through FileHandler and keeps a
 * file only when parsing succeeds. It then adds the file to the adapter and its parsed SmallEvent
 * to a parallel list at the same time. Because both lists grow together, a row's position indexes
 * both the File from getItem and the SmallEvent in events. Rows reuse inflated views through a
 * ViewHolder stored in the view's tag.
 */
package de.zennolin.android.barcode.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.zennolin.android.barcode.R;
import de.zennolin.android.barcode.activity.Utils;
import de.zennolin.android.barcode.database.FileHandler;
import de.zennolin.android.barcode.model.SmallEvent;

import java.io.File;
import java.util.ArrayList;

public class EventListAdapter extends ArrayAdapter<File> {

    private Context context;
    /**
     * Parallel to the adapter's items: entry i is the parsed data for file i. Only the constructor
     * adds to it.
     */
    private ArrayList<SmallEvent> events = new ArrayList<SmallEvent>();

    private Typeface robotoLight;

    public EventListAdapter(Context context, int textViewResourceId, File[] files) {
        super(context, textViewResourceId);

        this.context = context;
        // Loaded once per adapter and applied to each newly inflated row.
        robotoLight = Utils.getRobotoLight(context);

        // only add valid events to the listview
        for (File f : files) {
            // Only the file name is passed. A null result means the file could not be read as an
            // event, and it is left out of both lists.
            SmallEvent small_event = FileHandler.parseXMLTitle(context, f.getName());
            if (small_event != null) {
                events.add(small_event);
                add(f);
            }
        }
    }

    /**
     * Returns the parsed data for the row at position.
     */
    public SmallEvent getEvent(int position) {
        return events.get(position);
    }

    @Override
    public boolean isEnabled(int position) {
        // Only rows of closed events can be selected, so open events are shown but cannot be
        // clicked.
        return events.get(position).closed;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder;

        // A null convertView means there is no row to recycle, so a new one is inflated and its
        // child views are looked up once and kept in the holder.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.eventlist_item, null);

            holder = new ViewHolder();
            holder.eventlist_item = (LinearLayout) v.findViewById(R.id.eventlist_item);
            holder.icon = (ImageView) v.findViewById(R.id.eventlist_icon);
            holder.filename = (TextView) v.findViewById(R.id.eventlist_name);
            holder.filename.setTypeface(robotoLight);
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

        File f = getItem(position);
        if (f != null) {
            holder.filename.setText(events.get(position).eventTitle);
            // SmallEvent.date is in seconds and is scaled to milliseconds for the formatter, so 1
            // becomes 1000.
            holder.date.setText(Utils.formatDateOnly(events.get(position).date * 1000L));

            // A missing time clears the field, so a recycled row does not keep the previous
            // event's time.
            if (events.get(position).time != null) {
                holder.time.setText(Utils.formatTime(events.get(position).time) + " " + context.getResources().getString(R.string.oclock));
            } else {
                holder.time.setText("");
            }

            // Every colour, text and icon is set in both branches, because a recycled row would
            // otherwise keep the styling of the event it last showed.
            if (events.get(position).closed) {
                holder.filename.setTextColor(context.getResources().getColor(R.color.anthracite));
                holder.date.setTextColor(context.getResources().getColor(R.color.anthracite));
                holder.time.setTextColor(context.getResources().getColor(R.color.anthracite));
                holder.closed.setTextColor(context.getResources().getColor(R.color.anthracite));
                holder.closed.setText("");
                holder.icon.setAlpha(255);
                holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_list_closed));
            } else {
                holder.filename.setTextColor(0xFFCCCCCC);
                holder.date.setTextColor(0xFFCCCCCC);
                holder.time.setTextColor(0xFFCCCCCC);
                holder.closed.setTextColor(0xFFCCCCCC);
                holder.closed.setText(R.string.event_open);
                // For open events the icon is nearly transparent (alpha 20 of 255) and the text is
                // opaque light grey. Closed events get anthracite text and a fully opaque icon.
                holder.icon.setAlpha(20);
                holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_list_open));
            }
        }

        return v;
    }

    public static class ViewHolder {
        public LinearLayout eventlist_item;
        public ImageView icon;
        public TextView closed;
        public TextView filename;
        public TextView date;
        public TextView time;
    }
}
