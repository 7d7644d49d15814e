package com.zalbevo.starfish.ui.vm;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import util.WidgetUtils;

import runtime.Intrinsics;

public final class LayoutConfigModel extends ViewModel {
    private MutableLiveData keyMap = new MutableLiveData();
    private MutableLiveData viewportConfig = new MutableLiveData();

    public LayoutConfigModel() {
        keyMap.setValue(WidgetUtils.createDefaultKeyMap());
        viewportConfig.setValue(new ViewportConfig(false, 1.0f, 0, 0));
    }

    public final MutableLiveData getViewportConfig() {
        return viewportConfig;
    }

    public final MutableLiveData getKeyMap() {
        return keyMap;
    }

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

            if(!Intrinsics.areEqual(this.scale, config.scale))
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
