/*
 * Shows trips as list rows with a thumbnail from app storage, a difficulty dot, source markers, a
 * generated name and the end point's name. Rows are recycled through a ViewHolder kept in the view
 * tag. While FollowManager reports that a trip is being followed, all other rows are dimmed and
 * report themselves disabled, so only that trip can be picked.
 */
package net.ixteto.walktracker.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import net.ixteto.walktracker.R;
import net.ixteto.walktracker.domain.BasicTrip;
import net.ixteto.walktracker.domain.Trip;
import net.ixteto.walktracker.managers.follow.FollowManager;
import net.ixteto.walktracker.trip.TripUtil;

public class TripAdapter extends ArrayAdapter<Trip> {  
    /**
     * Thumbnails are files in getFilesDir named prefix + trip id + extension; for example, trip id
     * 42 gives thumb_42.png.
     */
    public static final String  THUMB_PREFIX    = "thumb_";
    public static final String  THUMB_EXTENSION = ".png";
    public static final int     THUMB_HEIGHT    = 200;

    private final Context       context;
    private final List<Trip>    trips;
    private final LayoutInflater inflater;
    private final boolean       useMiles;
    
    private FollowManager followManager;
    
    public TripAdapter(Context context, int textViewResourceId, List<Trip> trips, boolean useMiles) {
        super(context, textViewResourceId, trips);
        
        // The instance is fetched once, but its follow state is queried on every getView and
        // isEnabled call, so a change shows when the list next redraws.
        this.followManager = FollowManager.getInstance();
        
        this.context = context;
        this.trips        = trips;
        this.inflater    = LayoutInflater.from(this.context);
        this.useMiles    = useMiles;
    }
    
    @Override
    public int getCount() {
       return trips.size();
    }

    /* Views will be reused */
    private static class ViewHolder{
        private ImageView thumbnailImageView;
        private TextView dateTimeTextView;
        private TextView geocodingTextView;
        private ImageView difficultyImageView;
        private ImageView importedImageView;
        private ImageView automaticImageView;
    }
    
    @Override
    public View getView(int pos, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        if(view==null) {
            view = inflater.inflate(R.layout.listitem_trip, null, false);
            viewHolder = new ViewHolder();

            viewHolder.thumbnailImageView    = view.findViewById(R.id.idThumbNailImageView);
            viewHolder.dateTimeTextView      = view.findViewById(R.id.dateTimeTextView);
            viewHolder.difficultyImageView   = view.findViewById(R.id.difficultyImageView);
            viewHolder.importedImageView     = view.findViewById(R.id.importedImageView);
            viewHolder.automaticImageView    = view.findViewById(R.id.automaticImageView);

            viewHolder.geocodingTextView     = view.findViewById(R.id.geocodingTextView);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)view.getTag(); //We've just avoided calling findViewById() on resource every time
        }

        Trip trip = trips.get(pos);

        if(trip!=null) {
            File thumbFile = new File(context.getFilesDir(), THUMB_PREFIX + trip.getId() + THUMB_EXTENSION);
            if(thumbFile.exists()) {
                // The bitmap is decoded from disk every time the row is bound.
                Bitmap thumb = BitmapFactory.decodeFile(thumbFile.getAbsolutePath());
                viewHolder.thumbnailImageView.setImageBitmap(thumb);
                viewHolder.thumbnailImageView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the row layout the same whether or not a
                // thumbnail exists.
                viewHolder.thumbnailImageView.setVisibility(View.INVISIBLE);
            }

            // Above 0 up to 20 gives green, above 20 up to 40 orange, and above 40 red. For
            // example, difficulty 30 passes >20 but not >40, so it gets orange. Zero or less hides
            // the dot.
            if(trip.getDifficulty()>0) {
                int dot = R.drawable.dot_green;
                if(trip.getDifficulty()>20) {
                    dot = R.drawable.dot_orange;
                    if(trip.getDifficulty()>40) {
                        dot= R.drawable.dot_red;
                    }
                }
                viewHolder.difficultyImageView.setImageResource(dot);
                viewHolder.difficultyImageView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.difficultyImageView.setVisibility(View.INVISIBLE);
            }

            // Calling equals on the constant handles a null source type, which hides the marker.
            viewHolder.importedImageView.setVisibility(BasicTrip.SourceType.IMPORTED.equals(trip.getSourceType()) ? View.VISIBLE : View.INVISIBLE);

            viewHolder.automaticImageView.setVisibility(BasicTrip.SourceType.INTERNAL_AUTOMATIC.equals(trip.getSourceType()) ? View.VISIBLE : View.INVISIBLE);

            viewHolder.dateTimeTextView.setText(TripUtil.createTripName(context, trip, false, useMiles));

            viewHolder.geocodingTextView.setText(trip.getEndPointFriendlyName());
        }

        // Alpha is set even for a null trip. Such a row stays fully opaque when nothing is
        // followed and is dimmed otherwise.
        view.setAlpha(shouldEnable(trip) ? 1.0f : 0.6f); 
        
        return view;
     }

    private boolean shouldEnable(Trip trip) {
        // When nothing is followed, every row is enabled. While following, only a non-null trip
        // whose id matches the followed id is enabled.
        return !followManager.isFollowing() || (trip!=null && followManager.getTripId() == trip.getId());
    }

    @Override
    public boolean isEnabled(int position) {
        // The list treats disabled rows as not clickable, which matches the 0.6 alpha set in
        // getView.
        return shouldEnable(trips.get(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
