// Stand-in for the crystal range seek bar library's OnRangeSeekbarFinalValueListener:
// receives the range seek bar's values when the thumb is released.
package com.crystal.crystalrangeseekbar.interfaces;

public interface OnRangeSeekbarFinalValueListener {
    void finalValue(Number minValue, Number maxValue);
}
