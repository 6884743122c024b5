/*
 * Lets the user pick a work address by typing a keyword, tapping a search-history row, tapping a
 * preset hot-circle label or choosing on a map, then finishes with result code 100 carrying name,
 * latitude and longitude extras. Each keystroke starts an asynchronous POI search, and
 * onPoiSearched fills the autocomplete dropdown and schResult from the reply. History rows come
 * from HistorySearchDBHelper, and a dropdown pick is written back to it. The fields name, latitude
 * and longitude hold the current selection, which onBackPressed and the map flow pass on.
 */
package com.telderex.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.telderex.android.normal.NormalActivity;
import com.telderex.android.view.MyListView;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectWorkAddrByInputActivity extends NormalActivity implements
		TextWatcher, PoiSearch.OnPoiSearchListener {
	private AutoCompleteTextView keyTextView;
	private PoiResult poiResult; // poi返回的结果
	private int currentPage = 0;// 当前页面，从0开始计数
	private PoiSearch poiSearch;
	/**
	 * The latest query is kept so onPoiSearched can tell whether a reply belongs to the most
	 * recent keystroke.
	 */
	private PoiSearch.Query query;
	private MyListView listView;
	/**
	 * Filled by initHotCircle and matched against tapped label text in onViewClick's default
	 * branch.
	 */
	private ArrayList<HotCircle> circles = new ArrayList<HotCircle>();
	/**
	 * Rows backing the history list; getHistory appends to this list, and the history click
	 * handler reads from it by position.
	 */
	private ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
	/**
	 * Latest search results, built in the same order as the dropdown strings; stays null until the
	 * first non-empty search reply.
	 */
	private ArrayList<HotCircle> schResult;

	/**
	 * Current selection; it may still be null if no extras or picks have set it, and that is what
	 * onBackPressed returns.
	 */
	private String name;
	private String latitude;
	private String longitude;
	private static final int SELECT_ADDR_BY_MAP = 1001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_work_addr);
		keyTextView = (AutoCompleteTextView) findViewById(R.id.select_by_input_keyword_textview);

		// The POSITION_* block below runs last, so when those extras are present they override the
		// name/latitude/longitude values.
		if (getIntent().getExtras() != null
				&& getIntent().getExtras().getString("name") != null) {
			keyTextView.setText(getIntent().getExtras().getString("name"));
			name = getIntent().getExtras().getString("name");
			latitude = getIntent().getExtras().getString("latitude");
			longitude = getIntent().getExtras().getString("longitude");
		}
		if (getIntent().getExtras() != null
				&& getIntent().getExtras().getString("name") != null) {
			keyTextView.setText(getIntent().getExtras().getString("name"));
			name = getIntent().getExtras().getString("name");
			latitude = getIntent().getExtras().getString("latitude");
			longitude = getIntent().getExtras().getString("longitude");
		}
		if (getIntent().getExtras() != null
				&& getIntent().getExtras().getString("POSITION_LATITUDE") != null) {
			keyTextView.setText(getIntent().getExtras().getString(
					"POSITION_ADDR"));
			name = getIntent().getExtras().getString("POSITION_ADDR");
			latitude = getIntent().getExtras().getString("POSITION_LATITUDE");
			longitude = getIntent().getExtras()
					.getString("POSITION_LONGITUDE");
		}

		// Must run before any label click, because onViewClick searches circles by name.
		initHotCircle();

		listView = (MyListView) findViewById(R.id.add_route_input_listview);
		listView.setAdapter(new HistorySearchListViewAdapter(this,
				getHistory()));
		// The tapped position indexes data, which is the same list the adapter was built from.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int index,
					long id) {
				HashMap<String, Object> map = data.get(index);
				Intent intent = new Intent(SelectWorkAddrByInputActivity.this,
						SetWorkAddrMapActivity.class);
				Bundle bd = new Bundle();
				bd.putString("name", map.get("name").toString());
				bd.putString("latitude", map.get("latitude").toString());
				bd.putString("longitude", map.get("longitude").toString());
				intent.putExtras(bd);
				// Every exit path uses result code 100, so the caller can only tell choices apart
				// by the extras.
				setResult(100, intent);
				finish();
			}
		});
		// Registered after the prefill setText calls, so the initial text does not start a search.
		keyTextView.addTextChangedListener(this);
		keyTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index,
					long id) {
				HistorySearchDBHelper db = new HistorySearchDBHelper(
						SelectWorkAddrByInputActivity.this);
				// The dropdown may be filtered, so the tapped row's title is looked up in
				// schResult to pick the matching POI. The pick is saved to history before returning.
				String title = parent.getItemAtPosition(index).toString();
				// Example: if schResult is [A, B, C] and the dropdown shows only [C], tapping row
				// 0 gives title C, and the loop sets index to 2. If no title matches, index stays
				// the dropdown position.
				for (int i = 0; i < schResult.size(); i++) {
					if (schResult.get(i).getName().equals(title)) {
						index = i;
						break;
					}
				}
				db.addLog(new HotCircle(schResult.get(index).getName(),
						schResult.get(index).getLatitude(), schResult
								.get(index).getLongitude()));
				db.closeDB();
				Intent intent = new Intent(SelectWorkAddrByInputActivity.this,
						SetWorkAddrMapActivity.class);
				Bundle bd = new Bundle();
				bd.putString("name", schResult.get(index).getName());
				bd.putString("latitude", schResult.get(index).getLatitude());
				bd.putString("longitude", schResult.get(index).getLongitude());
				intent.putExtras(bd);
				setResult(100, intent);
				finish();
			}
		});
		keyTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// The literal "搜索" acts as a placeholder: it is cleared on focus and restored
					// when focus leaves an empty field.
					if (keyTextView.getText().toString().equals("搜索")) {
						keyTextView.setText("");
					}
				} else {
					if (keyTextView.getText().toString().equals("")) {
						// The watcher is detached around setText so the placeholder text is not
						// sent as a search keyword.
						keyTextView.removeTextChangedListener(SelectWorkAddrByInputActivity.this);
						keyTextView.setText("搜索");
						keyTextView.addTextChangedListener(SelectWorkAddrByInputActivity.this);
					}
				}
			}
		});
	}

	/**
	 * Adds 18 fixed entries; order does not matter because lookups are by name, and calling this
	 * again would add duplicates.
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
	 * Reads all history rows, closes the database, and converts each row into a
	 * name/latitude/longitude map appended to data. Returns data even when there is no history,
	 * leaving it empty.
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
		}
		return data;
	}

	/**
	 * Handles clicks by view id; any id without its own case falls through to the hot-circle label
	 * handling.
	 */
	public void onViewClick(View view) {
		switch (view.getId()) {
		case R.id.add_route_input_select_back_button:
			onBackPressed();
			break;
		case R.id.select_by_input_clear_button:
			// Clearing also resets the selection to empty strings, so a later back press returns
			// empty values rather than the earlier pick.
			keyTextView.setText("");
			name = "";
			longitude = "";
			latitude = "";
			break;
		case R.id.add_route_input_select_map_layout:
			Intent mapIntent = new Intent(this,
					SelectAddrFromMapActivity.class);
			if (getIntent().getStringExtra("ICON") != null) {
				mapIntent.putExtra("ICON", getIntent().getStringExtra("ICON"));
			}
			if (getIntent().getStringExtra("TARGET") != null) {
				mapIntent.putExtra("TARGET",
						getIntent().getStringExtra("TARGET"));
			}
			// Each POSITION_* key is forwarded only if the starting intent had it, but the
			// forwarded value is the current field, which may have changed since onCreate.
			if (getIntent().getStringExtra("POSITION_LATITUDE") != null) {
				mapIntent.putExtra("POSITION_LATITUDE", latitude);
			}
			if (getIntent().getStringExtra("POSITION_LONGITUDE") != null) {
				mapIntent.putExtra("POSITION_LONGITUDE", longitude);
			}
			if (getIntent().getStringExtra("POSITION_ADDR") != null) {
				mapIntent.putExtra("POSITION_ADDR", name);
			}

			startActivityForResult(mapIntent, SELECT_ADDR_BY_MAP);
			break;
		default:
			// Any other clicked view is cast to TextView; a view of another type throws, and that
			// exception is caught and printed.
			try {
				TextView tv = (TextView) view;
				for (HotCircle hc : circles) {
					if (tv.getText().equals(hc.getName())) {
						Intent intent = new Intent(
								SelectWorkAddrByInputActivity.this,
								SetWorkAddrMapActivity.class);
						Bundle bd = new Bundle();
						bd.putString("name", hc.getName());
						bd.putString("latitude", hc.getLatitude());
						bd.putString("longitude", hc.getLongitude());
						intent.putExtras(bd);

						
						setResult(100, intent);
						finish();
					}
					// The "更多" label reveals the hidden table rows and turns into another
					// hot-circle entry.
					if (tv.getText().equals("更多")) {
						// 展开隐藏的热门商圈
						findViewById(R.id.add_route_input_tabaleRow_zero_hiden)
								.setVisibility(View.VISIBLE);
						findViewById(R.id.add_route_input_tabaleRow_first_hiden)
								.setVisibility(View.VISIBLE);
						findViewById(
								R.id.add_route_input_tabaleRow_second_hiden)
								.setVisibility(View.VISIBLE);
						findViewById(R.id.add_route_input_tabaleRow_fourth_hiden)
								.setVisibility(View.VISIBLE);
						findViewById(R.id.add_route_input_tabaleRow_fifth_hiden)
								.setVisibility(View.VISIBLE);
						findViewById(R.id.add_route_input_tabaleRow_third_hiden)
								.setVisibility(View.VISIBLE);

						findViewById(R.id.add_route_input_tabaleRow_right_hiden)
								.setVisibility(View.VISIBLE);
						((Button) findViewById(R.id.add_route_input_tabaleRow_right_hiden))
								.setBackgroundResource(R.drawable.kong);
						final TextView tv2 = tv;
						// After 100 ms the tapped label is renamed to "沙河" and recoloured, so
						// later taps match that entry in circles and return its coordinates.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								tv2.setText("沙河");
								tv2.setTextColor(SelectWorkAddrByInputActivity.this
										.getResources().getColor(
												R.color.hot_circle_color));
							}
						}, 100);
						// Hides the history list so the expanded grid has the screen.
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
		// The keyword is trimmed, so whitespace-only input never triggers a search.
		String keyWord = s.toString().trim();
		if (keyWord != null && !"".equals(keyWord)) {
			doSearchQuery(keyWord);
		}
	}

	/**
	 * 开始进行poi搜索
	 */
	protected void doSearchQuery(String keyWord) {
		// Each keyword starts a new query for page 0 with at most 10 items, limited to the "北京"
		// area.
		currentPage = 0;
		query = new PoiSearch.Query(keyWord, "", "北京"); // 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
		query.setPageSize(10); // 设置每页最多返回多少条poiitem
		query.setPageNum(currentPage); // 设置查第一页

		// A new PoiSearch is created for every keyword, and its result arrives later in
		// onPoiSearched.
		poiSearch = new PoiSearch(this, query);
		poiSearch.setOnPoiSearchListener(this);
		poiSearch.searchPOIAsyn();
	}

	@Override
	public void onPoiItemDetailSearched(PoiItemDetail arg0, int arg1) {

	}

	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		if (rCode == 0) {
			if (null != result && null != result.getQuery()) {
				// Replies to superseded queries fail this equality check and are dropped, so a
				// slow reply cannot overwrite a newer dropdown.
				if (result.getQuery().equals(query)) {
					poiResult = result;
					List<PoiItem> poiItems = poiResult.getPois(); // 取得第一页的poiitem数据，页数从数字0开始
					poiResult.getSearchSuggestionCitys(); // 当搜索不到poiitem数据时，会返回含有搜索关键字的城市信息

					// An empty reply leaves the previous dropdown adapter and schResult untouched.
					if (poiItems != null && poiItems.size() > 0) {
						List<String> listString = new ArrayList<String>();
						schResult = new ArrayList<HotCircle>();
						for (PoiItem item : poiItems) {
							listString.add(item.getTitle());
							HotCircle hc = new HotCircle(item.getTitle(),
									item.getLatLonPoint().getLatitude() + "",
									item.getLatLonPoint().getLongitude() + "");
							schResult.add(hc);
						}
						// listString and schResult are filled in the same loop, so position i in
						// each refers to the same POI; the dropdown click handler depends on this.
						ArrayAdapter<String> aAdapter = new ArrayAdapter<String>(
								this.getApplicationContext(),
								R.layout.search_by_keyword_list, listString);
						keyTextView.setAdapter(aAdapter);
						aAdapter.notifyDataSetChanged();
					}
				}
			} else {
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

		// Any result code is accepted from the map screen as long as it returned data; the pick
		// becomes the current selection and is returned at once with code 100.
		if (requestCode == SELECT_ADDR_BY_MAP && data != null) {
			name = data.getExtras().getString("name");
			latitude = data.getExtras().getString("latitude");
			longitude = data.getExtras().getString("longitude");
			Intent intent = new Intent(SelectWorkAddrByInputActivity.this,
					SetWorkAddrMapActivity.class);
			Bundle bd = new Bundle();
			bd.putString("name", name);
			bd.putString("latitude", latitude);
			bd.putString("longitude", longitude);
			intent.putExtras(bd);
			setResult(100, intent);
			finish();

		}
	}

	/**
	 * Back does not cancel: it returns the current selection with code 100, including null or
	 * empty values if nothing was chosen.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(SelectWorkAddrByInputActivity.this,
				AddRouteActivity.class);
		Bundle bd = new Bundle();
		bd.putString("name", name);
		bd.putString("latitude", latitude);
		bd.putString("longitude", longitude);
		intent.putExtras(bd);
		setResult(100, intent);
		finish();
	}
}
