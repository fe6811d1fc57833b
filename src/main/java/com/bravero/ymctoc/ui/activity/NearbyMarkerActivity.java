/*
 * Shows a map of nearby markers around the user's position and reloads them when the map is
 * dragged or zoomed. onCreate reads the intent extras, gets the map and requests a first marker
 * list, either by distance or by level. The list callback draws the markers through showMarkers
 * and only then binds the map listeners. From then on, onCameraChangeFinish compares the camera
 * zoom with the stored zoom and requests the visible area again: a drag adds new markers and a
 * zoom replaces them all. Picture images load asynchronously. nearbyMarkers and mapMarkers are
 * kept in step, with the own-location marker first in mapMarkers.
 */
package com.bravero.ymctoc.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.bravero.ymctoc.R;
import com.bravero.ymctoc.liequnet.api.NearbyApis;
import com.bravero.ymctoc.net.http.response.GoodsResult;
import com.bravero.ymctoc.net.http.response.NearbyMarkerResult;
import com.bravero.ymctoc.net.model.NearbyLocationModel;
import com.bravero.ymctoc.net.model.NearbyMarker;
import com.bravero.ymctoc.ui.widget.NearbyProductDialog;
import com.bravero.ymctoc.utility.ClickUtils;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.utility.YmAnalysisUtils;
import com.bravero.ymsdk.utility.inject.Injector;
import com.bravero.ymsdk.widget.image.WebImageView;
import com.bravero.ymsdk.widget.image.processer.ImageProcesserFactory;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Serves as its own map listener; bindMapListeners attaches the marker click, camera change and
 * map click callbacks.
 */
