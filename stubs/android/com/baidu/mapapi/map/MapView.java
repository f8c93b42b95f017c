// Stand-in for the Baidu Map SDK (MapView): a FrameLayout whose overlay children sit where the map's projection puts them.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

public class MapView extends FrameLayout {
    private final BaiduMap map;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        map = new BaiduMap(this);
    }

    public BaiduMap getMap() {
        return map;
    }

    /**
     * Does nothing in this stub, while the SDK's MapView resumes its map rendering in onResume and
     * pauses it in onPause.
     */
    public void onResume() {}

    public void onPause() {}

    public void onDestroy() {
        map.destroy();
    }

    /** Layout params of a child placed at a LatLng; (anchorX, anchorY) is the point of the child put there. */
    static final class OverlayParams extends FrameLayout.LayoutParams {
        LatLng position;
        final float anchorX;
        final float anchorY;
        final int yOffset;

        OverlayParams(LatLng position, float anchorX, float anchorY, int yOffset) {
            super(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            this.position = position;
            this.anchorX = anchorX;
            this.anchorY = anchorY;
            this.yOffset = yOffset;
        }
    }

    void addOverlayView(View child, LatLng position, float anchorX, float anchorY, int yOffset, int index) {
        if (child.getParent() instanceof ViewGroup) ((ViewGroup) child.getParent()).removeView(child);
        addView(child, index, new OverlayParams(position, anchorX, anchorY, yOffset));
        placeOverlays(true);
    }

    /** Puts every overlay child where the current map status shows its position. */
    void placeOverlays(boolean measure) {
        Projection projection = map.getProjection();
        int wSpec = getWidth() > 0 ? MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST) : MeasureSpec.UNSPECIFIED;
        int hSpec = getHeight() > 0 ? MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST) : MeasureSpec.UNSPECIFIED;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!(child.getLayoutParams() instanceof OverlayParams)) continue;
            OverlayParams lp = (OverlayParams) child.getLayoutParams();
            if (lp.position == null) continue;
            if (measure && child.isLayoutRequested()) child.measure(wSpec, hSpec);
            Point p = projection.toScreenLocation(lp.position);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            int left = p.x - Math.round(w * lp.anchorX);
            int top = p.y - Math.round(h * lp.anchorY) - lp.yOffset;
            child.layout(left, top, left + w, top + h);
        }
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        placeOverlays(false);
    }

    /** A tap that no marker took is a click on the map at the LatLng under it. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every ACTION_UP counts as a tap, even at the end of a drag; the SDK's view also pans and
        // zooms the map on gestures, which this stub never does.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            map.onMapTap(event.getX(), event.getY());
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
