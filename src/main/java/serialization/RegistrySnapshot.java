package serialization;

import java.util.HashMap;
import java.util.Map;

/**
 * The four maps of a serialization registry at one moment, to start a new registry from.
 */
public final class RegistrySnapshot {
   /**
    * Raw, mutable maps that start empty; each snapshot has its own four.
    */
   public final Map parametersSerializers = new HashMap();
   public final Map parametersParsers = new HashMap();
   public final Map keySerializers = new HashMap();
   public final Map keyParsers = new HashMap();
}
