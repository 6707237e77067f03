/*
 * Asks whether an event's data should be read again in full or only updated, and passes the choice
 * to the hosting activity. The fragment's arguments carry either an event id or a file name, and a
 * flag selects which of the listener's two overloads receives it. The dialog cannot be dismissed
 * without pressing one of its two buttons.
 */
package de.zennolin.android.barcode.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import de.zennolin.android.barcode.R;
import de.zennolin.android.barcode.activity.C;

public class ModeDialog extends DialogFragment {
	private OnModeSelectedListener listener;
	private long eventId;
    private String filename;
	private boolean fromSDCard;
	
	public interface OnModeSelectedListener {
		public void onModeSelected(long eventId, boolean overwrite);
        public void onModeSelected(String filename, boolean overwrite);
	}
	
	/**
	 * Fails right away on attach if the host activity does not implement the listener, instead of
	 * failing later when a button is clicked.
	 */
	@Override
    public void onAttach(Activity activity) {
		super.onAttach(activity);
    	
        try {
        	listener = (OnModeSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnModeSelectedListener");
        }
    }   
                    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	// getArguments must not be null. Absent keys fall back to Bundle defaults: 0, null and
    	// false.
    	eventId = getArguments().getLong(C.F_EVENT_ID);
        filename = getArguments().getString(C.F_EVENTLIST_FILENAME);
		fromSDCard = getArguments().getBoolean(C.F_EVENTLIST_FROM_SDCARD);
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    	builder.setMessage(R.string.database_overwrite);
    	
    	builder.setCancelable(false);
    	// DialogFragment hands its own flag to the dialog, so it is cleared here as well.
    	setCancelable(false);
    	
    	// "reread" reports overwrite as true and "update" reports it as false.
    	builder.setPositiveButton(getResources().getString(R.string.reread), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
                // With fromSDCard set, the file name overload is called and eventId is ignored;
                // otherwise the id overload is used.
                if(fromSDCard) {
                    listener.onModeSelected(filename, true);
                } else {
				    listener.onModeSelected(eventId, true);
                }
			}
		});
    	
    	builder.setNegativeButton(getResources().getString(R.string.update), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
                if(fromSDCard) {
                    listener.onModeSelected(filename, false);
                } else {
				    listener.onModeSelected(eventId, false);
                }
			}
		});
    	    	
        return builder.create();
    }
}
