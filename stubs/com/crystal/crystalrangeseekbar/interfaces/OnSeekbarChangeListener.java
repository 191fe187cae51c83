// Stand-in for the crystal range seek bar library's OnSeekbarChangeListener:
// receives the seek bar's value while it changes.
package com.crystal.crystalrangeseekbar.interfaces;

public interface OnSeekbarChangeListener {
    void valueChanged(Number value);
}
