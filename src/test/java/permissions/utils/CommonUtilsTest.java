/*
 * Robolectric tests pin down the behaviour of the static helpers in CommonUtils across several
 * unrelated areas. These areas are lifecycle event dispatch to tracker instances, manifest-driven
 * permission groups and rationale state, protocol and byte checks, device and storage facts,
 * crypto helpers, memoizing suppliers and coroutine start. The tests set shared state through
 * Robolectric shadows, static fields and the LogInstance list. tearDown prunes tracker instances
 * after every test, and the SDK-level test restores SDK_INT in a finally block.
 */
package permissions.utils;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import androidx.fragment.app.Fragment;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.InitConfig;
import coroutines.Continuation;
import coroutines.EmptyCoroutineContext;
import crypto.HashType;
import events.EventFilter;
import intrinsics.CoroutineSingletons;
import java.io.File;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.util.*;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocket;
import memo.CachingSupplier;
import memo.PlainCachingSupplier;
import memo.ValueSupplier;
import network.TlsSocketFactory;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;
import reflection.JavaCalls;
import tracker.LogInstance;
import tracker.PageEvent;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {
   final Application app = RuntimeEnvironment.getApplication();

   @After
   public void tearDown() {
      // Dispatch and findInstanceByName reach every LogInstance a test creates through the static
      // instances list. All but the default instance are removed here so one test's trackers never
      // receive another test's events.
      LogInstance.instances.removeIf(i -> i != AppLog.getInstance());
   }

   @Test
   public void dispatchesClonesToLifecycleInstancesAndFindsThem() {
      // The first InitConfig flag turns lifecycle handling on and the second turns fragment
      // auto-tracking on; only instances with lifecycle handling on are expected to receive the
      // event.
      LogInstance on = new LogInstance("on", new InitConfig(true, false));
      LogInstance off = new LogInstance("off", new InitConfig(false, true));
      PageEvent page = new PageEvent(Activity.class, false);
      // Each receiving instance gets its own copy of the event rather than the dispatched object,
      // which the assertNotSame below checks while pageClass stays the same.
      CommonUtils.dispatchLifecycleEvent(page, new EventFilter(page));
      assertEquals(1, on.events.size());
      assertNotSame(page, on.events.get(0));
      assertSame(Activity.class, on.events.get(0).pageClass);
      assertTrue(off.events.isEmpty());
      assertSame(on, CommonUtils.findInstanceByName("on"));
      assertNull(CommonUtils.findInstanceByName("none"));
      // The default instance keeps keys unchanged, and any other instance gets an underscore and
      // its name appended, so "k" becomes "k_on".
      assertEquals("k", CommonUtils.buildKey(AppLog.getInstance(), "k"));
      assertEquals("k_on", CommonUtils.buildKey(on, "k"));
   }

   @Test
   public void ignoredPagesAndFragmentRules() {
      LogInstance pages = new LogInstance("pages", new InitConfig(true, false));
      LogInstance all = new LogInstance("all", new InitConfig(true, true));
      // Ignored pages are matched by the hash of the class's canonical name, so this hides
      // Activity events from the all instance only.
      all.ignoredPageHashes.add(Activity.class.getCanonicalName().hashCode());
      PageEvent activity = new PageEvent(Activity.class, false);
      CommonUtils.dispatchLifecycleEvent(activity, new EventFilter(activity));
      PageEvent fragment = new PageEvent(Fragment.class, true);
      CommonUtils.dispatchLifecycleEvent(fragment, new EventFilter(fragment));
      // Activity goes to pages but not to all, which ignores it. The fragment event (second
      // PageEvent argument true) goes to all but not to pages, whose fragment auto-tracking is
      // off. That leaves each instance with exactly one event.
      assertEquals(1, pages.events.size());
      assertSame(Activity.class, pages.events.get(0).pageClass);
      assertEquals(1, all.events.size());
      assertSame(Fragment.class, all.events.get(0).pageClass);
   }

   private void request(String... permissions) {
      // Writes the requested permissions into Robolectric's package info for the app, which the
      // code under test reads as the manifest; each call replaces the previous list.
      PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
      info.requestedPermissions = permissions;
   }

   @Test
   public void permissionsFollowTheManifest() {
      request(READ_CONTACTS, GET_ACCOUNTS, ACCESS_FINE_LOCATION);
      // Group 2 yields READ_CONTACTS and GET_ACCOUNTS but not the declared ACCESS_FINE_LOCATION,
      // so results are filtered by group and not only by the manifest.
      assertEquals(Arrays.asList(READ_CONTACTS, GET_ACCOUNTS), CommonUtils.getRequiredPermissions(app, 2));
      assertEquals(ACCESS_FINE_LOCATION, CommonUtils.resolveLocationPermission(app, BLUETOOTH_SCAN));
      assertTrue(CommonUtils.isPermissionDeclared(app, null, GET_ACCOUNTS));
      // A null context counts as not declared instead of throwing, and checkRationale with a null
      // activity returns 1.
      assertFalse(CommonUtils.isPermissionDeclared(null, null, GET_ACCOUNTS));
      assertEquals(1, CommonUtils.checkRationale(null, 0, CAMERA));
   }

   @Test
   public void permissionGroupsBySdkLevel() {
      request(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION, ACCESS_BACKGROUND_LOCATION,
            "android.permission.ACCESS_MEDIA_LOCATION");
      // At the runner's default SDK level, group 4 narrows to background location and group 18 has
      // one declared member. Group 6 gives null while group 99 gives an empty list, so callers
      // must handle both null and empty.
      assertEquals(Arrays.asList(ACCESS_BACKGROUND_LOCATION), CommonUtils.getRequiredPermissions(app, 4));
      assertEquals(1, CommonUtils.getRequiredPermissions(app, 18).size());
      assertNull(CommonUtils.getRequiredPermissions(app, 6));
      assertTrue(CommonUtils.getRequiredPermissions(app, 99).isEmpty());
      int sdk = Build.VERSION.SDK_INT;
      // SDK_INT is a static field seen by later tests, so it is restored in finally even when an
      // assertion fails. At level 28, group 4 yields coarse and fine location and group 18 gives
      // null.
      ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
      try {
         assertEquals(Arrays.asList(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION),
               CommonUtils.getRequiredPermissions(app, 4));
         assertNull(CommonUtils.getRequiredPermissions(app, 18));
      } finally {
         ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
      }
   }

   @Test
   public void denialSequence() {
      Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
      ShadowApplicationPackageManager pm = Shadow.extract(activity.getPackageManager());
      // With the same activity and permission each time, rationale false gives 0, rationale true
      // gives 0, then false again gives 4. The result therefore depends on what earlier calls saw,
      // not only on the current flag.
      assertEquals(0, CommonUtils.checkRationale(activity, -1, CAMERA));
      pm.setShouldShowRequestPermissionRationale(CAMERA, true);
      assertEquals(0, CommonUtils.checkRationale(activity, -1, CAMERA));
      pm.setShouldShowRequestPermissionRationale(CAMERA, false);
      assertEquals(4, CommonUtils.checkRationale(activity, -1, CAMERA));
      assertEquals(0, CommonUtils.getPermissionDenialStatus(null, CAMERA));
   }

   @Test
   public void protocolChecks() throws Exception {
      // Valid codes lie in [1000,5000) minus some codes: 1000 and 3000 pass (null), 1005 is
      // reserved and 2999 is rejected though inside the range. 999 and 5000 fall outside the
      // half-open range.
      assertNull(CommonUtils.checkCloseCode(1000));
      assertNull(CommonUtils.checkCloseCode(3000));
      assertEquals("Code 1005 is reserved and may not be used.", CommonUtils.checkCloseCode(1005));
      assertNotNull(CommonUtils.checkCloseCode(2999));
      assertEquals("Code must be in range [1000,5000): 999", CommonUtils.checkCloseCode(999));
      assertNotNull(CommonUtils.checkCloseCode(5000));
      // The method checks are case-sensitive, so "post" is not recognised.
      assertTrue(CommonUtils.isExtendedMethod("PUT") && CommonUtils.isExtendedMethod("LOCK"));
      assertFalse(CommonUtils.isEntityMethod("DELETE") || CommonUtils.isExtendedMethod("post"));
      assertTrue(CommonUtils.isBodyMethod("MOVE") && !CommonUtils.isBodyMethod("REPORT"));
      // Passes only if closeQuietly swallows the IOException thrown by the close action.
      CommonUtils.closeQuietly(() -> { throw new java.io.IOException("x"); });
      // The range 2..1 starts past its end, so it holds no values.
      assertTrue(CommonUtils.isEmptyRange(new kotlin.ranges.IntRange(2, 1)));
      // 0xC3 has the 110xxxxx pattern of a UTF-8 lead byte, while 0xA9 has the 10xxxxxx pattern of
      // a continuation byte.
      assertTrue(CommonUtils.isLeadByte((byte) 0xC3) && !CommonUtils.isLeadByte((byte) 0xA9));
   }

   @Test
   public void deviceFacts() throws Exception {
      ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
      shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
      assertEquals("wifi", CommonUtils.getNetworkTypeName(CommonUtils.getNetworkType(app)));
      shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
      // For mobile networks the telephony subtype decides the name. READ_PHONE_STATE is granted so
      // the subtype can be queried, and LTE is expected to map to "4g".
      shadowOf(app).grantPermissions(READ_PHONE_STATE);
      shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
      assertEquals("4g", CommonUtils.getNetworkTypeName(CommonUtils.getNetworkType(app)));

      // Set before getStorageInfo is called, with StatFs figures registered for the files
      // directory.
      com.apm.insight.g_2.a = app;
      ShadowStatFs.registerStats(app.getFilesDir(), 100, 20, 10);
      JSONObject storage = CommonUtils.getStorageInfo();
      // inner_total_real is the 100 total blocks times the shadow block size. inner_free_real is
      // the 20 free blocks, not the 10 available ones.
      assertEquals(100L * ShadowStatFs.BLOCK_SIZE, storage.getLong("inner_total_real"));
      assertEquals(20L * ShadowStatFs.BLOCK_SIZE, storage.getLong("inner_free_real"));
      assertTrue(storage.has("inner_free") && storage.has("sdcard_total"));
      // A tab-prefixed "at " marks a stack frame line, so the main thread's trace was captured.
      assertTrue(CommonUtils.getMainThreadStack().getString("mainStackFromTrace").contains("\tat "));

      CommonUtils.signatureHash = "";
      shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
            new Signature[] {new Signature("abc".getBytes())};
      // The expected value is the SHA-1 of the signature bytes "abc", written as uppercase hex
      // pairs joined by colons.
      assertEquals("A9:99:3E:36:47:06:81:6A:BA:3E:25:71:78:50:C2:6C:9C:D0:D8:9D", CommonUtils.getSignatureSha1(app));

      // openConnection does not connect, so the host is never contacted. The casts below fail
      // unless the HTTPS connection was given a TlsSocketFactory.
      HttpURLConnection conn = (HttpURLConnection) new URL("https://example.invalid/").openConnection();
      CommonUtils.applyTlsSocketFactory(conn);
      TlsSocketFactory factory = (TlsSocketFactory) ((HttpsURLConnection) conn).getSSLSocketFactory();
      assertTrue(factory.createSocket() instanceof SSLSocket);

      // Robolectric's Os.chmod leaves host files alone: check the call went through JavaCalls
      CommonUtils.setFilePermissions(new File(app.getFilesDir(), "perm").getPath());
      assertTrue(JavaCalls.cache.containsKey("android.os.FileUtils#setPermissions"));
   }

   @Test
   public void cryptoHelpers() {
      // Indexed by HashType ordinal; ordinal 0 has no HMAC and must be the only type to throw
      // NoSuchAlgorithmException.
      String[] names = {null, "HmacSha1", "HmacSha384", "HmacSha256", "HmacSha512", "HmacSha224"};
      for (HashType type : HashType.values()) {
         try {
            assertEquals(names[type.ordinal()], CommonUtils.hmacAlgorithm(type));
         } catch (NoSuchAlgorithmException e) {
            assertEquals(0, type.ordinal());
         }
      }
      byte[] dest = {1, 2, 3};
      CommonUtils.xorBytes(dest, 3, new byte[] {0, 0, 1, 2}, 6);
      assertArrayEquals(new byte[] {0, 0, 3}, dest);
      byte[] block = new byte[16];
      block[0] = (byte) 0x80;
      block[15] = (byte) 0x80;
      // Doubling shifts the 128-bit block left by one bit. Byte 15's 0x80 carries into byte 14 as
      // 1, and byte 0's top bit, shifted out, folds 0x87 into byte 15.
      byte[] doubled = CommonUtils.gfDouble(block);
      assertEquals((byte) 0x87, doubled[15]);
      assertEquals(1, doubled[14]);
      // From 0, 2 and 3 the middle value 2 is chosen, so the rule is neither smallest nor largest.
      assertEquals(2, CommonUtils.pickPreferredType(new HashSet<>(Arrays.asList(0, 2, 3))));
   }

   /**
    * Lets a lambda be both a ValueSupplier and Serializable, which makes wrapAsSerializable choose
    * a different wrapper.
    */
   interface SerialSupplier extends ValueSupplier, Serializable {
   }

   @Test
   public void memoizingSuppliers() {
      // An array lets the lambda increment a captured counter; two gets both returning 1 prove the
      // delegate ran once.
      int[] calls = {0};
      ValueSupplier memo = CommonUtils.wrapAsSerializable(() -> ++calls[0]);
      assertEquals(1, memo.get());
      assertEquals(1, memo.get());
      // Wrapping a supplier already returned by wrapAsSerializable gives the same object back.
      assertSame(memo, CommonUtils.wrapAsSerializable(memo));
      ValueSupplier serial = CommonUtils.wrapAsSerializable((SerialSupplier) () -> "v");
      assertTrue(serial instanceof CachingSupplier && !(serial instanceof PlainCachingSupplier));
   }

   /**
    * A Continuation with a fixed context that appends each resume result to out; with out null it
    * must never be resumed.
    */
   static Continuation recorder(Object context, List<Object> out) {
      return new Continuation() {
         public Object getContext() { return context; }
         public void resumeWith(Object result) { out.add(result); }
      };
   }

   @Test
   public void coroutineStart() {
      List<Object> done = new ArrayList<>();
      List<Runnable> queue = new ArrayList<>();
      // The completion's context is an Executor that only queues tasks, so the test controls when
      // the intercepted resumption runs.
      Continuation completion = recorder((java.util.concurrent.Executor) queue::add, done);
      Continuation receiver = recorder(null, null);
      // The block returns "ran" only when it is called with this receiver and completion.
      Continuation start = CommonUtils.createCoroutineUnintercepted(receiver, completion,
            (r, c) -> r == receiver && c == completion ? "ran" : "wrong");
      CommonUtils.intercepted(start).resumeWith(null);
      // Nothing runs until the queued task does, and then the block's result reaches the
      // completion.
      assertTrue(done.isEmpty());
      queue.get(0).run();
      assertEquals(Arrays.asList("ran"), done);

      // A context with no interceptor means intercepted returns the continuation itself, whose
      // context is the completion's.
      Continuation plain = recorder(EmptyCoroutineContext.INSTANCE, done);
      Continuation restricted = CommonUtils.createCoroutineUnintercepted(receiver, plain,
            (r, c) -> CoroutineSingletons.COROUTINE_SUSPENDED);
      assertSame(restricted, CommonUtils.intercepted(restricted));
      assertSame(EmptyCoroutineContext.INSTANCE, restricted.getContext());
      // The block returns COROUTINE_SUSPENDED, so the completion is not resumed and done still
      // holds only "ran".
      restricted.resumeWith(null);
      assertEquals(1, done.size());
   }
}
