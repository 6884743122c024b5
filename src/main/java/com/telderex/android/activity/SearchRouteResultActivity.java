/*
 * Shows the routes that match a search. onCreate inflates the layout and calls searchRoute, which
 * copies coordinates, time, offset, type and distance from the intent extras into a parameter map
 * and runs an asynchronous request task. On success, getData turns the returned routes into
 * key/value maps for the list adapter. initListView then opens a detail screen for the route at
 * the clicked position, taken from that same list. When the detail screen comes back with result
 * code 10055 for request 3004, this screen passes 10055 on to its own caller and finishes.
 */
package com.telderex.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.calrilia.android.R;

import com.telderex.android.adapter.UCarIndexListViewAdapter;
import com.telderex.android.api.model.Route;
import com.telderex.android.api.route.RouteUtil;
import com.telderex.android.api.route.search.SearchRouteRequestListener;
import com.telderex.android.api.route.search.SearchRouteRequestResult;
import com.telderex.android.api.route.search.SearchRouteRequestTask;
import com.telderex.android.normal.NormalActivity;
import com.telderex.android.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SearchRouteResultActivity extends NormalActivity {
    /**
     * Rows built by the latest getData call, one map per route in route order; each call replaces
     * the list.
     */
    private ArrayList<HashMap<String, Object>> data;
    private MyListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_route_result);

        listView = (MyListView) findViewById(R.id.youche_index_listview);

        searchRoute();
    }

    /**
     * The click listener keeps the same routes list that getData flattened, so a row position
     * indexes both the adapter rows and the routes.
     */
    public void initListView(final ArrayList<Route> routes) {
        listView = (MyListView) findViewById(R.id.youche_index_listview);
        UCarIndexListViewAdapter adapter = new UCarIndexListViewAdapter(this, getData(routes));
        listView.setAdapter(adapter);
        // 监听list item 点击
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                Intent it = new Intent(SearchRouteResultActivity.this, RouteDetailNewActivity.class);
                RouteUtil.setBundle(it, routes.get(position));
                // Request code 3004 is the one onActivityResult checks for the detail screen's
                // answer.
                startActivityForResult(it, 3004);
            }
        });
    }

    /**
     * Builds one map per route, in order, for the adapter. Null or empty input gives a fresh empty
     * list, never null. For example, three routes give three maps at indexes 0 to 2.
     */
    public ArrayList<HashMap<String, Object>> getData(ArrayList<Route> routes) {
        data = new ArrayList<HashMap<String, Object>>();

        if (routes != null && routes.size() > 0) {
            for (int i = 0; i < routes.size(); i++) {
                HashMap<String, Object> map = new HashMap<String, Object>();

                map.put("startTime", routes.get(i).getStart_time());
                map.put("startName", routes.get(i).getStart_name());
                map.put("endName", routes.get(i).getEnd_name());
                map.put("start_area_name", routes.get(i).getStart_area_name());
                map.put("end_area_name", routes.get(i).getEnd_area_name());
                map.put("routeType", routes.get(i).getRoute_type());

                map.put("userHeader", routes.get(i).getUser_icon());
                map.put("userName", routes.get(i).getUser_name());
                map.put("seat", routes.get(i).getSeat());
                map.put("price", routes.get(i).getPrice());
                map.put("gender", routes.get(i).getGender());
                map.put("long_flag", routes.get(i).getLong_flag());
                map.put("create_uid", routes.get(i).getCreater_uid());

                // The schedule string is stored only when long_flag is 1. Rows with any other flag
                // lack the key entirely, so a lookup on them returns null.
                if (routes.get(i).getLong_flag() == 1) {
                    map.put("route_schedule_str", routes.get(i).getRoute_schedule_str());
                }

                // Brand and car type are joined with one space, for example "A" and "B" become "A
                // B". Routes without a car get an empty string so the key is always present.
                if (routes.get(i).getCar() != null) {
                    map.put("carBrand", routes.get(i).getCar().getBrand() + " " + routes.get(i).getCar().getCar_type());
                } else {
                    map.put("carBrand", "");
                }

                map.put("car_license", routes.get(i).getCar_license());
                map.put("identity", routes.get(i).getIdentity());
                map.put("driving_license", routes.get(i).getDriving_license());

                data.add(map);
            }
            return data;
        } else {
            return data;
        }
    }

    /**
     * 搜索路线
     */
    public void searchRoute() {
        // Only a non-empty start_lng extra is checked. The other extras are copied as they are and
        // may be null in the request.
        if (getIntent().getExtras().getString("start_lng") != null && !getIntent().getExtras().getString("start_lng").equals("")) {
            final HashMap<String, String> parameter = new HashMap<String, String>();
            parameter.put("start_lng", getIntent().getExtras().getString("start_lng"));
            parameter.put("start_lat", getIntent().getExtras().getString("start_lat"));
            parameter.put("end_lng", getIntent().getExtras().getString("end_lng"));
            parameter.put("end_lat", getIntent().getExtras().getString("end_lat"));
            parameter.put("start_time", getIntent().getExtras().getString("start_time"));
            parameter.put("offset", getIntent().getExtras().getString("offset"));
            parameter.put("type", getIntent().getExtras().getString("type"));
            parameter.put("distance", getIntent().getExtras().getString("distance"));

            /* EXECUTE */
            SearchRouteRequestTask syRequestTask = new SearchRouteRequestTask(this, new SearchRouteRequestListener() {
                @Override
                public void updateProgress(int progress) {
                }

                @Override
                public void onSuccess(SearchRouteRequestResult result) {
                    // The success flag separates a rejected search, whose message is toasted, from
                    // a failed request, which onFailed handles.
                    if (result.isIfSucess()) {
                        ArrayList<Route> routes = result.getRoutes();
                        // A non-null list always gets an adapter, even an empty one. The no-result
                        // layout below is shown for both a null list and an empty list.
                        if (routes != null) {
                            initListView(routes);
                        }
                        if (routes == null || routes.size() == 0) {
                            View noResultLayout = findViewById(R.id.search_route_result_no_result_layout);
                            noResultLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        showToast(result.getResultMsg());
                    }

                }

                @Override
                public void onFailed(SearchRouteRequestResult result) {
                    showToast(result.getResultMsg());
                }
            });
            // The single parameter map is passed to the task as a one-element array.
            syRequestTask.execute(new Map[]{parameter});
        } else {
            showToast("参数不合法");
        }
    }

    /**
     * Only the back button id is handled here; clicks on any other view do nothing.
     */
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.register_back_button:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result 10055 from the detail request 3004 is acted on. It is passed upward with the
        // same code and this screen closes, so the chain unwinds to the caller. Any other result
        // leaves this screen open.
        if (requestCode == 3004 && resultCode == 10055) {
            Intent it = new Intent(this, IndexActivity.class);
            setResult(10055, it);
            finish();
        }
    }

}
