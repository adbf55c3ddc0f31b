package G0;

import android.os.IBinder;

// SamsungIdService over a remote binder.
public class SamsungIdProxy implements SamsungIdService {

    /**
     * No constructor sets this, so asBinder returns null until it is assigned.
     */
    public IBinder remote;

    @Override
    public IBinder asBinder() {
        return remote;
    }
}
