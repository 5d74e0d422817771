/*
 * Holds the settings for stamping a watermark onto a base bitmap: opacity, rotation, placement
 * with margins, and either text with its styling or the path of a stamp image. Callers chain
 * setters on RubberStampConfigBuilder and then call build, which copies every builder field into
 * the final fields of a new config. Code in the same package reads those fields directly. Whether
 * the stamp is text is recorded only by the text flag, which textSize sets, so the order of the
 * setter calls does not matter.
 */
package com.galbezo.waterImageMark;

import android.graphics.Bitmap;
import android.graphics.Shader;

/**
 * 水印参数：底图、水印文字（或水印图片路径）及其样式、位置
 */
public class RubberStampConfig {
    final Bitmap base;
    final int alpha;
    final int rotation;
    final RubberStampPosition position;
    final int xMargin;
    final int yMargin;
    final String rubberStamp;
    final int textColor;
    final int textBackgroundColor;
    final Shader textShader;
    final String textFont;
    final int textSize;
    /**
     * True only if textSize was called on the builder, even as textSize(0). No setter turns it
     * back to false, so a builder that has once been given a size always yields text configs.
     */
    final boolean text;

    /**
     * Private, so build is the only way in. Values are read once, at build time: later setter
     * calls on the same builder leave an existing config unchanged, though the Bitmap and Shader
     * objects are shared by reference.
     */
    private RubberStampConfig(RubberStampConfigBuilder builder) {
        base = builder.base;
        alpha = builder.alpha;
        rotation = builder.rotation;
        position = builder.position;
        xMargin = builder.xMargin;
        yMargin = builder.yMargin;
        rubberStamp = builder.rubberStamp;
        textColor = builder.textColor;
        textBackgroundColor = builder.textBackgroundColor;
        textShader = builder.textShader;
        textFont = builder.textFont;
        textSize = builder.textSize;
        text = builder.text;
    }

    public static class RubberStampConfigBuilder {
        private Bitmap base;
        /**
         * Defaults that apply when the setter is never called: alpha 255 and position CENTER. The
         * other numbers start at 0, the references at null and text at false.
         */
        private int alpha = 255;
        private int rotation;
        private RubberStampPosition position = RubberStampPosition.CENTER;
        private int xMargin;
        private int yMargin;
        private String rubberStamp;
        private int textColor;
        private int textBackgroundColor;
        private Shader textShader;
        private String textFont;
        private int textSize;
        private boolean text;

        public RubberStampConfigBuilder base(Bitmap base) {
            this.base = base;
            return this;
        }

        public RubberStampConfigBuilder alpha(int alpha) {
            this.alpha = alpha;
            return this;
        }

        public RubberStampConfigBuilder rotation(int rotation) {
            this.rotation = rotation;
            return this;
        }

        public RubberStampConfigBuilder rubberStampPosition(RubberStampPosition position) {
            this.position = position;
            return this;
        }

        /**
         * Sets both margins together, so one call replaces any earlier pair.
         */
        public RubberStampConfigBuilder margin(int xMargin, int yMargin) {
            this.xMargin = xMargin;
            this.yMargin = yMargin;
            return this;
        }

        /**
         * 文字水印为文字（设置了 textSize）；否则为水印图片的路径
         */
        public RubberStampConfigBuilder rubberStamp(String rubberStamp) {
            this.rubberStamp = rubberStamp;
            return this;
        }

        public RubberStampConfigBuilder textColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public RubberStampConfigBuilder textBackgroundColor(int textBackgroundColor) {
            this.textBackgroundColor = textBackgroundColor;
            return this;
        }

        public RubberStampConfigBuilder textShader(Shader textShader) {
            this.textShader = textShader;
            return this;
        }

        public RubberStampConfigBuilder textFont(String textFont) {
            this.textFont = textFont;
            return this;
        }

        /**
         * Besides the size, this marks the stamp as text, which is how rubberStamp is told apart
         * from an image path.
         */
        public RubberStampConfigBuilder textSize(int textSize) {
            this.textSize = textSize;
            this.text = true;
            return this;
        }

        /**
         * Checks nothing, so a missing base or stamp reaches the config as null. Each call returns
         * a new config.
         */
        public RubberStampConfig build() {
            return new RubberStampConfig(this);
        }
    }
}
