package com.zennoro.zennoro_ads_plugin.bus;

/**
 * Base of the events posted on the app's event bus.
 */
public class BusEvent {
}
