package net.ixteto.walktracker.common;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.widget.FrameLayout;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.List;

import org.mapsforge.core.graphics.Paint;
import org.mapsforge.core.graphics.Style;
import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.android.graphics.AndroidBitmap;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.android.util.AndroidUtil;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.datastore.MultiMapDataStore;
import org.mapsforge.map.layer.Layer;
import org.mapsforge.map.layer.Layers;
import org.mapsforge.map.layer.cache.TileCache;
import org.mapsforge.map.layer.overlay.Marker;
import org.mapsforge.map.layer.renderer.TileRendererLayer;
import org.mapsforge.map.reader.MapFile;
import org.mapsforge.map.reader.header.MapFileException;
import org.mapsforge.map.rendertheme.internal.MapsforgeThemes;

/**
 * Helpers for setting up and tearing down mapsforge views, tile layers, markers and paints.
 */
public final class MapsforgeUtils {
    public static final String MAP_WORLD = "world.map";
    public static final String TMP_POSTFIX = "_tmp";
    private static final String TAG = "MapsforgeUtils - ";
    /**
     * The default of 12 lies between MIN 11 and MAX 18, and must stay inside that range. These
     * fields are not final, so a change made by any caller applies to all later uses.
     */
    public static byte ZOOM_LEVEL_DEFAULT = 12;
    public static byte ZOOM_LEVEL_MAX = 18;
    public static byte ZOOM_LEVEL_MIN = 11;

    /**
     * The zoom level at which the user position (current) is available.
     */
    public static byte ZOOM_LEVEL_POSITION_AVAILABLE = 17;

    private MapsforgeUtils() {
    }

    /**
     * Frees the shared graphic caches. Markers created afterwards obtain their bitmaps again.
     */
    public static void destroy() {
        // Purge the memory
        AndroidGraphicFactory.clearResourceMemoryCache();
        MarkerBitmapRegistry.clear();
    }

    /**
     * Child views and layers are removed before destroy(). The view must not be used afterwards. A
     * null view is ignored.
     */
    public static void destroyView(MapView mapView) {
        if (mapView != null) {
            mapView.removeAllViews();
            mapView.getLayerManager().getLayers().clear();
            mapView.destroy();
        }
    }

