/*
 * Offers place names while the user types. Each change that leaves non-blank text starts an
 * asynchronous AMap POI search for the first 10 results in the city string given to the query, and
 * replaces query with the new request. onPoiSearched uses only results whose query equals the
 * latest one, turning their titles into the dropdown of the AutoCompleteTextView. Picking an entry
 * returns its title in the "data" extra with RESULT_OK.
 */
package com.telderex.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import cn.calrilia.android.R;

import com.telderex.android.normal.NormalActivity;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图测试：关键字搜索地点，返回选中的地点名称
 */
public class SearchByKeyWordActivity extends NormalActivity implements
		TextWatcher, PoiSearch.OnPoiSearchListener {

	private AutoCompleteTextView keyTextView;
	/**
	 * Holds the most recent query; answers to older queries are recognised and dropped by
	 * comparing against it.
	 */
	private PoiSearch.Query query;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_by_keyword);
		keyTextView = (AutoCompleteTextView) findViewById(R.id.search_textview);
		keyTextView.addTextChangedListener(this);
		keyTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				Intent intent = new Intent();
				intent.putExtra("data", parent.getItemAtPosition(index).toString());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Blank or whitespace-only text starts no search, so the previous suggestions stay.
		String keyWord = s.toString().trim();
		if (!"".equals(keyWord)) {
			query = new PoiSearch.Query(keyWord, "", "北京");
			query.setPageSize(10);
			// Page size 10 with page number 0 requests only the first page of up to ten places.
			query.setPageNum(0);
			PoiSearch poiSearch = new PoiSearch(this, query);
			poiSearch.setOnPoiSearchListener(this);
			poiSearch.searchPOIAsyn();
		}
	}

	@Override
	public void onPoiItemDetailSearched(PoiItemDetail detail, int rCode) {
	}

	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		if (rCode == 0) {
			// Searches run concurrently, so a late answer for an earlier keystroke would overwrite
			// newer suggestions without this equality check.
			if (result != null && result.getQuery() != null && result.getQuery().equals(query)) {
				List<PoiItem> poiItems = result.getPois();
				if (poiItems != null && poiItems.size() > 0) {
					List<String> titles = new ArrayList<String>();
					for (PoiItem item : poiItems) {
						titles.add(item.getTitle());
					}
					// A fresh adapter is installed for every accepted result set, replacing the
					// previous suggestions.
					keyTextView.setAdapter(new ArrayAdapter<String>(getApplicationContext(),
							R.layout.search_by_keyword_list, titles));
				}
			}
		} else if (rCode == 27) {
			showToast("网络出错");
		} else if (rCode == 32) {
			showToast("不合法的KEY");
		} else {
			showToast("位置错误");
		}
	}
}
