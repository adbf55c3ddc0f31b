/*
 * Gathers device identifiers and also serves as a small multi-purpose helper whose behaviour in
 * several methods is chosen by the int type given at construction. The static getDeviceId path
 * builds a UUID once per process: the Context constructor loads it from a file, or derives it from
 * ANDROID_ID or at random and writes it back, and getDeviceId caches its string form. For vendor
 * ID services, asInterface wraps a bound IBinder in a proxy for the type's interface, and
 * queryIdFromProxy then sends Binder transactions through that proxy to read the ID, so both calls
 * must be made on instances with the same type. Other methods query a content provider for an
 * OAID, read the wlan0 hardware address, create containers or JCA engine objects, and match
 * Message callbacks.
 */
package deviceid;

import E0.IdProvider;
import E0.DeviceIdSupplier;
import E0.OaidResult;
import E0.SupportUtils;

import F.Identifiable;

import F0.IdSource;

import G0.SamsungIdProxy;
import G0.SamsungIdService;
import G0.ZuiIdProxy;
import G0.ZuiIdService;
import G0.AsusIdProxy;
import G0.AsusIdService;
import G0.BunIdProxy;
import G0.BunIdService;
import G0.OpenDeviceIdProxy;
import G0.OpenDeviceIdService;

import G1.IdCallbackListener;

import G1.ThreadSafeList;

import R0.DeviceInfoSource;
import app.runtime.CrashRuntime;

import Q.SupplierResult;
import P0.MessageWrapper;
import Y0.FileUtils;
import D0.LogTag;
import y0.Logger;
import y0.LoggerImpl;

import android.content.ContentProviderClient;
import android.content.Context;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Pair;

import java.io.File;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Signature;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;

/**
 * Each instance acts as one variant, and the type numbers tested differ per method: 21 to 24 for
 * the Binder services, 12 to 19 for containers, 2 to 7 for crypto engines and 28 for wrapped
 * messages.
 */
