/*
 * Shows a recorded track on an offline Mapsforge map. Widgets and state shared with the base
 * ShowMapFragment include the data sources, follow controls, compass, last received location and
 * mapInit. onCreateView wires the widgets and adds a viewport observer that re-places the
 * current-location icon whenever the map moves or zooms. drawTrackOnMap initialises the map and
 * reads its data bounds on a worker thread, then returns to the UI thread to build the map data.
 * loadDataIntoMap replaces the track, markers and indicators and fits the view to the track.
 * onDestroyView releases the map and web view and drops every widget reference.
 */
package net.ixteto.walktracker.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import net.ixteto.walktracker.R;
import net.ixteto.walktracker.Utils;
import net.ixteto.walktracker.common.MapsforgeUtils;
import net.ixteto.walktracker.db.PointsDataSource;
import net.ixteto.walktracker.domain.Point;
import net.ixteto.walktracker.fragments.internal.OfflineMapUtils;
import net.ixteto.walktracker.fragments.internal.ScreenshotThumbnailSettings;
import net.ixteto.walktracker.fragments.internal.ScreenshotUtils;
import net.ixteto.walktracker.managers.follow.FollowManager;
import net.ixteto.walktracker.managers.follow.domain.Hint;
import net.ixteto.walktracker.managers.track.TrackManager;
import net.ixteto.walktracker.trip.TripHelper;

import org.mapsforge.core.graphics.Color;
import org.mapsforge.core.graphics.Style;
import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.Dimension;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.util.LatLongUtils;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.layer.Layers;
import org.mapsforge.map.layer.overlay.Marker;
import org.mapsforge.map.layer.overlay.Polyline;
import org.mapsforge.map.model.Model;

/**
 * This class is used to show a track on a map. The map is shown through the offline Mapsforge option.
 */
public class ShowMapOfflineFragment extends ShowMapFragment {
    private static final String TAG = "ShowMapOfflineFragment";

    /**
     * Layout captured by takeScreenShot; once onDestroyView nulls it, screenshots are skipped.
     */
    private RelativeLayout rlMap;

    /**
     * Loaded once through Glide and reused on every position update; the active icon is shown
     * while following and the stopped one otherwise.
     */
    private ImageView imageViewActive;
    private ImageView imageViewStopped;

    private WebView textviewInfo;

    /**
     * The markers are kept so that each redraw can remove the previous marker before adding the
     * new one, leaving at most one of each on the map.
     */
    private Marker beginPosition;
    private Marker endPosition;
    private Marker destinationPosition;

    private TextView difficultyIndicator;

    // For drawing the Track
    private Polyline track;
    /**
     * Set by drawTrackOnMap and read later on the UI thread by loadDataIntoMap to build the
     * polyline and the bounds check.
     */
    private List<Point> points;

    /**
     * Whichever of the two icons currently sits in the overlay, or null after
     * removeCurrentPosition.
     */
    private ImageView currentPosition;
    private FrameLayout currentPositionOverlay;

    // For drawing the map
    private LatLong position;
    /**
     * Nulled in onDestroyView; drawTrackOnMap compares against a captured copy to detect that the
     * view went away.
     */
    private MapView mapView;

    /**
     * Set from all track points in loadDataIntoMap before that method calls zoomToExtentOfTrack,
     * which uses it as the base area to fit.
     */
    private BoundingBox trackBoundingBox;
    /**
     * Area covered by the loaded map data, written by the worker thread in drawTrackOnMap; null
     * means unknown, and the track then counts as out of bounds.
     */
    private BoundingBox mapBoundingBox=null;

    private Button buttonWarning;
    private TextView importedIndicator;

    /**
     * Factory method to create new fragment
     *
     * @return new fragment
     */
    public static ShowMapOfflineFragment newInstance() {
        return new ShowMapOfflineFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Open the Datasource which allows the map to communicate with the database
        pointsDataSource = PointsDataSource.getInstance();
        followManager = FollowManager.getInstance();
        trackManager = TrackManager.getInstance();

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_show_map_offline, container, false);

        // Link widgets from xml to java
        buttonReverse = view.findViewById(R.id.buttonReverse);
        buttonReverse.setOnClickListener((v) -> {
            reverseFollowTrack();
        });

        buttonSnapPosition = view.findViewById(R.id.buttonSnapPosition);
        buttonAutoZoom = view.findViewById(R.id.buttonAutoZoom);

        indicatorDirection = view.findViewById(R.id.indicatorDirection);
        indicatorOnTrack = view.findViewById(R.id.indicatorOnTrack);

