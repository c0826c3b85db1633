/*
 * Exercises AMapUtil's static helpers under Robolectric, which supplies a real Activity both for
 * the EditText and for checking started intents. The tests cover text trimming and HTML fragments,
 * the friendly length and time strings, and point conversions between the map and search
 * coordinate types. They also cover bus path titles and descriptions built from BusStep lists, and
 * the navigation intents for two map apps. The step helper builds the bus steps that the path test
 * feeds in.
 */
package com.raldelia.driver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusStep;
import com.amap.api.services.route.RouteBusLineItem;
import com.raldelia.driver.utils.AMapUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Job 22: AMapUtil's public static helpers. */
@RunWith(RobolectricTestRunner.class)
public class MapUtilTest {

    @Test
    public void textHelpers() {
        // An EditText needs a Context, so a fully set-up Activity is built first.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditText field = new EditText(activity);
        field.setText("  柯桥站 ");
        assertEquals("柯桥站", AMapUtil.checkEditText(field));
        // Whitespace alone trims to the empty string, the same result as a null field.
        field.setText("   ");
        assertEquals("", AMapUtil.checkEditText(field));
        assertEquals("", AMapUtil.checkEditText(null));

        // The newline survives the conversion as plain text.
        assertEquals("a\nb", AMapUtil.stringToSpan("a\nb").toString());
        // HtmlGray is written into the font tag as #808080.
        assertEquals("<font color=#808080>途经</font>", AMapUtil.colorFont("途经", AMapUtil.HtmlGray));
        assertEquals("&nbsp;&nbsp;&nbsp;", AMapUtil.makeHtmlSpace(3));
        // A string of only whitespace counts as empty.
        assertEquals(true, AMapUtil.IsEmptyOrNullString(" "));
        assertEquals(false, AMapUtil.IsEmptyOrNullString("a"));

        // Lengths: over 10 km rounds down, over 1 km rounds up, 1 km at least.
        assertEquals(Arrays.asList("12公里", "10公里", "2公里", "1公里", "1公里"), Arrays.asList(
                AMapUtil.getFriendlyLength(12999), AMapUtil.getFriendlyLength(10000),
                AMapUtil.getFriendlyLength(1001), AMapUtil.getFriendlyLength(1000), AMapUtil.getFriendlyLength(5)));
        // 3725 s is 1 h with 125 s left, shown as 2 minutes. Exactly 3600 s stays in minutes, and
        // 59 s still shows as 1 minute.
        assertEquals(Arrays.asList("1小时2分钟", "60分钟", "1分钟", "1分钟"), Arrays.asList(
                AMapUtil.getFriendlyTime(3725), AMapUtil.getFriendlyTime(3600),
                AMapUtil.getFriendlyTime(60), AMapUtil.getFriendlyTime(59)));
        // Only the part before the bracketed pair of termini is kept.
        assertEquals("K101路", AMapUtil.getSimpleBusLineName("K101路(柯桥--东站)"));
    }

    @Test
    public void pointConversionsKeepLatitudeAndLongitude() {
        // LatLng and LatLonPoint both take latitude first, so the values must come through
        // unswapped.
        LatLonPoint point = AMapUtil.convertToLatLonPoint(new LatLng(30.0862, 120.4905));
        assertEquals(30.0862, point.getLatitude(), 1e-9);
        assertEquals(120.4905, point.getLongitude(), 1e-9);
        List<LatLng> line = AMapUtil.convertArrList(Arrays.asList(point, new LatLonPoint(30.2908, 120.2126)));
        assertEquals(2, line.size());
        assertEquals(30.0862, line.get(0).latitude, 1e-9);
        assertEquals(120.2126, line.get(1).longitude, 1e-9);
    }

    /**
     * Builds a BusStep carrying one RouteBusLineItem per name. With no names it has an empty line
     * list, as a walking-only leg would.
     */
    static BusStep step(String... lines) {
        BusStep step = new BusStep();
        List<RouteBusLineItem> items = new ArrayList<>();
        for (String name : lines) {
            RouteBusLineItem item = new RouteBusLineItem();
            item.setBusLineName(name);
            items.add(item);
        }
        step.setBusLines(items);
        return step;
    }

    @Test
    public void busPathTitleAndDescription() {
        BusPath path = new BusPath();
        // The title uses the first line of each step, simplified, and skips the step without
        // lines, so B2 never appears. The description reuses the friendly formats: 3725 s gives
        // 1小时2分钟, 12345 m gives 12公里, and 800 m of walking is raised to 1 km.
        path.setSteps(Arrays.asList(step("B1路(东站--西站)", "B2路"), step(), step("K101路(柯桥--东站)")));
        path.setDuration(3725);
        path.setDistance(12345);
        path.setWalkDistance(800);
        assertEquals("B1路 > K101路", AMapUtil.getBusPathTitle(path));
        assertEquals("1小时2分钟 | 12公里 | 步行1公里", AMapUtil.getBusPathDes(path));

        BusPath walking = new BusPath();
        walking.setSteps(Collections.singletonList(step()));
        // A path of walking steps alone and a null path both give an empty title; a null path also
        // gives an empty description.
        assertEquals("", AMapUtil.getBusPathTitle(walking));
        assertEquals("", AMapUtil.getBusPathTitle(null));
        assertEquals("", AMapUtil.getBusPathDes(null));
    }

    @Test
    public void navigationIntentsNameThePointForEachMapApp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The coordinates are strings and go into the URI exactly as passed, latitude before
        // longitude.
        AMapUtil.goToNaviActivity(activity, "30.2908", "120.2126");
        Intent amap = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, amap.getAction());
        assertEquals("com.autonavi.minimap", amap.getPackage());
        assertEquals("androidamap://navi?sourceApplication=pinke&lat=30.2908&lon=120.2126&dev=0&style=0",
                amap.getDataString());

        // getNextStartedActivity consumed the first intent, so this reads only the second request,
        // whose URI joins lat,lon into one location value.
        AMapUtil.goToBaiduNaviActivity(activity, "30.2908", "120.2126");
        assertEquals("baidumap://map/navi?location=30.2908,120.2126&coord_type=gcj02&src=pinke",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