public final class DeviceIdentifiers
        implements DeviceIdSupplier, Identifiable, IdCallbackListener, IdProvider, IdSource, DeviceInfoSource {

    // Selects which variant the shared methods below behave as.
    public final int type;

    /**
     * String form of cachedUuid, empty until getDeviceId succeeds; within this class only
     * getDeviceId reads or writes it, under the class lock.
     */
    public static String cachedDeviceId = "";

    /**
     * Volatile so that the unlocked null check in the Context constructor sees a UUID fully
     * published by another thread, which makes the double-checked locking there hold.
     */
    public static volatile UUID cachedUuid;

    /**
     * Used for the type-dispatching variants; it leaves the cached UUID untouched.
     */
    public DeviceIdentifiers(int type){
        this.type = type;
    }


    /**
     * Static synchronized takes the class monitor, the same one the Context constructor locks, so
     * the nested lock is reentrant. The constructor is run only for its effect on cachedUuid. If
     * it leaves cachedUuid null, the empty string is returned and the next call tries again. Once
     * the value is non-empty, it is returned without touching the file.
     */
    public static synchronized String getDeviceId(Context context){
        if (TextUtils.isEmpty(cachedDeviceId)){
            new DeviceIdentifiers(context);
            if (cachedUuid != null){
                cachedDeviceId = cachedUuid.toString();
            }
        }
        return cachedDeviceId;
    }

    // Loads the stored UUID, or derives one from ANDROID_ID (random if unavailable) and stores it.
    public DeviceIdentifiers(Context context) {
        // Type 0 falls to the default branch of each type switch, so such an instance acts as the
        // Samsung variant in asInterface and queryIdFromProxy.
        this.type = 0;
        // Double-checked locking: this unlocked test skips the lock once a UUID exists, and the
        // repeated test inside the lock keeps two threads from both deriving and writing a UUID.
        if (cachedUuid == null) {
            synchronized (DeviceIdentifiers.class) {
                if (cachedUuid == null) {
                    CrashRuntime uuidCache = CrashRuntime.getRuntimeContext();
                    String uuid = null;
                    try {
                        // The UUID file is the File held in the runtime context's cipherState
                        // field. Any read failure, such as a missing file, ends in the catch and
                        // leads to a fresh derivation.
                        uuid = FileUtils.readText(((File)uuidCache.cipherState).getAbsolutePath());
                        // text that is no UUID, such as an empty file after an interrupted write
                        UUID.fromString(uuid);
                    } catch (Throwable unused) {
                        uuid = null;
                    }
                    if (uuid != null) {
                        // Parsed again because the validation call discarded its result. Only this
                        // branch skips the write-back, so a UUID loaded from the file is never
                        // rewritten.
                        cachedUuid = UUID.fromString(uuid);
                    } else {
                        String androidId;
                        try {
                            // Any Throwable while reading ANDROID_ID is treated the same as a
                            // missing value.
                            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                        } catch (Throwable unused) {
                            androidId = null;
                        }
                        try {
                            if (androidId != null) {
                                // nameUUIDFromBytes hashes the UTF-8 bytes into a name-based
                                // version 3 UUID, so the same ANDROID_ID always gives the same
                                // UUID and a lost file yields the same value again; the random
                                // fallback does not.
                                cachedUuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
                            } else {
                                cachedUuid = UUID.randomUUID();
                            }
                        } catch (Throwable unused) {
                        }
                        try {
                            CrashRuntime binding = CrashRuntime.getRuntimeContext();
                            // Write failures are swallowed, so the UUID still serves this process.
                            // A later process may then derive it again, getting the same value
                            // from ANDROID_ID or a new one if it was random.
                            FileUtils.writeText(cachedUuid.toString(), (File)binding.cipherState, false);
                        } catch (Throwable unused) {
                        }
                    }
                }
            }
        }
    }

    @Override
    public final Object asInterface(IBinder iBinder) {
        Object obj = null;
        // Standard Binder asInterface pattern per vendor. queryLocalInterface returns an object
        // only when the service lives in this process under that descriptor. Otherwise, or when
        // that object is not the expected service type, the raw binder is wrapped in a proxy that
        // forwards transactions. A null binder gives null.
        switch (this.type) {
            case 21:
                if (iBinder != null) {
                    IInterface asusLocal = iBinder.queryLocalInterface("com.asus.msa.SupplementaryDID.IDidAidlInterface");
                    if (asusLocal == null || !(asusLocal instanceof AsusIdService)) {
                        AsusIdProxy asusIdProxy = new AsusIdProxy();
                        asusIdProxy.remote = iBinder;
                        obj = asusIdProxy;
                    } else {
                        obj = asusLocal;
                    }
                }
                return obj;
            case 22:
                if (iBinder != null) {
                    IInterface bunLocal = iBinder.queryLocalInterface("com.bun.lib.MsaIdInterface");
                    if (bunLocal == null || !(bunLocal instanceof BunIdService)) {
                        BunIdProxy bunIdProxy = new BunIdProxy();
                        bunIdProxy.remote = iBinder;
                        obj = bunIdProxy;
                    } else {
                        obj = bunLocal;
                    }
                }
                return obj;
            case 23:
                if (iBinder != null) {
                    IInterface openDeviceLocal = iBinder.queryLocalInterface("com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
                    if (openDeviceLocal == null || !(openDeviceLocal instanceof OpenDeviceIdService)) {
                        OpenDeviceIdProxy openDeviceIdProxy = new OpenDeviceIdProxy();
                        openDeviceIdProxy.remote = iBinder;
                        obj = openDeviceIdProxy;
                    } else {
                        obj = openDeviceLocal;
                    }
                }
                return obj;
            case 24:
                if (iBinder != null) {
                    IInterface zuiLocal = iBinder.queryLocalInterface("com.zui.deviceidservice.IDeviceidInterface");
                    if (zuiLocal == null || !(zuiLocal instanceof ZuiIdService)) {
                        ZuiIdProxy zuiIdProxy = new ZuiIdProxy();
                        zuiIdProxy.remote = iBinder;
                        obj = zuiIdProxy;
                    } else {
                        obj = zuiLocal;
                    }
                }
                return obj;
            // Every type other than 21 to 24, including 0, is treated as the Samsung service.
            default:
                if (iBinder != null) {
                    IInterface samsungLocal = iBinder.queryLocalInterface("com.samsung.android.deviceidservice.IDeviceIdService");
                    if (samsungLocal == null || !(samsungLocal instanceof SamsungIdService)) {
                        SamsungIdProxy samsungIdProxy = new SamsungIdProxy();
                        samsungIdProxy.remote = iBinder;
                        obj = samsungIdProxy;
                    } else {
                        obj = samsungLocal;
                    }
                }
                return obj;
        }
    }

    @Override
    public final SupplierResult getProvider() {
        throw new IllegalStateException("not implemented");
    }

    @Override
    public final OaidResult queryOaid(Context context) {
        // acquireContentProviderClient returns null when no provider is registered for this
        // authority, which ends the query with null.
        Uri uri = Uri.parse("content://cn.nubia.identity/identity");
        try {
            ContentProviderClient contentProviderClient = context.getContentResolver().acquireContentProviderClient(uri);
            if (contentProviderClient == null) {
                return null;
            }
            // The client is released right after the call, also when the call throws. Everything
            // read afterwards comes from the returned bundle only.
            BaseBundle result;
            try {
                result = contentProviderClient.call("getOAID", null, null);
            } finally {
                contentProviderClient.release();
            }
            if (result == null) {
                return null;
            }
            // A missing code reads as -1 and counts as failure; only code 0 yields a result, whose
            // id may be null if the bundle lacks it. Example: {code=0, id="abc"} gives an
            // OaidResult holding abc, while {code=1, message="x"} logs x and returns null.
            if (result.getInt("code", -1) == 0) {
                OaidResult oaidResult = new OaidResult(0);
                oaidResult.oaid = result.getString("id");
                return oaidResult;
            }
            String message = result.getString("message");
            if (!TextUtils.isEmpty(message)) {
                Logger logger = LoggerImpl.getInstance();
                logger.log(1, null, message);
            }
            return null;
        } catch (Exception e) {
            Logger logger = LoggerImpl.getInstance();
            logger.logException(1, e, "getOaid failed");
            return null;
        }
    }

    /**
     * Fixed answers regardless of type: the threshold is never reached, the default score is 0,
     * the maximum is 1 and isEmpty is always true.
     */
    @Override
    public final boolean isThresholdReached(float f) {
        return false;
    }

    @Override
    public final boolean isAndroidQOrLater(Context context) {
        // SDK_INT above P (28) means API level 29 or newer; the context is not used.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.P;
    }

    @Override
    public final float getDefaultScore() {
        return 0.0f;
    }

    @Override
    public final float getMaxScore() {
        return 1.0f;
    }

    @Override
    public final Object createContainer() {
        // Types 12 to 19 pick a JDK collection: a sorted or insertion-ordered set, a deque, a
        // list, or a concurrent, sorted or insertion-ordered map. Any other type gets a
        // ThreadSafeList built with true.
        switch (this.type) {
            case 12:
                return new TreeSet();
            case 13:
                return new LinkedHashSet();
            case 14:
                return new ArrayDeque();
            case 15:
                return new ArrayList();
            case 16:
                return new ConcurrentSkipListMap();
            case 17:
                return new ConcurrentHashMap();
            case 18:
                return new TreeMap();
            case 19:
                return new LinkedHashMap();
            default:
                return new ThreadSafeList(true);
        }
    }

    @Override
    public final boolean isEmpty() {
        return true;
    }

    /**
     * Checks whether the Message, or for type 28 the Message inside a MessageWrapper, has this
     * Runnable as its callback. A null holder or null message gives false. Because equals is
     * called on runnable, it must be non-null whenever a message is present, and obj must be of
     * the class the type expects or the cast fails.
     */
    public final boolean hasCallback(Object obj, Runnable runnable) {
        switch (this.type) {
            case 28:
                MessageWrapper wrapper = (MessageWrapper) obj;
                if (wrapper != null) {
                    Message message = wrapper.message;
                    if (message != null && runnable.equals(message.getCallback())) {
                        return true;
                    }
                }
                return false;
            default:
                Message message2 = (Message) obj;
                return message2 != null && runnable.equals(message2.getCallback());
        }
    }

    public final Object getCryptoInstance(String algorithm, Provider provider) throws NoSuchAlgorithmException, NoSuchPaddingException {
        // Types 2 to 7 select Cipher, KeyAgreement, KeyFactory, KeyPairGenerator, Mac and
        // MessageDigest; every other type gives a Signature. A null provider uses the ordinary
        // provider search, otherwise only the given provider is asked. An unknown algorithm
        // surfaces as NoSuchAlgorithmException, and a bad Cipher padding as
        // NoSuchPaddingException.
        switch (this.type) {
            case 2:
                if (provider == null) {
                    return Cipher.getInstance(algorithm);
                }
                return Cipher.getInstance(algorithm, provider);
            case 3:
                if (provider == null) {
                    return KeyAgreement.getInstance(algorithm);
                }
                return KeyAgreement.getInstance(algorithm, provider);
            case 4:
                if (provider == null) {
                    return KeyFactory.getInstance(algorithm);
                }
                return KeyFactory.getInstance(algorithm, provider);
            case 5:
                if (provider == null) {
                    return KeyPairGenerator.getInstance(algorithm);
                }
                return KeyPairGenerator.getInstance(algorithm, provider);
            case 6:
                if (provider == null) {
                    return Mac.getInstance(algorithm);
                }
                return Mac.getInstance(algorithm, provider);
            case 7:
                if (provider == null) {
                    return MessageDigest.getInstance(algorithm);
                }
                return MessageDigest.getInstance(algorithm, provider);
            default:
                if (provider == null) {
                    return Signature.getInstance(algorithm);
                }
                return Signature.getInstance(algorithm, provider);
        }
    }

    @Override
    public final String getWlanMacAddress() throws SocketException {
        // Before API 23 (M) the scan is skipped and the empty string is returned. From 23 on, only
        // the interface named wlan0 is read.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            // getNetworkInterfaces can return null when no interfaces are found, which this loop
            // test covers.
            while (networkInterfaces != null && networkInterfaces.hasMoreElements()) {
                NetworkInterface networkInterface = networkInterfaces.nextElement();
                if ("wlan0".equals(networkInterface.getName())) {
                    Logger logger = LoggerImpl.getInstance();
                    String text = new StringBuilder("[DeviceMeta] Try to get hardware address from ").append(networkInterface.getName()).append(".").toString();
                    logger.logTagged(0, LogTag.tags, text);
                    byte[] hardwareAddress = networkInterface.getHardwareAddress();
                    // A wlan0 with a null or empty address does not end the method. The loop goes
                    // on, and the result is the empty string unless another matching entry
                    // follows.
                    if (hardwareAddress != null && hardwareAddress.length > 0) {
                        StringBuilder sb = new StringBuilder();
                        for (byte octet : hardwareAddress) {
                            // %02X prints each byte as two upper-case hex digits, negative bytes
                            // included (-85 gives AB), each followed by a colon that is dropped
                            // for the last byte. Example: bytes 2, 0, 0, 0, 0, 0 become
                            // 02:00:00:00:00:00.
                            sb.append(String.format("%02X:", octet));
                        }
                        if (sb.length() > 0) {
                            sb.deleteCharAt(sb.length() - 1);
                        }
                        return sb.toString();
                    }
                }
            }
        }
        return "";
    }

    @Override
    public final Object queryIdFromProxy(Object obj) throws RemoteException {
        // Each branch makes an AIDL call by hand: it writes the interface token the service
        // checks, transacts with a code, calls readException so that an exception sent back by the
        // service is rethrown here, then reads the reply. Parcels are recycled in finally, so a
        // RemoteException or a rethrown service error does not leak them. obj must be the proxy
        // asInterface made for the same type.
        switch (this.type) {
            case 21:
                String asusId = null;
                if (obj != null) {
                    AsusIdProxy asusIdProxy = (AsusIdProxy) obj;
                    Parcel asusData = Parcel.obtain();
                    Parcel asusReply = Parcel.obtain();
                    try {
                        asusData.writeInterfaceToken("com.asus.msa.SupplementaryDID.IDidAidlInterface");
                        // Transaction code 3 for this interface. Flags 0 makes the call
                        // synchronous, so it blocks until the reply arrives.
                        asusIdProxy.remote.transact(3, asusData, asusReply, 0);
                        asusReply.readException();
                        asusId = asusReply.readString();
                    } finally {
                        asusReply.recycle();
                        asusData.recycle();
                    }
                }
                return asusId;
            case 22:
                String bunId = null;
                if (obj != null) {
                    BunIdProxy bunIdProxy = (BunIdProxy) obj;
                    Parcel bunData = Parcel.obtain();
                    Parcel bunReply = Parcel.obtain();
                    try {
                        bunData.writeInterfaceToken("com.bun.lib.MsaIdInterface");
                        bunIdProxy.remote.transact(1, bunData, bunReply, 0);
                        bunReply.readException();
                        bunId = bunReply.readString();
                    } finally {
                        bunReply.recycle();
                        bunData.recycle();
                    }
                }
                return bunId;
            case 23:
                // Two calls are made on the same binder: code 1 reads the ID string, and code 2
                // reads an int that is turned into a Boolean. Both are returned as Pair(id, flag).
                Pair pair = null;
                if (obj != null) {
                    IBinder remote = ((OpenDeviceIdProxy) obj).remote;
                    Parcel idData = Parcel.obtain();
                    Parcel idReply = Parcel.obtain();
                    String id;
                    try {
                        idData.writeInterfaceToken("com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
                        remote.transact(1, idData, idReply, 0);
                        idReply.readException();
                        id = idReply.readString();
                    } finally {
                        idReply.recycle();
                        idData.recycle();
                    }
                    Parcel flagData = Parcel.obtain();
                    Parcel flagReply = Parcel.obtain();
                    boolean flag;
                    try {
                        flagData.writeInterfaceToken("com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
                        remote.transact(2, flagData, flagReply, 0);
                        flagReply.readException();
                        flag = true;
                        // Any nonzero int counts as true: 1 and -1 give true, and only 0 gives
                        // false.
                        if (flagReply.readInt() == 0) {
                            flag = false;
                        }
                    } finally {
                        flagReply.recycle();
                        flagData.recycle();
                    }
                    pair = new Pair(id, flag);
                }
                return pair;
            case 24:
                String zuiId = null;
                if (obj != null) {
                    ZuiIdProxy zuiIdProxy = (ZuiIdProxy) obj;
                    Parcel zuiData = Parcel.obtain();
                    Parcel zuiReply = Parcel.obtain();
                    try {
                        zuiData.writeInterfaceToken("com.zui.deviceidservice.IDeviceidInterface");
                        zuiIdProxy.remote.transact(1, zuiData, zuiReply, 0);
                        zuiReply.readException();
                        zuiId = zuiReply.readString();
                    } finally {
                        zuiReply.recycle();
                        zuiData.recycle();
                    }
                }
                return zuiId;
            default:
                // The string is returned from inside the try, and the finally still recycles both
                // parcels before the value reaches the caller.
                SamsungIdProxy samsungIdProxy = (SamsungIdProxy) obj;
                Parcel samsungData = Parcel.obtain();
                Parcel samsungReply = Parcel.obtain();
                try {
                    samsungData.writeInterfaceToken("com.samsung.android.deviceidservice.IDeviceIdService");
                    samsungIdProxy.remote.transact(1, samsungData, samsungReply, 0);
                    samsungReply.readException();
                    return samsungReply.readString();
                } finally {
                    samsungReply.recycle();
                    samsungData.recycle();
                }
        }
    }

    @Override
    public final boolean isValueBelow(float f) {
        throw new IllegalStateException("not implemented");
    }

    @Override
    public final boolean isSupported(Context context) {
        // Support is decided entirely by SupportUtils; the type plays no part.
        return SupportUtils.isSupported(context);
    }
}
