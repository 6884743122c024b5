/*
 * Shows a departure point and an arrival point on an AMap map, each with a custom info window. The
 * coordinates and place names arrive as Intent extras under the public key constants. onCreate
 * centers the camera between the points, picks a zoom that fits both on screen and adds the
 * markers, but only when all six keys are present. MapView's lifecycle calls are forwarded from
 * the activity's own, starting with onCreate.
 */
package com.telderex.android.activity;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.telderex.android.normal.NormalActivity;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

/**
 * 功能：地图显示出发地和目的地
 */
public class RouteMapActivity extends NormalActivity {
    //出发地经纬度常量
    public static final String DEPART_LATITUDE = "DEPART_LATITUDE";
    public static final String DEPART_LONGITUDE = "DEPART_LONGITUDE";
    //已到达地经纬度常量
    public static final String ARRIVE_LATITUDE = "ARRIVE_LATITUDE";
    public static final String ARRIVE_LONGITUDE = "ARRIVE_LONGITUDE";
    //出发地与已到达地名称常量
    public static final String DEPART_TITLE="DEPART_TITLE";
    public static final String ARRIVE_TITLE="ARRIVE_TITLE";

    /**
     * Set in onCreate before any other lifecycle method touches it; every forwarding method below
     * depends on it.
     */
    private MapView mapView;
    //出发地与目的地的地址
    private String departTitle, arriveTitle;
    //经纬度信息实体对象
    private LatLng departPosition, arrivePosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.route_map_activity);
        mapView = (MapView) findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);// 此方法必须调用
        mapView.getMap().getUiSettings().setZoomControlsEnabled(true);
        mapView.getMap().getUiSettings().setTiltGesturesEnabled(false);//前后翻转手势
        mapView.getMap().getUiSettings().setRotateGesturesEnabled(false);//左右旋转手势

        //获得传递过来的参数，初始化出发地与目的地的地址与经纬度
        Bundle params = getIntent().getExtras();
        // Without the three departure keys nothing else runs: the camera keeps its default view
        // and no markers are added. The arrival keys are then checked in the same way.
        if(params!=null
                &&params.containsKey(DEPART_TITLE)
                &&params.containsKey(DEPART_LATITUDE)
                    &&params.containsKey(DEPART_LONGITUDE)) {
            departTitle = params.getString(DEPART_TITLE);
            departPosition=new LatLng(params.getDouble(DEPART_LATITUDE),params.getDouble(DEPART_LONGITUDE));
            if(params!=null
                    &&params.containsKey(ARRIVE_TITLE)
                    &&params.containsKey(ARRIVE_LATITUDE)
                    &&params.containsKey(ARRIVE_LONGITUDE)) {
                arriveTitle = params.getString(ARRIVE_TITLE);
                // The center used below is the plain average of both points; e.g. latitudes 39.90
                // and 39.98 give 39.94.
                arrivePosition=new LatLng(params.getDouble(ARRIVE_LATITUDE),params.getDouble(ARRIVE_LONGITUDE));
                //确定地图中心位置
                LatLng centerPosition = new LatLng((departPosition.latitude + arrivePosition.latitude) / 2,
                                                    (departPosition.longitude + arrivePosition.longitude) / 2);
                //设置地图的缩放级别
                float zoomLevel = 1;
                //最大缩放级别下每个像素点对应的经纬度，每降低一级翻倍
                double horizontalRate=4.6875e-06;
                // Degrees per pixel at zoom 17; the vertical rate is half the horizontal one, and
                // both double for each level tried below.
                double verticalRate=2.34375e-06;
                //得到当前设备的分辨率
                DisplayMetrics display=new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(display);
                // Tries zoom 17 down to 1 and keeps the first level at which both spans fit. E.g.
                // on a 1080-pixel-wide screen, level 17 covers 1080 × 4.6875e-06 ≈ 0.0051° of
                // longitude, level 16 about 0.0101° and level 15 about 0.0203°. A 0.02° longitude
                // gap therefore gives zoom 15, if the latitude gap also fits.
                for(int i=17;i>=1;i--){
                    // 100 pixels are taken off the screen height before the latitude check, so the
                    // fitted area is shorter than the full display.
                    if(Math.abs(departPosition.longitude- arrivePosition.longitude)<=(display.widthPixels*horizontalRate)
                            &&Math.abs(departPosition.latitude- arrivePosition.latitude)<=((display.heightPixels-100)*verticalRate)){
                        zoomLevel=i;
                        break;
                    }else {
                        // Doubling the rates widens the area one zoom level further out covers.
                        horizontalRate=horizontalRate*2;
                        verticalRate=verticalRate*2;
                    }
                }
                // If no level matched, zoomLevel is still 1, the widest view this loop allows.
                mapView.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(centerPosition,zoomLevel));

                mapView.getMap().setInfoWindowAdapter(new AMap.InfoWindowAdapter() {
                    @Override
                    public View getInfoContents(Marker marker) {
                        // Returns null because getInfoWindow supplies the whole window view.
                        return null;
                    }

                    @Override
                    public View getInfoWindow(Marker marker) {
                        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                        // The inflated root is later cast to ViewGroup and LinearLayout, so this
                        // layout's root element must be a LinearLayout or those casts throw.
                        View infoWindow = inflater.inflate(R.layout.amap_marker_infowindow, null);
                        //设置显示的标题
                        TextView title = (TextView) infoWindow.findViewById(R.id.marker_infowindow_title);
                        title.setText(marker.getTitle());
                        //动态添加显示的地址
                        TextView address = new TextView(RouteMapActivity.this);
                        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // Converts 10 dp to pixels for the current screen density, so the margin
                        // has the same physical size on every device.
                        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
                        layout.setMargins(margin, margin, margin, margin);//设置边距
                        address.setLayoutParams(layout);
                        address.setTextColor(0xff999999);
                        address.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        address.setText(marker.getSnippet());
                        ((ViewGroup) infoWindow).addView(address);
                        ((LinearLayout) infoWindow).setGravity(Gravity.LEFT);
                        return infoWindow;
                    }
                });

                //注册标记过的监听事件
                mapView.getMap().setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        marker.showInfoWindow();
                        // Returning true marks the click as handled, so the map does not add its
                        // own default handling on top of showing the window.
                        return true;
                    }
                });
                //清除地图的标记
                mapView.getMap().clear();
                //标记出发地与目的地的基本信息
                MarkerOptions markerOptionsDepart = new MarkerOptions();
                markerOptionsDepart.position(departPosition);
                markerOptionsDepart.title("出发地");
                markerOptionsDepart.snippet(departTitle);
                markerOptionsDepart.draggable(false);
                markerOptionsDepart.icon(BitmapDescriptorFactory.fromResource(R.drawable.img_pin_depart));
                // Centers the pin horizontally and places the point at 95% of its height on the
                // coordinate, so the pin's tip marks the spot.
                markerOptionsDepart.anchor(0.5f, 0.95f);
                mapView.getMap().addMarker(markerOptionsDepart);

                MarkerOptions markerOptionsArrive = new MarkerOptions();
                markerOptionsArrive.position(arrivePosition);
                markerOptionsArrive.title("目的地");
                markerOptionsArrive.snippet(arriveTitle);
                markerOptionsArrive.draggable(false);
                markerOptionsArrive.icon(BitmapDescriptorFactory.fromResource(R.drawable.img_pin_arrive));
                markerOptionsArrive.anchor(0.5f, 0.95f);
                mapView.getMap().addMarker(markerOptionsArrive);
            }
        }
    }

    /**
     * Handles only the back button id; any other view id is ignored.
     */
    public void onViewClick(View view){
        switch (view.getId()){
            case R.id.route_detail_back_button:
                onBackPressed();
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MapView has its own lifecycle and must receive each of the activity's calls; the same
        // holds for pause, save and destroy below.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the map keep its state in the same Bundle that onCreate later passes back to
        // mapView.onCreate.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the map's resources once the activity is destroyed.
        mapView.onDestroy();
    }
}
