package com.belredor.smart.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the open activities, each once, so a language change can recreate them.
 */
public class ActivityManagerUtil {

    private static final ActivityManagerUtil instance = new ActivityManagerUtil();

    private final List<Activity> activityList = new ArrayList<>();

    public static ActivityManagerUtil getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        if (!activityList.contains(activity)) {
            activityList.add(activity);
        }
    }

    public void removeActivity(Activity activity) {
        activityList.remove(activity);
    }

    /**
     * Recreates every live activity except the given one.
     */
    public void recreateAllOtherActivity(Activity current) {
        // A copy: recreating removes the old instance and adds the new one.
        for (Activity activity : new ArrayList<>(activityList)) {
            if (activity != current && !activity.isFinishing() && !activity.isDestroyed()) {
                activity.recreate();
            }
        }
    }
}
