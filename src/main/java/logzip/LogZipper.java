package logzip;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import util.Helpers;

/**
 * Writes a log into a zip file.
 */
public final class LogZipper {

   /**
    * Writes text as the single entry entryPath of the zip file "&lt;zipName&gt;.zip" in dir,
    * creating dir when needed. A failure is reported, not thrown.
    */
   public static void write(String entryPath, String text, File dir, String zipName) {
      // The result is ignored; if dir cannot be made, opening the stream fails and is reported
      // below.
      dir.mkdirs();
      // An existing zip with this name is overwritten, not appended to.
      try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(dir, zipName + ".zip")))) {
         out.putNextEntry(new ZipEntry(entryPath));
         out.write(text.getBytes(StandardCharsets.UTF_8));
         out.closeEntry();
      } catch (Exception e) {
         // Runtime exceptions are reported too, so no failure here escapes write.
         Helpers.logCatch("NPTH_CATCH", e);
      }
   }
}
