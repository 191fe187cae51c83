/*
 * Turns off the shifting layout of a BottomNavigationView by clearing a private field through
 * reflection, then resets each item and restores the checked state of one of them.
 */
package com.pelmeren.marketplace.support;

import android.util.Log;

import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.lang.reflect.Field;

public class Helpers {
    /**
     * itemId is used as a child index, not a menu id; only that child gets its checked state back.
     * Child 0 must be a BottomNavigationMenuView, or the cast throws.
     */
    public static void disableShiftMode(BottomNavigationView view, int itemId) {
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) view.getChildAt(0);
        try {
            Field shiftingMode = menuView.getClass().getDeclaredField("mShiftingMode");
            shiftingMode.setAccessible(true);
            shiftingMode.setBoolean(menuView, false);
            shiftingMode.setAccessible(false);
            for (int i = 0; i < menuView.getChildCount(); i++) {
                BottomNavigationItemView item = (BottomNavigationItemView) menuView.getChildAt(i);
                item.setShifting(false);
                // set once again checked value, so view will be updated
                item.setChecked(false);
                if (i == itemId){
                    item.setChecked(item.getItemData().isChecked());}
            }
        } catch (NoSuchFieldException e) {
            Log.e("BNVHelper", "Unable to get shift mode field", e);
        } catch (IllegalAccessException e) {
            Log.e("BNVHelper", "Unable to change value of shift mode", e);
        }
    }
}
