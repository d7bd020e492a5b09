/*
 * Stand-in for the com.contrarywind wheel picker library, which the package registries do not
 * serve. Written from the app's callers (RankPickerView and the ranking entities).
 */
package com.contrarywind.interfaces;

/** An item that gives the text a WheelView shows for it. */
public interface IPickerViewData {
    String getPickerViewText();
}
