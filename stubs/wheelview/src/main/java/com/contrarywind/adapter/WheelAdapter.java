/*
 * Stand-in for the com.contrarywind wheel picker library, which the package registries do not
 * serve. Written from the app's callers (RankPickerView and the ranking entities).
 */
package com.contrarywind.adapter;

/** The items a WheelView picks from. */
public interface WheelAdapter<T> {
    int getItemsCount();

    T getItem(int index);

    int indexOf(T o);
}
