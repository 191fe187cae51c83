// Stand-in for the crystal range seek bar library's OnSeekbarFinalValueListener:
// receives the seek bar's value when the thumb is released.
package com.crystal.crystalrangeseekbar.interfaces;

public interface OnSeekbarFinalValueListener {
    void finalValue(Number value);
}
