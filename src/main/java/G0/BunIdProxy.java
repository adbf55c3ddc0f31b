package G0;

import android.os.IBinder;

// BunIdService over a remote binder.
public class BunIdProxy implements BunIdService {

    /**
     * No constructor sets this, so asBinder returns null until it is assigned.
     */
    public IBinder remote;

    @Override
    public IBinder asBinder() {
        return remote;
    }
}
