package net.ixteto.walktracker.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.DialogFragment;

import com.tyczj.extendedcalendarview.Event;

import java.util.ArrayList;
import java.util.List;

import net.ixteto.walktracker.R;

/**
 * Dialog that lists the descriptions of the given events and reports the selected one.<br/>
 * Call {@link #init(SelectTripDialogListener, ArrayList)} before showing it.
 */
public class SelectTripDialogFrag extends DialogFragment {
    private static final String TAG = "SelectTripDialogFrag";

    private ArrayList<Event> events = null;

    /** Receives the selected trip. */
    private SelectTripDialogListener listener = null;

    /**
     * Must be implemented to receive the trip selected in this dialog.
     */
    public interface SelectTripDialogListener {
        void onTripSelected(Event selectedTrip);
    }

    /**
     * Must be called before the dialog is shown. These fields are not kept in the saved state, so
     * a recreated dialog starts with no events and no listener.
     */
    public void init(SelectTripDialogListener list, ArrayList<Event> ev) {
        listener = list;
        events = ev;
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Get the events descriptions
        List<String> dialogItems = new ArrayList<>();
        // Without events the dialog shows an empty list.
        if (events != null) {
            for (Event event : events) {
                dialogItems.add(event.getDescription());
            }
        }

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Add a custom title
        builder.setTitle(R.string.dialog_select_trip_title);
        
        // Items are built in event order, so the clicked index is also the index into events.
        CharSequence[] dialogItemsArr = dialogItems.toArray(new CharSequence[dialogItems.size()]);

        builder.setItems(dialogItemsArr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.v(TAG, "Selected: " + which + " event.");

                if (listener != null) {
                    // events is non-null here, since a click is only possible when items were
                    // built from it.
                    listener.onTripSelected(events.get(which));
                }
            }
        });
        
        // Create the AlertDialog object and return it
        return builder.create();
    } 
}
