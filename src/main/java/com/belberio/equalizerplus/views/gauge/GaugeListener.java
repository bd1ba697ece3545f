/*
 * Receives each in-range value a GaugeView accepts while it is enabled.
 */
package com.belberio.equalizerplus.views.gauge;

public interface GaugeListener {
    void onValueChanged(float value);
}
