package G0;

import android.os.IInterface;

// The id service's binder interface; DeviceIdentifiers.queryIdFromProxy makes its calls.
public interface BunIdService extends IInterface {
}
