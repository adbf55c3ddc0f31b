package E0;

import android.content.Context;

// A source of the device's advertising id (OAID).
public interface DeviceIdSupplier {

    boolean isSupported(Context context);

    /**
     * The result always carries the provider's code; its oaid can still be null.
     */
    OaidResult queryOaid(Context context);
}
