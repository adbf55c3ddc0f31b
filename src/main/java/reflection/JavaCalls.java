package reflection;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Calls hidden static methods by reflection; looked-up methods are cached by class and name.
 */
public final class JavaCalls {
   /**
    * Concurrent map, so callers on any thread can read and fill it. Two racing misses may both
    * look the method up; the later put wins.
    */
   public static final Map<String, Method> cache = new ConcurrentHashMap<>();

   /**
    * Calls clazz.setPermissions(String path, int mode, int uid, int gid) with args.
    */
   public static Object callSetPermissions(Class<?> clazz, Object[] args) throws Exception {
      String key = clazz.getName() + "#setPermissions";
      Method method = cache.get(key);
      if (method == null) {
         // Finds only a method declared on clazz itself, not an inherited one. Throws
         // NoSuchMethodException if there is none.
         method = clazz.getDeclaredMethod("setPermissions", String.class, int.class, int.class, int.class);
         method.setAccessible(true);
         cache.put(key, method);
      }
      // The null receiver requires a static method. args must hold path, mode, uid and gid, in
      // that order.
      return method.invoke(null, args);
   }
}
