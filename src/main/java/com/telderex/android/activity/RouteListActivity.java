/*
 * Shows a pull-to-refresh list of ride offers built from a fixed sample set, and opens a detail
 * screen for the tapped item. onCreate fills the cars field through parseCarData first.
 * getAdapterData then turns each Car into a string-keyed map for the adapter, so the maps and cars
 * share one order and index. A tap sends the chosen car's fields to RouteDetailActivity as string
 * extras. A pull starts a short-lived thread; its message, handled by myHandler, closes the
 * refresh indicator.
 */
package com.telderex.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import cn.calrilia.android.R;

import com.telderex.android.adapter.RouteListViewAdapter;
import com.telderex.android.api.model.Car;
import com.telderex.android.normal.NormalActivity;
import com.telderex.android.view.RTPullListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 功能：路线列表
 */
public class RouteListActivity extends NormalActivity {
    /** Message code that ends the pull-to-refresh; the refresh thread sends it. */
    public static final int LOAD_NEW_INFO = 1;
    /**
     * Assigned in onCreate; myHandler and both listeners reach the view through this field.
     */
    private RTPullListView listView;
    private RouteListViewAdapter routeListAdapter;
    /**
     * Backing list for both the adapter rows and item clicks. Row position p in the view is read
     * from cars.get(p - 1), so the two must stay in the same order.
     */
    private ArrayList<Car> cars;
    /**
     * Created during field initialization, while the activity is being constructed on the main
     * thread, so the no-argument Handler binds to that thread's looper and handleMessage runs
     * there.
     */
    private Handler myHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case LOAD_NEW_INFO:
                    // Changes the view, so it runs here on the main thread rather than in the
                    // worker thread that only posts LOAD_NEW_INFO.
                    listView.onRefreshComplete();
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.route_list);
        // Must run before getAdapterData below, which reads cars; with cars still null the adapter
        // would get null data and a toast would show.
        parseCarData("");
        listView = (RTPullListView) findViewById(R.id.route_list_list);
        // A transparent cache color hint stops the list from painting a solid color behind rows
        // while scrolling.
        listView.setCacheColorHint(0);
        // Passing null removes the line drawn between rows.
        listView.setDivider(null);
        routeListAdapter = new RouteListViewAdapter(this, getAdapterData());
        listView.setAdapter(routeListAdapter);
        listView.setVerticalScrollBarEnabled(false); // 隐藏滚动条
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int postion, long arg3) {
                Intent intent=new Intent(RouteListActivity.this,RouteDetailActivity.class);
                // Position is shifted down by one before indexing, so a tap that reports position
                // 1 opens cars.get(0) and position 18 opens the last of the 18 sample cars.
                Car car=cars.get(postion-1);
                //传递参数
                Bundle bd=new Bundle();
                bd.putString("StartAddress",car.getStartAddress());
                bd.putString("EndAddress",car.getEndAddress());
                // Numbers are turned into text by concatenating an empty string; e.g. a price of
                // 15 is sent as "15". Every value in this Bundle is therefore stored as a String.
                bd.putString("Price",car.getPrice()+"");
                bd.putString("Time",car.getTime());
                bd.putString("TotalSeat",car.getTotalSitCount()+"");
                bd.putString("CanSitCount",car.getCanSitCount()+"");
                bd.putString("DirverName",car.getDriverName());
                bd.putString("DriverAge",car.getDriverAge()+"");
                bd.putString("Distance",car.getDistance()+"");
                intent.putExtras(bd);
                startActivity(intent);
            }
        });
        listView.setonRefreshListener(new RTPullListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The wait runs off the main thread so the UI keeps drawing while the indicator
                // shows; the list data itself is not reloaded here.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // About two seconds pass before the refresh is ended.
                            Thread.sleep(2000);
                            myHandler.sendEmptyMessage(LOAD_NEW_INFO);
                        } catch (InterruptedException e) {
                            // On interruption no message is sent, so onRefreshComplete is not
                            // called for this pull.
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        });
    }

    /**
     * 得到适配器所需的数据
     */
    public List<HashMap<String,Object>> getAdapterData() {
        // Stays null when cars is null, and that null is what the caller hands to the adapter.
        List<HashMap<String,Object>> data = null;
        if(cars!=null) {
            data = new ArrayList<>();
            for(Car c:cars){
                // One map per car, added in the same order as cars, so row i of the adapter
                // describes cars.get(i).
                HashMap<String,Object>hm=new HashMap<>();
                hm.put("Brand",c.getBrand());
                hm.put("CanSitCount",c.getCanSitCount());
                hm.put("CarHeader",c.getCarHeader());
                hm.put("Distance",c.getDistance());
                hm.put("DriverAge",c.getDriverAge());
                hm.put("DriverHeader",c.getDriverHeader());
                hm.put("DriverName",c.getDriverName());
                hm.put("EndAddress",c.getEndAddress());
                hm.put("Price",c.getPrice());
                hm.put("StartAddress",c.getStartAddress());
                hm.put("Time",c.getTime());
                hm.put("TotalSitCount",c.getTotalSitCount());
                // Stored as a Boolean, not a string like the click extras.
                hm.put("RecruitDriver",c.isRecruitDriver());
                data.add(hm);
            }
        }else {
            // Reached only when cars has not been set; the method still returns null after showing
            // the message.
            showToast("没有查找到任何路线，请重新输入条件");
        }
        return data;
    }
    /**
     * 解析车辆信息
     */
    public void parseCarData(String data){
        // A fresh list replaces any earlier one, so calling this again does not append duplicates.
        cars=new ArrayList<>();
        // Entries are added in ascending order of their distance text, from "0.5" up to "7.8", and
        // that order is the row order.
        Car car=new Car();
        car.setBrand("BMW X5");
        car.setCanSitCount(3);
        car.setCarHeader("");
        car.setDistance("0.5");
        car.setDriverAge(18);
        car.setDriverHeader("");
        car.setEndAddress("四惠东 百子湾");
        car.setPrice(15);
        car.setStartAddress("中关村 海龙大厦");
        car.setTime("7:30");
        car.setTotalSitCount(5);
        car.setDriverName("万先生");
        car.setRecruitDriver(false);
        cars.add(car);

        Car car1=new Car();
        car1.setBrand("本田  CRV");
        car1.setCanSitCount(1);
        car1.setCarHeader("");
        car1.setDistance("1");
        car1.setDriverAge(25);
        car1.setDriverHeader("");
        car1.setEndAddress("魏公村 人民大学");
        car1.setPrice(10);
        car1.setStartAddress("大望路 温特莱中心");
        car1.setTime("8:00");
        car1.setTotalSitCount(4);
        car1.setDriverName("刘女士");
        car1.setRecruitDriver(false);
        cars.add(car1);

        Car car2=new Car();
        car2.setBrand("Mini Cooper");
        car2.setCanSitCount(6);
        car2.setCarHeader("");
        car2.setDistance("1.4");
        car2.setDriverAge(32);
        car2.setDriverHeader("");
        car2.setEndAddress("什刹海 西什库大街");
        car2.setPrice(10);
        car2.setStartAddress("新街口  北京师范大学");
        car2.setTime("9:00");
        car2.setTotalSitCount(7);
        car2.setDriverName("林妹妹");
        car2.setRecruitDriver(false);
        cars.add(car2);

        Car car3=new Car();
        car3.setBrand("BMW X5");
        car3.setCanSitCount(2);
        car3.setCarHeader("");
        car3.setDistance("2");
        car3.setDriverAge(18);
        car3.setDriverHeader("");
        car3.setEndAddress("四惠东 百子湾");
        car3.setPrice(15);
        car3.setStartAddress("中关村 海龙大厦");
        car3.setTime("7:30");
        car3.setTotalSitCount(5);
        // car3 and car7 are the only two entries this method sets to true.
        car3.setRecruitDriver(true);
        car3.setDriverName("万先生");
        cars.add(car3);

        Car car4=new Car();
        car4.setBrand("本田  CRV");
        car4.setCanSitCount(1);
        car4.setCarHeader("");
        car4.setDistance("3.5");
        car4.setDriverAge(25);
        car4.setDriverHeader("");
        car4.setEndAddress("魏公村 人民大学");
        car4.setPrice(10);
        car4.setStartAddress("大望路 温特莱中心");
        car4.setRecruitDriver(false);
        car4.setTime("8:00");
        car4.setTotalSitCount(4);
        car4.setDriverName("刘女士");
        cars.add(car4);

        Car car5=new Car();
        car5.setBrand("Mini Cooper");
        car5.setCanSitCount(3);
        car5.setCarHeader("");
        car5.setDistance("3.6");
        car5.setDriverAge(32);
        car5.setDriverHeader("");
        car5.setEndAddress("什刹海 西什库大街");
        car5.setPrice(10);
        car5.setStartAddress("新街口  北京师范大学");
        car5.setRecruitDriver(false);
        car5.setTime("9:00");
        car5.setTotalSitCount(7);
        car5.setDriverName("林妹妹");
        cars.add(car5);

        Car car6=new Car();
        car6.setBrand("BMW X5");
        car6.setCanSitCount(2);
        car6.setCarHeader("");
        car6.setDistance("4");
        car6.setDriverAge(18);
        car6.setDriverHeader("");
        car6.setEndAddress("四惠东 百子湾");
        car6.setRecruitDriver(false);
        car6.setPrice(15);
        car6.setStartAddress("中关村 海龙大厦");
        car6.setTime("7:30");
        car6.setTotalSitCount(5);
        car6.setDriverName("万先生");
        cars.add(car6);

        Car car7=new Car();
        car7.setBrand("本田  CRV");
        car7.setCanSitCount(1);
        car7.setCarHeader("");
        car7.setDistance("4");
        car7.setDriverAge(25);
        car7.setDriverHeader("");
        car7.setEndAddress("魏公村 人民大学");
        car7.setRecruitDriver(true);
        car7.setPrice(10);
        car7.setStartAddress("大望路 温特莱中心");
        car7.setTime("8:00");
        car7.setTotalSitCount(4);
        car7.setDriverName("刘女士");
        cars.add(car7);

        Car car8=new Car();
        car8.setBrand("Mini Cooper");
        car8.setCanSitCount(3);
        car8.setCarHeader("");
        car8.setDistance("4.5");
        car8.setDriverAge(32);
        car8.setDriverHeader("");
        car8.setEndAddress("什刹海 西什库大街");
        car8.setPrice(10);
        car8.setStartAddress("新街口  北京师范大学");
        car8.setRecruitDriver(false);
        car8.setTime("9:00");
        car8.setTotalSitCount(7);
        car8.setDriverName("林妹妹");
        cars.add(car8);

        Car car9=new Car();
        car9.setBrand("BMW X5");
        car9.setCanSitCount(2);
        car9.setCarHeader("");
        car9.setDistance("4.5");
        car9.setDriverAge(18);
        car9.setDriverHeader("");
        car9.setEndAddress("四惠东 百子湾");
        car9.setPrice(15);
        car9.setStartAddress("中关村 海龙大厦");
        car9.setTime("7:30");
        car9.setTotalSitCount(5);
        car9.setDriverName("万先生");
        car9.setRecruitDriver(false);
        cars.add(car9);

        Car car10=new Car();
        car10.setBrand("本田  CRV");
        car10.setCanSitCount(1);
        car10.setCarHeader("");
        car10.setDistance("5");
        car10.setDriverAge(25);
        car10.setDriverHeader("");
        car10.setEndAddress("魏公村 人民大学");
        car10.setPrice(10);
        car10.setStartAddress("大望路 温特莱中心");
        car10.setTime("8:00");
        car10.setTotalSitCount(4);
        car10.setDriverName("刘女士");
        cars.add(car10);

        Car car11=new Car();
        car11.setBrand("Mini Cooper");
        car11.setCanSitCount(3);
        car11.setCarHeader("");
        car11.setDistance("5.2");
        car11.setDriverAge(32);
        car11.setDriverHeader("");
        car11.setEndAddress("什刹海 西什库大街");
        car11.setPrice(10);
        car11.setStartAddress("新街口  北京师范大学");
        car11.setTime("9:00");
        car11.setTotalSitCount(7);
        car11.setDriverName("林妹妹");
        car11.setRecruitDriver(false);
        cars.add(car11);

        Car car12=new Car();
        car12.setBrand("BMW X5");
        // The one sample entry with zero free seats out of 5.
        car12.setCanSitCount(0);
        car12.setCarHeader("");
        car12.setDistance("5.6");
        car12.setDriverAge(18);
        car12.setDriverHeader("");
        car12.setEndAddress("四惠东 百子湾");
        car12.setPrice(15);
        car12.setStartAddress("中关村 海龙大厦");
        car12.setTime("7:30");
        car12.setTotalSitCount(5);
        car12.setDriverName("万先生");
        car12.setRecruitDriver(false);
        cars.add(car12);

        Car car13=new Car();
        car13.setBrand("本田  CRV");
        car13.setCanSitCount(1);
        car13.setCarHeader("");
        car13.setDistance("5.6");
        car13.setDriverAge(25);
        car13.setDriverHeader("");
        car13.setEndAddress("魏公村 人民大学");
        car13.setPrice(10);
        car13.setStartAddress("大望路 温特莱中心");
        car13.setTime("8:00");
        car13.setTotalSitCount(4);
        car13.setDriverName("刘女士");
        car13.setRecruitDriver(false);
        cars.add(car13);

        Car car14=new Car();
        car14.setBrand("Mini Cooper");
        car14.setCanSitCount(3);
        car14.setCarHeader("");
        car14.setDistance("7");
        car14.setDriverAge(32);
        car14.setDriverHeader("");
        car14.setEndAddress("什刹海 西什库大街");
        car14.setPrice(10);
        car14.setStartAddress("新街口  北京师范大学");
        car14.setTime("9:00");
        car14.setTotalSitCount(7);
        car14.setDriverName("林妹妹");
        car14.setRecruitDriver(false);
        cars.add(car14);

        Car car15=new Car();
        car15.setBrand("BMW X5");
        car15.setCanSitCount(2);
        car15.setCarHeader("");
        car15.setDistance("7.3");
        car15.setDriverAge(18);
        car15.setDriverHeader("");
        car15.setEndAddress("四惠东 百子湾");
        car15.setPrice(15);
        car15.setStartAddress("中关村 海龙大厦");
        car15.setTime("7:30");
        car15.setTotalSitCount(5);
        car15.setDriverName("万先生");
        car15.setRecruitDriver(false);
        cars.add(car15);

        Car car16=new Car();
        car16.setBrand("本田  CRV");
        car16.setCanSitCount(1);
        car16.setCarHeader("");
        car16.setDistance("7.5");
        car16.setDriverAge(25);
        car16.setDriverHeader("");
        car16.setEndAddress("魏公村 人民大学");
        car16.setPrice(10);
        car16.setStartAddress("大望路 温特莱中心");
        car16.setTime("8:00");
        car16.setTotalSitCount(4);
        car16.setDriverName("刘女士");
        car16.setRecruitDriver(false);
        cars.add(car16);

        Car car17=new Car();
        car17.setBrand("Mini Cooper");
        car17.setCanSitCount(3);
        car17.setCarHeader("");
        car17.setDistance("7.8");
        car17.setDriverAge(32);
        car17.setDriverHeader("");
        car17.setEndAddress("什刹海 西什库大街");
        car17.setPrice(10);
        car17.setStartAddress("新街口  北京师范大学");
        car17.setRecruitDriver(false);
        car17.setTime("9:00");
        car17.setTotalSitCount(7);
        car17.setDriverName("林妹妹");
        // Last of the 18 entries (car, then car1 through car17).
        cars.add(car17);
    }
}
