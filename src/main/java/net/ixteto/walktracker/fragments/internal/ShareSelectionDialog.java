package net.ixteto.walktracker.fragments.internal;

import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import net.ixteto.walktracker.R;

/**
 * Asks how a trip is shared. The listener gets the index of the chosen item: 0 picture, 1 map,
 * 2 GPX file and, only with withWiki, 3 the wiki wizard (the order ShowMapFragment expects).
 */
public class ShareSelectionDialog {

    public void show(FragmentActivity activity, boolean withWiki, DialogInterface.OnClickListener listener) {
        List<CharSequence> items = new ArrayList<>();
        items.add(activity.getString(R.string.share_selection_picture));
        items.add(activity.getString(R.string.share_selection_map));
        items.add(activity.getString(R.string.share_selection_gpx));
        if (withWiki) {
            items.add(activity.getString(R.string.share_selection_wiki));
        }

        new AlertDialog.Builder(activity)
                .setIcon(android.R.drawable.ic_menu_share)
                .setTitle(R.string.share_selection_title)
                .setItems(items.toArray(new CharSequence[0]), listener)
                .show();
    }
}