        // The compass group
        compass = view.findViewById(R.id.compass);
        compassNeedle = view.findViewById(R.id.compass_needle);

        statusText = view.findViewById(R.id.textviewStatus);

        mapView = view.findViewById(R.id.mapView);
        currentPositionOverlay = view.findViewById(R.id.currentPositionOverlay);
        rlMap = view.findViewById(R.id.rlMap);
        textviewInfo = view.findViewById(R.id.textviewInfo);

        textviewInfo.getSettings().setJavaScriptEnabled(true);
        // Exposes the base class interface to page scripts under the name TripInfoAndroid, so the
        // HTML loaded into textviewInfo can call back into the app.
        textviewInfo.addJavascriptInterface(new ShowMapFragment.WebAppInterface(), "TripInfoAndroid");

        importedIndicator = view.findViewById(R.id.importedIndicator);

        difficultyIndicator = view.findViewById(R.id.difficultyIndicator);

        // Created in code rather than taken from the layout because
        // updatePositionInMapWithLastReceivedPosition adds them to the overlay on demand.
        imageViewActive = new ImageView(getContext());
        imageViewStopped = new ImageView(getContext());

        buttonWarning = view.findViewById(R.id.buttonWarning);
        // Lets the user reopen the out-of-map-bounds message after the automatic one.
        buttonWarning.setOnClickListener((v) -> {
            OfflineMapUtils.outOfMapBounds(getActivity());
        });

        Glide
                .with(requireContext())
                .load(R.drawable.symbol_location_direction)
                .into(imageViewActive);

        Glide
                .with(requireContext())
                .load(R.drawable.symbol_crosshair)
                .into(imageViewStopped);

        final Model model = mapView.getModel();

        if (model != null)  {
            // Fires on every change of the viewport, so the icon stays on the last position while
            // panning or zooming; position is still null before the first fix.
            model.mapViewPosition.addObserver(() -> {
                MapsforgeUtils.updateCurrentPositionOverlay(getActivity(), mapView, position, currentPositionOverlay, true);
            });
        }

