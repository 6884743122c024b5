/*
 * Edits a free-text description of at most 150 characters and hands it back to the caller. The box
 * starts with the "text" extra when one is given. A focus listener swaps a placeholder in and out,
 * changing the text color with it. The ok button hides the keyboard and returns the box's current
 * text under "text" with result code 100.
 */
package com.telderex.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import cn.calrilia.android.R;

import com.telderex.android.normal.NormalActivity;
import com.telderex.android.normal.SoftInputManager;

public class FindPassagerDescActivity extends NormalActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_route_input_desc);
		
		contentEditText = (EditText) findViewById(R.id.add_route_input_content_eidtText);
		// getExtras is checked for null here, so the screen also opens without extras.
		if (getIntent().getExtras()!=null && getIntent().getExtras().getString("text") != null) {
			contentEditText.setText(getIntent().getExtras().getString("text"));
		}
		contentEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// phone holds the box's current text, read before either branch changes it.
				String phone = contentEditText.getText().toString();
				// On focus gain the placeholder is removed and the input color set; on focus loss
				// an empty box gets the placeholder back in the normal color.
				if (hasFocus) {
					if (phone != null) {
						if ("请输入说明".equals(phone)) {
							contentEditText.setText("");
							contentEditText.setTextColor(getResources()
									.getColor(R.color.login_input_text_color));
						}
					}
				}
				else {
					if (phone != null) {
						if ("".equals(phone)) {
							contentEditText.setText("请输入说明");
							contentEditText.setTextColor(getResources()
									.getColor(R.color.login_normal_text_color));
						}
					}
				}
			}
		});
		
		// pass-through filter: accepts all input unchanged
		InputFilter emojiFilter = new InputFilter() {
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				return null;
			}
		};
		// The LengthFilter limits entered text to 150 characters.
		contentEditText.setFilters(new InputFilter []{emojiFilter,new InputFilter.LengthFilter(150)});
		
		findViewById(R.id.add_route_input_desc_main_layout).setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					SoftInputManager.hideSoftInput(FindPassagerDescActivity.this);
				}
				// Returning false lets the touch go on to other handlers after the keyboard is
				// hidden.
				return false;
			}
		});
	}

	public void onViewClick(View view) {
		
		switch (view.getId()) {
		case R.id.add_route_back_button:
			onBackPressed();
			break;
		case R.id.add_route_input_desc_ok_button:
			SoftInputManager.hideSoftInput(FindPassagerDescActivity.this);
			Intent intent = new Intent(this, AddRouteActivity.class);
			Bundle bd = new Bundle();
			bd.putString("text", contentEditText.getText().toString());
			intent.putExtras(bd);
			// The caller reads the description from the "text" extra of this result.
			setResult(100, intent);
			finish();
			break;
		}
	}
	
	private EditText contentEditText;
	
}
