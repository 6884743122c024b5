// Stand-in for the AMap search SDK's PoiSearch (com.amap.api.services.poisearch): searches the place table
// below by keyword (in name or address) and city, replying on the main looper.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;

public class PoiSearch {

    /** Real places (GCJ-02 coordinates, approximate); also used by the reverse geocoder. */
    public static final PoiItem[] PLACES = {
        place("天安门", "东城区东长安街", "北京市", 39.908722, 116.397499),
        place("故宫博物院", "东城区景山前街4号", "北京市", 39.916345, 116.397155),
        place("王府井步行街", "东城区王府井大街", "北京市", 39.914989, 116.411481),
        place("天坛公园", "东城区天坛东里甲1号", "北京市", 39.882242, 116.406568),
        place("雍和宫", "东城区雍和宫大街12号", "北京市", 39.947441, 116.417339),
        place("北京站", "东城区毛家湾胡同甲13号", "北京市", 39.902842, 116.427048),
        place("北京西站", "丰台区莲花池东路118号", "北京市", 39.894914, 116.322056),
        place("北京南站", "丰台区永外大街车站路12号", "北京市", 39.865246, 116.378517),
        place("西单大悦城", "西城区西单北大街131号", "北京市", 39.910912, 116.373638),
        place("北京动物园", "西城区西直门外大街137号", "北京市", 39.938863, 116.338990),
        place("国贸大厦", "朝阳区建国门外大街1号", "北京市", 39.908700, 116.459800),
        place("三里屯太古里", "朝阳区三里屯路19号", "北京市", 39.933900, 116.454700),
        place("国家体育场(鸟巢)", "朝阳区国家体育场南路1号", "北京市", 39.992912, 116.396565),
        place("国家游泳中心(水立方)", "朝阳区天辰东路11号", "北京市", 39.992900, 116.390600),
        place("奥林匹克森林公园", "朝阳区科荟路33号", "北京市", 40.013700, 116.392500),
        place("望京SOHO", "朝阳区阜通东大街1号", "北京市", 39.996505, 116.480797),
        place("798艺术区", "朝阳区酒仙桥路4号", "北京市", 39.984200, 116.495300),
        place("颐和园", "海淀区新建宫门路19号", "北京市", 39.999982, 116.275461),
        place("圆明园", "海淀区清华西路28号", "北京市", 40.008089, 116.298171),
        place("北京大学", "海淀区颐和园路5号", "北京市", 39.990500, 116.311700),
        place("清华大学", "海淀区双清路30号", "北京市", 40.001300, 116.326400),
        place("中关村", "海淀区中关村大街", "北京市", 39.983400, 116.316000),
        place("百度大厦", "海淀区上地十街10号", "北京市", 40.056968, 116.307689),
        place("首都国际机场T3航站楼", "顺义区首都机场路", "北京市", 40.079900, 116.603100),
        place("东方明珠", "浦东新区世纪大道1号", "上海市", 31.239689, 121.499755),
        place("外滩", "黄浦区中山东一路", "上海市", 31.240000, 121.490500),
        place("上海虹桥站", "闵行区申贵路1500号", "上海市", 31.194100, 121.320300),
    };

    private static PoiItem place(String name, String address, String city, double lat, double lng) {
        return new PoiItem(name, address, city, new LatLonPoint(lat, lng));
    }

    public static class Query {
        private final String query;
        private final String city;
        private int pageSize = 20;
        private int pageNum;

        /** city "" means nationwide; category is not used by the table. */
        public Query(String query, String category, String city) {
            this.query = query;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Query query;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ArrayList<PoiItem> matches = new ArrayList<PoiItem>();
                // Unlike the SDK, which queries the AMap service, only this fixed table is
                // searched, by city-name prefix and substring of name or address, and rCode is
                // always 0.
                for (PoiItem place : PLACES) {
                    if (place.getCityName().startsWith(query.city)
                            && (place.getTitle().contains(query.query) || place.getSnippet().contains(query.query))) {
                        matches.add(place);
                    }
                }
                int from = Math.min(query.pageNum * query.pageSize, matches.size());
                int to = Math.min(from + query.pageSize, matches.size());
                listener.onPoiSearched(new PoiResult(query, new ArrayList<PoiItem>(matches.subList(from, to))), 0);
            }
        });
    }
}