        radioButtonStop = view.findViewById(R.id.radioStop);
        radioButtonStart = view.findViewById(R.id.radioStart);
        // Only the newly checked button acts, because unchecking reports isChecked false and is
        // ignored.
        radioButtonStop.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                stopFollowing();
            }
        });
        radioButtonStart.setOnCheckedChangeListener((v, isChecked) -> {
            if (isChecked) {
                startFollowing();
            }
        });

        // Runs after every shared widget above is assigned, since the base class setup works with
        // them.
        onCreateViewActions(view);

        // getActivity and getString need the fragment to be attached.
        if (isAdded()) {
            adView = Utils.loadAd(getActivity(), getString(R.string.adUnitId_WalkTracker_ShowMapOfflineFragment));
        }

        return view;
    }

    @Override
    public void onDestroy() {
        // Releases Mapsforge resources for the fragment as a whole, apart from the per-view
        // cleanup in onDestroyView.
        MapsforgeUtils.destroy();
        super.onDestroy();
    }

    @Override
    public void onDestroyView()  {
        if (mapView != null) {
            MapsforgeUtils.destroyView(mapView);
            mapView = null;
        }

        // With mapInit false, drawDestinationPosition and position updates do nothing until the
        // map is initialised again.
        mapInit=false;

        net.ixteto.Utils.destroyWebView(textviewInfo);
        textviewInfo=null;

        // The fragment can outlive its view, so the references are dropped to let the destroyed
        // hierarchy go.
        position=null;
        currentPosition=null;
        imageViewActive=null;
        imageViewStopped=null;
        currentPositionOverlay=null;
        buttonReverse =null;
        buttonSnapPosition=null;
        buttonAutoZoom=null;
        indicatorDirection=null;
        indicatorOnTrack=null;
        compass=null;
        compassNeedle=null;
        statusText=null;
        rlMap=null;
        importedIndicator=null;
        difficultyIndicator=null;
        buttonWarning=null;
        radioButtonStop =null;
        radioButtonStart=null;
        mapBoundingBox=null;

        super.onDestroyView();
    }

    @Override
    protected void drawTrackOnMap(List<Point> points) {
        this.points=points;

        (new Thread(() -> {
            // Map initialisation runs off the UI thread; the thread quits silently if the fragment
            // is detached, the view is gone or initMap fails.
            FragmentActivity activity= getActivity();
            // Taken once: onDestroyView clears the field on the UI thread while this one runs.
            final MapView shownMapView = mapView;
            if ((activity == null) || (shownMapView == null) || (!OfflineMapUtils.initMap(activity, shownMapView))) {
                return;
            }

            // Written before the post below, so the UI-thread work sees the bounds when it checks
            // the track.
            mapBoundingBox = MapsforgeUtils.retrieveMapDataStoreBoundingBox(shownMapView);

            shownMapView.post(() -> {
                activity.runOnUiThread(() -> {
                    // Only while the view is still shown
                    if (mapView == shownMapView && TripHelper.isValidTrip(points)) {
                        TripHelper tripHelper = new TripHelper(points);
                        createDataForMap(tripHelper);
                    }
                });
            });
        })).start();
    }

    @Override
    protected void loadDataIntoMap(String title, String textviewInfoText, TripDifficulty difficulty, Point beginPoint, Point endPoint, boolean imported, boolean isAutomatic,boolean colorizeSpeed,int lineThickness, float colorizeMaxSpeed, float distanceInKilometers) {
        // The previous polyline is removed first so repeated loads do not stack tracks.
        Layers layers= mapView.getLayerManager().getLayers();
        if (this.track != null) {
            layers.remove(this.track);
        }
        // Thickness is scaled to the display and truncated by the int cast, e.g. 3 at scale 1.5
        // gives 4.5, drawn as 4 pixels.
        this.track = new Polyline(MapsforgeUtils.createPaint(AndroidGraphicFactory.INSTANCE.createColor(Color.BLUE), (int) (lineThickness * mapView.getModel().displayModel.getScaleFactor()), Style.STROKE), AndroidGraphicFactory.INSTANCE);

        List<LatLong> trackPoints=new ArrayList<>();
        // Stays true only if every point lies inside the map data; once false, contains is no
        // longer called, e.g. with the second of three points outside, the third is not tested.
        boolean inBounds=true;
        for (Point point : points) {
            final LatLong latLong = new LatLong(point.getLatitude(), point.getLongitude());
            trackPoints.add(latLong);
            // Without known map bounds the track counts as out of bounds
            if (inBounds) {
                inBounds=(mapBoundingBox != null) && mapBoundingBox.contains(latLong);
            }
        }

        trackBoundingBox=new BoundingBox(trackPoints);

        track.setPoints(trackPoints);
        layers.add(track);

        // Null fits only the track, without a current position.
        zoomToExtentOfTrack(null);

        if (endPosition != null) {
            layers.remove(endPosition);
        }
        endPosition = MapsforgeUtils.createMarker(requireContext(), R.drawable.marker_end, new LatLong(endPoint.getLatitude(), endPoint.getLongitude()), true);
        layers.add(endPosition);

        if (beginPosition != null) {
            layers.remove(beginPosition);
        }
        beginPosition = MapsforgeUtils.createMarker(requireContext(), R.drawable.marker_start, new LatLong(beginPoint.getLatitude(), beginPoint.getLongitude()), true);
        layers.add(beginPosition);

        importedIndicator.setVisibility(imported ? View.VISIBLE : View.INVISIBLE);

        // Wraps the supplied text, inserted as HTML without escaping, in a page with no margin or
        // padding.
        textviewInfo.loadData("<html><body style='margin:0;padding:0;'>"+textviewInfoText+"</body></html>","text/html; charset=utf-8", "utf-8");
        textviewInfo.setBackgroundColor(Color.TRANSPARENT.ordinal());
        textviewInfo.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // A null difficulty hides the indicator; each level fills its own format string with the
        // generic label and sets the matching icon on the right side.
        if (difficulty != null) {
            switch (difficulty) {
                case EASY:
                    difficultyIndicator.setText(String.format(requireContext().getString(R.string.track_difficulty_easy), requireContext().getString(R.string.track_difficulty)));
                    difficultyIndicator.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.difficulty_easy, 0);
                    break;
                case MODERATE:
                    difficultyIndicator.setText(String.format(requireContext().getString(R.string.track_difficulty_moderate), requireContext().getString(R.string.track_difficulty)));
                    difficultyIndicator.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.difficulty_moderate, 0);
                    break;
                case HEAVY:
                    difficultyIndicator.setText(String.format(requireContext().getString(R.string.track_difficulty_heavy), requireContext().getString(R.string.track_difficulty)));
                    difficultyIndicator.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.difficulty_heavy, 0);
                    break;
            }

            difficultyIndicator.setVisibility(View.VISIBLE);
        } else {
            difficultyIndicator.setVisibility(View.INVISIBLE);
        }

        // Either hide the button if track falls completely within the bounds, or try to show the button (do nothing if the button is already visible)
        if (inBounds) {
            buttonWarning.setVisibility(View.INVISIBLE);
        } else if (buttonWarning.getVisibility() == View.INVISIBLE) {
            buttonWarning.setVisibility(View.VISIBLE);
            OfflineMapUtils.outOfMapBounds(getActivity());
        }

        loadMapPostProcessing();
    }

    /**
     * Zoom at given <code>Point</code> if given and at extend of track
     *
     * @param point || null
     */
    private void zoomToExtentOfTrack(LatLong point) {
        // If the location is known then include and zoom to this location
        BoundingBox boundingBox=trackBoundingBox;

        // Grows the box to include the given position so that both the track and the user stay in
        // view.
        if (point != null){
            boundingBox=boundingBox.extendCoordinates(point);
        }
        // Centring happens before the model checks, so the map is still centred when the zoom
        // cannot be worked out, such as before the view has a size.
        mapView.setCenter(boundingBox.getCenterPoint());

        final Model model = mapView.getModel();
        if (model == null) {
            return;
        }

        final Dimension dimension = model.mapViewDimension.getDimension();
        if (dimension == null) {
            return;
        }

        // Picks the zoom at which the box fits the view for this tile size, then clamps it to the
        // range from ZOOM_LEVEL_MIN to ZOOM_LEVEL_MAX.
        byte zoomLevel = LatLongUtils.zoomForBounds(dimension, boundingBox, model.displayModel.getTileSize());
        if (zoomLevel < MapsforgeUtils.ZOOM_LEVEL_MIN) {
            zoomLevel = MapsforgeUtils.ZOOM_LEVEL_MIN;
        } else if (zoomLevel > MapsforgeUtils.ZOOM_LEVEL_MAX) {
            zoomLevel = MapsforgeUtils.ZOOM_LEVEL_MAX;
        }
        mapView.setZoomLevel(zoomLevel);
    }

    @Override
    protected void removeCurrentPosition() {
        currentPositionOverlay.removeAllViews();
        currentPosition=null;
    }

    @Override
    protected void drawDestinationPosition(Hint hint)  {
        // Does nothing before the map is initialised; any earlier destination marker is replaced
        // by one at the hint's destination.
        if (mapInit) {
            Layers layers = mapView.getLayerManager().getLayers();
            if (destinationPosition != null) {
                layers.remove(destinationPosition);
            }

            LatLong latLong = new LatLong(hint.getDestinationLocation().getLatitude(), hint.getDestinationLocation().getLongitude());
            destinationPosition = MapsforgeUtils.createMarker(requireContext(), R.drawable.symbol_crosshair, latLong, false);
            layers.add(destinationPosition);
        }
    }

    @Override
    protected void updatePositionInMapWithLastReceivedPosition(int heading, boolean following) {
        if ((lastReceivedLocation != null) && (mapInit)) {
            // Stored in the field so that the viewport observer can re-place the icon on later map
            // moves.
            position = new LatLong(lastReceivedLocation.getLatitude(), lastReceivedLocation.getLongitude());

            currentPosition = (following)?imageViewActive:imageViewStopped;

            // The heading rotates the icon about its centre.
            currentPosition.setRotation(heading);
            currentPositionOverlay.removeAllViews();

            // The overlay is sized 128 by 128 pixels and centred before the icon is added.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(128, 128);
            layoutParams.gravity = Gravity.CENTER;
            currentPositionOverlay.setLayoutParams(layoutParams);
            currentPositionOverlay.addView(currentPosition);

            // Auto zoom wins over snapping; snapping centres on the position at a fixed zoom, and
            // with neither checked the viewport is left as it is.
            if (buttonAutoZoom.isChecked()) {
                zoomToExtentOfTrack(position);
            } else {
                if (buttonSnapPosition.isChecked()) {
                    mapView.setCenter(position);
                    mapView.setZoomLevel(MapsforgeUtils.ZOOM_LEVEL_POSITION_AVAILABLE);
                }
            }
        }
    }

    @Override
    protected void takeScreenShot()  {
        Log.i(TAG, "takeScreenShot");

        if (rlMap != null) {
            // Captures the whole map layout into fileTripMap plus a thumbnail with setting 200; on
            // failure any file left at that path is deleted.
            boolean succeeded=ScreenshotUtils.takeScreenShotOfView(rlMap, fileTripMap, new ScreenshotThumbnailSettings(fileThumbnail, 200));
            if ((!succeeded) && (fileTripMap != null) && (fileTripMap.exists())) {
                fileTripMap.delete();
            }
        }
    }
}
