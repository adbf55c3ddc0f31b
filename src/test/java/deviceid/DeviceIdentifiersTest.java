/*
 * Tests DeviceIdentifiers, whose constructor int picks a role. Role 0 derives and persists the
 * device id and reads the OAID from a content provider. Types 21 to 24 and 0 each query a vendor
 * id through their own binder proxy, and other roles cover containers, message callbacks, crypto
 * instances, the Wi-Fi MAC and scoring defaults. The device id is cached in static fields and
 * written to a file whose path is held in the runtime context's cipherState. restart() clears
 * those statics so that each call acts like a fresh process.
 */
package deviceid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import E0.OaidResult;
import E0.SupportUtils;
import G0.AsusIdProxy;
import G1.ThreadSafeList;
import P0.MessageWrapper;
import Y0.FileUtils;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IInterface;
import android.os.Message;
import android.os.Parcel;
import android.provider.Settings;
import android.util.Pair;
import app.runtime.CrashRuntime;
import java.io.File;
import java.security.MessageDigest;
import java.security.Signature;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdentifiersTest {
    private static final String AUTHORITY = SupportUtils.IDENTITY_AUTHORITY;
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        com.apm.insight.g_2.a = context;
        restart();
    }

    private void restart() {
        // With the caches and the runtime singleton cleared, the next getDeviceId must read the
        // file again or derive the id anew.
        DeviceIdentifiers.cachedUuid = null;
        DeviceIdentifiers.cachedDeviceId = "";
        CrashRuntime.runtimeInstance = null;
    }

    private File uuidFile() {
        return (File) CrashRuntime.getRuntimeContext().cipherState;
    }

    @Test
    public void deviceIdComesFromAndroidIdAndStaysAcrossRestarts() throws Exception {
        Settings.Secure.putString(context.getContentResolver(), "android_id", "a1b2");
        String id = DeviceIdentifiers.getDeviceId(context);
        // The expected id is the name-based (MD5) UUID of the android_id's UTF-8 bytes.
        assertEquals(UUID.nameUUIDFromBytes("a1b2".getBytes("utf8")).toString(), id);
        assertEquals(id, DeviceIdentifiers.getDeviceId(context));
        restart();
        assertEquals(id, DeviceIdentifiers.getDeviceId(context));
        assertEquals(id, FileUtils.readText(uuidFile().getAbsolutePath()));
        // an empty file (an interrupted write) is no stored id: it is derived and written again
        FileUtils.writeText("", uuidFile(), false);
        restart();
        assertEquals(id, DeviceIdentifiers.getDeviceId(context));
        assertEquals(id, FileUtils.readText(uuidFile().getAbsolutePath()));
    }

    @Test
    public void storedIdWinsAndRandomIdWithoutAndroidIdIsKept() throws Exception {
        String stored = UUID.randomUUID().toString();
        // An id already in the file wins over one derived from android_id.
        FileUtils.writeText(stored, uuidFile(), false);
        Settings.Secure.putString(context.getContentResolver(), "android_id", "a1b2");
        assertEquals(stored, DeviceIdentifiers.getDeviceId(context));

        uuidFile().delete();
        restart();
        Settings.Secure.putString(context.getContentResolver(), "android_id", null);
        // With no file and no android_id, a random UUID is used. The round trip through
        // UUID.fromString shows it is in canonical form, and the restart shows it was persisted.
        String random = DeviceIdentifiers.getDeviceId(context);
        assertNotEquals(UUID.nameUUIDFromBytes("a1b2".getBytes("utf8")).toString(), random);
        assertEquals(random, UUID.fromString(random).toString());
        restart();
        assertEquals(random, DeviceIdentifiers.getDeviceId(context));
    }

    /** A remote id service: checks the interface token asInterface looked up, answers each code. */
    static class IdBinder extends Binder {
        /**
         * Records the token asInterface looked up, so onTransact can require that exact token.
         * Parcel.enforceInterface throws SecurityException on a mismatch.
         */
        String descriptor;
        final List<Integer> codes = new ArrayList<>();

        @Override
        public IInterface queryLocalInterface(String d) {
            descriptor = d;
            return super.queryLocalInterface(d);
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            data.enforceInterface(descriptor);
            codes.add(code);
            reply.writeNoException();
            // Code 2 answers the int 7, and every other code answers the string "id-" plus the
            // code.
            if (code == 2) {
                reply.writeInt(7);
            } else {
                reply.writeString("id-" + code);
            }
            return true;
        }
    }

    @Test
    public void vendorIdIsReadOverTheBinder() throws Exception {
        DeviceIdentifiers ids = new DeviceIdentifiers(21);
        IdBinder binder = new IdBinder();
        // Type 21 wraps the remote binder in an AsusIdProxy and queries it with code 3.
        Object proxy = ids.asInterface(binder);
        assertSame(binder, ((AsusIdProxy) proxy).asBinder());
        assertEquals("id-3", ids.queryIdFromProxy(proxy));
    }

    @Test
    public void eachVendorHasItsDescriptorAndCodes() throws Exception {
        int[] types = {21, 22, 23, 24, 0};
        // These are the codes each type sends, in order. Type 23 sends 1 and then 2, and returns a
        // Pair of the string and the int 7 read as true. The others return "id-" plus their single
        // code, which is taken from the digit after the bracket.
        String[] codes = {"[3]", "[1]", "[1, 2]", "[1]", "[1]"};
        Set<String> descriptors = new HashSet<>();
        for (int i = 0; i < types.length; i++) {
            DeviceIdentifiers ids = new DeviceIdentifiers(types[i]);
            IdBinder binder = new IdBinder();
            Object answer = ids.queryIdFromProxy(ids.asInterface(binder));
            assertEquals(codes[i], binder.codes.toString());
            assertEquals(types[i] == 23 ? Pair.create("id-1", true) : "id-" + codes[i].charAt(1), answer);
            descriptors.add(binder.descriptor);
            // A null binder gives a null proxy for every type.
            assertNull(ids.asInterface(null));
        }
        // All five types use different interface descriptors.
        assertEquals(5, descriptors.size());

        // an in-process service is used as it is
        DeviceIdentifiers ids = new DeviceIdentifiers(21);
        IdBinder binder = new IdBinder();
        ids.asInterface(binder);
        AsusIdProxy local = new AsusIdProxy();
        // Attaching a local object under the descriptor asInterface asked for makes the lookup
        // return that object instead of a proxy.
        binder.attachInterface(local, binder.descriptor);
        assertSame(local, ids.asInterface(binder));
        assertNull(ids.queryIdFromProxy(null));
    }

    public static class IdentityProvider extends ContentProvider {
        /**
         * Static, because Robolectric creates the provider instance itself. Only "getOAID" gets
         * the answer, and other methods get null.
         */
        static Bundle answer;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            return "getOAID".equals(method) ? answer : null;
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private static Bundle answer(int code, String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putInt("code", code);
        bundle.putString(key, value);
        return bundle;
    }

    @Test
    public void oaidComesFromTheIdentityProvider() {
        // The provider is registered under the authority the code queries. A code of 0 with an
        // "id" entry yields that OAID.
        Robolectric.setupContentProvider(IdentityProvider.class, AUTHORITY);
        IdentityProvider.answer = answer(0, "id", "oaid-1");
        OaidResult result = new DeviceIdentifiers(0).queryOaid(context);
        assertEquals("oaid-1", result.oaid);
    }

    @Test
    public void oaidIsNullWithoutProviderOrOnAnErrorCode() {
        DeviceIdentifiers ids = new DeviceIdentifiers(0);
        // With no provider registered, the query gives null and the role reports no support.
        assertNull(ids.queryOaid(context));
        assertFalse(ids.isSupported(context));

        Robolectric.setupContentProvider(IdentityProvider.class, AUTHORITY);
        // A nonzero code yields null, and the "message" entry is written to the log.
        IdentityProvider.answer = answer(3, "message", "no oaid here");
        assertNull(ids.queryOaid(context));
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> "no oaid here".equals(l.msg)));
    }

    @Test
    public void supportedWhenTheIdentityProviderIsInstalled() {
        ProviderInfo provider = new ProviderInfo();
        provider.authority = AUTHORITY;
        provider.packageName = "test.identity";
        provider.name = IdentityProvider.class.getName();
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = "test.identity";
        pkg.providers = new ProviderInfo[] {provider};
        // Support is decided from the package manager: a package that declares a provider with the
        // authority is enough, and the provider is never created.
        shadowOf(context.getPackageManager()).installPackage(pkg);
        assertTrue(new DeviceIdentifiers(0).isSupported(context));
    }

    @Test
    public void theOtherRoles() throws Exception {
        // Role 0 gives a ThreadSafeList and role 12 a TreeSet.
        assertTrue(new DeviceIdentifiers(0).createContainer() instanceof ThreadSafeList);
        assertTrue(new DeviceIdentifiers(12).createContainer() instanceof TreeSet);

        Runnable callback = () -> { };
        Message message = Message.obtain(null, callback);
        MessageWrapper wrapper = new MessageWrapper();
        wrapper.message = message;
        // Role 28 looks for the callback inside a MessageWrapper's message, so an empty wrapper
        // fails. Role 0 checks a Message directly and is false for null.
        assertTrue(new DeviceIdentifiers(28).hasCallback(wrapper, callback));
        assertFalse(new DeviceIdentifiers(28).hasCallback(new MessageWrapper(), callback));
        assertTrue(new DeviceIdentifiers(0).hasCallback(message, callback));
        assertFalse(new DeviceIdentifiers(0).hasCallback(null, callback));

        // Role 7 with "SHA-256" returns a MessageDigest. Role 0 with "SHA256withRSA" returns a
        // Signature.
        assertTrue(new DeviceIdentifiers(7).getCryptoInstance("SHA-256", null) instanceof MessageDigest);
        assertTrue(new DeviceIdentifiers(0).getCryptoInstance("SHA256withRSA", null) instanceof Signature);

        String mac = new DeviceIdentifiers(0).getWlanMacAddress();
        // The MAC may be empty, since the environment may have no Wi-Fi address. Otherwise it is
        // uppercase hex pairs joined by colons.
        assertTrue(mac.isEmpty() || mac.matches("([0-9A-F]{2}:)*[0-9A-F]{2}"));

        DeviceIdentifiers ids = new DeviceIdentifiers(0);
        assertTrue(ids.isEmpty());
        assertTrue(ids.isAndroidQOrLater(context));
        // The default score is 0 and the maximum is 1, and 0.5 does not reach the threshold.
        assertEquals(0f, ids.getDefaultScore(), 0f);
        assertEquals(1f, ids.getMaxScore(), 0f);
        assertFalse(ids.isThresholdReached(0.5f));
    }
}
