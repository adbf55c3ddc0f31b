package G0;

import android.os.IBinder;

// AsusIdService over a remote binder.
public class AsusIdProxy implements AsusIdService {

    /**
     * No constructor sets this, so asBinder returns null until it is assigned.
     */
    public IBinder remote;

    @Override
    public IBinder asBinder() {
        return remote;
    }
}
