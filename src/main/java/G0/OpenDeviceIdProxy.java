package G0;

import android.os.IBinder;

// OpenDeviceIdService over a remote binder.
public class OpenDeviceIdProxy implements OpenDeviceIdService {

    /**
     * No constructor sets this, so asBinder returns null until it is assigned.
     */
    public IBinder remote;

    @Override
    public IBinder asBinder() {
        return remote;
    }
}
