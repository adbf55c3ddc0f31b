/*
 * Gives the device's WLAN MAC address and whether Android Q or later runs.
 */
package R0;

import android.content.Context;

import java.net.SocketException;

public interface DeviceInfoSource {

    String getWlanMacAddress() throws SocketException;

    boolean isAndroidQOrLater(Context context);
}
