package common;

import android.os.IBinder;
import android.os.RemoteException;

/**
 * Reads a result from a bound service's binder.
 */
public interface BinderReader {
   /**
    * Given the binder a LatchServiceConnection received; a failed remote call throws.
    */
   Object read(IBinder binder) throws RemoteException;
}
