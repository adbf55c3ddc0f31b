package tracker;

import com.bytedance.applog.InitConfig;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import trackerapi.LogClient;

/**
 * A tracker instance for one app id. Every instance registers itself in {@link #instances}.
 */
public class LogInstance implements LogClient {
   /**
    * Copy-on-write, so it can be iterated while other threads register. Nothing shown here removes
    * entries.
    */
   public static final List<LogInstance> instances = new CopyOnWriteArrayList<>();

   public final String appId;
   public final Set<Integer> ignoredPageHashes = new HashSet<>();
   /** Page events received, in order, waiting to be reported. */
   public final List<PageEvent> events = new ArrayList<>();
   final InitConfig config;

   public LogInstance(String appId, InitConfig config) {
      this.appId = appId;
      this.config = config;
      instances.add(this);
   }

   public InitConfig getConfig() {
      return config;
   }

   public void receive(PageEvent event) {
      // Keeps the event object itself; a change made to it later shows in this list.
      events.add(event);
   }
}
