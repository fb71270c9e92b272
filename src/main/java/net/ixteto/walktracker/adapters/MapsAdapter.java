/*
 * Binds a list of Map entries to rows that show an icon, a downloaded marker, the name and a
 * modification time. Each row keeps its child views in a ViewHolder stored in the view's tag.
 * Recycled rows therefore skip the findViewById lookups and only rebind data.
 */
package net.ixteto.walktracker.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.List;

import net.ixteto.walktracker.R;
import net.ixteto.walktracker.domain.Map;

public class MapsAdapter extends ArrayAdapter<Map> { 
    private final List<Map> maps;

    /**
     * Because the field is static, each new adapter replaces it for all instances, so every
     * adapter inflates with the context of the one built most recently.
     */
    private static LayoutInflater inflater = null;

    public MapsAdapter(Context context, int textViewResourceId, List<Map> list) {
      super(context, textViewResourceId, list);

      this.maps = list;
      inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    @Override
    public int getCount() {
       // Counts the list held here, which is the same list given to the superclass.
       return maps.size();
    }

    /* Views will be reused */
    private static class ViewHolder{
        private ImageView thumbnailImageView;
        private ImageView importedImageView;
        private TextView nameTextView;
        private TextView lastModifiedTextView;
    }
    
    // The date/time format
    private static final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");

    @Override
    public View getView(int pos, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        if(view==null) {
            view = inflater.inflate(R.layout.listitem_map, null, false);
            viewHolder = new ViewHolder();

            viewHolder.thumbnailImageView    = view.findViewById(R.id.idThumbNailImageView);
            viewHolder.nameTextView          = view.findViewById(R.id.nameTextView);
            viewHolder.lastModifiedTextView  = view.findViewById(R.id.lastModifiedTextView);
            viewHolder.importedImageView     = view.findViewById(R.id.importedImageView);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)view.getTag(); //We've just avoided calling findViewById() on resource every time
        }

        Map map = maps.get(pos);

        // A null entry leaves a recycled row showing its previous content.
        if(map!=null) {
          // Folders get the folder icon and all other entries the map icon.
          viewHolder.thumbnailImageView.setImageResource(map.isDirectory() ? R.drawable.ic_folder : R.drawable.ic_map);

          viewHolder.importedImageView.setVisibility(map.isDownloaded() ? View.VISIBLE : View.INVISIBLE);

          viewHolder.nameTextView.setText(map.getName());
          // Folders and undated entries get empty text, which also clears a date left behind by a
          // recycled row. The month abbreviation follows the default locale of DATE_TIME_FORMAT.
          if(null!=map.getLastModified() && !map.isDirectory()) {
              viewHolder.lastModifiedTextView.setText(DATE_TIME_FORMAT.format(map.getLastModified()));
          } else {
              viewHolder.lastModifiedTextView.setText("");
          }
        }

        return view;
     }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id only stays with its entry while the list order
        // is unchanged.
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }
}
