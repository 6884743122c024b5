/*
 * A combined date and time picker that keeps the current selection in five fields and reports each
 * change to an onDateTimeSelectListener. The Calendar passed to the constructor seeds the fields
 * and both pickers, and the listener receives that starting value once during init. Each picker
 * callback updates its own part, then reports all five values together. Month is zero-based, as
 * Calendar and DatePicker give it. Callers attach their own action to the OK button through
 * getOkButton.
 */
package com.telderex.android.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.calrilia.android.R;

import java.util.Calendar;

@SuppressLint("NewApi") 
public class DateTimeView extends RelativeLayout{
	public DateTimeView(Context context, Calendar date, onDateTimeSelectListener listener) {
		super(context);
		// The listener is set before init, so the starting selection is reported to it.
		this.listener = listener;
		init(context, date);
	}

	/**
	 * This constructor neither inflates the layout nor calls init, so the pickers and button stay
	 * null until init(context, date) is called.
	 */
	public DateTimeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private onDateTimeSelectListener listener;
	private Context context; 
	private TextView titleTextView;
	private TextView contentTextView;
	private DatePicker datePicker;
	private TimePicker timePicker;
    private Button okButton;
    private int selectHour;
    private int selectMinute;
    
    private int selectYear;
    private int selectMonth;
    private int selectDay;
	
	public void init(Context context, Calendar date){
		 
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.date_time_view, this);
		
        datePicker = (DatePicker) findViewById(R.id.datePicker);
        timePicker  = (TimePicker) findViewById(R.id.timePicker);
        okButton = (Button) findViewById(R.id.date_time_okButton);
        //初始化为传入的时间
        selectYear = date.get(Calendar.YEAR);
        selectMonth = date.get(Calendar.MONTH);
        selectDay = date.get(Calendar.DAY_OF_MONTH);
        
        selectHour = date.get(Calendar.HOUR_OF_DAY);
        selectMinute = date.get(Calendar.MINUTE);
        
        if(listener!=null){
        	listener.onDateTimeSelect(selectYear, selectMonth, selectDay, selectHour, selectMinute);
        }
        
        //时间日期选择器初始化
        datePicker.init(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
					
					@Override
					public void onDateChanged(DatePicker view, int year, int month,
							int day) {
						selectYear = year;
						selectMonth = month;
						selectDay = day;
						if(listener!=null){
							listener.onDateTimeSelect(selectYear, selectMonth, selectDay, selectHour, selectMinute);
						}
					}
		});
        // setCalendarViewShown exists from API 11 on. Turning it off leaves only the spinner
        // fields.
        if(Integer.parseInt(Build.VERSION.SDK) >=11){
        	datePicker.setCalendarViewShown(false);
        }
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				selectHour = hourOfDay;
				selectMinute = minute;
				if(listener!=null){
					listener.onDateTimeSelect(selectYear, selectMonth, selectDay, selectHour, selectMinute);
				}
			}
		});
        // 24-hour mode matches the HOUR_OF_DAY value set below, so hours run 0 to 23.
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(date.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(date.get(Calendar.MINUTE));
	}
	
	/**
	 * Hides the date part alone, leaving the time picker. selectYear, selectMonth and selectDay
	 * keep their initial values unless the date picker changes.
	 */
	public void hideDatePicker(){
		datePicker.setVisibility(View.GONE);
	}
	
	public Button getOkButton() {
		return okButton;
	}

	/**
	 * 将View宽度缩小为测量宽度的90%
	 * @param view
	 */
	public void changeViewSmall(View view){
		if(view != null){
			//准备改变大小
			view.measure(0, 0);
			ViewGroup.LayoutParams lp = view.getLayoutParams();
			lp.width = (int) (view.getMeasuredWidth() * 0.9f); 
			view.setLayoutParams(lp);
		}
	}
	
	public interface onDateTimeSelectListener{
		public void onDateTimeSelect(int year, int month, int day, int hour, int minute);
	}
}
