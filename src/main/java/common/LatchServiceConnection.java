package common;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.CountDownLatch;

/**
 * Keeps the binder of a connected service and opens the latch that a blocking caller waits on.
 * The reader is the object that will read the binder, and kind tells which sort it is
 * (0 a BinderReader, 1 a BinderFunction).
 */
public final class LatchServiceConnection implements ServiceConnection {
   public final CountDownLatch latch;
   public final Object reader;
   public final int kind;
   /**
    * Volatile so the thread waiting on the latch sees a binder set on the callback thread.
    */
   public volatile IBinder binder;

   public LatchServiceConnection(CountDownLatch latch, Object reader, int kind) {
      this.latch = latch;
      this.reader = reader;
      this.kind = kind;
   }

   @Override
   public void onServiceConnected(ComponentName name, IBinder service) {
      binder = service;
      // The binder is set before the count drops, so a released waiter finds it.
      latch.countDown();
   }

   @Override
   public void onServiceDisconnected(ComponentName name) {
      // The latch is not reset; a later reconnect counts down an already open latch to no effect.
      binder = null;
   }
}
