/*
 * Static helpers for a map-based UI. They build HTML snippets for styled text, turn metres and
 * seconds into short Chinese-unit strings, and convert between the map and search coordinate
 * types. They also summarise bus routes as a title and a description, and open external navigation
 * apps through URI intents. No state is shared between calls apart from constants.
 */
package com.raldelia.driver.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.widget.EditText;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusStep;
import com.amap.api.services.route.RouteBusLineItem;
import com.raldelia.driver.Constants;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * AMapUtil 辅助工具类
 */
public class AMapUtil {

    private final static String TAG = "AMapUtil";
    public final static String HtmlGray = "#808080";
    public final static String HtmlBlack = "#000000";

    /**
     * Returns the trimmed text, or "" when the view or its text is null or only whitespace.
     */
    public static String checkEditText(EditText editText) {
        if (editText != null && editText.getText() != null
                && !(editText.getText().toString().trim().equals(""))) {
            return editText.getText().toString().trim();
        } else {
            return "";
        }
    }

    public static Spanned stringToSpan(String src) {
        // Newlines become line-break tags because HTML parsing would fold them into spaces; a null
        // source stays null.
        return src == null ? null : Html.fromHtml(src.replace("\n", "<br />"));
    }

    public static String colorFont(String str, String color) {
        // The colour goes in unquoted, e.g. colorFont("a", HtmlGray) gives <font
        // color=#808080>a</font>.
        return new StringBuffer().append("<font color=").append(color).append(">")
                .append(str).append("</font>").toString();
    }

    public static String makeHtmlNewLine() {
        return "<br />";
    }


    /**
     * A zero or negative count gives "".
     */
    public static String makeHtmlSpace(int number) {
        final String space = "&nbsp;";
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < number; i++) {
            result.append(space);
        }
        return result.toString();
    }

    /**
     * 25300 m truncates to 25公里, 2300 m rounds up to 3公里, exactly 10000 m takes the second branch
     * as 10公里, and anything up to 1000 m gives 1公里.
     */
    public static String getFriendlyLength(int lenMeter) {
        if (lenMeter > 10000) // 10 km
        {
            int dis = lenMeter / 1000;
            return dis + "公里";
        }

        if (lenMeter > 1000) {
            float dis = (float) lenMeter / 1000;
            return (int) Math.ceil(dis) + "公里";
        }

        if (lenMeter > 100) {
            return "1公里";
        }

        int dis = lenMeter / 10 * 10;
        dis = 1;
        return dis + "公里";
    }

    public static boolean IsEmptyOrNullString(String s) {
        // Whitespace-only strings count as empty.
        return (s == null) || (s.trim().length() == 0);
    }

    /**
     * 把LatLng对象转化为LatLonPoint对象
     */
    public static LatLonPoint convertToLatLonPoint(LatLng latlon) {
        return new LatLonPoint(latlon.latitude, latlon.longitude);
    }

    /**
     * 把LatLonPoint对象转化为LatLon对象
     */
    public static LatLng convertToLatLng(LatLonPoint latlon) {
        return new LatLng(latlon.getLatitude(), latlon.getLongitude());
    }

    /**
     * 把集合体的LatLonPoint转化为集合体的LatLng
     */
    public static ArrayList<LatLng> convertArrList(List<LatLonPoint> shapes) {
        ArrayList<LatLng> lineShapes = new ArrayList<LatLng>();
        for (LatLonPoint point : shapes) {
            lineShapes.add(AMapUtil.convertToLatLng(point));
        }
        return lineShapes;
    }

    /**
     * 3725 s gives 1小时2分钟, exactly 3600 s gives 60分钟, and anything under 60 s gives 1分钟.
     */
    public static String getFriendlyTime(int second) {
        if (second > 3600) {
            int hour = second / 3600;
            int miniate = (second % 3600) / 60;
            return hour + "小时" + miniate + "分钟";
        }
        if (second >= 60) {
            int miniate = second / 60;
            return miniate + "分钟";
        }
        return "1分钟";
    }

    public static String convertToTime(long time) {
        // Expects epoch milliseconds and formats in the device's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
    }

    /**
     * 获取路径方案标题内容
     */
    public static String getBusPathTitle(BusPath busPath) {
        if (busPath == null) {
            return "";
        }
        List<BusStep> busSetpList = busPath.getSteps();
        if (busSetpList == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        // Only the first line of each step is used, and steps without bus lines are skipped, so
        // two bus steps give "1路 > 2路".
        for (BusStep busStep : busSetpList) {
            if (busStep.getBusLines().size() > 0) {
                RouteBusLineItem busLine = busStep.getBusLines().get(0);
                if (busLine == null) {
                    continue;
                }
                sb.append(getSimpleBusLineName(busLine.getBusLineName()) + " > ");
            }
        }
        // no bus line at all: nothing to strip
        if (sb.length() < 3) {
            return "";
        }
        // Strips the trailing " > " left by the last appended line.
        return sb.substring(0, sb.length() - 3);
    }

    public static boolean isInstallByRead(String packageName) {
        // Judges installation by whether that package's data directory exists.
        return new File("/data/data/" + packageName).exists();
    }

    /**
     * 获取路径的描述
     */
    public static String getBusPathDes(BusPath busPath) {
        if (busPath == null) {
            return "";
        }
        StringBuffer des = new StringBuffer();
        // Duration in seconds is truncated to int before formatting; the two distances are in
        // metres.
        int time = (int) busPath.getDuration();
        des.append(getFriendlyTime(time));
        des.append(" | ");
        float mWalkDistatnce = busPath.getWalkDistance();
        float mTotalDistatnce = busPath.getDistance();
        des.append(getFriendlyLength((int) mTotalDistatnce));
        des.append(" | ");
        des.append("步行" + getFriendlyLength((int) mWalkDistatnce));
        return des.toString();
    }

    /**
     * 获取简化的公车线路
     */
    public static String getSimpleBusLineName(String BusLineName) {
        if (BusLineName == null) {
            return "";
        }
        // The non-greedy pattern removes each parenthesised part on its own, so "10路(东站--西站)"
        // becomes "10路".
        return BusLineName.replaceAll("\\(.*?\\)", "");
    }

    /**
     * 跳转到高德导航
     */
    public static void goToNaviActivity(Context context, String lat, String lon) {
        // Latitude and longitude are appended as given, without URL encoding.
        StringBuffer stringBuffer = new StringBuffer("androidamap://navi?sourceApplication=")
                .append("pinke").append("&lat=")
                .append(lat).append("&lon=")
                .append(lon).append("&dev=")
                .append(0).append("&style=")
                .append(0);

        Log.d(TAG, "goToNaviActivity: " + stringBuffer.toString());

        Intent intent = new Intent("android.intent.action.VIEW", android.net.Uri.parse(stringBuffer.toString()));
        // Limits the intent to that package; if nothing there handles it, startActivity throws
        // ActivityNotFoundException.
        intent.setPackage(Constants.GAODE);
        context.startActivity(intent);
    }

    /**
     * 跳转到百度导航
     */
    public static void goToBaiduNaviActivity(Context context, String lat, String lon) {
        Intent intent = new Intent();
        // No package is set, so any app handling the baidumap scheme can open it; coord_type tells
        // it which coordinate system lat and lon use.
        intent.setData(Uri
                .parse("baidumap://map/navi?location=" + lat+","+ lon + "&coord_type=gcj02"+ "&src=pinke"));
        context.startActivity(intent);

    }
}
