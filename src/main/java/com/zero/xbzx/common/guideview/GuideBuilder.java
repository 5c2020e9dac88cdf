package com.zero.xbzx.common.guideview;

/**
 * Configures a Guide: which view to highlight and how the mask behaves.
 */
public class GuideBuilder {
    int targetViewId;
    int alpha = 150;
    int highTargetCorner;
    int highTargetPadding;
    int enterAnimationId;
    int exitAnimationId;
    boolean autoDismiss = true;
    boolean outsideTouchDismiss = true;
    GuideListener listener;
    GuideHighlightStyle highlightStyle;

    /**
     * Id of the view to highlight; it is looked up in the activity the guide is shown on.
     */
    public GuideBuilder setTargetView(int viewId) {
        this.targetViewId = viewId;
        return this;
    }

    /**
     * Opacity of the dark mask, 0 to 255.
     */
    public GuideBuilder setAlpha(int alpha) {
        this.alpha = Math.max(0, Math.min(255, alpha));
        return this;
    }

    public GuideBuilder setHighTargetCorner(int cornerPx) {
        this.highTargetCorner = cornerPx;
        return this;
    }

    public GuideBuilder setHighTargetPadding(int paddingPx) {
        this.highTargetPadding = paddingPx;
        return this;
    }

    public GuideBuilder setEnterAnimationId(int animId) {
        this.enterAnimationId = animId;
        return this;
    }

    public GuideBuilder setExitAnimationId(int animId) {
        this.exitAnimationId = animId;
        return this;
    }

    /**
     * Whether any tap on the mask closes the guide (a tap on the highlighted view always does).
     */
    public GuideBuilder setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
        return this;
    }

    /**
     * Whether a tap outside the highlighted view closes the guide.
     */
    public GuideBuilder setOutsideTouchDismiss(boolean outsideTouchDismiss) {
        this.outsideTouchDismiss = outsideTouchDismiss;
        return this;
    }

    public GuideBuilder setGuideListener(GuideListener listener) {
        this.listener = listener;
        return this;
    }

    public GuideBuilder setHighlightStyle(GuideHighlightStyle style) {
        this.highlightStyle = style;
        return this;
    }

    public Guide build() {
        return new Guide(this);
    }

    public interface GuideListener {
        void onShown();

        void onDismiss();
    }
}