public class NearbyMarkerActivity extends BaseActivity implements AMap.InfoWindowAdapter,
        AMap.OnCameraChangeListener,
        AMap.OnInfoWindowClickListener,
        AMap.OnMapClickListener,
        AMap.OnMapTouchListener,
        AMap.OnMarkerClickListener {

    /**
     * Zoom used until the first camera idle records the real one, and the fallback when the intent
     * gives no zoom.
     */
    private static final float DEFAULT_FIRST_ZOOM_LEVEL = 14.1f;
    private static final String EXTRA_CITY = "city";
    private static final String EXTRA_LEVEL = "level";
    private static final String EXTRA_DISTANCE = "distance";
    private static final String EXTRA_LOCATION = "location";
    private static final String EXTRA_TIME = "time";
    private static final String EXTRA_FROM_DISTANCE = "is_from_distance";
    private static final String EXTRA_ZOOM_LEVEL = "zoom";

    /**
     * queryType value for which tapping a multi-product marker opens the product dialog instead of
     * zooming in.
     */
    private static final int TYPE_PRODUCT = 3;

    /**
     * Gesture kinds passed to the area request and to MarkerGestureCallback: a drag adds markers,
     * a scale replaces them.
     */
    private static final int GESTURE_DRAG = 0;
    private static final int GESTURE_SCALE = 1;
    private static final long DEFAULT_TIME = 0;

    private AMap map;
    private WindowManager windowManager;
    private WebImageView floatingImage;
    /**
     * Zoom of the last loaded marker set; onCameraChangeFinish compares the camera zoom with it
     * exactly, so any float difference counts as a scale.
     */
    float zoom = DEFAULT_FIRST_ZOOM_LEVEL;
    private String city = "北京";
    private float distance = 1;
    NearbyLocationModel location = new NearbyLocationModel();
    private int level = 0;
    /**
     * Markers in the order they were drawn; entry i belongs to mapMarkers entry i + 1.
     */
    private ArrayList<NearbyMarker> nearbyMarkers = new ArrayList<NearbyMarker>();
    /**
     * Drawn map markers; index 0 is the own-location marker, whose attached object is null.
     */
    ArrayList<Marker> mapMarkers = new ArrayList<Marker>();
    /**
     * Kind of result last reported by the server; a response with a type of zero or less leaves it
     * unchanged.
     */
    int queryType = 1;
    /**
     * When false, the next camera idle at an unchanged zoom is swallowed and the flag goes back to
     * true. showMarkers clears it once the first camera idle has passed, so that its own
     * moveCamera does not start a drag reload.
     */
    private boolean skipNextCameraIdle = true;
    /**
     * True until the first camera idle, which only records the zoom and loads nothing.
     */
    private boolean firstCameraChange = true;
    /**
     * Marker without a picture that was tapped once; a second tap on it acts like a tap on a
     * picture marker once its picture has loaded.
     */
    private NearbyMarker selectedMarker = null;
    private boolean fromDistance = false;
    private long time = DEFAULT_TIME;

    /**
     * 根据手势加载Marker.
     */
    private void loadMarkersByGesture(int type) {

        //获取状态栏的高度（用来获取屏幕上屏和下屏正中间的经纬度）
        int statusBarHeight = getStatusBarHeight();

        //经纬度
        LatLng centerLatLng = map.getCameraPosition().target;

        //屏幕上的位置
        Point centerLoction = map.getProjection().toScreenLocation(centerLatLng);
        // Mirrors the centre point to get the corners of the visible area. With the centre at
        // (540, 960) and status bar height h, the lower-left corner is (0, 1920 - h) and the
        // upper-right is (1080, h), so a strip of height h is left out at both the top and the
        // bottom.
        Point downLeftLocation = new Point(0, centerLoction.y * 2 - statusBarHeight);
        Point upRightLocation = new Point(centerLoction.x * 2, statusBarHeight);

        //转换到经纬度
        LatLng downLeft = map.getProjection().fromScreenLocation(downLeftLocation);
        LatLng upRight = map.getProjection().fromScreenLocation(upRightLocation);

        // Sends the user's position, the visible box, the distance, the current camera zoom and
        // the time; MarkerGestureCallback receives the reply along with the gesture type.
        NearbyApis.requestMarkerByGestureTwo(queryType, city, type, location.longitude, location.latitude, downLeft.longitude, downLeft.latitude, upRight.longitude, upRight.latitude, distance, map.getCameraPosition().zoom, time, new MarkerGestureCallback(this, type));
    }

    /**
     * Splits up to nine goods into rows of two or three. The first Item argument is 0 for a
     * two-item row and 1 for a three-item row. For example, seven goods become rows of 2, 2 and 3,
     * taking indices 0-1, 2-3 and 4-6.
     */
    private void showProductDialog(final GoodsResult data, NearbyMarker nearbyMarker) {
        // 根据结果集组装
        ArrayList<NearbyProductDialog.Item> productList = new ArrayList<NearbyProductDialog.Item>();
        // A null or empty result shows nothing. With one item, or with more than nine, no case
        // matches and the dialog opens with no rows.
        if (data != null && data.getGoodsList() != null && data.getGoodsList().size() > 0) {
            ArrayList list1 = new ArrayList();
            ArrayList list2 = new ArrayList();
            ArrayList list3 = new ArrayList();
            switch (data.getGoodsList().size()) {
                case 2:
                    list1.add(data.getGoodsList().get(0));
                    list1.add(data.getGoodsList().get(1));
                    productList.add(new NearbyProductDialog.Item(0, list1));
                    break;
                case 3:
                    list1.add(data.getGoodsList().get(0));
                    list1.add(data.getGoodsList().get(1));
                    list1.add(data.getGoodsList().get(2));
                    productList.add(new NearbyProductDialog.Item(1, list1));
                    break;
                case 4:
                    list1.add(data.getGoodsList().get(0));
                    list1.add(data.getGoodsList().get(1));
                    productList.add(new NearbyProductDialog.Item(0, list1));

                    list2.add(data.getGoodsList().get(2));
                    list2.add(data.getGoodsList().get(3));
                    productList.add(new NearbyProductDialog.Item(0, list2));
                    break;
                case 5:
                    list1.add(data.getGoodsList().get(0));
                    list1.add(data.getGoodsList().get(1));
                    productList.add(new NearbyProductDialog.Item(0, list1));

                    list2.add(data.getGoodsList().get(2));
                    list2.add(data.getGoodsList().get(3));
                    list2.add(data.getGoodsList().get(4));
                    productList.add(new NearbyProductDialog.Item(1, list2));
                    break;
                case 6:
                    list1.add(data.getGoodsList().get(0));
                    list1.add(data.getGoodsList().get(1));
                    list1.add(data.getGoodsList().get(2));
                    productList.add(new NearbyProductDialog.Item(1, list1));

                    list2.add(data.getGoodsList().get(3));
                    list2.add(data.getGoodsList().get(4));
                    list2.add(data.getGoodsList().get(5));
                    productList.add(new NearbyProductDialog.Item(1, list2));
                    break;
                case 7:
                    list1.add(data.getGoodsList().get(0));
                    list1.add(data.getGoodsList().get(1));
                    productList.add(new NearbyProductDialog.Item(0, list1));

                    list2.add(data.getGoodsList().get(2));
                    list2.add(data.getGoodsList().get(3));
                    productList.add(new NearbyProductDialog.Item(0, list2));

                    list3.add(data.getGoodsList().get(4));
                    list3.add(data.getGoodsList().get(5));
                    list3.add(data.getGoodsList().get(6));
                    productList.add(new NearbyProductDialog.Item(1, list3));
                    break;
                case 8:
                    list1.add(data.getGoodsList().get(0));
                    list1.add(data.getGoodsList().get(1));
                    productList.add(new NearbyProductDialog.Item(0, list1));

                    list2.add(data.getGoodsList().get(2));
                    list2.add(data.getGoodsList().get(3));
                    list2.add(data.getGoodsList().get(4));
                    productList.add(new NearbyProductDialog.Item(1, list2));

                    list3.add(data.getGoodsList().get(5));
                    list3.add(data.getGoodsList().get(6));
                    list3.add(data.getGoodsList().get(7));
                    productList.add(new NearbyProductDialog.Item(1, list3));
                    break;
                case 9:
                    list1.add(data.getGoodsList().get(0));
                    list1.add(data.getGoodsList().get(1));
                    list1.add(data.getGoodsList().get(2));
                    productList.add(new NearbyProductDialog.Item(1, list1));

                    list2.add(data.getGoodsList().get(3));
                    list2.add(data.getGoodsList().get(4));
                    list2.add(data.getGoodsList().get(5));
                    productList.add(new NearbyProductDialog.Item(1, list2));

                    list3.add(data.getGoodsList().get(6));
                    list3.add(data.getGoodsList().get(7));
                    list3.add(data.getGoodsList().get(8));
                    productList.add(new NearbyProductDialog.Item(1, list3));
                    break;
                default:
                    break;
            }
            // The dialog also gets the marker's product count, its POI and the number of goods
            // returned.
            final NearbyProductDialog dialog = new NearbyProductDialog(this, R.style.Dialog, productList, nearbyMarker.getProductCount(), nearbyMarker.getPoi(), data.getGoodsList().size());
            dialog.show();
            dialog.setCanceledOnTouchOutside(true);
        }
    }

    /**
     * 通过Marker获取商品.
     *
     * @param nearbyMarker 当前的Marker
     */
    private void loadProductsByMarker(NearbyMarker nearbyMarker) {
        // The progress indicator shown here is hidden in ProductsByMarkerCallback.onFinish.
        showLoadingProgress();
        // The camera zoom is truncated to an int, so a zoom of 14.9 is sent as 14.
        NearbyApis.requestProcuctsByMarker(nearbyMarker.getPoi(), (int) map.getCameraPosition().zoom, 9, 0, new ProductsByMarkerCallback(this, nearbyMarker));
    }

    /**
     * 添加Markers.
     */
    private void addMarkers(ArrayList<NearbyMarker> nearbyMarkers) {
        // Adds only markers whose POI id is not yet in nearbyMarkers, so a drag that returns
        // markers already drawn does not duplicate them. Each new marker is appended to
        // nearbyMarkers and mapMarkers together, which keeps their indices one apart.
        boolean haveAdd;
        for (int x = 0; x < nearbyMarkers.size(); x++) {
            NearbyMarker nearbyMarker = nearbyMarkers.get(x);
            haveAdd = false;
            for (int y = 0; y < this.nearbyMarkers.size(); y++) {
                if (this.nearbyMarkers.get(y).getPoi().getId().equals(nearbyMarker.getPoi().getId())) {
                    haveAdd = true;
                }
            }
            if (!haveAdd) {
                this.nearbyMarkers.add(nearbyMarker);
                LatLng latLng = new LatLng(nearbyMarker.getPoi().getLatitude(), nearbyMarker.getPoi().getLongitude());
                Marker marker = map.addMarker(new MarkerOptions()
                        .anchor(0.5f, 1.0f)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_share_map_cloud_uncliked))
                        .position(latLng)
                        .title(nearbyMarker.getPoi().getTitle()));
                // The NearbyMarker is attached to the map marker so the click and image callbacks
                // can find it again.
                marker.setObject(nearbyMarker);
                mapMarkers.add(marker);
                // Only markers flagged to show a picture start loading their image now; the others
                // keep the cloud icon until tapped.
                if (Boolean.TRUE.equals(nearbyMarker.getIsShowPicture())) {
                    loadMarkerImage(nearbyMarker);
                }
            }
        }
    }


    /**
     * 展示marker.
     */
    private void showMarkers(ArrayList<NearbyMarker> nearbyMarkers, boolean isShowAll) {
        // The map is cleared only when the new list is non-empty.
        if (nearbyMarkers != null && nearbyMarkers.size() > 0) {
            map.clear();
        }
        skipNextCameraIdle = firstCameraChange;
        // mapMarkers is rebuilt with the own-location marker at index 0, which resetMarkerIcons
        // relies on.
        mapMarkers.clear();
        //添加自己的定位
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        Marker marker = map.addMarker(new MarkerOptions()
                .anchor(0.5f, 1.0f)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_share_map_location))
                .position(latLng)
                .title("我的位置"));
        // A null object marks the own-location marker; onMarkerClick recentres the map on it.
        marker.setObject(null);
        mapMarkers.add(marker);

        this.nearbyMarkers.clear();
        for (int i = 0; i < nearbyMarkers.size(); i++) {
            NearbyMarker nearbyMarker = nearbyMarkers.get(i);
            this.nearbyMarkers.add(nearbyMarker);
        }
        // Fit mode: the camera frames only the markers with pictures, padded by 100 pixels;
        // markers without pictures are drawn but not included in the bounds.
        if (isShowAll) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (int i = 0; i < this.nearbyMarkers.size(); i++) {
                NearbyMarker nearbyMarker = this.nearbyMarkers.get(i);
                LatLng mapLatLng = new LatLng(nearbyMarker.getPoi().getLatitude(), nearbyMarker.getPoi().getLongitude());
                marker = map.addMarker(new MarkerOptions()
                        .anchor(0.5f, 1.0f)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_share_map_cloud_uncliked))
                        .position(mapLatLng)
                        .title(nearbyMarker.getPoi().getTitle()));
                marker.setObject(nearbyMarker);
                mapMarkers.add(marker);
                if (Boolean.TRUE.equals(nearbyMarker.getIsShowPicture())) {
                    loadMarkerImage(nearbyMarker);
                    builder.include(mapLatLng);
                }
            }
            LatLngBounds bounds = builder.build();
            CameraUpdate change = CameraUpdateFactory.newLatLngBounds(bounds, 100);
            map.moveCamera(change);
        } else {
            // Otherwise the camera centres, at the stored zoom, on the first picture marker, or on
            // the first marker if none has a picture; with no markers the camera does not move.
            NearbyMarker loadNearbyMarker = null;
            for (int i = 0; i < this.nearbyMarkers.size(); i++) {
                NearbyMarker nearbyMarker = this.nearbyMarkers.get(i);
                LatLng mapLatLng = new LatLng(nearbyMarker.getPoi().getLatitude(), nearbyMarker.getPoi().getLongitude());
                marker = map.addMarker(new MarkerOptions()
                        .anchor(0.5f, 1.0f)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_share_map_cloud_uncliked))
                        .position(mapLatLng)
                        .title(nearbyMarker.getPoi().getTitle()));
                marker.setObject(nearbyMarker);
                mapMarkers.add(marker);
                if (Boolean.TRUE.equals(nearbyMarker.getIsShowPicture())) {
                    loadMarkerImage(nearbyMarker);
                    if (loadNearbyMarker == null) {
                        loadNearbyMarker = nearbyMarker;
                    }
                }
            }
            if (loadNearbyMarker != null) {
                CameraUpdate center = CameraUpdateFactory.newLatLngZoom(new LatLng(loadNearbyMarker.getPoi().getLatitude(), loadNearbyMarker.getPoi().getLongitude()), zoom);
                map.moveCamera(center);
            } else {
                if (this.nearbyMarkers != null && this.nearbyMarkers.size() > 0) {
                    CameraUpdate center = CameraUpdateFactory.newLatLngZoom(new LatLng(this.nearbyMarkers.get(0).getPoi().getLatitude(), this.nearbyMarkers.get(0).getPoi().getLongitude()), zoom);
                    map.moveCamera(center);
                }
            }
        }
    }


    /**
     * 加载Marker.
     */
    private void loadMarkers(boolean isClean, boolean isShowAll) {
        // isClean empties nearbyMarkers first; showMarkers refills it when the response arrives.
        if (isClean) {
            nearbyMarkers.clear();
        }
        // Distance mode is set only by the deprecated starter. Both branches reply through
        // MarkerListCallback subclasses, so both end in showMarkers and bindMapListeners.
        if (fromDistance) {
            NearbyApis.requestMarkerbyDistance(city, distance, location, new MarkerDistanceCallback(this, isShowAll));
        } else {
            // The level request carries the current time in milliseconds, as a string.
            String nearbyTime = String.valueOf(System.currentTimeMillis());
            NearbyApis.requestMarkerByLevel(city, level, location, nearbyTime, new MarkerLevelCallback(this, isShowAll));
        }
    }

    /**
     * 初始化悬浮按钮.
     */
    private void initFloatingView() {
        // The button is a separate window added through the WindowManager and placed from the
        // top-left corner. FLAG_NOT_FOCUSABLE keeps it from taking key focus from the activity.
        // onDestroy removes it and expects it to have been added here.
        windowManager = getWindowManager();
        floatingImage = new WebImageView(this);
        floatingImage.setImageUrl("", 2130837516, ImageProcesserFactory.ProcessType.CIRCLE);
        floatingImage.setOnClickListener(new FloatingImageClickListener(this));
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.x = getResources().getDimensionPixelSize(2131165208);
        params.y = getResources().getDimensionPixelSize(2131165208);
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.width = getResources().getDimensionPixelSize(2131165215);
        params.height = getResources().getDimensionPixelOffset(2131165215);
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.format = PixelFormat.RGBA_8888;
        windowManager.addView(floatingImage, params);
    }

    /**
     * 对地图上将要显示的marker对象绑定的图片进行异步加载.
     */
    private void loadMarkerImage(NearbyMarker nearbyMarker) {
        // The load is asynchronous; MarkerImageLoadListener later swaps the marker icon for the
        // image and sets pictureLoaded.
        ImageLoader.getInstance().loadImage(nearbyMarker.getImage().getThumb_url(), new MarkerImageLoadListener(this, nearbyMarker));
    }

    /**
     * 获取从上个界面传过来的Extras.
     */
    private void readIntentExtras() {
        // When extras are missing, the defaults are level 3, distance 1, zoom 14.1, time 0 and
        // level mode.
        final Intent intent = getIntent();
        city = intent.getStringExtra(EXTRA_CITY);
        level = intent.getIntExtra(EXTRA_LEVEL, 3);
        fromDistance = intent.getBooleanExtra(EXTRA_FROM_DISTANCE, false);
        distance = intent.getFloatExtra(EXTRA_DISTANCE, 1);
        zoom = intent.getFloatExtra(EXTRA_ZOOM_LEVEL, 14.1f);
        // location has no default here and must be passed, because showMarkers and the gesture
        // request read its coordinates.
        location = (NearbyLocationModel) intent.getSerializableExtra(EXTRA_LOCATION);
        time = intent.getLongExtra(EXTRA_TIME, DEFAULT_TIME);
    }

    /**
     * 初始化地图.
     */
    private void initMap() {
        // The map is looked up once from the layout's SupportMapFragment and then reused.
        if (map == null) {
            map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        }
        // 加载相关数据
        loadMarkers(true, true);
    }

    /**
     * 初始化地图事件监听.
     */
    final void bindMapListeners() {
        // This is called from MarkerListCallback after a list result, not in onCreate, so camera
        // moves made before the first markers are drawn start no gesture loads.
        map.setOnMarkerClickListener(this);
        map.setOnCameraChangeListener(this);
        map.setOnMapClickListener(this);
    }

    /**
     * 重置未显示图片的marker图标.
     */
    private void resetMarkerIcons() {
        // Uses index i + 1 in mapMarkers because index 0 holds the own-location marker and both
        // lists are filled in the same order.
        for (int i = 0; i < nearbyMarkers.size(); i++) {
            // Picture markers keep their images. Every other marker gets the cloud icon back and
            // is marked as not loaded, so a later tap has to load its picture again.
            if (!Boolean.TRUE.equals(nearbyMarkers.get(i).getIsShowPicture())) {
                mapMarkers.get(i + 1).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_share_map_cloud_uncliked));
                nearbyMarkers.get(i).setPictureLoaded(false);
            }
        }
    }

    /**
     * Opens the map in distance mode: EXTRA_FROM_DISTANCE is true, and level and time keep their
     * defaults.
     */
    @Deprecated
    public static void startActivity(Context context, String city, float distance, NearbyLocationModel location, float zoom) {
        Intent intent = new Intent(context, NearbyMarkerActivity.class);
        intent.putExtra(EXTRA_CITY, city);
        intent.putExtra(EXTRA_DISTANCE, distance);
        intent.putExtra(EXTRA_LOCATION, location);
        intent.putExtra(EXTRA_ZOOM_LEVEL, zoom);
        intent.putExtra(EXTRA_FROM_DISTANCE, true);
        context.startActivity(intent);
    }

    /**
     * Opens the map in level mode; zoom and distance fall back to their defaults.
     */
    public static void startActivity(Context context, String city, int level, NearbyLocationModel location, long time) {
        Intent intent = new Intent(context, NearbyMarkerActivity.class);
        intent.putExtra(EXTRA_CITY, city);
        intent.putExtra(EXTRA_LEVEL, level);
        intent.putExtra(EXTRA_LOCATION, location);
        intent.putExtra(EXTRA_TIME, time);
        context.startActivity(intent);
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    /**
     * 获取顶部状态栏的高度.
     *
     * @return 状态栏的高度
     */
    public int getStatusBarHeight() {
        try {
            // Looks up the platform's internal status_bar_height dimension by reflection; any
            // exception is printed and ignored.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            int statusBarHeight = getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return 50;
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    /**
     * Handles each camera idle. The first one only stores the zoom. Later idles at the stored zoom
     * reload as a drag unless swallowed, and idles at another zoom reload as a scale. The stored
     * zoom changes only when a gesture reply arrives, so after pinching from 14.1 to 15, every
     * idle before the reply still counts as a scale.
     */
    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // 等级发生变化
        if(firstCameraChange){
            zoom  = cameraPosition.zoom;
            firstCameraChange = false;
        } else if (zoom == cameraPosition.zoom) {
            // A false flag means this idle came from the camera move in showMarkers; that idle is
            // consumed once.
            if (skipNextCameraIdle) {
                loadMarkersByGesture(GESTURE_DRAG);
            } else {
                skipNextCameraIdle = true;
            }
        } else {
            loadMarkersByGesture(GESTURE_SCALE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby_marker);
        // The extras are read before initMap because its first marker request uses the city,
        // level, distance, location and mode flag.
        Injector.inject(this);

        // 读取intent中的extras数据
        readIntentExtras();

        // 初始化地图相关
        initMap();
        // 记录日志
        YmAnalysisUtils.customEventWithLable(this, "23", "附近页面-地图");
        
        // 悬浮条
        initFloatingView();
    }


    @Override
    public void onDestroy() {
        // Removes the floating window added in initFloatingView; it belongs to the WindowManager,
        // not to the activity layout.
        super.onDestroy();
        // 删除悬浮条
        windowManager.removeView(floatingImage);
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // Only POI markers carry an object. A single product opens its detail by the marker id;
        // several products load the dialog through ProductsInfoCallback.
        if (marker.getObject() != null) {
            NearbyMarker nearbyMarker = (NearbyMarker) marker.getObject();
            if (nearbyMarker.getProductCount() == 1) {
                ProductDetailActivity.startActivity(this, nearbyMarker.getId(), null, null);
            } else {
                NearbyApis.requestProcuctsByMarker(nearbyMarker.getPoi(), (int) map.getCameraPosition().zoom, 9, 0, new ProductsInfoCallback(this, nearbyMarker));
            }
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        selectedMarker = null;
        resetMarkerIcons();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // A fast repeated tap is consumed with no action.
        if(ClickUtils.isFastDoubleClick()){
            return true;
        }
        /**
         * 判断是点击的ISHOWPICTURE==true，还是false
         */
        NearbyMarker popMarker = (NearbyMarker) marker.getObject();
        // A null object means the own-location marker, so the camera just recentres on it.
        if (popMarker == null) {
            map.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(marker.getPosition().latitude, marker.getPosition().longitude)));
        } else if (Boolean.TRUE.equals(popMarker.getIsShowPicture())) {
            // In TYPE_PRODUCT mode a multi-product marker opens the product dialog; in other modes
            // it zooms in around the marker.
            if (queryType == TYPE_PRODUCT) {
                if (popMarker.getProductCount() == 1) {// 点击图片：N个单品为1个单品弹出详情，多个弹出网格
                    // A single product with an empty id does nothing.
                    if (!TextUtils.isEmpty(popMarker.getProductId())) {
                        ProductDetailActivity.startActivity(this, popMarker.getProductId(), null, null);
                    }
                } else {
                    loadProductsByMarker(popMarker);
                }
            } else {
                if (popMarker.getProductCount() == 1) {
                    if (!TextUtils.isEmpty(popMarker.getProductId())) {
                        ProductDetailActivity.startActivity(this, popMarker.getProductId(), null, null);
                    }
                } else {
                    LatLng latLng = new LatLng(marker.getPosition().latitude, marker.getPosition().longitude);
                    Point point = map.getProjection().toScreenLocation(latLng);
                    CameraUpdate cameraUpdate = null;
                    // Zooms by the gap between the stored zoom and a target, anchored at the
                    // marker's screen point. At zoom 7 it zooms by 3 to reach 10; at 9.5 it zooms
                    // by 4.6 to reach 14.1. Above 10 nothing happens.
                    if (zoom <= 8) {
                        cameraUpdate = CameraUpdateFactory.zoomBy(10 - zoom, point);
                        map.moveCamera(cameraUpdate);
                    } else if (zoom > 8 && zoom <= 10) {
                        cameraUpdate = CameraUpdateFactory.zoomBy(14.1f - zoom, point);
                        map.moveCamera(cameraUpdate);
                    }
                }
            }
        } else {
            // A marker without a picture needs two taps: the first selects it and loads its
            // picture, and the second acts like a picture tap.
            if (popMarker.equals(selectedMarker)) {
                // While the picture is still loading, the second tap does nothing.
                if (popMarker.getPictureLoaded()) {
                    if (queryType == TYPE_PRODUCT) {
                        if (popMarker.getProductCount() == 1) {// 点击图片：N个单品为1个单品弹出详情，多个弹出网格
                            if (!TextUtils.isEmpty(popMarker.getProductId())) {
                                ProductDetailActivity.startActivity(this, popMarker.getProductId(), null, null);
                            }
                        } else {
                            loadProductsByMarker(popMarker);
                        }
                    } else {
                        if (popMarker.getProductCount() == 1) {
                            if (!TextUtils.isEmpty(popMarker.getProductId())) {
                                ProductDetailActivity.startActivity(this, popMarker.getProductId(), null, null);
                            }
                        } else {
                            LatLng latLng = new LatLng(marker.getPosition().latitude, marker.getPosition().longitude);
                            Point point = map.getProjection().toScreenLocation(latLng);
                            CameraUpdate cameraUpdate = null;
                            if (zoom <= 8) {
                                cameraUpdate = CameraUpdateFactory.zoomBy(10 - zoom, point);
                                map.moveCamera(cameraUpdate);
                            } else if (zoom > 8 && zoom <= 10) {
                                cameraUpdate = CameraUpdateFactory.zoomBy(14.1f - zoom, point);
                                map.moveCamera(cameraUpdate);
                            }
                        }
                    }
                }
            } else {
                // resetMarkerIcons restores the other markers' cloud icons before this marker's
                // picture is requested.
                selectedMarker = popMarker;
                resetMarkerIcons();
                loadMarkerImage(popMarker);
            }
        }
        // Returning true consumes the click, so the map's default marker click handling is
        // skipped.
        return true;
    }

    @Override
    public void onTouch(MotionEvent motionEvent) {
        // Clears the selection and restores the cloud icons, as onMapClick does.
        selectedMarker = null;
        resetMarkerIcons();
    }

    /**
     * The markers of a distance or level query replace those on the map; the map listens to
     * gestures from then on.
     */
    static class MarkerListCallback extends ResponseCallbackImpl<NearbyMarkerResult> {
        final NearbyMarkerActivity activity;
        private final boolean isShowAll;

        MarkerListCallback(NearbyMarkerActivity activity, boolean isShowAll) {
            this.activity = activity;
            this.isShowAll = isShowAll;
        }

        @Override
        public void onSuccess(NearbyMarkerResult result) {
            // A null or failed response changes nothing; on the first load the map listeners then
            // stay unbound.
            if (result == null || !result.isSucceeded()) {
                return;
            }
            // queryType changes only for a positive value.
            if (result.getQueryType() > 0) {
                activity.queryType = result.getQueryType();
            }
            // A missing list is treated as empty, so showMarkers still redraws the own-location
            // marker.
            ArrayList<NearbyMarker> markers = result.getMarkerList() != null ? result.getMarkerList() : new ArrayList<NearbyMarker>();
            // Fitting the camera needs at least one marker with a picture.
            boolean hasPicture = false;
            for (NearbyMarker marker : markers) {
                if (marker.getIsShowPicture() != null && marker.getIsShowPicture()) {
                    hasPicture = true;
                }
            }
            activity.showMarkers(markers, isShowAll && hasPicture);
            // Listeners are bound again after every list result; the first binding happens here.
            activity.bindMapListeners();
        }

        @Override
        public Object getContextOrFragment() {
            return activity;
        }
    }

    /**
     * Handles the distance request exactly as MarkerListCallback does.
     */
    static class MarkerDistanceCallback extends MarkerListCallback {
        MarkerDistanceCallback(NearbyMarkerActivity activity, boolean isShowAll) {
            super(activity, isShowAll);
        }
    }

    /**
     * Handles the level request exactly as MarkerListCallback does.
     */
    static class MarkerLevelCallback extends MarkerListCallback {
        MarkerLevelCallback(NearbyMarkerActivity activity, boolean isShowAll) {
            super(activity, isShowAll);
        }
    }

    /**
     * The markers in view after a gesture. A drag adds the new ones to the map; a zoom replaces
     * them all, since markers group differently at another zoom, and records the new zoom.
     */
    static class MarkerGestureCallback extends ResponseCallbackImpl<NearbyMarkerResult> {
        private final NearbyMarkerActivity activity;
        private final int gestureType;

        MarkerGestureCallback(NearbyMarkerActivity activity, int gestureType) {
            this.activity = activity;
            this.gestureType = gestureType;
        }

        @Override
        public void onSuccess(NearbyMarkerResult result) {
            if (result == null || !result.isSucceeded()) {
                return;
            }
            if (result.getQueryType() > 0) {
                activity.queryType = result.getQueryType();
            }
            ArrayList<NearbyMarker> markers = result.getMarkerList() != null ? result.getMarkerList() : new ArrayList<NearbyMarker>();
            // The stored zoom becomes the camera's current zoom, so later idles at this zoom count
            // as drags.
            activity.zoom = activity.map.getCameraPosition().zoom;
            // On a scale the map and both lists are emptied, and the own-location marker is added
            // back first to keep index 0 reserved before addMarkers appends.
            if (gestureType == GESTURE_SCALE) {
                activity.map.clear();
                activity.mapMarkers.clear();
                activity.nearbyMarkers.clear();
                Marker own = activity.map.addMarker(new MarkerOptions()
                        .anchor(0.5f, 1.0f)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_share_map_location))
                        .position(new LatLng(activity.location.getLatitude(), activity.location.getLongitude()))
                        .title("我的位置"));
                own.setObject(null);
                activity.mapMarkers.add(own);
            }
            // On a drag, addMarkers skips POIs already drawn, so markers build up as the user
            // pans.
            activity.addMarkers(markers);
        }

        @Override
        public Object getContextOrFragment() {
            return activity;
        }
    }

    /**
     * The products at a marker, shown in the product dialog.
     */
    static class ProductsByMarkerCallback extends ResponseCallbackImpl<GoodsResult> {
        private final NearbyMarkerActivity activity;
        private final NearbyMarker nearbyMarker;

        ProductsByMarkerCallback(NearbyMarkerActivity activity, NearbyMarker nearbyMarker) {
            this.activity = activity;
            this.nearbyMarker = nearbyMarker;
        }

        @Override
        public void onSuccess(GoodsResult result) {
            // An unsuccessful result shows nothing; onFinish hides the progress in either case.
            if (result != null && result.isSucceeded()) {
                activity.showProductDialog(result, nearbyMarker);
            }
        }

        @Override
        public void onFinish() {
            // Hides the progress indicator shown by loadProductsByMarker.
            activity.hideLoadingProgress();
        }

        @Override
        public Object getContextOrFragment() {
            return activity;
        }
    }

    /**
     * The same for a tap on a marker's info window.
     */
    static class ProductsInfoCallback extends ProductsByMarkerCallback {
        ProductsInfoCallback(NearbyMarkerActivity activity, NearbyMarker nearbyMarker) {
            super(activity, nearbyMarker);
        }
    }

    /**
     * The floating button leaves the map.
     */
    static class FloatingImageClickListener implements View.OnClickListener {
        private final NearbyMarkerActivity activity;

        FloatingImageClickListener(NearbyMarkerActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Finishing leads to onDestroy, which removes this floating window.
            activity.finish();
        }
    }

    /**
     * Once a marker's picture has loaded, its map marker shows the picture.
     */
    static class MarkerImageLoadListener extends SimpleImageLoadingListener {
        private final NearbyMarkerActivity activity;
        private final NearbyMarker nearbyMarker;

        MarkerImageLoadListener(NearbyMarkerActivity activity, NearbyMarker nearbyMarker) {
            this.activity = activity;
            this.nearbyMarker = nearbyMarker;
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A null bitmap leaves both the icon and pictureLoaded unchanged.
            if (loadedImage == null) {
                return;
            }
            // Searches all of mapMarkers for the marker carrying this NearbyMarker, since only the
            // NearbyMarker is known here.
            for (Marker marker : activity.mapMarkers) {
                if (nearbyMarker.equals(marker.getObject())) {
                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(loadedImage));
                }
            }
            // Marking the picture as loaded lets a second tap on the selected marker act on it.
            nearbyMarker.setPictureLoaded(true);
        }
    }
}
