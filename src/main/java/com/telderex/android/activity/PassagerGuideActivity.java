/*
 * Collects a ride search: a start and an end town and circle chosen from paired spinners, start
 * and end keyword fields with placeholder text, and a departure time from a time-picker dialog.
 * onCreate parses the city asset into towns before building any adapter, because the town list and
 * its indices come from that list. Focus changes and time selection call checkCanStart, which sets
 * canStart and swaps the start button background. The start button checks again and either opens
 * RouteListActivity or calls showAlert to name the first missing input.
 */
package com.telderex.android.activity;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.calrilia.android.R;

import com.telderex.android.api.model.Town;
import com.telderex.android.api.model.TownCircle;
import com.telderex.android.normal.NormalActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 叫车指南界面
 */
public class PassagerGuideActivity extends NormalActivity {
	/**
	 * Dialog id passed to showDialog by the time text view's click and matched in onCreateDialog
	 * to build the time picker.
	 */
	public static final int DATA_PICKER_ID = 101;
	public static final String START_ADDRESS_KEY_WORD = "请填写出发地关键词";
	public static final String END_ADDRESS_KEY_WORD = "请填写目的地关键词";
	public static final String START_TIME = "请选择出发时间";
	/**
	 * Placeholder put into an edit field left empty on blur; every check treats it the same as
	 * empty input.
	 */
	public static final String KEY_WORD = "请输入关键词";
	private Spinner startTownSpinner, endTownSpinner, startCircleSpinner,
			endCircleSpinner ;
	private ArrayAdapter townAdapter, circleAdapter;
	/**
	 * townData is built in the same order as towns, so a town spinner position is also an index
	 * into towns.
	 */
	private String[] townData, circleData;

