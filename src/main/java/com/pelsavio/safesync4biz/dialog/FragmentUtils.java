/*
 * Tag-based helpers for adding and removing fragments. Each change is committed with
 * commitAllowingStateLoss, so it does not throw after the host has saved its state, although such
 * a change can be lost when that state is restored. showFragment removes any fragment with the
 * same tag before adding the new one.
 */
package com.pelsavio.safesync4biz.dialog;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public class FragmentUtils {

    public static void showFragment(FragmentManager fragmentManager, Fragment show, String tag) {
        FragmentUtils.removeFragment(fragmentManager, tag);
        fragmentManager.beginTransaction().add(show, tag).commitAllowingStateLoss();
    }
    
    public static void removeFragment(FragmentManager fragmentManager, String tag) {
        // A null tag makes this a no-op instead of a lookup.
        if (tag != null) {
            Fragment remove = fragmentManager.findFragmentByTag(tag);
            if (remove != null) {
                fragmentManager.beginTransaction().remove(remove).commitAllowingStateLoss();
            }
        }
    }
    
    public static boolean hasFragment(FragmentManager fragmentManager, String tag) {
        // A null tag returns false without a lookup.
        return tag != null && fragmentManager.findFragmentByTag(tag) != null;
    }
}
