package P0;

import android.os.Message;

// A Message handed around inside a holder.
public class MessageWrapper {

    /**
     * Public and mutable; null until a holder assigns it.
     */
    public Message message;
}
