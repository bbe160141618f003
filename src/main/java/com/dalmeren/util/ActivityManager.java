/*
 * Lazily created singleton that tracks activities in a Stack in the order they were added.
 * getTopActivity reads the most recently added one, popActivity finishes an activity and removes
 * it, and finishAllActivities repeats top-then-pop until the stack is empty.
 */
package com.dalmeren.util;

import android.app.Activity;

import java.util.Stack;

/**
 * activity堆栈管理类.
 *
 */
public class ActivityManager {

    private static ActivityManager instance;

    /**
     * Stays null until the first addActivity; getTopActivity treats null the same as an empty
     * stack.
     */
    private Stack<Activity> activities;

    private ActivityManager() {
    }


    public static ActivityManager getInstance() {
        if (instance == null) {
            instance = new ActivityManager();
        }
        return instance;
    }


    /**
     * @return 栈顶的Activity，栈为空时返回null
     */
    public Activity getTopActivity() {
        if (activities == null || activities.empty()) {
            return null;
        }
        return activities.lastElement();
    }

    /**
     * 结束所有的activity
     */
    public void finishAllActivities(){
        Activity activity;
        // The loop ends only because each popActivity removes the current top, which shrinks the
        // stack on every pass.
        while ((activity = getTopActivity()) != null){
            popActivity(activity);
        }
    }

    /**
     * 将当前Activity推入栈中
     *
     * @param activity Activity
     */
    public void addActivity(Activity activity) {
        if (activities == null) {
            activities = new Stack<Activity>();
        }
        LogUtils.logError("addActivity:" + activity.getLocalClassName());
        activities.add(activity);
    }


    /**
     * 退出Activity
     *
     * @param activity Activity
     */
    public void popActivity(Activity activity) {
        LogUtils.logError("popActivity:" + activity.getLocalClassName());
        activity.finish();
        // Stack.remove(Object) drops only the first matching entry, so an activity added twice
        // leaves one copy behind.
        activities.remove(activity);
    }
}
