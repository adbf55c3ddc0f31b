/*
 * Groups static helpers used from Java: permission checks against the app manifest, forwarding
 * page lifecycle events to registered LogInstance objects, device probes (network type, storage,
 * main-thread stack, signing-certificate fingerprint), and small primitives for HTTP methods,
 * close codes, byte masking, block doubling and coroutine start. The permission path runs from
 * getRequiredPermissions through isPermissionDeclared, or through resolveLocationPermission for
 * the Bluetooth groups. checkRationale hands denied results to getPermissionDenialStatus, which
 * keeps a per-permission flag in SharedPreferences. getNetworkType produces integer codes that
 * getNetworkTypeName turns into labels. State lives in mutable @JvmField globals; only initialized
 * is volatile, and signatureHash caches the fingerprint after its first successful computation.
 */
package permissions.utils

import containers.ArrayContainer

import continuations.BaseContinuation
import continuations.InterceptableContinuation

import coroutines.Continuation
import coroutines.EmptyCoroutineContext

import crashlog.CatchReporter

import crypto.HashType

import events.EventCallback
import events.EventFilter

import functions.BinaryFunction

import intrinsics.CoroutineSingletons
import intrinsics.RestrictedStartContinuation
import intrinsics.StartContinuation

import memo.CachingSupplier
import memo.PlainCachingSupplier
import memo.ValueSupplier

import network.TlsSocketFactory

import reflection.JavaCalls

import stacks.StackTraces

import tracker.LogInstance
import tracker.PageEvent

import trackerapi.LogClient

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Build
import android.os.Environment
import android.os.Looper
import android.os.StatFs
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.Log

import androidx.core.app.ActivityCompat

import com.bytedance.applog.AppLog
import com.bytedance.applog.InitConfig

import java.io.Closeable
import java.io.Serializable
import java.net.HttpURLConnection
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.ArrayList
import java.util.Arrays
import java.util.HashSet
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList

import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory

import org.json.JSONObject

object CommonUtils {
    @JvmField
    var enabled = false
    @JvmField
    var debugMode = false

    @JvmField
    @Volatile
    var initialized = false
    @JvmField
    var callback: EventCallback? = null
    @JvmField
    val sharedLock = ArrayContainer(0)
    @JvmField
    var defaultLevel = 3
    @JvmField
    var scaleMax = 2.0f
    @JvmField
    var scaleMin = 1.0f
    @JvmField
    var ratioHigh = 9.0f
    @JvmField
    var ratioLow = 0.9f
    @JvmField
    var primaryState = 1
    @JvmField
    var secondaryState = 2
    @JvmField
    var activeMode = 1
    @JvmField
    var errorState: ActivityManager.ProcessErrorStateInfo? = null
    /**
     * getSignatureSha1 returns this cached value while it is non-empty and writes it after
     * computing the fingerprint. Assigning it from outside changes what that method returns.
     */
    @JvmField
    var signatureHash = ""
    @JvmField
    var totalBytes = 0L
    @JvmField
    var pendingCount = 0
    @JvmField
    var flags = 0
    @JvmField
    var sequence = 0
    @JvmField
    var counter = 0
    @JvmField
    var mode = 0
    @JvmField
    var label: String? = null
    @JvmField
    var startTime = -1L

    /**
     * Walks the copy-on-write list of LogInstance objects, so instances added or removed during
     * the loop do not disturb it. Each instance gets the event only if its config handles
     * lifecycle events, the page class is not on its ignore list, and fragment pages are allowed
     * by its auto-track setting.
     */
    @JvmStatic
    fun dispatchLifecycleEvent(event: PageEvent, filter: EventFilter) {
        for (instance in LogInstance.instances as CopyOnWriteArrayList<LogInstance>) {
            val config: InitConfig? = instance.getConfig()
            var accepted = false
            if (config != null && instance.getConfig().isHandleLifeCycle()) {
                // The page data comes from filter.target, not from event, and the cast requires
                // that target to be a PageEvent. A different type throws ClassCastException and
                // stops delivery to the remaining instances.
                val page = filter.target as PageEvent
                val pageClass = page.pageClass
                val canonicalName = pageClass?.canonicalName
                // Pages whose class name hash is on the instance's ignore list are not forwarded
                val ignored = if (pageClass != null && !TextUtils.isEmpty(canonicalName)) {
                    instance.ignoredPageHashes.contains(canonicalName!!.hashCode())
                } else false
                // A page that does not come from a fragment passes as long as it is not ignored. A
                // fragment page also needs isAutoTrackFragmentEnabled, unless the config has
                // become null since the check above, in which case it is let through.
                if (!ignored && (!page.fromFragment || instance.getConfig() == null || instance.getConfig().isAutoTrackFragmentEnabled())) {
                    accepted = true
                }
            }
            if (accepted) {
                // Each accepted instance receives its own event.clone() instead of the shared
                // event object.
                instance.receive(event.clone())
            }
        }
    }

