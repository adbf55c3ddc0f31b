/*
 * Robolectric tests of CrashRuntime's bus side: singleton setup, crash-body assembly per crash
 * type, per-type user data lists, blocking fetches from a bound service, the worker thread's task
 * queue and writing a log zip. Several tests read CrashRuntime's generic fields (payload, extra,
 * config, cipherState) and cast them to the type each constructor stores there. Changing what a
 * constructor puts in those fields therefore breaks these casts.
 */
package app.runtime;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Looper;

import com.apm.insight.AttachUserData;
import com.apm.insight.CrashType;

import java.io.File;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import common.BinderReader;
import common.LogTarget;
import crash.CrashAssembler;
import event.CrashBody;
import logzip.LogInfo;
import logzip.LogSession;
import remote.BinderFunction;

@RunWith(RobolectricTestRunner.class)
public class CrashRuntimeBusTest {
   private final Application app = RuntimeEnvironment.getApplication();

   @Test
   public void busAssemblesCrashBodies() throws Exception {
      // Both static holders are cleared first, so getBus cannot reuse a bus built by another test
      // and must throw.
      com.apm.insight.g_2.a = null;
      CrashRuntime.busInstance = null;
      try {
         CrashRuntime.getBus();
         fail();
      } catch (IllegalArgumentException e) {
         assertEquals("NpthBus not init", e.getMessage());
      }
      com.apm.insight.g_2.a = app;
      CrashRuntime bus = CrashRuntime.getBus();
      // A handler is kept per crash type, so a second JAVA lookup returns the same object; ALL has
      // no handler.
      CrashAssembler java = bus.getCrashHandler(CrashType.JAVA);
      assertSame(java, bus.getCrashHandler(CrashType.JAVA));
      assertNull(bus.getCrashHandler(CrashType.ALL));

      CrashBody body = new CrashBody();
      // processCrashData fills the passed body in place and returns it; for JAVA it adds
      // crash_type and the app's package.
      assertSame(body, bus.processCrashData(CrashType.JAVA, body));
      assertEquals("JAVA", body.json.getString("crash_type"));
      assertEquals(app.getPackageName(), body.json.getString("package"));
      CrashBody other = new CrashBody();
      // A null or ALL type returns the body untouched, so its JSON stays empty.
      assertSame(other, bus.processCrashData(null, other));
      assertSame(other, bus.processCrashData(CrashType.ALL, other));
      assertEquals(0, other.json.length());

      // Two bodies plus an all_data array build one payload with an Android header; an empty body
      // list yields null instead.
      CrashBody payload = bus.buildDataPayload(new LinkedList(Arrays.asList(body, other)), new JSONArray().put(1));
      assertEquals(2, payload.json.getJSONArray("data").length());
      assertEquals(1, payload.json.getJSONArray("all_data").getInt(0));
      assertEquals("Android", payload.json.getJSONObject("header").getString("os"));
      assertNull(bus.buildDataPayload(new LinkedList(), new JSONArray()));
      // Cleared again so later tests start without this bus.
      CrashRuntime.busInstance = null;
   }

   @Test
   public void userDataPerCrashType() {
      // Built with no arguments; payload and extra then hold the per-type maps read below.
      CrashRuntime runtime = new CrashRuntime();
      AttachUserData data = new AttachUserData() { };
      // ALL fans out to six types, LAUNCH, JAVA, NATIVE, ANR, DART and CUSTOM_JAVA, but not to
      // BLOCK or ENSURE.
      runtime.attachUserDataForType(data, CrashType.ALL);
      HashMap map = (HashMap) runtime.payload;
      assertEquals(EnumSet.of(CrashType.LAUNCH, CrashType.JAVA, CrashType.NATIVE, CrashType.ANR, CrashType.DART, CrashType.CUSTOM_JAVA), map.keySet());
      runtime.attachUserDataForType(data, CrashType.BLOCK);
      // Removing from JAVA leaves an empty list rather than dropping the key; removing from
      // ENSURE, where nothing was added, must not throw.
      runtime.removeUserData(data, CrashType.JAVA);
      runtime.removeUserData(data, CrashType.ENSURE);
      assertTrue(((List) map.get(CrashType.JAVA)).isEmpty());
      assertEquals(Arrays.asList(data), map.get(CrashType.BLOCK));

      // Pending data lives in a separate map in extra. Two adds and one remove leave one entry, so
      // duplicates are kept and each remove takes out one.
      runtime.addPendingUserData(data, CrashType.ANR);
      runtime.addPendingUserData(data, CrashType.ANR);
      runtime.removePendingUserData(data, CrashType.ANR);
      assertEquals(Arrays.asList(data), ((HashMap) runtime.extra).get(CrashType.ANR));
   }

