package remote;

import android.os.IBinder;
import android.os.RemoteException;

/**
 * Turns a bound service's binder into a result.
 */
public interface BinderFunction {
   /**
    * May throw RemoteException if the remote process dies during the call.
    */
   Object apply(IBinder binder) throws RemoteException;
}
