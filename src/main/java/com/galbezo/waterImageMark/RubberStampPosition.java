/*
 * Placements accepted by PositionCalculator; CUSTOM and TILE get its centred default.
 */
package com.galbezo.waterImageMark;

public enum RubberStampPosition {
    TOP_LEFT,
    TOP_RIGHT,
    TOP_CENTER,
    CENTER_LEFT,
    CENTER_RIGHT,
    CENTER,
    BOTTOM_LEFT,
    BOTTOM_RIGHT,
    BOTTOM_CENTER,
    CUSTOM,
    TILE,
}
