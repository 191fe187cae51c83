// Stand-in for the crystal range seek bar library's OnRangeSeekbarChangeListener:
// receives the range seek bar's values while they change.
package com.crystal.crystalrangeseekbar.interfaces;

public interface OnRangeSeekbarChangeListener {
    void valueChanged(Number minValue, Number maxValue);
}