    /**
     * Matches on appId, not on any other name, and returns the first instance in list order whose
     * appId equals the argument. A null or empty argument returns null without scanning.
     */
    @JvmStatic
    fun findInstanceByName(name: String?): LogInstance? {
        if (TextUtils.isEmpty(name)) {
            return null
        }
        for (instance in LogInstance.instances as CopyOnWriteArrayList<LogInstance>) {
            if (name == instance.appId) {
                return instance
            }
        }
        return null
    }

    /**
     * Catches Throwable, so Errors thrown by close() are swallowed along with IOExceptions. A null
     * argument is a no-op.
     */
    @JvmStatic
    fun closeQuietly(closeable: Closeable?) {
        if (closeable != null) {
            try {
                closeable.close()
            } catch (e: Throwable) {
            }
        }
    }

    /**
     * Returns null when the code is acceptable, otherwise an error message. Examples: 1000 and
     * 3000 return null; 1005 and 2500 fall in the reserved bands 1004..1006 and 1012..2999; 999
     * and 5000 fail the outer range check.
     */
    @JvmStatic
    fun checkCloseCode(code: Int): String? {
        if (code >= 1000 && code < 5000) {
            if (code >= 1004 && code <= 1006 || code >= 1012 && code <= 2999) {
                return "Code $code is reserved and may not be used."
            }
            return null
        } else {
            return "Code must be in range [1000,5000): $code"
        }
    }

    /**
     * Any result other than PERMISSION_DENIED, granted included, maps to 1. A denial maps to the 0
     * or 4 produced by getPermissionDenialStatus.
     */
    @JvmStatic
    fun checkRationale(activity: Activity?, grantResult: Int, permission: String): Int {
        if (grantResult == PackageManager.PERMISSION_DENIED) {
            return getPermissionDenialStatus(activity, permission)
        }
        return 1
    }

