package F;

import android.os.IBinder;

// Turns a bound service's binder into its id service interface.
public interface Identifiable {

    /**
     * Returns Object, so callers cast to the service type they expect.
     */
    Object asInterface(IBinder iBinder);
}
