/*
 * Turns a RubberStampPosition plus image and item sizes into an (x, y) pair, where x is the item's
 * left edge and y its bottom edge, so top placements return y = itemHeight.
 */
package com.galbezo.waterImageMark;

import android.util.Pair;

public class PositionCalculator {
    public static Pair<Integer, Integer> getCoordinates(RubberStampPosition position,
                                                        int imageWidth, int imageHeight, int itemWidth, int itemHeight) {
        switch (position) {
            case TOP_LEFT:
                return new Pair<>(0, itemHeight);
            case TOP_RIGHT:
                return new Pair<>(imageWidth - itemWidth, itemHeight);
            case TOP_CENTER:
                return new Pair<>(imageWidth / 2 - itemWidth / 2, itemHeight);
            case CENTER_LEFT:
                return new Pair<>(0, imageHeight / 2 + itemHeight / 2);
            // Vertical centering adds half the item height because y is the bottom edge; e.g.
            // image 1000x800, item 200x100 at CENTER gives (400, 450).
            case CENTER:
                return new Pair<>(imageWidth / 2 - itemWidth / 2, imageHeight / 2 + itemHeight / 2);
            case CENTER_RIGHT:
                return new Pair<>(imageWidth - itemWidth, imageHeight / 2 + itemHeight / 2);
            case BOTTOM_LEFT:
                return new Pair<>(0, imageHeight);
            case BOTTOM_RIGHT:
                return new Pair<>(imageWidth - itemWidth, imageHeight);
            case BOTTOM_CENTER:
                return new Pair<>(imageWidth / 2 - itemWidth / 2, imageHeight);
            // CUSTOM and TILE reach here and are placed as CENTER.
            default:
                return new Pair<>(imageWidth / 2 - itemWidth / 2, imageHeight / 2 + itemHeight / 2);
        }
    }
}
