package G0;

import android.os.IBinder;

// ZuiIdService over a remote binder.
public class ZuiIdProxy implements ZuiIdService {

    /**
     * No constructor sets this, so asBinder returns null until it is assigned.
     */
    public IBinder remote;

    @Override
    public IBinder asBinder() {
        return remote;
    }
}
