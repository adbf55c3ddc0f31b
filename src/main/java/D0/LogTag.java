package D0;

import java.util.Collections;
import java.util.List;

/**
 * Holds one fixed tag; the singleton list throws on any add or remove.
 */
public final class LogTag {

    // Tags that device-meta messages are logged under.
    public static final List<String> tags = Collections.singletonList("DeviceMeta");
}
