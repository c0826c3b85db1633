/*
 * Keeps a static list of live activities so that clear can finish them all at once. add first
 * drops entries that are already finishing or destroyed, so dead activities do not pile up between
 * calls.
 */
package com.raldelia.driver.kit;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 记录打开的 Activity，注销时全部关闭
 */
public class ActivityKit {

    private static final List<Activity> ACTIVITIES = new ArrayList<>();

    public static void add(Activity activity) {
        Iterator<Activity> it = ACTIVITIES.iterator();
        while (it.hasNext()) {
            Activity a = it.next();
            if (a.isFinishing() || a.isDestroyed()) it.remove();
        }
        ACTIVITIES.add(activity);
    }

    public static void clear() {
        for (Activity a : ACTIVITIES) {
            if (!a.isFinishing() && !a.isDestroyed()) a.finish();
        }
        ACTIVITIES.clear();
    }
}