    /**
     * Maps a group number to the permissions of that group that the manifest declares, applying
     * SDK-level gates. It returns null for groups 6, 11 and 20, and for 18 and 19 below Q. Unknown
     * groups, or groups with nothing declared, give an empty list.
     */
    @JvmStatic
    fun getRequiredPermissions(context: Context?, permissionGroup: Int): ArrayList<String>? {
        // Passed as extraManifestPermissions on each check, so a name already collected counts as
        // declared without a manifest lookup. Within one group no name is checked twice, so
        // duplicates do not arise.
        val permissionNames = ArrayList<String>()
        when (permissionGroup) {
            0, 37 -> {
                if (isPermissionDeclared(
                        context,
                        permissionNames,
                        android.Manifest.permission.WRITE_CALENDAR
                    )
                ) {
                    permissionNames.add(android.Manifest.permission.WRITE_CALENDAR)
                }

                if (isPermissionDeclared(
                        context,
                        permissionNames,
                        android.Manifest.permission.READ_CALENDAR
                    )
                ) {
                    permissionNames.add(android.Manifest.permission.READ_CALENDAR)
                }
            }

            1 -> if (isPermissionDeclared(
                    context,
                    permissionNames,
                    android.Manifest.permission.CAMERA
                )
            ) {
                permissionNames.add(android.Manifest.permission.CAMERA)
            }

            2 -> {
                if (isPermissionDeclared(
                        context,
                        permissionNames,
                        android.Manifest.permission.READ_CONTACTS
                    )
                ) {
                    permissionNames.add(android.Manifest.permission.READ_CONTACTS)
                }

                if (isPermissionDeclared(
                        context,
                        permissionNames,
                        android.Manifest.permission.WRITE_CONTACTS
                    )
                ) {
                    permissionNames.add(android.Manifest.permission.WRITE_CONTACTS)
                }

                if (isPermissionDeclared(
                        context,
                        permissionNames,
                        android.Manifest.permission.GET_ACCOUNTS
                    )
                ) {
                    permissionNames.add(android.Manifest.permission.GET_ACCOUNTS)
                }
            }

            // Groups 3, 4 and 5 share this branch. Only group 4 on Q and above switches to
            // background location alone; group 4 below Q and groups 3 and 5 on every level collect
            // coarse and fine location.
            5, 4, 3 -> if (permissionGroup == 4 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (isPermissionDeclared(
                        context,
                        permissionNames,
                        android.Manifest.permission.ACCESS_BACKGROUND_LOCATION
                    )
                ) {
                    permissionNames.add(android.Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                }
            } else {
                if (isPermissionDeclared(
                        context,
                        permissionNames,
                        android.Manifest.permission.ACCESS_COARSE_LOCATION
                    )
                ) {
                    permissionNames.add(android.Manifest.permission.ACCESS_COARSE_LOCATION)
                }

                if (isPermissionDeclared(
                        context,
                        permissionNames,
                        android.Manifest.permission.ACCESS_FINE_LOCATION
                    )
                ) {
                    permissionNames.add(android.Manifest.permission.ACCESS_FINE_LOCATION)
                }
            }

            // These groups produce no list at all, which a caller must handle separately from an
            // empty list.
            20, 11, 6 -> return null
            14, 7 -> if (isPermissionDeclared(
                    context,
                    permissionNames,
                    android.Manifest.permission.RECORD_AUDIO
                )
            ) {
                permissionNames.add(android.Manifest.permission.RECORD_AUDIO)
            }

            8 -> {
                if (isPermissionDeclared(
                        context,
                        permissionNames,
                        android.Manifest.permission.READ_PHONE_STATE
                    )
                ) {
                    permissionNames.add(android.Manifest.permission.READ_PHONE_STATE)
                }

                // The check is strictly greater than Q, so READ_PHONE_NUMBERS is considered only
                // from R onward. ANSWER_PHONE_CALLS further down needs O or later.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q && isPermissionDeclared(
                        context,
                        permissionNames,
                        android.Manifest.permission.READ_PHONE_NUMBERS
                    )
                ) {
                    permissionNames.add(android.Manifest.permission.READ_PHONE_NUMBERS)
                }

                if (isPermissionDeclared(
                        context,
                        permissionNames,
                        android.Manifest.permission.CALL_PHONE
                    )
                ) {
                    permissionNames.add(android.Manifest.permission.CALL_PHONE)
                }

                if (isPermissionDeclared(
                        context,
                        permissionNames,
                        android.Manifest.permission.READ_CALL_LOG
                    )
                ) {
                    permissionNames.add(android.Manifest.permission.READ_CALL_LOG)
                }

                if (isPermissionDeclared(
                        context,
                        permissionNames,
                        android.Manifest.permission.WRITE_CALL_LOG
                    )
                ) {
                    permissionNames.add(android.Manifest.permission.WRITE_CALL_LOG)
                }

                if (isPermissionDeclared(
                        context,
                        permissionNames,
                        "com.android.voicemail.permission.ADD_VOICEMAIL"
                    )
                ) {
                    permissionNames.add("com.android.voicemail.permission.ADD_VOICEMAIL")
                }

                if (isPermissionDeclared(context, permissionNames, android.Manifest.permission.USE_SIP)) {
                    permissionNames.add(android.Manifest.permission.USE_SIP)
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && isPermissionDeclared(
                        context,
                        permissionNames,
                        android.Manifest.permission.ANSWER_PHONE_CALLS
                    )
                ) {
                    permissionNames.add(android.Manifest.permission.ANSWER_PHONE_CALLS)
                }
            }

            12 -> if (isPermissionDeclared(
                    context,
                    permissionNames,
                    android.Manifest.permission.BODY_SENSORS
                )
            ) {
                permissionNames.add(android.Manifest.permission.BODY_SENSORS)
            }

            13 -> {
                if (isPermissionDeclared(context, permissionNames, android.Manifest.permission.SEND_SMS)) {
                    permissionNames.add(android.Manifest.permission.SEND_SMS)
                }

                if (isPermissionDeclared(context, permissionNames, android.Manifest.permission.RECEIVE_SMS)) {
                    permissionNames.add(android.Manifest.permission.RECEIVE_SMS)
                }

                if (isPermissionDeclared(context, permissionNames, android.Manifest.permission.READ_SMS)) {
                    permissionNames.add(android.Manifest.permission.READ_SMS)
                }

                if (isPermissionDeclared(
                        context,
                        permissionNames,
                        android.Manifest.permission.RECEIVE_WAP_PUSH
                    )
                ) {
                    permissionNames.add(android.Manifest.permission.RECEIVE_WAP_PUSH)
                }

                if (isPermissionDeclared(context, permissionNames, android.Manifest.permission.RECEIVE_MMS)) {
                    permissionNames.add(android.Manifest.permission.RECEIVE_MMS)
                }
            }

            15 -> {
                if (isPermissionDeclared(
                        context,
                        permissionNames,
                        android.Manifest.permission.READ_EXTERNAL_STORAGE
                    )
                ) {
                    permissionNames.add(android.Manifest.permission.READ_EXTERNAL_STORAGE)
                }

                // WRITE_EXTERNAL_STORAGE is collected below Q, or on exactly Q when the app still
                // runs with legacy external storage. Above Q only the read permission can appear.
                if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || Build.VERSION.SDK_INT == Build.VERSION_CODES.Q && Environment.isExternalStorageLegacy()) && isPermissionDeclared(
                        context,
                        permissionNames,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                ) {
                    permissionNames.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                }
            }

