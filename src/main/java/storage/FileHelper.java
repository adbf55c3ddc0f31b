package storage;

import android.content.Context;

import java.io.File;

/**
 * Where the crash runtime keeps its files, and how it names them.
 */
public final class FileHelper {

   /** The app's private files directory. */
   public static File rootDir(Context context) {
      return context.getFilesDir();
   }

   /** Joins two name parts with an underscore. */
   public static String combine(String first, String second) {
      // combine("s1", "crash") gives "s1_crash"; a null part becomes "null".
      return first + "_" + second;
   }
}