    /**
     * MapFile takes a FileInputStream, hence the cast. A stream of another type throws
     * ClassCastException. Returns null when the URI cannot be opened.
     */
    public static FileInputStream retrieveMapFile(Context context, Uri mapUri) {
        try {
            return (FileInputStream) context.getContentResolver().openInputStream(mapUri);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "retrieveMapFile - File not found: " + mapUri);
            return null;
        }
    }

    /**
     * True only when the provider reports at least one deleted row.
     */
    private static boolean deleteFile(Context context, Uri mapUri) {
        Log.d(TAG, "deleteFile - URI:" + mapUri);
        return context.getContentResolver().delete(mapUri, null, null) > 0;
    }

    /**
     * Open the given maps and show the content in the MapView.
     *
     * @param context The context.
     * @param mapView The map view.
     * @param mapUris The list with URI's of the maps.
     * @return True when a map is opened.
     */
    public static boolean openMap(Context context, MapView mapView, List<Uri> mapUris) {

        if (mapView != null) {
            // Add the scale bar
            mapView.getMapScaleBar().setVisible(true);

            // Disable built-in zoom controls
            mapView.setBuiltInZoomControls(false);

            // Set min/max zoom levels
            mapView.setZoomLevelMin(ZOOM_LEVEL_MIN);
            mapView.setZoomLevelMax(ZOOM_LEVEL_MAX);

            // One cache is shared by both tile layers. It is sized from the tile size, a screen
            // ratio of 1.0 and the overdraw factor.
            TileCache tileCache = AndroidUtil.createTileCache(
                    context,
                    "mapcache",
                    mapView.getModel().displayModel.getTileSize(),
                    1.0f,
                    mapView.getModel().frameBufferModel.getOverdrawFactor());

            // World maps and regular maps go into separate stores so that each can back its own
            // renderer layer.
            MultiMapDataStore mapDataStoreWorld = new MultiMapDataStore(MultiMapDataStore.DataPolicy.RETURN_ALL);
            MultiMapDataStore mapDataStoreRegular = new MultiMapDataStore(MultiMapDataStore.DataPolicy.RETURN_ALL);
            mapUris.forEach(mapUri -> {
                try {
                    if (mapUri != null) {
                        // A URI counts as the world map when its path contains "world.map"
                        // anywhere.
                        if (mapUri.getPath() != null && mapUri.getPath().contains(MAP_WORLD)) {
                            // The two false flags mean this file's start zoom level and start
                            // position are not adopted by the store.
                            mapDataStoreWorld.addMapDataStore(new MapFile(MapsforgeUtils.retrieveMapFile(context, mapUri)), false, false);
                        } else {
                            mapDataStoreRegular.addMapDataStore(new MapFile(MapsforgeUtils.retrieveMapFile(context, mapUri)), false, false);
                        }
                    }
                } catch (MapFileException e) {
                    Log.w(TAG, "openMap - MapFileException: ", e);
                    //Delete corrupted map file
                    if (deleteFile(context, mapUri)) {
                        Log.i(TAG, "openMap - Deleted file: " + mapUri);
                    }
                }
            });

            TileRendererLayer tileRendererLayerWorld = new TileRendererLayer(tileCache, mapDataStoreWorld, mapView.getModel().mapViewPosition, AndroidGraphicFactory.INSTANCE);
            tileRendererLayerWorld.setAlpha(1.0f);
            tileRendererLayerWorld.setXmlRenderTheme(MapsforgeThemes.OSMARENDER);
            // Transparent, so the world map below shows around the regular maps.
            TileRendererLayer tileRendererLayerRegular = new TileRendererLayer(tileCache, mapDataStoreRegular, mapView.getModel().mapViewPosition, true, true, false, AndroidGraphicFactory.INSTANCE);
            tileRendererLayerRegular.setAlpha(1.0f);
            tileRendererLayerRegular.setXmlRenderTheme(MapsforgeThemes.OSMARENDER);

            // First clear layers before new tiles are added.
            mapView.getLayerManager().getLayers().clear();
            // Add the rendering layer of the world map, below the one of the regular maps
            mapView.getLayerManager().getLayers().add(tileRendererLayerWorld);
            // Add the rendering layer of the regular maps
            mapView.getLayerManager().getLayers().add(tileRendererLayerRegular);

            // The zoom is reset to the default each time maps are opened.
            mapView.setZoomLevel(MapsforgeUtils.ZOOM_LEVEL_DEFAULT);

            return true;
        }

        return false;
    }

    /**
     * Only the layer at index 1 is checked, and it is returned only if it is a TileRendererLayer.
     * openMap clears the layers before adding the world and the regular tile layer, so the regular
     * one sits at index 1.
     */
    public static TileRendererLayer retrieveTileRendererLayer(MapView mapView) {
        if (mapView != null) {
            if (mapView.getLayerManager() != null) {
                Layers layers = mapView.getLayerManager().getLayers();
                if (layers.size() > 1) {
                    Layer layer = layers.get(1);
                    if (layer instanceof TileRendererLayer) {
                        return (TileRendererLayer) layer;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Gives the bounding box of the store behind the regular tile layer, or null if there is no
     * such layer or store.
     */
    public static BoundingBox retrieveMapDataStoreBoundingBox(MapView mapView) {
        TileRendererLayer trl = retrieveTileRendererLayer(mapView);
        return null != trl && null != trl.getMapDataStore() ? trl.getMapDataStore().boundingBox() : null;
    }

    /**
     * Create Marker with a resource for a certain position.
     */
    public static Marker createMarker(Context context, int resource, LatLong latlong, boolean bottom_of_marker_above_position) {
        // The bitmap is obtained through MarkerBitmapRegistry, which destroy() clears.
        AndroidBitmap maskedBitmap = MarkerBitmapRegistry.get(context.getApplicationContext(), resource, 100);

        int yOffset = 0;
        if (bottom_of_marker_above_position) {
            // A marker bitmap is drawn centred on its position. Shifting it up by half its height
            // puts its bottom edge on the position. For example, a bitmap 48 px high gives a
            // yOffset of -24.
            yOffset = -maskedBitmap.getHeight() / 2;
        }

        return new Marker(latlong, maskedBitmap, 0, yOffset);
    }

    public static Paint createPaint(int color, int strokeWidth, Style style) {
        Paint paint = AndroidGraphicFactory.INSTANCE.createPaint();
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(style);
        return paint;
    }

    /**
     * Moves an overlay view so that it sits over latLong in screen pixels. If any argument is
     * null, nothing happens.
     */
    public static void updateCurrentPositionOverlay(Activity activity, MapView map, LatLong latLong, FrameLayout currentPositionOverlay, boolean attachMarkerToBottom) {
        if (activity != null && map != null && latLong != null && currentPositionOverlay != null) {
            Point point = map.getMapViewProjection().toPixels(latLong);
            if (point != null) {
                // Centres the overlay horizontally. Vertically it either centres it (height / 2)
                // or lifts it by its full height so that its bottom edge rests on the point. For
                // example, point (200,300) with a 40x60 overlay gives x 180, and y 270 or 240.
                float markerViewX = (float) point.x - (float) currentPositionOverlay.getWidth() / 2;
                float markerViewY = (float) point.y - (float) currentPositionOverlay.getHeight() / (attachMarkerToBottom ? 1 : 2);

                // The animation is posted to the UI thread, so this method may be called from
                // other threads. The move lasts 300 ms.
                activity.runOnUiThread(
                        () -> currentPositionOverlay.animate().x(markerViewX).y(markerViewY).setDuration(300).start()
                );
            }
        }
    }
}
