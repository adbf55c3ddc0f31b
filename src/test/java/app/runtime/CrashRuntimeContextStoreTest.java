/*
 * Robolectric tests of CrashRuntime's runtime context store, which keeps pairs of .ctx and
 * .allData files named by time range under apminsight/RuntimeContext. They cover where files go,
 * how they are read back by time, when a save extends the current pair or opens a new one, and
 * pruning of old files. Each test gets a new store from getRuntimeContext after runtimeInstance is
 * cleared. payload holds the directory, config the current ContextFile and cipherState a file kept
 * beside the pairs.
 */
package app.runtime;

import static org.junit.Assert.*;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import files.FileIO;
import snapshot.ContextFile;

@RunWith(RobolectricTestRunner.class)
public class CrashRuntimeContextStoreTest {
   private CrashRuntime store;
   private File dir;

   @Before
   public void setUp() {
      com.apm.insight.g_2.a = RuntimeEnvironment.getApplication();
      // runtimeInstance is cleared so getRuntimeContext builds a new store for this test.
      CrashRuntime.runtimeInstance = null;
      store = CrashRuntime.getRuntimeContext();
      dir = (File) store.payload;
   }

   @After
   public void tearDown() {
      CrashRuntime.runtimeInstance = null; // it points into this test's files directory
   }

   /**
    * Builds a map from alternating key and value arguments; an odd count throws
    * ArrayIndexOutOfBoundsException.
    */
   private static Map header(String... pairs) {
      Map map = new HashMap();
      for (int i = 0; i < pairs.length; i += 2) map.put(pairs[i], pairs[i + 1]);
      return map;
   }

   private int count(String suffix) {
      return store.listContextFiles(suffix).size();
   }

   /**
    * Waits a few milliseconds so the next save gets a later timestamp and therefore different file
    * names.
    */
   private static void pause() throws InterruptedException {
      Thread.sleep(3);
   }

   @Test
   public void savesAndReadsContextPairs() throws Exception {
      assertEquals(new File(RuntimeEnvironment.getApplication().getFilesDir(), "apminsight/RuntimeContext"), dir);
      assertTrue(dir.isDirectory());
      long before = System.currentTimeMillis();
      // One save writes one pair: the header as .ctx and the array as .allData.
      store.saveRuntimeData(header("aid", "7", "update_version_code", "1"), new JSONArray().put("a"));
      assertEquals(1, count(".ctx"));
      assertEquals(1, count(".allData"));
      long now = System.currentTimeMillis();
      ContextFile current = (ContextFile) store.config;
      // The current file's range lies inside the save's wall-clock window, and its name is
      // start-end.ctx.
      assertTrue(current.startTime >= before && current.endTime <= now);
      assertEquals(current.startTime + "-" + current.endTime + ".ctx", current.file.getName());

      JSONObject exact = store.readContextJson(current.startTime);
      assertEquals("7", exact.getString("aid"));
      // Reading at the exact start time finds the file, so no unauthentic_version mark is added.
      assertFalse(exact.has("unauthentic_version"));
      assertEquals("a", store.readAllDataFile(current.startTime).getString(0));
      // no file holds time 5: the nearest one is read, and the .ctx one is marked
      assertEquals(1, store.readContextJson(5).getInt("unauthentic_version"));
      // The .allData read also falls back to the nearest file.
      assertEquals("a", store.readAllDataFile(5).getString(0));

      // a fresh store picks the newest .ctx as current; the files beside them are not listed
      FileIO.writeText((File) store.cipherState, "uuid");
      pause();
      // The update_version_code changes from 1 to 2, so this save makes a second pair.
      store.saveRuntimeData(header("aid", "7", "update_version_code", "2"), new JSONArray());
      CrashRuntime.runtimeInstance = null;
      CrashRuntime fresh = CrashRuntime.getRuntimeContext();
      assertEquals(2, fresh.listContextFiles(".ctx").size());
      // Four counts only the two pairs; the cipherState file is not listed.
      assertEquals(4, fresh.listContextFiles("").size());
      // The fresh store takes the newest .ctx as current, the file the old store ended on, and
      // still finds the uuid file.
      assertEquals(((ContextFile) store.config).file, ((ContextFile) fresh.config).file);
      assertEquals("uuid", FileIO.readText(((File) fresh.cipherState).getPath()));
   }

