package F0;

import android.os.RemoteException;

// Reads the id from a service interface made by Identifiable.asInterface.
public interface IdSource {

    /**
     * The argument is what asInterface returned; a failed remote call throws RemoteException.
     */
    Object queryIdFromProxy(Object obj) throws RemoteException;
}
