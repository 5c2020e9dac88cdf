/*
 * Bridges the event bus to a callback: it subscribes under the "location_complete" tag and hands
 * the event's first argument, as a BDLocation, to its listener.
 */
package com.zero.xbzx.module.location;

import com.baidu.location.BDLocation;
import com.zero.xbzx.common.eventbus.Event;
import com.zero.xbzx.common.eventbus.EventSubscriber;

public class LocationCompleteHandler extends EventSubscriber {
    private OnLocationCompleteListener listener;

    public LocationCompleteHandler(OnLocationCompleteListener listener) {
        this.listener = listener;
    }

    @Override
    public void onEvent(Event event) {
        // A null event or a null listener is ignored; otherwise args[0] must be a BDLocation, as
        // LocationHelper posts it.
        if (event != null && listener != null) {
            listener.onLocationComplete((BDLocation) event.getArgs()[0]);
        }
    }

    @Override
    public String getTag() {
        return "location_complete";
    }

    public interface OnLocationCompleteListener {
        void onLocationComplete(BDLocation location);
    }
}
