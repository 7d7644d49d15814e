/*
 * Holds layout-editing state as two observable values: a widget list seeded empty, and a viewport
 * setting seeded with scale 1.0, zero offsets and keepRatio off. ViewportConfig is a value-like
 * holder whose equality, hash and text form use all four fields, while three of those fields stay
 * settable after construction.
 */
package com.zalbevo.starfish.ui.vm;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.widget.HapticWidget;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class LayoutConfigModel extends ViewModel {
    private MutableLiveData<List<HapticWidget>> keyMap = new MutableLiveData<>();
    private MutableLiveData<ViewportConfig> viewportConfig = new MutableLiveData<>();

    public LayoutConfigModel() {
        keyMap.setValue(CollectionsKt.<HapticWidget>emptyList());
        viewportConfig.setValue(new ViewportConfig(false, 1.0f, 0, 0));
    }

    public final MutableLiveData<ViewportConfig> getViewportConfig() {
        return viewportConfig;
    }

    public final MutableLiveData<List<HapticWidget>> getKeyMap() {
        return keyMap;
    }

    /**
     * Setters change an instance in place, so a LiveData holding it will not notify observers
     * until setValue or postValue is called again with it.
     */
    public final static class ViewportConfig {
        private final boolean keepRatio;
        private float scale;
        private int offsetX;
        private int offsetY;

        public ViewportConfig(boolean keepRatio, float scale, int offsetX, int offsetY) {
            this.keepRatio = keepRatio;
            this.scale = scale;
            this.offsetX = offsetX;
            this.offsetY = offsetY;
        }

        public final float getScale() {
            return scale;
        }

        public final int getOffsetY() {
            return offsetY;
        }

        public final boolean getKeepRatio() {
            return keepRatio;
        }

        public final int getOffsetX() {
            return offsetX;
        }

        @Override
        public boolean equals(Object other) {
            if(this == other)
                return true;

            if(!(other instanceof ViewportConfig))
                return false;

            ViewportConfig config = (ViewportConfig)other;
            if(this.keepRatio != config.keepRatio)
                return false;

            // Float.compare counts NaN equal to NaN and 0.0f different from -0.0f, which matches
            // the bit-based hash below so that equal configs hash alike.
            if(Float.compare(this.scale, config.scale) != 0)
                return false;

            if(this.offsetX != config.offsetX)
                return false;

            return this.offsetY == config.offsetY;
        }

        @Override
        public int hashCode() {
            int keepRatioHash = keepRatio ? 1 : 0;
            if(keepRatioHash != 0)
                keepRatioHash = 1;

            // Uses a 31-multiplier combine with silent int wraparound: for (false, 1.0f, 0, 0),
            // floatToIntBits gives 1065353216, multiplying by 31 twice gives 1023804440576, and
            // that wraps to 1602224128.
            return ((keepRatioHash * 31 + Float.floatToIntBits(this.scale)) * 31 + this.offsetX) * 31 + this.offsetY;
        }

        public final void setScale(float scale) {
            this.scale = scale;
        }

        public final void setOffsetX(int offsetX) {
            this.offsetX = offsetX;
        }

        public final void setOffsetY(int offsetY) {
            this.offsetY = offsetY;
        }

        @Override
        public String toString() {
            // Yields, for the initial value, ViewportConfig(keepRatio=false, scale=1.0, offsetX=0,
            // offsetY=0).
            StringBuilder builder = new StringBuilder();
            builder.append("ViewportConfig(keepRatio=");
            builder.append(this.keepRatio);
            builder.append(", scale=");
            builder.append(this.scale);
            builder.append(", offsetX=");
            builder.append(this.offsetX);
            builder.append(", offsetY=");
            builder.append(this.offsetY);
            builder.append(")");
            return builder.toString();
        }
    }
}
