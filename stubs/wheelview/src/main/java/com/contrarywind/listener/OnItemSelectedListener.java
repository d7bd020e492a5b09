/*
 * Stand-in for the com.contrarywind wheel picker library, which the package registries do not
 * serve. Written from the app's callers (RankPickerView and the ranking entities).
 */
package com.contrarywind.listener;

/** Told the index of the item a WheelView settles on after the user scrolls or taps it. */
public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