   /**
    * fetchBlocking runs on its own thread while this thread keeps idling the main looper, where
    * Robolectric delivers service connection callbacks, so the fetch can see the connection.
    */
   private Object fetchOffMainThread(CrashRuntime runtime) throws Exception {
      FutureTask<Object> task = new FutureTask<>(runtime::fetchBlocking);
      new Thread(task).start();
      while (!task.isDone()) {
         shadowOf(Looper.getMainLooper()).idle();
         Thread.sleep(5);
      }
      return task.get();
   }

   @Test
   public void fetchesFromBoundService() throws Exception {
      ComponentName name = new ComponentName(app, "test.RemoteService");
      Binder binder = new Binder();
      shadowOf(app).setComponentNameAndServiceForBindService(name, binder);
      Intent intent = new Intent().setComponent(name);

      // Each callback returns a marker only for the binder registered for this component, so a
      // match proves the bound binder was passed through.
      BinderReader reader = b -> b == binder ? "read" : null;
      CrashRuntime byReader = new CrashRuntime(app, intent, reader);
      // Called on the test's main thread, fetchBlocking returns null without waiting.
      assertNull("not on the main thread", byReader.fetchBlocking());
      assertEquals("read", fetchOffMainThread(byReader));
      // A BinderFunction is accepted in place of a BinderReader and is applied the same way.
      BinderFunction function = b -> b == binder ? "applied" : null;
      assertEquals("applied", fetchOffMainThread(new CrashRuntime(app, intent, function)));
      // Each fetch unbinds its connection afterwards, so the two fetches leave two unbound
      // connections.
      assertEquals(2, shadowOf(app).getUnboundServiceConnections().size());
   }

   @Test
   public void workerRunsQueuedTasksAndLogZipIsWritten() throws Exception {
      // Given only the application, the constructor starts a worker: config holds its task queue,
      // extra the thread and cipherState the stop flag.
      CrashRuntime runtime = new CrashRuntime(app);
      LinkedList queue = (LinkedList) runtime.config;
      CountDownLatch ran = new CountDownLatch(1);
      Object[] seen = new Object[2];
      // Tasks are added and notified under the queue's lock, which notifyAll requires.
      synchronized (queue) {
         queue.add((WorkerThread.Task) (Context context, CrashRuntime owner) -> {
            seen[0] = context;
            seen[1] = owner;
            ran.countDown();
         });
         queue.notifyAll();
      }
      assertTrue(ran.await(5, TimeUnit.SECONDS));
      // The worker calls each task with the application context and the owning runtime.
      assertSame(app, seen[0]);
      assertSame(runtime, seen[1]);
      // The flag is set and the worker notified under the lock so it wakes and exits; join then
      // checks that it stopped within five seconds.
      synchronized (queue) {
         ((AtomicBoolean) runtime.cipherState).set(true);
         queue.notifyAll();
      }
      ((Thread) runtime.extra).join(5000);
      assertFalse(((Thread) runtime.extra).isAlive());

      File dir = app.getFilesDir();
      // saveLogZip writes the JSON under the target's entry path into logZip/<session>_<info
      // name>.zip inside the given dir, here logZip/s1_crash.zip.
      new CrashRuntime(new LogSession("s1"), new LogTarget("log/crash.json"), dir, new LogInfo("crash"))
            .saveLogZip(new JSONObject().put("k", "v"));
      try (ZipFile zip = new ZipFile(new File(dir, "logZip/s1_crash.zip"))) {
         String text = new String(zip.getInputStream(zip.getEntry("log/crash.json")).readAllBytes(), "UTF-8");
         assertEquals("v", new JSONObject(text).getString("k"));
      }
   }
}
