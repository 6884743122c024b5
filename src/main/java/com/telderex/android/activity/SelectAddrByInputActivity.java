/*
 * Lets the user pick a place and returns its name, latitude and longitude to the caller with
 * result code 100. Pressing back returns the current values with 101 instead. The place can come
 * from five sources: search history read through HistorySearchDBHelper, POI search results for a
 * typed keyword shown as drop-down suggestions, a fixed set of hot-circle names matched against
 * the tapped text, home and work addresses saved in ConfigManager, or a map picker activity. The
 * name, latitude and longitude fields hold the current selection; they are seeded from intent
 * extras and forwarded to the map picker. listString and schResult are rebuilt together, so an
 * index into one is valid for the other.
 */
package com.telderex.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.telderex.android.adapter.HistorySearchListViewAdapter;
import com.telderex.android.api.model.HotCircle;
import com.telderex.android.db.HistorySearchDBHelper;
import com.telderex.android.normal.ConfigManager;
import com.telderex.android.normal.NormalActivity;
import com.telderex.android.view.MyListView;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectAddrByInputActivity extends NormalActivity implements TextWatcher, PoiSearch.OnPoiSearchListener {
    /**
     * Request code for the map picker; onActivityResult reads the chosen place only for this code.
     */
    private static final int SELECT_ADDR_BY_MAP = 1001;

    private AutoCompleteTextView keyTextView;
    private MyListView listView;
    /**
     * Filled once by initHotCircle. The default branch of onViewClick matches a tapped TextView's
     * text against these names.
     */
    private ArrayList<HotCircle> circles = new ArrayList<HotCircle>();
    /**
     * History rows. The list click handler reads data.get(position), which relies on the adapter
     * having been built from this same list.
     */
    private ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
    /**
     * Suggestion titles shown in the drop-down, at the same indexes as the places in schResult.
     */
    private java.util.List<String> listString = new ArrayList<String>();
    private ArrayAdapter<String> aAdapter;
    /**
     * Stays null until the first POI search that returns items.
     */
    private ArrayList<HotCircle> schResult;

    private String name;
    private String latitude;
    private String longitude;

    /**
     * Holds the latest accepted search response.
     */
    private PoiResult poiResult; // poi返回的结果
    private int currentPage = 0;// 当前页面，从0开始计数
    private PoiSearch.Query query;// Poi查询条件类
    private PoiSearch poiSearch;// POI搜索

    /**
     * True only between onResume and onPause. It decides whether new suggestions are attached to
     * the text view.
     */
    private boolean isActivityRun = false;
    /**
     * Time in milliseconds of the last map-picker launch; zero means it has not been opened yet.
     */
    private long lastClickMapButton = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_route_input_select);
        keyTextView = (AutoCompleteTextView) findViewById(R.id.select_by_input_keyword_textview);

        if (getIntent().getExtras() != null && getIntent().getExtras().getString("name") != null) {
            keyTextView.setText(getIntent().getExtras().getString("name"));
            name = getIntent().getExtras().getString("name");
            latitude = getIntent().getExtras().getString("latitude");
            longitude = getIntent().getExtras().getString("longitude");
        }

        if (getIntent().getExtras() != null && getIntent().getExtras().getString("name") != null) {
            keyTextView.setText(getIntent().getExtras().getString("name"));
            name = getIntent().getExtras().getString("name");
            latitude = getIntent().getExtras().getString("latitude");
            longitude = getIntent().getExtras().getString("longitude");
        }

        // The POSITION_* extras are applied after the name extras, so they win when both sets are
        // present.
        if (getIntent().getExtras() != null && getIntent().getExtras().getString("POSITION_LATITUDE") != null) {
            keyTextView.setText(getIntent().getExtras().getString("POSITION_ADDR"));
            name = getIntent().getExtras().getString("POSITION_ADDR");
            latitude = getIntent().getExtras().getString("POSITION_LATITUDE");
            longitude = getIntent().getExtras().getString("POSITION_LONGITUDE");
        }

        // The hot circles must be loaded before any click reaches the default branch of
        // onViewClick.
        initHotCircle();

        listView = (MyListView) findViewById(R.id.add_route_input_listview);
        // getHistory fills the data field, which the item click handler below reads by position.
        HistorySearchListViewAdapter adapter = new HistorySearchListViewAdapter(this, getHistory());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                HashMap<String, Object> map = data.get(position);
                Intent it = new Intent(SelectAddrByInputActivity.this, AddRouteActivity.class);

                Bundle bd = new Bundle();
                bd.putString("name", map.get("name").toString());
                bd.putString("latitude", map.get("latitude").toString());
                bd.putString("longitude", map.get("longitude").toString());

                it.putExtras(bd);
                // Result code 100 marks a completed selection. onBackPressed sends 101 instead.
                setResult(100, it);
                finish();
            }
        });

        keyTextView.addTextChangedListener(this);
        keyTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> hParent, View hView, int position,
                                    long id) {
                // The drop-down adapter may show a filtered subset, so the clicked item's text is
                // looked up in listString to get its index in schResult. If two titles are equal,
                // the first index is used.
                position = listString.indexOf(hParent.getItemAtPosition(position));
                // The chosen suggestion is saved to the search history before the result is
                // returned.
                HistorySearchDBHelper db = new HistorySearchDBHelper(SelectAddrByInputActivity.this);
                db.addLog(new HotCircle(schResult.get(position).getName(),
                        schResult.get(position).getLatitude(), schResult.get(position).getLongitude()));
                db.closeDB();
                Intent it = new Intent(SelectAddrByInputActivity.this, AddRouteActivity.class);
                Bundle bd = new Bundle();
                bd.putString("name", schResult.get(position).getName());
                bd.putString("latitude", schResult.get(position).getLatitude());
                bd.putString("longitude", schResult.get(position).getLongitude());
                it.putExtras(bd);
                setResult(100, it);
                finish();
            }

        });

        keyTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // "搜索" acts as placeholder text: it is cleared on focus and restored when
                    // focus leaves an empty field.
                    if (keyTextView.getText().toString().equals("搜索")) {
                        keyTextView.setText("");
                    }
                } else {
                    if (keyTextView.getText().toString().equals("")) {
                        // The text listener is detached while the placeholder is written, so
                        // setting "搜索" does not start a POI search for it.
                        keyTextView.removeTextChangedListener(SelectAddrByInputActivity.this);
                        keyTextView.setText("搜索");
                        keyTextView.addTextChangedListener(SelectAddrByInputActivity.this);
                    }
                }
            }
        });

        // The shortcuts appear only when both the home and work addresses are non-empty. If either
        // one is empty, both rows are hidden.
        if (!"".equals(ConfigManager.getInstance(this).getProperty("home_addr").toString()) && !"".equals(ConfigManager.getInstance(this).getProperty("work_addr").toString())) {
            ((TextView) findViewById(R.id.add_route_input_select_home_addr_textview)).setText(ConfigManager.getInstance(this).getProperty("home_addr").toString());
            ((TextView) findViewById(R.id.add_route_input_select_work_addr_textview)).setText(ConfigManager.getInstance(this).getProperty("work_addr").toString());
        } else {
            findViewById(R.id.add_route_input_select_work_addr_layout)
                    .setVisibility(View.GONE);
            findViewById(R.id.add_route_input_select_home_addr_layout)
                    .setVisibility(View.GONE);
        }
    }

    /**
     * Builds the fixed list of named places with latitude and longitude strings. Taps are matched
     * against these names by exact text.
     */
    public void initHotCircle() {
        HotCircle hc = new HotCircle("环保园", "40.069622", "116.192688");
        circles.add(hc);
        HotCircle hc1 = new HotCircle("回龙观", "40.080732", "116.348994");
        circles.add(hc1);
        HotCircle hc2 = new HotCircle("中关村", "39.986276", "116.306188");
        circles.add(hc2);
        HotCircle hc3 = new HotCircle("上地", "40.037573", "116.316773");
        circles.add(hc3);
        HotCircle hc4 = new HotCircle("望京", "39.995433", "116.475364");
        circles.add(hc4);
        HotCircle hc5 = new HotCircle("国贸", "39.910587", "116.467978");
        circles.add(hc5);
        HotCircle hc6 = new HotCircle("天通苑", "40.076821", "116.419404");
        circles.add(hc6);
        HotCircle hc7 = new HotCircle("西三旗", "40.054267", "116.353630");
        circles.add(hc7);
        HotCircle hc8 = new HotCircle("四惠", "39.909531", "116.521060");
        circles.add(hc8);
        HotCircle hc9 = new HotCircle("沙河", "40.149564", "116.294774");
        circles.add(hc9);
        HotCircle hc10 = new HotCircle("奥运村", "40.003862", "116.406678");
        circles.add(hc10);
        HotCircle hc11 = new HotCircle("五道口", "40.000171", "116.343418");
        circles.add(hc11);
        HotCircle hc12 = new HotCircle("东直门", "39.942517", "116.439789");
        circles.add(hc12);
        HotCircle hc13 = new HotCircle("方庄", "39.866948", "116.435207");
        circles.add(hc13);
        HotCircle hc14 = new HotCircle("丽泽桥", "39.868777", "116.318627");
        circles.add(hc14);
        HotCircle hc15 = new HotCircle("通州梨园", "39.884980", "116.674276");
        circles.add(hc15);
        HotCircle hc16 = new HotCircle("亦庄", "39.811261", "116.531091");
        circles.add(hc16);
        HotCircle hc17 = new HotCircle("总部基地", "39.821084", "116.296219");
        circles.add(hc17);
    }

    /**
     * Reads every history row, closes the database, then appends one map per row to the data
     * field. It returns that field even when there is no history, so the adapter never gets null.
     */
    public ArrayList<HashMap<String, Object>> getHistory() {
        HistorySearchDBHelper db = new HistorySearchDBHelper(this);
        ArrayList<HotCircle> hcs = db.findAll();
        db.closeDB();

        if (hcs != null && hcs.size() > 0) {
            for (HotCircle hc : hcs) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("name", hc.getName());
                map.put("latitude", hc.getLatitude());
                map.put("longitude", hc.getLongitude());
                data.add(map);
            }
            return data;
        } else {
            return data;
        }
    }

    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.add_route_input_select_back_button:
                onBackPressed();
                break;
            case R.id.select_by_input_clear_button:
                keyTextView.setText("");
                name = "";
                latitude = "";
                longitude = "";
                break;
            case R.id.add_route_input_select_map_layout:
                // Taps within 1000 ms of the last launch are ignored. For example, with a launch
                // at t, a tap at t+800 is dropped and a tap at t+1200 opens the picker. The
                // timestamp is updated only after a launch.
                if (lastClickMapButton != 0 && (System.currentTimeMillis() - lastClickMapButton) <= 1000) {
                    // 同一個按鈕，1秒內重複點擊不作响应
                    return;
                }
                Intent it = new Intent(SelectAddrByInputActivity.this, SelectAddrFromMapActivity.class);
                // ICON and TARGET extras are forwarded to the picker unchanged.
                if (getIntent().getStringExtra("ICON") != null)
                    it.putExtra("ICON", getIntent().getStringExtra("ICON"));
                if (getIntent().getStringExtra("TARGET") != null)
                    it.putExtra("TARGET", getIntent().getStringExtra("TARGET"));
                // The current fields are forwarded, not the original extras. After the clear
                // button, the picker therefore gets empty strings. The later checks on the name,
                // latitude and longitude extras write the same keys with the same values.
                if (getIntent().getStringExtra("POSITION_LATITUDE") != null) {
                    it.putExtra("POSITION_LATITUDE", latitude);
                }
                if (getIntent().getStringExtra("POSITION_LONGITUDE") != null) {
                    it.putExtra("POSITION_LONGITUDE", longitude);
                }
                if (getIntent().getStringExtra("POSITION_ADDR") != null) {
                    it.putExtra("POSITION_ADDR", name);
                }
                if (getIntent().getStringExtra("latitude") != null) {
                    it.putExtra("POSITION_LATITUDE", latitude);
                }
                if (getIntent().getStringExtra("longitude") != null) {
                    it.putExtra("POSITION_LONGITUDE", longitude);
                }
                if (getIntent().getStringExtra("name") != null) {
                    it.putExtra("POSITION_ADDR", name);
                }
                startActivityForResult(it, SELECT_ADDR_BY_MAP);
                lastClickMapButton = System.currentTimeMillis();
                break;
            // The saved home address is returned directly, without any search.
            case R.id.add_route_input_select_home_addr_layout:
                Intent ithome = new Intent(SelectAddrByInputActivity.this, AddRouteActivity.class);
                Bundle bd_h = new Bundle();
                bd_h.putString("name", ConfigManager.getInstance(this).getProperty("home_addr").toString());
                bd_h.putString("latitude", ConfigManager.getInstance(this).getProperty("home_lat").toString());
                bd_h.putString("longitude", ConfigManager.getInstance(this).getProperty("home_lng").toString());
                ithome.putExtras(bd_h);
                setResult(100, ithome);
                finish();
                break;
            // The saved work address is returned the same way.
            case R.id.add_route_input_select_work_addr_layout:
                Intent itwork = new Intent(SelectAddrByInputActivity.this, AddRouteActivity.class);
                Bundle bd_w = new Bundle();
                bd_w.putString("name", ConfigManager.getInstance(this).getProperty("work_addr").toString());
                bd_w.putString("latitude", ConfigManager.getInstance(this).getProperty("work_lat").toString());
                bd_w.putString("longitude", ConfigManager.getInstance(this).getProperty("work_lng").toString());
                itwork.putExtras(bd_w);
                setResult(100, itwork);
                finish();
                break;
            default:
                // Any other clicked view is treated as a TextView; a cast failure is caught and
                // printed. Text equal to a hot-circle name returns that place. The text "更多"
                // reveals the hidden rows and hides the history list.
                try {
                    final TextView tv = (TextView) view;
                    for (HotCircle hc : circles) {
                        if (tv.getText().equals(hc.getName())) {
                            Intent intent = new Intent(SelectAddrByInputActivity.this, AddRouteActivity.class);
                            Bundle bd = new Bundle();
                            bd.putString("name", hc.getName());
                            bd.putString("latitude", hc.getLatitude());
                            bd.putString("longitude", hc.getLongitude());
                            intent.putExtras(bd);
                            setResult(100, intent);
                            finish();
                        }
                        if (tv.getText().equals("更多")) {
                            findViewById(R.id.add_route_input_tabaleRow_zero_hiden).setVisibility(View.VISIBLE);
                            findViewById(R.id.add_route_input_tabaleRow_first_hiden).setVisibility(View.VISIBLE);
                            findViewById(R.id.add_route_input_tabaleRow_second_hiden).setVisibility(View.VISIBLE);
                            findViewById(R.id.add_route_input_tabaleRow_fourth_hiden).setVisibility(View.VISIBLE);
                            findViewById(R.id.add_route_input_tabaleRow_fifth_hiden).setVisibility(View.VISIBLE);
                            findViewById(R.id.add_route_input_tabaleRow_third_hiden).setVisibility(View.VISIBLE);
                            findViewById(R.id.add_route_input_tabaleRow_right_hiden).setVisibility(View.VISIBLE);
                            ((Button) findViewById(R.id.add_route_input_tabaleRow_right_hiden)).setBackgroundResource(R.drawable.kong);
                            // After 100 ms on this thread's handler, the tapped view is relabelled
                            // as a hot-circle name and recoloured.
                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    tv.setText("沙河");
                                    tv.setTextColor(getResources().getColor(R.color.hot_circle_color));
                                }

                            }, 100);
                            listView.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The keyword is trimmed, so whitespace-only text starts no search. Every other change
        // starts a new search.
        String keyWord = s.toString().trim();
        if (keyWord != null && !"".equals(keyWord)) {

            Log.i("INPUT_ALERT", "onTextChanged" + keyWord);
            doSearchQuery(keyWord);
        }

    }

    /**
     * 开始进行poi搜索
     */
    protected void doSearchQuery(String keyWord) {
        // Each search restarts at page 0, asks for at most 10 items and is limited to the city
        // "北京".
        currentPage = 0;

        query = new PoiSearch.Query(keyWord, "", "北京");// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
        query.setPageSize(10);// 设置每页最多返回多少条poiitem
        query.setPageNum(currentPage);// 设置查第一页

        // A new search object is made per keyword, and the query field is replaced. Answers to
        // earlier keywords then fail the equality check in onPoiSearched.
        poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(this);

        poiSearch.searchPOIAsyn();// 异步搜索

    }

    @Override
    public void onPoiItemDetailSearched(PoiItemDetail detail, int rCode) {

    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        // Only code 0 is handled as a success. Each other code shows one of the toasts below.
        if (rCode == 0) {// 返回成功
            if (result != null && result.getQuery() != null) {// 搜索poi查询条件类
                // The response is kept only if its query equals the latest one, so late answers to
                // older keywords are dropped.
                if (result.getQuery().equals(query)) {// 是否是同一条
                    Log.i("INPUT_ALERT", "onPoiSearched");
                    poiResult = result;
                    // 取得第一页的poiitem数据，页数从数字0开始
                    java.util.List<PoiItem> poiItems = poiResult.getPois();
                    poiResult.getSearchSuggestionCitys();// 当搜索不到poiitem数据时，会返回含有搜索关键字的城市信息
                    // A response with no items leaves the previous suggestions in place.
                    if (poiItems != null && poiItems.size() > 0) {
                        listString.clear();
                        schResult = new ArrayList<HotCircle>();
                        Log.i("INPUT_ALERT", "onPoiSearched=>poiItems.size=" + poiItems.size());
                        for (PoiItem item : poiItems) {
                            listString.add(item.getTitle());
                            // Coordinates are stored as strings by concatenating the doubles with
                            // an empty string.
                            HotCircle hc = new HotCircle(item.getTitle(), "" + item.getLatLonPoint().getLatitude(), "" + item.getLatLonPoint().getLongitude());
                            schResult.add(hc);
                        }
                        // Suggestions are attached and the drop-down opened only while the screen
                        // is resumed. Results that arrive while paused still refresh listString
                        // and schResult.
                        if (isActivityRun) {
                            aAdapter = new ArrayAdapter<String>(getApplicationContext(),
                                    R.layout.search_by_keyword_list, listString);
                            keyTextView.setAdapter(aAdapter);
                            aAdapter.notifyDataSetChanged();
                            keyTextView.showDropDown();
                        }
                    }
                }
            } else {
                // Reached when the result or its query is null.
                showToast("无查询结果");
            }
        } else if (rCode == 27) {
            showToast("网络出错");
        } else if (rCode == 32) {
            showToast("不合法的KEY");
        } else {
            showToast("位置错误");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the map picker's answer is read. A null intent changes nothing and the screen stays
        // open.
        if (requestCode == SELECT_ADDR_BY_MAP) {
            if (data != null) {
                // The picked place becomes the current selection and is returned at once with code
                // 100.
                this.name = data.getExtras().getString("name");
                this.latitude = data.getExtras().getString("latitude");
                this.longitude = data.getExtras().getString("longitude");

                Intent it = new Intent(this, AddRouteActivity.class);
                Bundle bd = new Bundle();
                bd.putString("name", this.name);
                bd.putString("latitude", this.latitude);
                bd.putString("longitude", this.longitude);
                it.putExtras(bd);
                setResult(100, it);
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        // The flag is set here so that suggestion updates resume together with the screen.
        isActivityRun = true;
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Cleared on pause so that late search answers do not open the drop-down.
        isActivityRun = false;
        super.onPause();
    }

    /**
     * Back returns whatever selection is current with code 101. The values may be null when no
     * extras seeded them, or empty after the clear button.
     */
    @Override
    public void onBackPressed() {
        Intent it = new Intent(this, AddRouteActivity.class);
        Bundle bd = new Bundle();
        bd.putString("name", this.name);
        bd.putString("latitude", this.latitude);
        bd.putString("longitude", this.longitude);
        it.putExtras(bd);
        setResult(101, it);
        finish();
    }
}
