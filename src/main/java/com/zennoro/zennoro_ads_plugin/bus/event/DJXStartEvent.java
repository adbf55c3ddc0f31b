/*
 * Bus event that carries one success flag, set by the constructor and read directly from the
 * public field.
 */
package com.zennoro.zennoro_ads_plugin.bus.event;

import com.zennoro.zennoro_ads_plugin.bus.BusEvent;

public class DJXStartEvent extends BusEvent {

    public boolean isSuccess;

    public DJXStartEvent(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

}