            9 -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && isPermissionDeclared(
                    context,
                    permissionNames,
                    "android.permission.READ_MEDIA_IMAGES"
                )
            ) {
                permissionNames.add("android.permission.READ_MEDIA_IMAGES")
            }

            16 -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && isPermissionDeclared(
                    context,
                    permissionNames,
                    "android.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS"
                )
            ) {
                permissionNames.add("android.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS")
            }

            19 -> {
                // Below Q this group returns null rather than an empty list; group 18 does the
                // same.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    return null
                }
                if (isPermissionDeclared(
                        context,
                        permissionNames,
                        "android.permission.ACTIVITY_RECOGNITION"
                    )
                ) {
                    permissionNames.add("android.permission.ACTIVITY_RECOGNITION")
                }
            }

            18 -> {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    return null
                }
                if (isPermissionDeclared(
                        context,
                        permissionNames,
                        "android.permission.ACCESS_MEDIA_LOCATION"
                    )
                ) {
                    permissionNames.add("android.permission.ACCESS_MEDIA_LOCATION")
                }
            }

            21 -> if (isPermissionDeclared(
                    context,
                    permissionNames,
                    "android.permission.BLUETOOTH"
                )
            ) {
                permissionNames.add("android.permission.BLUETOOTH")
            }

            // For the three Bluetooth groups the name comes from resolveLocationPermission.
            // Depending on what is declared, the list may therefore hold a location permission
            // instead of the Bluetooth one, or nothing.
            30 -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                val permission =
                    resolveLocationPermission(context, "android.permission.BLUETOOTH_CONNECT")
                if (permission != null) {
                    permissionNames.add(permission)
                }
            }

            29 -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                val permission =
                    resolveLocationPermission(context, "android.permission.BLUETOOTH_ADVERTISE")
                if (permission != null) {
                    permissionNames.add(permission)
                }
            }

            28 -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                val permission = resolveLocationPermission(context, "android.permission.BLUETOOTH_SCAN")
                if (permission != null) {
                    permissionNames.add(permission)
                }
            }

            31 -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && isPermissionDeclared(
                    context,
                    permissionNames,
                    android.Manifest.permission.NEARBY_WIFI_DEVICES
                )
            ) {
                permissionNames.add(android.Manifest.permission.NEARBY_WIFI_DEVICES)
            }

            17 -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && isPermissionDeclared(
                    context,
                    permissionNames,
                    "android.permission.POST_NOTIFICATIONS"
                )
            ) {
                permissionNames.add("android.permission.POST_NOTIFICATIONS")
            }

            23 -> if (isPermissionDeclared(
                    context,
                    permissionNames,
                    android.Manifest.permission.SYSTEM_ALERT_WINDOW
                )
            ) {
                permissionNames.add(android.Manifest.permission.SYSTEM_ALERT_WINDOW)
            }

            24 -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && isPermissionDeclared(
                    context,
                    permissionNames,
                    "android.permission.REQUEST_INSTALL_PACKAGES"
                )
            ) {
                permissionNames.add("android.permission.REQUEST_INSTALL_PACKAGES")
            }

            27 -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && isPermissionDeclared(
                    context,
                    permissionNames,
                    "android.permission.ACCESS_NOTIFICATION_POLICY"
                )
            ) {
                permissionNames.add("android.permission.ACCESS_NOTIFICATION_POLICY")
            }

            22 -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && isPermissionDeclared(
                    context,
                    permissionNames,
                    "android.permission.MANAGE_EXTERNAL_STORAGE"
                )
            ) {
                permissionNames.add("android.permission.MANAGE_EXTERNAL_STORAGE")
            }

            33 -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && isPermissionDeclared(
                    context,
                    permissionNames,
                    "android.permission.READ_MEDIA_AUDIO"
                )
            ) {
                permissionNames.add("android.permission.READ_MEDIA_AUDIO")
            }

            32 -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && isPermissionDeclared(
                    context,
                    permissionNames,
                    "android.permission.READ_MEDIA_VIDEO"
                )
            ) {
                permissionNames.add("android.permission.READ_MEDIA_VIDEO")
            }

            35 -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && isPermissionDeclared(
                    context,
                    permissionNames,
                    "android.permission.BODY_SENSORS_BACKGROUND"
                )
            ) {
                permissionNames.add("android.permission.BODY_SENSORS_BACKGROUND")
            }

            36 -> if (isPermissionDeclared(
                    context,
                    permissionNames,
                    android.Manifest.permission.WRITE_CALENDAR
                )
            ) {
                permissionNames.add(android.Manifest.permission.WRITE_CALENDAR)
            }

            34 -> if (isPermissionDeclared(
                    context,
                    permissionNames,
                    "android.permission.SCHEDULE_EXACT_ALARM"
                )
            ) {
                permissionNames.add("android.permission.SCHEDULE_EXACT_ALARM")
            }
        }
        // The list keeps the order in which the checks ran, which is also the order each group's
        // permissions are listed in above.
        return permissionNames
    }

    /**
     * Returns the first declared permission from a fixed order. On S and above it tries
     * nonLegacyPermission first, then fine location. Below Q it tries fine, then coarse location.
     * On Q and R it tries fine location only. Example: on API 31 with BLUETOOTH_SCAN missing but
     * ACCESS_FINE_LOCATION declared, it returns ACCESS_FINE_LOCATION. With none declared it
     * returns null.
     */
    @JvmStatic
    fun resolveLocationPermission(
        context: Context?,
        nonLegacyPermission: String
    ): String? {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && isPermissionDeclared(
                context,
                null,
                nonLegacyPermission
            )
        ) {
            return nonLegacyPermission
        }
        // From S onward, reaching this point means nonLegacyPermission was not declared, and the
        // else branch still offers fine location as a substitute.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (isPermissionDeclared(
                    context, null, android.Manifest.permission.ACCESS_FINE_LOCATION
                )
            ) {
                return android.Manifest.permission.ACCESS_FINE_LOCATION
            }
            if (isPermissionDeclared(
                    context,
                    null,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION
                )
            ) {
                return android.Manifest.permission.ACCESS_COARSE_LOCATION
            }
        } else {
            if (isPermissionDeclared(
                    context, null, android.Manifest.permission.ACCESS_FINE_LOCATION
                )
            ) {
                return android.Manifest.permission.ACCESS_FINE_LOCATION
            }
        }
        return null
    }

    /**
     * True when the permission appears in extraManifestPermissions or in the requested permissions
     * of the context's own package. A null context, a null PackageInfo or any exception during the
     * lookup is logged under "permissions_handler" and yields false.
     */
    @JvmStatic
    fun isPermissionDeclared(
        context: Context?,
        extraManifestPermissions: ArrayList<String>?,
        permission: String
    ): Boolean {
        try {
            // The caller's list is checked before any package lookup, so a hit here returns true
            // even when context is null.
            if (extraManifestPermissions != null) {
                for (extraPermission in extraManifestPermissions) {
                    if (extraPermission == permission) {
                        return true
                    }
                }
            }
            if (context == null) {
                Log.d(
                    "permissions_handler",
                    "Unable to detect current Activity or App Context."
                )
                return false
            } else {
                val packageManager = context.packageManager
                // TIRAMISU and later take the PackageInfoFlags overload; older levels use the
                // int-flag overload with the same GET_PERMISSIONS bit.
                val packageInfo: PackageInfo? =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        packageManager.getPackageInfo(
                            context.packageName,
                            PackageManager.PackageInfoFlags.of(PackageManager.GET_PERMISSIONS.toLong())
                        )
                    } else {
                        packageManager.getPackageInfo(
                            context.packageName, PackageManager.GET_PERMISSIONS
                        )
                    }
                if (packageInfo == null) {
                    Log.d(
                        "permissions_handler",
                        "Unable to get Package info, will not be able to determine permissions to request."
                    )
                    return false
                } else {
                    // If requestedPermissions is null, spreading it throws; the catch below turns
                    // that into a logged false.
                    val permissionsStr: MutableList<String?> = ArrayList(
                        Arrays.asList(
                            *packageInfo.requestedPermissions
                        )
                    )
                    for (containPermission in permissionsStr) {
                        if (containPermission == permission) {
                            return true
                        }
                    }
                    return false
                }
            }
        } catch (e: Exception) {
            Log.d("permissions_handler", "Unable to check manifest for permission: ", e)
            return false
        }
    }

    /**
     * Returns 4 or 0, and returns 0 whenever activity is null or the device is below M. A
     * SharedPreferences flag marks that the rationale was seen once, and after that the system's
     * rationale answer is inverted. Trace: first call with rationale true stores the flag and
     * returns 0; a later call with the system answer false inverts it to true and returns 4; a
     * later call with the system answer true inverts it to false and returns 0.
     */
    @JvmStatic
    fun getPermissionDenialStatus(activity: Activity?, permission: String): Int {
        if (activity == null) {
            return 0
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return 0

        // Each permission gets its own preferences file, named by the permission string, so flags
        // for different permissions never mix.
        val preferences =
            activity.getSharedPreferences(permission, Context.MODE_PRIVATE)

        val permissionWasDeniedBefore = preferences.getBoolean(
            "sp_permission_handler_permission_was_denied_before", false
        )

        var shouldShowRequestPermissionRationale =
            ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)

        // Once a denial has been recorded, the rationale flag is inverted
        if (permissionWasDeniedBefore) {
            shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale.not()
        }

        // The flag is only ever set to true here; nothing shown clears it again.
        if (!permissionWasDeniedBefore && shouldShowRequestPermissionRationale) {
            preferences
                .edit()
                .putBoolean(
                    "sp_permission_handler_permission_was_denied_before", true
                )
                .apply()
        }

        if (permissionWasDeniedBefore && shouldShowRequestPermissionRationale) {
            return 4
        }else{
            return 0
        }
    }

    /**
     * Exact, case-sensitive string comparison: "post" returns false. It accepts every method that
     * isEntityMethod accepts, plus OPTIONS, DELETE, PROPFIND, MKCOL and LOCK.
     */
    @JvmStatic
    fun isExtendedMethod(method: String): Boolean {
        return isEntityMethod(method) || method == "OPTIONS" || method == "DELETE" || method == "PROPFIND" || method == "MKCOL" || method == "LOCK"
    }

    @JvmStatic
    fun isEntityMethod(method: String): Boolean {
        return method == "POST" || method == "PUT" || method == "PATCH" || method == "PROPPATCH" || method == "REPORT"
    }

    /**
     * This set differs from isEntityMethod: it includes DELETE and MOVE but excludes PROPPATCH and
     * REPORT.
     */
    @JvmStatic
    fun isBodyMethod(method: String): Boolean {
        return method == "POST" || method == "PATCH" || method == "PUT" || method == "DELETE" || method == "MOVE"
    }

    /**
     * Empty only when start compares greater than endInclusive. For example, 5..3 is empty, while
     * 3..3 still holds one value.
     */
    @JvmStatic
    fun <T : Comparable<T>> isEmptyRange(range: ClosedRange<T>): Boolean {
        return range.start.compareTo(range.endInclusive) > 0
    }

    /**
     * Compares the signed byte value: 0..127 and -64..-1 return true, and -128..-65 return false.
     */
    @JvmStatic
    fun isLeadByte(value: Byte): Boolean = value > -65

    /**
     * Values that are already a PlainCachingSupplier or CachingSupplier are returned unchanged, so
     * calling this repeatedly does not stack wrappers. Otherwise Serializable values go into
     * CachingSupplier and the rest into PlainCachingSupplier.
     */
    @JvmStatic
    fun wrapAsSerializable(value: ValueSupplier): ValueSupplier = when {
        value is PlainCachingSupplier || value is CachingSupplier -> value
        value is Serializable -> CachingSupplier(value)
        else -> PlainCachingSupplier(value)
    }

    /**
     * Loads android.os.FileUtils by name and hands it to JavaCalls.callSetPermissions together
     * with the argument array. Any exception is logged as a warning and not rethrown.
     */
    @JvmStatic
    fun setFilePermissions(path: String) {
        // mode 0755 (493); -1 leaves owner and group unchanged
        val args = arrayOf<Any?>(path, 493, -1, -1)
        try {
            val clasz = Class.forName("android.os.FileUtils")
            JavaCalls.callSetPermissions(clasz, args)
        } catch (e: Exception) {
            Log.w("JavaCalls", "Meet exception when call Method 'setPermissions' in android.os.FileUtils", e)
        }
    }

    /**
     * Labels the codes produced by getNetworkType. Unlisted codes, including the 2 that
     * getNetworkType returns for no usable network, give an empty string.
     */
    @JvmStatic
    fun getNetworkTypeName(networkType: Int): String {
        when (networkType) {
            6 -> {
                return "wifi"
            }

            4 -> {
                return "2g"
            }

            5 -> {
                return "3g"
            }

            11 -> {
                return "3gh"
            }

            12 -> {
                return "3ghp"
            }

            7 -> {
                return "4g"
            }

            8 -> {
                return "5g"
            }

            3 -> {
                return "mobile"
            }

            10 -> {
                return "wifi5ghz"
            }

            9 -> {
                return "wifi24ghz"
            }
        }
        return ""
    }

    /**
     * Returns an integer code meant for getNetworkTypeName: 2 when nothing is available, 6 for
     * Wi-Fi, 5, 7 or 8 for the mobile subtypes listed below, and 3 otherwise. Any Throwable,
     * including a missing ConnectivityManager hitting the !! below, also ends in 3.
     */
    @JvmStatic
    fun getNetworkType(context: Context): Int {
        try {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            val networkInfo = connectivityManager!!.activeNetworkInfo
            // Both a missing active network and one that reports itself unavailable count as
            // having no connection.
            if (networkInfo == null || !networkInfo.isAvailable) {
                return 2
            }
            val type = networkInfo.type
            if (ConnectivityManager.TYPE_WIFI == type) {
                return 6
            }
            // Non-Wi-Fi, non-mobile transports such as Ethernet share code 3, the generic "mobile"
            // label.
            if (type != ConnectivityManager.TYPE_MOBILE) {
                return 3
            }
            val networkType = (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).networkType
            // Example: NETWORK_TYPE_LTE gives 7 ("4g") and NETWORK_TYPE_NR gives 8 ("5g"). The
            // listed UMTS, EVDO, HSPA and eHRPD variants all give 5 ("3g"), and unlisted subtypes
            // fall back to 3.
            return when (networkType) {
                TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_EVDO_A -> 5
                TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_HSPA -> 5
                TelephonyManager.NETWORK_TYPE_LTE -> 7
                TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_EHRPD, TelephonyManager.NETWORK_TYPE_HSPAP -> 5
                TelephonyManager.NETWORK_TYPE_NR -> 8
                else -> 3
            }
        } catch (e: Throwable) {
        }
        return 3
    }

    // XORs the first count bytes of dest with mask, reading mask cyclically from maskOffset
    @JvmStatic
    fun xorBytes(dest: ByteArray, count: Long, mask: ByteArray, maskOffset: Long) {
        // dest is always written from index 0, whatever maskOffset is. Example: count 3, a 4-byte
        // mask and maskOffset 2 use mask bytes 2, 3 and 0. A count larger than dest.size throws
        // ArrayIndexOutOfBoundsException, and an empty mask makes the Long remainder throw
        // ArithmeticException.
        var i = 0
        var j = maskOffset
        val maskSize = mask.size
        while (i.toLong() < count) {
            dest[i] = (dest[i].toInt() xor mask[(j % maskSize).toInt()].toInt()).toByte()
            i++
            j++
        }
    }

    /**
     * Changes only HttpsURLConnection instances; plain HTTP connections are left alone. Passing
     * null key managers, trust managers and random source to init selects the JSSE defaults. Any
     * failure is swallowed, and the connection keeps whatever factory it already had.
     */
    @JvmStatic
    fun applyTlsSocketFactory(urlConnection: HttpURLConnection) {
        try {
            if (urlConnection is HttpsURLConnection) {
                val sslContext = SSLContext.getInstance("TLS")
                sslContext.init(null, null, null)
                val socketFactory: SSLSocketFactory = sslContext.socketFactory
                val tlsSocketFactory = TlsSocketFactory(socketFactory)
                urlConnection.sslSocketFactory = tlsSocketFactory
            }
        } catch (t: Throwable) {
        }
    }

    /**
     * Hashes only the first signature entry with SHA1 and formats it as uppercase two-digit hex
     * pairs joined by colons. Example: digest bytes 0x0A and 0xFF give "0A:FF". Errors, including
     * an empty signatures array, are printed and yield null without touching the cache.
     */
    @JvmStatic
    fun getSignatureSha1(context: Context): String? {
        try {
            // After one success the cached value is returned without querying the package manager
            // again, even if a different context is passed.
            if (!TextUtils.isEmpty(signatureHash)) {
                return signatureHash
            } else {
                val sigs =
                    context.packageManager
                        .getPackageInfo(
                            context.packageName,
                            PackageManager.GET_SIGNATURES
                        ).signatures
                val cert = sigs!![0].toByteArray()
                val sha1 = MessageDigest.getInstance("SHA1")
                val digest = sha1.digest(cert)
                val hexString = StringBuffer()
                for (i in digest.indices) {
                    val appendString = Integer.toHexString(0xFF and digest[i].toInt())
                        .uppercase(Locale.US)
                    // Integer.toHexString drops leading zeros, so single-digit values such as "A"
                    // are padded to "0A".
                    if (appendString.length == 1) hexString.append("0")
                    hexString.append(appendString).append(":")
                }
                val result = hexString.toString()
                // Strips the trailing colon left by the loop. An empty digest would make this
                // substring call throw, and the catch below would return null.
                signatureHash = result.substring(0, result.length - 1)
                return signatureHash
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Maps by ordinal, so the result depends on the declaration order of HashType; reordering that
     * enum changes the mapping. Ordinal 0 and any ordinal above 5 throw NoSuchAlgorithmException.
     */
    @JvmStatic
    @Throws(NoSuchAlgorithmException::class)
    fun hmacAlgorithm(hashType: HashType): String {
        when (hashType.ordinal) {
            1 -> {
                return "HmacSha1"
            }
            2 -> {
                return "HmacSha384"
            }
            3 -> {
                return "HmacSha256"
            }
            4 -> {
                return "HmacSha512"
            }
            5 -> {
                return "HmacSha224"
            }
        }

        throw NoSuchAlgorithmException("hash unsupported for HMAC: $hashType")
    }

    /**
     * Checks members in the fixed priority 4, 2, 0, 3 and returns the first one present. A set
     * containing none of them, including an empty set, yields 1 whether or not 1 is in it.
     */
    @JvmStatic
    fun pickPreferredType(set: HashSet<Int>): Int {
        if (set.contains(4)) {
            return 4
        }

        if (set.contains(2)) {
            return 2
        }

        if (set.contains(0)) {
            return 0
        }

        if (set.contains(3)) {
            return 3
        }

        return 1
    }

    /**
     * Every key is filled in its own try block, so a failure in one probe leaves the others
     * intact. Failed or missing values become 0L, and for sdcard values an external storage state
     * other than "mounted" also gives 0L.
     */
    @JvmStatic
    fun getStorageInfo(): JSONObject {
        val jsonObject = JSONObject()
        var freeBytes = 0L
        try {
            // The inner_* keys measure the system root directory, while the *_real keys further
            // down measure the filesDir reached through g_2.a.
            freeBytes = Environment.getRootDirectory().let { StatFs(it.path).freeBytes }
        } catch (t: Throwable) {
        }
        try {
            jsonObject.put("inner_free", freeBytes)
        } catch (t: Throwable) {
        }
        try {
            jsonObject.put(
                "inner_total",
                Environment.getRootDirectory()
                    .let { StatFs(it.path).totalBytes }
            )
        } catch (t: Throwable) {
            try {
                jsonObject.put("inner_total", 0L)
            } catch (t2: Throwable) {
            }
        }
        try {
            jsonObject.put(
                "sdcard_free",
                if ("mounted" == Environment.getExternalStorageState()) Environment.getExternalStorageDirectory().freeSpace else 0L
            )
        } catch (t: Throwable) {
            try {
                jsonObject.put("sdcard_free", 0L)
            } catch (t2: Throwable) {
            }
        }
        try {
            jsonObject.put(
                "sdcard_total",
                if ("mounted" == Environment.getExternalStorageState()) Environment.getExternalStorageDirectory().totalSpace else 0L
            )
        } catch (t: Throwable) {
            try {
                jsonObject.put("sdcard_total", 0L)
            } catch (t2: Throwable) {
            }
        }
        // If the filesDir lookup throws, inner_free_real stays 0L, and inner_total_real falls back
        // to 0L separately.
        var realFreeBytes = 0L
        try {
            realFreeBytes = com.apm.insight.g_2.a.filesDir.let { StatFs(it.path).freeBytes }
        } catch (t: Throwable) {
        }
        try {
            jsonObject.put("inner_free_real", realFreeBytes)
        } catch (t: Throwable) {
        }
        try {
            jsonObject.put(
                "inner_total_real",
                com.apm.insight.g_2.a.filesDir.let { StatFs(it.path).totalBytes }
            )
        } catch (t: Throwable) {
            try {
                jsonObject.put("inner_total_real", 0L)
            } catch (t2: Throwable) {
            }
        }
        return jsonObject
    }

    /**
     * Reads the stack of the main looper's thread from whatever thread calls this, so the trace is
     * a snapshot taken while that thread keeps running. On any failure the Throwable goes to
     * CatchReporter under "NPTH_CATCH" and null is returned.
     */
    @JvmStatic
    fun getMainThreadStack(): JSONObject? {
        try {
            val stackTrace = Looper.getMainLooper().thread.stackTrace
            val json = JSONObject()
            json.put("thread_number", 1)
            json.put("mainStackFromTrace", StackTraces.format(stackTrace))
            return json
        } catch (th: Throwable) {
            CatchReporter.report("NPTH_CATCH", th)
            return null
        }
    }

    /**
     * The singleton from AppLog.getInstance() keeps the bare key, while any other client gets "_"
     * plus its appId appended. Example: key "uuid" with appId "1234" becomes "uuid_1234". A
     * non-default client that is not a LogInstance makes the cast throw ClassCastException.
     */
    @JvmStatic
    fun buildKey(client: LogClient, key: String): String {
        if (AppLog.getInstance() !== client) {
            return "${key}_${(client as LogInstance).appId}"
        }
        return key
    }

    /**
     * Returns the interceptable's intercepted() result, or the original continuation when it is
     * not interceptable or intercepted() returns null.
     */
    @JvmStatic
    fun intercepted(continuation: Continuation): Continuation {
        val interceptable = continuation as? InterceptableContinuation
        return interceptable?.intercepted() ?: continuation
    }

    @JvmStatic
    fun initCoroutineState() {
        val suspended = CoroutineSingletons.COROUTINE_SUSPENDED
    }

    /**
     * A block that is a BaseContinuation builds its own continuation through create. Any other
     * block is wrapped, and the wrapper type depends on the completion's context. The argument
     * order differs between the two wrappers, so keep it as written.
     */
    @JvmStatic
    fun createCoroutineUnintercepted(receiver: Continuation, completion: Continuation, block: BinaryFunction): Continuation {
        return if (block is BaseContinuation) {
            block.create(receiver, completion)
        } else {
            val context = completion.context
            // Identity comparison: only the EmptyCoroutineContext.INSTANCE singleton selects
            // RestrictedStartContinuation; every other context, even an equivalent empty one,
            // selects StartContinuation.
            when {
                context === EmptyCoroutineContext.INSTANCE -> RestrictedStartContinuation(completion, receiver, block)
                else -> StartContinuation(completion, context, block, receiver)
            }
        }
    }

    // Doubling in GF(2^128): shift the block left by one bit and reduce with 0x87 when the top bit was set
    @JvmStatic
    fun gfDouble(value: ByteArray): ByteArray {
        // Only 16-byte inputs are accepted, and the input array is never modified; a fresh array
        // is returned.
        if (value.size != 16) {
            throw IllegalArgumentException("value must be a block.")
        } else {
            val result = ByteArray(16)
            for (i in 0 until 16) {
                // Each output byte takes its own byte shifted left, with the top bit of the next
                // byte carried into bit 0. Example: value[1] = 0x80 and value[0] = 0x00 give
                // result[0] = 0x01.
                val shifted = ((value[i].toInt() shl 1) and 254).toByte()
                result[i] = shifted
                if (i < 15) {
                    result[i] = (value[i + 1].toInt() shr 7 and 1 or shifted.toInt()).toByte()
                }
            }
            val last = result[15]
            // Kotlin evaluates shr, and and xor left to right, so a negative value[0] yields 135
            // and a non-negative one yields 0. Example: value[0] = 0x80 with all other bytes zero
            // gives result[15] = 0x87 and zeros elsewhere.
            result[15] = (value[0].toInt() shr 7 and 135 xor last.toInt()).toByte()
            return result
        }
    }
}