	private EditText startEditText, endEditText;
	private TextView timeTextView;
	private Button startButton;
	/**
	 * Written only by checkCanStart and read by the start button click.
	 */
	private boolean canStart = false ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.passage_guide);

		startTownSpinner = (Spinner) findViewById(R.id.passage_guide_select_start_address_town);
		startCircleSpinner = (Spinner) findViewById(R.id.passage_guide_select_start_address_circle);
		endTownSpinner = (Spinner) findViewById(R.id.passage_guide_select_end_address_town);
		endCircleSpinner = (Spinner) findViewById(R.id.passage_guide_select_end_address_circle);

		startEditText = (EditText) findViewById(R.id.passage_guide_start_editText);
		endEditText = (EditText) findViewById(R.id.passage_guide_end_editText);
		timeTextView = (TextView) findViewById(R.id.passage_guide_start_time_textview);

		editTextListener = new OnEditTextFocusChangeListener();
		startEditText.setOnFocusChangeListener(editTextListener);
		endEditText.setOnFocusChangeListener(editTextListener);

		startButton = (Button) findViewById(R.id.passage_guide_start_button);

		viewOnclickListener = new ViewOnclickListener();
		timeTextView.setOnClickListener(viewOnclickListener);
		startButton.setOnClickListener(viewOnclickListener);

		// Must run before townData is sized, since it is what fills towns.
		parseCityData();

		townData = new String[towns.size()];
		for (int i = 0; i < towns.size(); i++)
			townData[i] = towns.get(i).getName();

		townAdapter = new ArrayAdapter(this, R.layout.my_spinner, townData);
		townAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		startTownSpinner.setAdapter(townAdapter);
		// Each town selection rebuilds circleData from that town's circles, e.g. a town with 3
		// circles yields a 3-entry array and a new adapter that replaces the start circle
		// spinner's previous one.
		startTownSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int index, long id) {

				if (towns.get(index).getCircles() != null) {
					circleData = new String[towns.get(index).getCircles().size()];
					for (int i = 0; i < towns.get(index).getCircles().size(); i++)
						circleData[i] = towns.get(index).getCircles().get(i)
								.getName();

					// circleData and circleAdapter are shared fields overwritten by both the start
					// and end listeners, but each circle spinner keeps the adapter it was given.
					circleAdapter = new ArrayAdapter(
							PassagerGuideActivity.this, R.layout.my_spinner,
							circleData);
					circleAdapter
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					startCircleSpinner.setAdapter(circleAdapter);
					startCircleSpinner
							.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

								@Override
								public void onItemSelected(
										AdapterView<?> parent, View itemView,
										int position, long id) {
									TextView txt = (TextView) itemView;
									// The item turns the normal color while the circle prompt text
									// is shown and the selected color for a real choice.
									if (txt.getText() != null && "请选择商圈".equals(txt.getText().toString())) {
										txt.setTextColor(getResources().getColor(R.color.spinner_normal));
									} else {
										txt.setTextColor(getResources().getColor(R.color.spinner_selected));
									}
								}

								@Override
								public void onNothingSelected(
										AdapterView<?> parent) {
								}
							});
					startCircleSpinner.setVisibility(View.VISIBLE);
					// The selected item view from my_spinner is cast to TextView so the town
					// prompt can be colored apart from a real town.
					TextView txt = (TextView) view;
					if (txt.getText() != null && "请选择区域".equals(txt.getText().toString())) {
						txt.setTextColor(getResources().getColor(R.color.spinner_normal));
					} else {
						txt.setTextColor(getResources().getColor(R.color.spinner_selected));
					}

				} else {
					showToast(towns.get(index).getName() + " 没有找到任何商圈");
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// The end spinner reuses the same town adapter, so both spinners list the same towns while
		// keeping separate selections.
		endTownSpinner.setAdapter(townAdapter);
		endTownSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int index, long id) {

				if (towns.get(index).getCircles() != null) {
					circleData = new String[towns.get(index).getCircles().size()];
					for (int i = 0; i < towns.get(index).getCircles().size(); i++)
						circleData[i] = towns.get(index).getCircles().get(i)
								.getName();

					circleAdapter = new ArrayAdapter(
							PassagerGuideActivity.this, R.layout.my_spinner,
							circleData);
					circleAdapter
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					endCircleSpinner.setAdapter(circleAdapter);
					endCircleSpinner
							.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

								@Override
								public void onItemSelected(
										AdapterView<?> parent, View itemView,
										int position, long id) {
									TextView txt = (TextView) itemView;
									if (txt.getText() != null && "请选择商圈".equals(txt.getText().toString())) {
										txt.setTextColor(getResources().getColor(R.color.spinner_normal));
									} else {
										txt.setTextColor(getResources().getColor(R.color.spinner_selected));
									}
								}

								@Override
								public void onNothingSelected(
										AdapterView<?> parent) {
								}
							});
					TextView txt = (TextView) view;
					if (txt.getText() != null && "请选择区域".equals(txt.getText().toString())) {
						txt.setTextColor(getResources().getColor(R.color.spinner_normal));
					} else {
						txt.setTextColor(getResources().getColor(R.color.spinner_selected));
					}

				} else {
					showToast(towns.get(index).getName() + " 没有找到任何商圈");
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * Checks start text, then end text, then time, stopping at the first failure; e.g. start "A"
	 * with end still equal to KEY_WORD gives false and the btn_depart_null background.
	 */
	public void checkCanStart() {
		boolean result = true;

		if (startEditText.getText().toString().length() == 0 ||
				KEY_WORD.equals(startEditText.getText().toString())) {
			result = false;
		} else {
			if (endEditText.getText().toString().length() == 0 ||
					KEY_WORD.equals(endEditText.getText().toString())) {
				result = false;
			} else {
				if (timeTextView.getText().toString() == null ||
						START_TIME.endsWith(timeTextView.getText().toString())) {
					result = false;
				}
			}
		}
		if (result) {
			startButton.setBackgroundResource(R.drawable.btn_depart);
			canStart = true ;
		} else {
			startButton.setBackgroundResource(R.drawable.btn_depart_null);
			canStart = false;
		}
	}
	
	/**
	 * Repeats the checks in the same order as checkCanStart but toasts only the first missing
	 * input, so its order must stay in step with that method.
	 */
	public void showAlert() {
		if (startEditText.getText().toString().length() == 0 ||
				KEY_WORD.equals(startEditText.getText().toString())) {
			showToast(START_ADDRESS_KEY_WORD) ;
		} else {
			if (endEditText.getText().toString().length() == 0 ||
					KEY_WORD.equals(endEditText.getText().toString())) {
				showToast(END_ADDRESS_KEY_WORD) ;
			} else {
				if (timeTextView.getText().toString() == null ||
						START_TIME.endsWith(timeTextView.getText().toString())) {
					showToast(START_TIME) ;
				}
			}
		}
	}

	protected class ViewOnclickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.passage_guide_start_time_textview:
				// Leads to onCreateDialog with this id, which builds the time picker.
				showDialog(DATA_PICKER_ID);
				break;
			case R.id.passage_guide_start_button:
				// canStart is refreshed on focus changes and time selection, and again here
				// before it is read, not on each keystroke.
				checkCanStart() ;
				if(canStart){
					Intent routeListIntent = new Intent(PassagerGuideActivity.this,
							RouteListActivity.class);
					startActivity(routeListIntent);					
				}else{
					showAlert() ;
				}
				break;
			default:
				showToast("无效View被点击，无需添加监听");
				break;
			}
		}

	}

	protected class OnTimeSetListener implements TimePickerDialog.OnTimeSetListener, TimePicker.OnTimeChangedListener {

		@Override
		public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		}

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// Pads single digits so the text is always HH:MM, e.g. 9 and 5 become "09:05".
			String sHour = hourOfDay + "";
			String sMinute = minute + "";
			if (sHour.length() == 1) {
				sHour = '0' + sHour;
			}
			if (sMinute.length() == 1) {
				sMinute = '0' + sMinute;
			}
			timeTextView.setTextColor(getResources().getColor(
					R.color.passage_guide_input));
			timeTextView.setText(sHour + ":" + sMinute);
			timeTextView.setTextSize(26);
			// Setting the time is one of the events that can make the button enabled.
			checkCanStart() ;
		}
	}

	protected class OnEditTextFocusChangeListener implements
			View.OnFocusChangeListener, TextWatcher {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			EditText e = (EditText) v;
			// Gaining focus clears the placeholder so typing starts in an empty field.
			if (hasFocus) {
				if (KEY_WORD.equals(e.getText().toString()))
					e.setText("");
				e.setTextColor(getResources().getColor(
						R.color.passage_guide_input));
			} else {
				// Losing focus with empty text puts the placeholder back in the normal color,
				// which the checks then read as missing.
				if ("".equals(e.getText().toString())) {
					e.setText(KEY_WORD);
					e.setTextColor(getResources().getColor(
							R.color.passage_guide_normal));
				} else {
					if (KEY_WORD.equals(e.getText().toString()))
						e.setTextColor(getResources().getColor(
								R.color.passage_guide_normal));
					else {
						e.setTextColor(getResources().getColor(
								R.color.passage_guide_input));
						checkCanStart() ;
					}
				}
				
			}
			// Runs on every focus change in either direction, so the button reflects the field
			// that just lost focus.
			checkCanStart() ;
		}

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence text, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence text, int start, int before,
				int count) {
			
		}

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DATA_PICKER_ID:
			// The picker opens at the device's current local time in 24-hour mode.
			Calendar cal = Calendar.getInstance(TimeZone.getDefault());
			int hour = cal.get(Calendar.HOUR_OF_DAY);
			int minute = cal.get(Calendar.MINUTE);
			dialog = new TimePickerDialog(this, new OnTimeSetListener(), hour,
					minute, true);
			
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * Reads all of the city.txt asset, sized by available(), as one string and expects a JSON
	 * array of objects with "name" and a "data" array whose items hold "address"; e.g.
	 * [{"name":"X","data":[{"address":"Y"}]}] gives one Town X with one circle Y.
	 */
	public void parseCityData() {
		try {
			InputStream inStream = getAssets().open("city.txt");
			int length = inStream.available();
			byte[] buffer = new byte[length];
			inStream.read(buffer);
			String dataStr = new String(buffer);
			inStream.close();

			JSONArray jsonArray = new JSONArray(dataStr);
			if (jsonArray != null) {
				towns = new ArrayList<Town>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONArray jArray = jsonArray.getJSONObject(i).getJSONArray(
							"data");
					Town town = new Town();
					town.setName(jsonArray.getJSONObject(i).getString("name"));

					ArrayList<TownCircle> tcs = new ArrayList<TownCircle>();
					if (jArray != null) {
						for (int j = 0; j < jArray.length(); j++) {
							TownCircle tc = new TownCircle();
							tc.setName(jArray.getJSONObject(j).getString(
									"address"));
							tcs.add(tc);
						}
						town.setCircles(tcs);
						towns.add(town);
					}

				}
			}

		} catch (IOException e) {
			showToast("加载地区数据出错：" + e.getMessage().toString());
			e.printStackTrace();
		} catch (JSONException e) {
			showToast("解析数据出错：" + e.getMessage().toString());
			e.printStackTrace();
		}
	}

	/**
	 * Filled by parseCityData and indexed by position from both town spinners.
	 */
	private ArrayList<Town> towns;
	private OnEditTextFocusChangeListener editTextListener;
	private ViewOnclickListener viewOnclickListener;
}
