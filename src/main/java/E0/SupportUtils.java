package E0;

import android.content.Context;

public final class SupportUtils {

    // Authority of the identity provider that DeviceIdentifiers.queryOaid asks.
    public static final String IDENTITY_AUTHORITY = "cn.nubia.identity";

    // True when the device has the identity content provider installed.
    public static boolean isSupported(Context context) {
        // Null means no installed provider claims the authority; flags 0 asks for nothing beyond
        // the lookup.
        return context.getPackageManager().resolveContentProvider(IDENTITY_AUTHORITY, 0) != null;
    }
}