   @Test
   public void modesDecideExtendOrNewPair() throws Exception {
      store.saveRuntimeData(new HashMap(), new JSONArray());
      assertEquals("an empty header is not saved", 0, count(""));

      // no aid: mode 1 extends the current pair's range and replaces its .ctx
      store.saveRuntimeData(header("update_version_code", "1"), new JSONArray());
      ContextFile first = (ContextFile) store.config;
      pause();
      store.saveRuntimeData(header("update_version_code", "1", "aid", "x"), new JSONArray());
      ContextFile extended = (ContextFile) store.config;
      assertEquals(first.startTime, extended.startTime);
      assertTrue(extended.endTime > first.endTime);
      // The old .ctx is gone and only the extended one remains.
      assertFalse(first.file.exists());
      assertEquals(1, count(".ctx"));
      // Reading at the new end time returns the replaced content, with aid x.
      assertEquals("x", store.readContextJson(extended.endTime).getString("aid"));

      // mode 1 again while the stored aid is not a number or not positive, else mode 2: a new pair
      pause();
      // The stored aid is x, not a number, so mode 1 applies and extends again.
      store.saveRuntimeData(header("update_version_code", "1", "aid", "3"), new JSONArray());
      assertEquals(1, count(".ctx"));
      pause();
      // Now the stored aid is 3, which is positive, so mode 2 opens a second pair.
      store.saveRuntimeData(header("update_version_code", "1", "aid", "3"), new JSONArray());
      assertEquals(2, count(".ctx"));
      // another update_version_code starts a new pair too
      pause();
      // update_version_code changes from 1 to 2, so a third pair starts even though aid is 0.
      store.saveRuntimeData(header("update_version_code", "2", "aid", "0"), new JSONArray());
      assertEquals(3, count(".ctx"));
      pause();
      // The stored aid is 0, not positive, and the version matches, so this save extends the third
      // pair.
      store.saveRuntimeData(header("update_version_code", "2"), new JSONArray());
      assertEquals(3, count(".ctx"));
   }

   @Test
   public void prunesOldFilesPastSix() throws Exception {
      // Eight days back in milliseconds: 8 × 24 × 3600 × 1000 = 691,200,000.
      long old = System.currentTimeMillis() - 8L * 24 * 3600 * 1000;
      for (int i = 0; i < 2; i++) {
         // Writes two hand-made pairs with tiny timestamps, 1000-2000 and 1001-2001.
         FileIO.writeText(new File(dir, "100" + i + "-200" + i + ".ctx"), "{}");
         FileIO.writeText(new File(dir, "100" + i + "-200" + i + ".allData"), "[]");
      }
      store.saveRuntimeData(header("aid", "1"), new JSONArray());
      // The two old pairs plus the new one make six files, and all six are kept.
      assertEquals("six files are kept", 6, count(""));

      // A lone .ctx starting one second after the eight-day mark.
      File recent = new File(dir, old + 1000 + "-" + (System.currentTimeMillis() - 1000) + ".ctx");
      FileIO.writeText(recent, "{}");
      pause();
      // With more than six files this save prunes: the hand-made files checked below are deleted,
      // the recent file stays, and three .ctx files remain.
      store.saveRuntimeData(header("aid", "1"), new JSONArray());
      assertEquals(3, count(".ctx"));
      assertTrue(recent.exists());
      assertFalse(new File(dir, "1000-2000.ctx").exists());
      assertFalse(new File(dir, "1001-2001.allData").exists());
   }
}
