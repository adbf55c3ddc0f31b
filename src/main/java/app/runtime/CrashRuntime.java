/*
 * Serves as one multi-purpose holder whose four untyped fields mean different things depending on
 * the integer kind set by the constructor or factory that built it. Crash reporting uses it in two
 * ways. As a lazily built bus, it caches one assembler per crash type. As a runtime context store,
 * it writes start-end named .ctx and .allData files, finds them by timestamp and prunes old ones.
 * Other kinds bind an Android service and block for a binder result, build AES-CTR-HMAC keys and
 * HMAC parameters, keep four serialization registries, decrypt GCM streaming segments after
 * initDecryptor, pick storage algorithms by SDK level, or write log zips. Each method casts the
 * fields to the types its kind stores, so it must be called on an instance built for that purpose.
 */
package app.runtime;

import aead.AesCtrHmacKey;
import aead.AesCtrHmacParams;
import aead.AesCtrHmacVariant;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;

import bytes.ByteSequence;

import callbacks.Callback;

import com.apm.insight.AttachUserData;
import com.apm.insight.CrashType;
import com.apm.insight.entity.Header;

import common.BinderReader;
import common.LatchServiceConnection;
import common.LogTarget;

import crash.BlockCrashAssembler;
import crash.CrashAssembler;
import crash.CrashConfig;
import crash.CrashEnvironment;
import crash.EnsureCrashAssembler;
import crash.GenericCrashAssembler;

import event.CrashBody;
import event.JsonSink;

import files.FileIO;

import filters.SuffixFilter;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import keys.KeyBytes;

import logging.DefaultLogger;
import logging.Logger;

import logzip.LogInfo;
import logzip.LogSession;
import logzip.LogZipper;

import mac.HmacOption;
import mac.HmacParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import parts.Source;
import parts.Target;

import remote.BinderFunction;

import securestorage.KeyAlgorithm;
import securestorage.StorageAlgorithm;

import serialization.KeyMaterialParser;
import serialization.KeyMaterialSerializer;
import serialization.ParamsParser;
import serialization.ParamsSerializer;
import serialization.ParserLookupKey;
import serialization.RegistrySnapshot;
import serialization.SerializedKeyMaterial;
import serialization.SerializedParams;
import serialization.SerializerLookupKey;

import snapshot.ContextFile;

import storage.FileHelper;

import streaming.CipherEngines;
import streaming.GcmHkdfStreaming;
import streaming.SegmentDecrypter;

import util.Helpers;

/**
 * Kind codes used below: 0 worker thread, 1 streaming decrypter, 2 binder reader, 3 sources and
 * targets, 4 storage algorithms, 7 log zip, 8 runtime context, 9 crash bus, 11 binder function, 12
 * serialization registry.
 */
public final class CrashRuntime implements SegmentDecrypter, Callback, JsonSink {

   public static CrashRuntime sharedInstance;
   /**
    * Lazily created by getRuntimeContext and returned on every later call.
    */
   public static CrashRuntime runtimeInstance;
   /**
    * Lazily created by getBus; volatile so a bus published by one thread is seen fully built by
    * others.
    */
   public static volatile CrashRuntime busInstance;
   /**
    * Fixed at construction and tells which of the field layouts below the instance uses;
    * fetchBlocking branches on it.
    */
   public final int kind;
   /**
    * The meaning of this and the next three fields depends on kind, as set by each constructor and
    * factory.
    */
   public Object payload;
   public Object extra;
   public Object cipherState;
   public Object config;

   /**
    * Leaves all four fields null, so the caller must fill them as the chosen kind expects, as
    * getRuntimeContext does for kind 8.
    */
   public CrashRuntime(int kind) {
      this.kind = kind;
   }

   /**
    * Builds the kind 8 store: payload is the RuntimeContext directory, extra the "did" file and
    * cipherState the "device_uuid" file. Config caches the current ContextFile and starts null
    * until listContextFiles or saveContextFiles sets it.
    */
   public static CrashRuntime getRuntimeContext() {
      if (runtimeInstance == null) {
         Context appContext = com.apm.insight.g_2.a;
         CrashRuntime context = new CrashRuntime(8);
         context.config = null;
         File dir = FileHelper.rootDir(appContext);
         File dirByContext = new File(dir, "apminsight/RuntimeContext");
         // a plain file in the way is removed so that the directory can be created
         if (!dirByContext.exists() || (!dirByContext.isDirectory() && dirByContext.delete())) {
            // Only a fresh directory sets the environment flag; an existing directory is reused as
            // is.
            dirByContext.mkdirs();
            CrashEnvironment.contextDirCreated = true;
         }
         context.payload = dirByContext;
         context.extra = new File(dirByContext, "did");
         context.cipherState = new File(dirByContext, "device_uuid");
         runtimeInstance = context;
      }
      return runtimeInstance;
   }

   /**
    * Builds the kind 9 crash bus: extra is the assembler cache keyed by crash type, payload the
    * application context, cipherState the environment and config a CrashConfig. The application
    * context must already be set or this throws.
    */
   public static CrashRuntime getBus() {
      if (busInstance == null) {
         Context appContext = com.apm.insight.g_2.a;
         if (appContext == null) {
            throw new IllegalArgumentException("NpthBus not init");
         }

         CrashRuntime bus = new CrashRuntime(9);
         bus.extra = new HashMap();
         bus.payload = appContext;

         try {
            bus.cipherState = CrashEnvironment.create();
            CrashConfig config = new CrashConfig();
            // -1 marks that no time has been recorded yet.
            config.lastTime = -1L;
            bus.config = config;
         } catch (Throwable throwable) {
            Helpers.logCatch("NPTH_CATCH", throwable);
         }
         busInstance = bus;
      }
      return busInstance;
   }

   /**
    * Overwrites the last error on every call, so only the most recent detail and extras are held.
    */
   @Override
   public void recordSqliteError(String detail, HashMap extras) {
      this.extra = "sqlite_error";
      this.cipherState = detail;
      this.config = extras;
   }

   /**
    * ALL fans out to six types: LAUNCH, JAVA, CUSTOM_JAVA, NATIVE and ANR here, then DART through
    * the final call; any other type is added once.
    */
   public void attachUserDataForType(AttachUserData userData, CrashType type) {
      if (type == CrashType.ALL) {
         this.addUserData(userData, CrashType.LAUNCH);
         this.addUserData(userData, CrashType.JAVA);
         this.addUserData(userData, CrashType.CUSTOM_JAVA);
         this.addUserData(userData, CrashType.NATIVE);
         this.addUserData(userData, CrashType.ANR);
         type = CrashType.DART;
      }
      this.addUserData(userData, type);
   }

   /**
    * Returns the input unchanged when the type is null or no assembler exists for it; otherwise
    * the cached or newly built assembler produces the result.
    */
   public CrashBody processCrashData(CrashType type, CrashBody data) {
      if (type == null) return data;
      CrashAssembler handler = this.getCrashHandler(type);
      return handler != null ? handler.assemble(data, null, false) : data;
   }

   /**
    * Returns null for an empty list. Otherwise the body's "data" array holds each element's json
    * in list order, and "all_data" carries the given array as is.
    */
   public CrashBody buildDataPayload(LinkedList outer, JSONArray inner) {
      if (!outer.isEmpty()) {
         CrashBody data = new CrashBody();
         JSONArray list = new JSONArray();
         Iterator iterator = outer.iterator();
         while (iterator.hasNext()) {
            list.put(((CrashBody) iterator.next()).json);
         }
         data.put("data", list);
         data.put("all_data", inner);
         // The header steps run in this order before the header is attached to the body.
         Header header = Header.a();
         Header.addRuntimeHeader(header.a_5);
         header.h();
         header.j();
         header.k();
         Header.f(header);
         data.setHeader(header);
         return data;
      } else {
         return null;
      }
   }

   /**
    * Saves the runtime context built from the map, reusing or replacing the current .ctx file,
    * then prunes stale files. A header that Header.i accepts ends the call before anything is
    * written.
    */
   public void saveRuntimeData(Map map, JSONArray allData) {
      JSONObject header = Header.a().c(map);
      if (Header.i(header)) {
         return;
      }

      long now = System.currentTimeMillis();
      // Loads the newest .ctx as the current file when none is cached yet.
      if (this.config == null) {
         this.listContextFiles(".ctx");
      }

      ContextFile current = (ContextFile) this.config;
      // With no earlier file, a new pair is started whose start and end are both now.
      if (current == null) {
         this.saveContextFiles(now, now, header, allData);
         return;
      }

      JSONObject cached = current.content;
      File currentFile = current.file;
      // The parsed content is cached on the ContextFile, so the file is read at most once per
      // cached object.
      if (cached == null) {
         try {
            String text = FileIO.readText(currentFile.getAbsolutePath());
            current.content = new JSONObject(text);
         } catch (Throwable ignored) {
            // an unreadable file is treated as empty below
         }
         if (current.content == null) {
            current.content = new JSONObject();
         }
      }

      JSONObject previous = current.content;
      int mode;
      // Mode 1 extends the current file's range to now; mode 2 starts a new pair at now. Mode 2 is
      // chosen when Header.i accepts the previous content or the update_version_code differs. Mode
      // 2 is also chosen when the codes match and the previous aid parses to a positive number.
      // Otherwise, including on an empty previous object, a missing aid or an unparsable aid, mode
      // 1 is chosen.
      if (!Header.i(previous)) {
         if (Header.i(header)) {
            mode = 0;
         } else if (String.valueOf(header.opt("update_version_code")).equals(String.valueOf(previous.opt("update_version_code")))) {
            if (previous.length() != 0) {
               String aid = previous.optString("aid");
               if (!TextUtils.isEmpty(aid)) {
                  try {
                     if (Integer.parseInt(aid) > 0) {
                        mode = 2;
                     } else {
                        mode = 1;
                     }
                  } catch (Throwable th) {
                     mode = 1;
                  }
               } else {
                  mode = 1;
               }
            } else {
               mode = 1;
            }
         } else {
            mode = 2;
         }
      } else {
         mode = 2;
      }

      if (mode != 1) {
         if (mode != 2) {
            if (mode == 3) {
               current.endTime = now;
               String parent = currentFile.getParent();
               String name = current.startTime + "-" + current.endTime + ".ctx";
               currentFile.renameTo(new File(parent, name));
            }
         } else {
            this.saveContextFiles(now, now, header, allData);
         }
      } else {
         // The new files keep the old start time, e.g. a current 1000-2000.ctx saved at 3000
         // becomes 1000-3000.ctx.
         this.saveContextFiles(current.startTime, now, header, allData);
         // The old file is deleted only when the save replaced the cached ContextFile with a
         // different file. If the write failed, config still points at the old file, so it is
         // kept.
         if (!currentFile.equals(((ContextFile) this.config).file)) FileIO.deleteQuietly(currentFile);
      }

      try {
         // Pruning only runs when the listing holds more than six entries.
         ArrayList files = this.listContextFiles("");
         if (files.size() <= 6) {
            return;
         }
         Iterator iterator = files.iterator();
         // drop files whose time range or modification date lies more than a week away from now
         while (iterator.hasNext()) {
            ContextFile contextFile = (ContextFile) iterator.next();
            long start = contextFile.startTime;
            File file = contextFile.file;
            // 604800000 ms is seven days. A file is kept only if its start is at most a week ahead
            // of now, its end at most a week behind, and its last modification at most a week old;
            // otherwise it is deleted.
            if (start <= now || start - now <= 604800000L) {
               long end = contextFile.endTime;
               if ((end >= now || now - end <= 604800000L)
                     && (file.lastModified() >= now || now - file.lastModified() <= 604800000L)) {
                  continue;
               }
            }
            file.delete();
         }
      } catch (Throwable th) {
         Helpers.logCatch("NPTH_CATCH", th);
      }
   }

   /**
    * Returns the context JSON for a timestamp, or null when no file exists or the file fails to
    * parse.
    */
   public JSONObject readContextJson(long time) {
      Iterator iterator = this.listContextFiles(".ctx").iterator();
      JSONObject json = null;
      File file = null;
      while (iterator.hasNext()) {
         ContextFile candidate = (ContextFile) iterator.next();
         // Bounds are inclusive, and the first matching file in listing order wins.
         if (time >= candidate.startTime && time <= candidate.endTime) {
            file = candidate.file;
            break;
         }
      }

      // without an exact match the file whose end time is closest is used and marked as such
      boolean unauthentic;
      if (file == null) {
         ContextFile nearest = null;
         for (ContextFile candidate : (ArrayList<ContextFile>) this.listContextFiles(".ctx")) {
            // Ties keep the earlier candidate. For example, at time 100 with ends 90 and 130, the
            // distances are 10 and 30, so the file ending at 90 is chosen.
            if (nearest != null && Math.abs(nearest.endTime - time) <= Math.abs(candidate.endTime - time)) {
               continue;
            }
            nearest = candidate;
         }
         if (nearest == null) {
            file = null;
         } else {
            file = nearest.file;
         }
         unauthentic = true;
      } else {
         unauthentic = false;
      }

      if (file != null) {
         String text = null;
         try {
            text = FileIO.readText(file.getAbsolutePath());
            json = new JSONObject(text);
         } catch (Throwable th) {
            Helpers.logCatch("NPTH_CATCH", new IOException("content :" + text, th));
         }
      }

      // The marker is added only to JSON taken from the nearest-end fallback, not to an exact
      // match.
      if (json != null && unauthentic) {
         try {
            json.put("unauthentic_version", 1);
         } catch (JSONException e) {
            Helpers.logCatch("NPTH_CATCH", e);
         }
      }

      return json;
   }

   /**
    * Same lookup as readContextJson over .allData files, but a fallback match is returned without
    * any marker.
    */
   public JSONArray readAllDataFile(long time) {
      Iterator iterator = this.listContextFiles(".allData").iterator();
      JSONArray array = null;
      File file = null;
      while (iterator.hasNext()) {
         ContextFile candidate = (ContextFile) iterator.next();
         if (time >= candidate.startTime && time <= candidate.endTime) {
            file = candidate.file;
            break;
         }
      }

      if (file == null) {
         ContextFile nearest = null;
         for (ContextFile candidate : (ArrayList<ContextFile>) this.listContextFiles(".allData")) {
            if (nearest != null && Math.abs(nearest.endTime - time) <= Math.abs(candidate.endTime - time)) {
               continue;
            }
            nearest = candidate;
         }
         if (nearest == null) {
            file = null;
         } else {
            file = nearest.file;
         }
      }

      if (file != null) {
         String text = null;
         try {
            text = FileIO.readText(file.getAbsolutePath());
            array = new JSONArray(text);
         } catch (Throwable th) {
            Helpers.logCatch("NPTH_CATCH", new IOException("content :" + text, th));
         }
      }

      return array;
   }

   /**
    * Writes a matching .ctx and .allData pair named by the time range. Config becomes the new
    * current file only if both writes succeed; on failure the exception is logged and config stays
    * as it was.
    */
   public void saveContextFiles(long startTime, long endTime, JSONObject context, JSONArray allData) {
      File dir = (File)this.payload;
      // For example, start 1000 and end 2000 give 1000-2000.ctx and 1000-2000.allData in the
      // runtime directory.
      File contextFile = new File(dir, startTime + "-" + endTime + ".ctx");
      File allDataFile = new File(dir, startTime + "-" + endTime + ".allData");

      try {
         FileIO.writeJson(contextFile, context);
         FileIO.writeJsonArray(allDataFile, allData);
         this.config = new ContextFile(contextFile);
      } catch (Exception e) {
         Helpers.logCatch("NPTH_CATCH", e);
      }
   }

   /**
    * Unbinds through the context held in config. A null connection is ignored and an unbind
    * failure is only logged.
    */
   public void releaseConnection(LatchServiceConnection conn) {
      if (conn != null) {
         try {
            Context context = (Context) this.config;
            context.unbindService(conn);
         } catch (Throwable th) {
            Logger logger = DefaultLogger.get();
            logger.logError(1, th, "Release connection failed");
         }
      }

   }

   /**
    * Binds the service from the Intent in extra and waits on the latch in payload. It then passes
    * the connection's binder to the reader (kind 2) or the function (other kinds) and returns the
    * result. It returns null on the main thread or when any step throws.
    */
   public Object fetchBlocking() {
      if (kind != 2) {
         Context context = (Context) config;
         BinderFunction function = (BinderFunction) cipherState;
         // Blocking the main thread is refused up front, since await below has no timeout.
         if (Looper.getMainLooper() == Looper.myLooper()) {
            return null;
         } else {
            CountDownLatch latch = (CountDownLatch) payload;
            LatchServiceConnection connection = null;
            Object result = null;
            try {
               LatchServiceConnection pending = new LatchServiceConnection(latch, function, 1);
               context.bindService((Intent) extra, pending, Context.BIND_AUTO_CREATE);
               // The latch was created with count 1 in the constructor and a CountDownLatch cannot
               // be reset, so only the first countdown releases a wait on this instance.
               latch.await();
               // only a connection that got this far is unbound afterwards
               connection = pending;
               result = function.apply(connection.binder);
            } catch (Throwable th) {
               th.printStackTrace();
            } finally {
               if (null != connection) {
                  try {
                     context.unbindService(connection);
                  } catch (Throwable th3) {
                     th3.printStackTrace();
                  }
               }
            }
            return result;
         }
      } else {
         BinderReader reader = (BinderReader) cipherState;
         if (Looper.getMainLooper() == Looper.myLooper()) {
            Logger logger = DefaultLogger.get();
            logger.log(1, null, "can't run in ui thread");
            return null;
         } else {
            CountDownLatch latch = (CountDownLatch) payload;
            LatchServiceConnection connection = null;
            Object result = null;
            try {
               LatchServiceConnection pending = new LatchServiceConnection(latch, reader, 0);
               ((Context) config).bindService((Intent) extra, pending, Context.BIND_AUTO_CREATE);
               latch.await();
               // only a connection that got this far is released afterwards
               connection = pending;
               result = reader.read(connection.binder);
            } catch (Throwable th) {
               Logger logger = DefaultLogger.get();
               logger.logError(1, th, "blockFetchResult failed");
            } finally {
               releaseConnection(connection);
            }
            return result;
         }
      }
   }

   /**
    * Needs parameters in payload, the AES key in extra and the HMAC key in cipherState. Config
    * holds the optional Integer id requirement. Each key length must equal the size its parameters
    * declare.
    */
   public AesCtrHmacKey buildAesKey() throws GeneralSecurityException {
      AesCtrHmacParams params = (AesCtrHmacParams)this.payload;
      if (params == null) {
         throw new GeneralSecurityException("Cannot build without parameters");
      }
      KeyBytes aesKey = (KeyBytes)this.extra;
      if (aesKey != null) {
         KeyBytes hmacKey = (KeyBytes)this.cipherState;
         if (hmacKey != null) {
            int aesLength = aesKey.material.data.length;
            if (params.aesKeySize != aesLength) {
               throw new GeneralSecurityException("AES key size mismatch");
            }
            int hmacLength = hmacKey.material.data.length;
            if (params.hmacKeySize != hmacLength) {
               throw new GeneralSecurityException("HMAC key size mismatch");
            }
            AesCtrHmacVariant noPrefix = AesCtrHmacVariant.NO_PREFIX;
            AesCtrHmacVariant variant = params.variant;
            // An id must be given exactly when the variant is not NO_PREFIX; either mismatch is
            // rejected.
            if (variant != noPrefix && this.config == null) {
               throw new GeneralSecurityException("Cannot create key without ID requirement with parameters with ID requirement");
            }
            if (variant == noPrefix && this.config != null) {
               throw new GeneralSecurityException("Cannot create key with ID requirement with parameters without ID requirement");
            }
            // output prefix: empty, or a marker byte followed by the key id
            ByteSequence prefix;
            if (variant == noPrefix) {
               prefix = ByteSequence.copyOf(new byte[0]);
            } else if (variant == AesCtrHmacVariant.PREFIX_ZERO) {
               // The ByteBuffer is big-endian, so id 258 gives the five bytes 00 00 00 01 02;
               // PREFIX_ONE below differs only in its first byte, 01.
               prefix = ByteSequence.copyOf(ByteBuffer.allocate(5).put((byte)0).putInt(((Integer)this.config).intValue()).array());
            } else {
               if (variant != AesCtrHmacVariant.PREFIX_ONE) {
                  throw new IllegalStateException("Unknown AesCtrHmacAeadParameters.Variant: "
                        + variant);
               }
               prefix = ByteSequence.copyOf(ByteBuffer.allocate(5).put((byte)1).putInt(((Integer)this.config).intValue()).array());
            }
            return new AesCtrHmacKey(params, aesKey, hmacKey, (Integer)this.config, prefix);
         }
      }
      throw new GeneralSecurityException("Cannot build without key material");
   }

   /**
    * Reads key size from payload, tag size from extra, hash type from cipherState and variant from
    * config. The four null checks run in that order, so the first missing value names the error.
    */
   public HmacParams buildHashParams() throws GeneralSecurityException {
      Integer keySize = (Integer)this.payload;
      if (keySize == null) {
         throw new GeneralSecurityException("key size is not set");
      }
      if (this.extra == null) {
         throw new GeneralSecurityException("tag size is not set");
      }
      if (this.cipherState == null) {
         throw new GeneralSecurityException("hash type is not set");
      }
      if (this.config == null) {
         throw new GeneralSecurityException("variant is not set");
      }
      // Keys need at least 16 bytes and tags at least 10 bytes, whatever the hash.
      if (keySize.intValue() < 16) {
         throw new InvalidAlgorithmParameterException(String.format("Invalid key size in bytes %d; must be at least 16 bytes", keySize));
      }
      Integer tagSize = (Integer)this.extra;
      int tagBytes = tagSize;
      HmacOption hashType = (HmacOption)this.cipherState;
      if (tagBytes < 10) {
         throw new GeneralSecurityException(String.format("Invalid tag size in bytes %d; must be at least 10 bytes", tagSize));
      }
      // The tag may not exceed the digest length: 20, 28, 32, 48 or 64 bytes for SHA1 through
      // SHA512. For example, SHA256 allows 32 bytes but rejects 33.
      if (hashType == HmacOption.SHA1) {
         if (tagBytes > 20) {
            throw new GeneralSecurityException(String.format("Invalid tag size in bytes %d; can be at most 20 bytes for SHA1", tagSize));
         }
      } else if (hashType == HmacOption.SHA224) {
         if (tagBytes > 28) {
            throw new GeneralSecurityException(String.format("Invalid tag size in bytes %d; can be at most 28 bytes for SHA224", tagSize));
         }
      } else if (hashType == HmacOption.SHA256) {
         if (tagBytes > 32) {
            throw new GeneralSecurityException(String.format("Invalid tag size in bytes %d; can be at most 32 bytes for SHA256", tagSize));
         }
      } else if (hashType == HmacOption.SHA384) {
         if (tagBytes > 48) {
            throw new GeneralSecurityException(String.format("Invalid tag size in bytes %d; can be at most 48 bytes for SHA384", tagSize));
         }
      } else {
         if (hashType != HmacOption.SHA512) {
            throw new GeneralSecurityException("unknown hash type; must be SHA256, SHA384 or SHA512");
         }
         if (tagBytes > 64) {
            throw new GeneralSecurityException(String.format("Invalid tag size in bytes %d; can be at most 64 bytes for SHA512", tagSize));
         }
      }

      // The variant from config comes third and the hash type last in the constructor call.
      return new HmacParams(keySize, tagBytes, (HmacOption)this.config, hashType);
   }

   @Override
   public void setPayload(Serializable serializable) {
      this.payload = serializable;
   }

   /**
    * Writes the JSON text through the LogTarget path into a "logZip" folder under the directory in
    * extra. The file name combines the session id with the LogInfo name; only kind 7 instances
    * hold these fields.
    */
   @Override
   public void saveLogZip(JSONObject jsonObject) {
      LogZipper.write(((LogTarget) this.payload).path, jsonObject.toString(), new File((File) this.extra, "logZip"), FileHelper.combine(((LogSession) this.config).sessionId, ((LogInfo) this.cipherState).name));
   }

   /**
    * Parameter parsers live in extra, keyed by the serialized class and the parser's type id.
    * Registering a parser that is equal both ways to the stored one does nothing, while a
    * different parser under the same key throws.
    */
   public void registerParser(ParamsParser parser) throws GeneralSecurityException {
      Objects.requireNonNull(parser);
      ParserLookupKey wrapperKey = new ParserLookupKey(SerializedParams.class, parser.typeId);
      HashMap hashMap = (HashMap) this.extra;
      if (hashMap.containsKey(wrapperKey)) {
         ParamsParser existing = (ParamsParser) hashMap.get(wrapperKey);
         if (!existing.equals(parser) || !parser.equals(existing)) {
            throw new GeneralSecurityException("Attempt to register non-equal parser for already existing object of type: " + wrapperKey);
         }
         return;
      }
      hashMap.put(wrapperKey, parser);
   }

   /**
    * Parameter serializers live in payload, keyed by the target class and the serialized class;
    * the duplicate rule matches registerParser.
    */
   public void registerSerializer(ParamsSerializer serializer) throws GeneralSecurityException {
      SerializerLookupKey wrapperKey = new SerializerLookupKey(serializer.targetClass, SerializedParams.class);
      HashMap hashMap = (HashMap) this.payload;
      if (hashMap.containsKey(wrapperKey)) {
         ParamsSerializer existing = (ParamsSerializer) hashMap.get(wrapperKey);
         if (!existing.equals(serializer) || !serializer.equals(existing)) {
            throw new GeneralSecurityException("Attempt to register non-equal serializer for already existing object of type: " + wrapperKey);
         }
         return;
      }
      hashMap.put(wrapperKey, serializer);
   }

   /**
    * Key material parsers live in config; the key and duplicate rule follow registerParser.
    */
   public void registerKeyParser(KeyMaterialParser parser) throws GeneralSecurityException {
      Objects.requireNonNull(parser);
      ParserLookupKey wrapperKey = new ParserLookupKey(SerializedKeyMaterial.class, parser.typeId);
      HashMap hashMap = (HashMap) this.config;
      if (hashMap.containsKey(wrapperKey)) {
         KeyMaterialParser existing = (KeyMaterialParser) hashMap.get(wrapperKey);
         if (!existing.equals(parser) || !parser.equals(existing)) {
            throw new GeneralSecurityException("Attempt to register non-equal parser for already existing object of type: " + wrapperKey);
         }
         return;
      }
      hashMap.put(wrapperKey, parser);
   }

   /**
    * Key material serializers live in cipherState; the key and duplicate rule follow
    * registerSerializer.
    */
   public void registerKeySerializer(KeyMaterialSerializer serializer) throws GeneralSecurityException {
      SerializerLookupKey wrapperKey = new SerializerLookupKey(serializer.targetClass, SerializedKeyMaterial.class);
      HashMap hashMap = (HashMap) this.cipherState;
      if (hashMap.containsKey(wrapperKey)) {
         KeyMaterialSerializer existing = (KeyMaterialSerializer) hashMap.get(wrapperKey);
         if (!existing.equals(serializer) || !serializer.equals(existing)) {
            throw new GeneralSecurityException("Attempt to register non-equal serializer for already existing object of type: " + wrapperKey);
         }
         return;
      }
      hashMap.put(wrapperKey, serializer);
   }

   /**
    * Must run before decryptChunk. It sets cipherState to the nonce prefix, payload to the derived
    * AES key and extra to the Cipher that every segment reuses. Both methods are synchronized so
    * that reuse is not interleaved.
    */
   @Override
   public synchronized void initDecryptor(ByteBuffer header, byte[] associatedData) throws GeneralSecurityException {
      // The header must be exactly headerLength bytes, and its first byte must repeat that length.
      if (header.remaining() != ((GcmHkdfStreaming)this.config).headerLength()) {
         throw new InvalidAlgorithmParameterException("Invalid header length");
      } else if (header.get() != ((GcmHkdfStreaming)this.config).headerLength()) {
         throw new GeneralSecurityException("Invalid ciphertext");
      } else {
         // the header holds the salt followed by a 7-byte nonce prefix
         this.cipherState = new byte[7];
         // Reading consumes 1 + keySizeInBytes + 7 bytes, e.g. 24 bytes for a 16-byte key.
         byte[] salt = new byte[((GcmHkdfStreaming)this.config).keySizeInBytes];
         header.get(salt);
         header.get((byte[])this.cipherState);
         GcmHkdfStreaming streaming = (GcmHkdfStreaming)this.config;
         // The salt from the header and the caller's associated data both feed the derivation, so
         // a different salt or associated data yields a different key.
         byte[] key = Helpers.deriveKey(streaming.hkdfAlgorithm, streaming.keyMaterial, salt, associatedData, streaming.keySizeInBytes);
         this.payload = new SecretKeySpec(key, "AES");
         this.extra = CipherEngines.CIPHER.engine.create("AES/GCM/NoPadding");
      }
   }

   /**
    * The Cipher is re-initialised for every segment with parameters derived from the nonce prefix,
    * the segment number and the last-segment flag. The decrypted bytes go into the plaintext
    * buffer.
    */
   @Override
   public synchronized void decryptChunk(ByteBuffer ciphertext, int segmentNumber, boolean lastSegment, ByteBuffer plaintext) throws GeneralSecurityException {
      GCMParameterSpec spec = GcmHkdfStreaming.segmentParams((byte[])this.cipherState, segmentNumber, lastSegment);
      ((Cipher)this.extra).init(Cipher.DECRYPT_MODE, (SecretKeySpec)this.payload, spec);
      ((Cipher)this.extra).doFinal(ciphertext, plaintext);
   }

   /**
    * Payload must hold a HashMap of crash type to list; the list is created on first use, and
    * adding the same object twice stores it twice.
    */
   public void addUserData(AttachUserData attachUserData, CrashType crashType) {
      HashMap userDataMap = (HashMap)this.payload;
      List list;
      if (userDataMap.get(crashType) == null) {
         list = new ArrayList();
         userDataMap.put(crashType, list);
      } else {
         list = (List)userDataMap.get(crashType);
      }
      list.add(attachUserData);
   }

   /**
    * Same as addUserData but on the pending map held in extra.
    */
   public void addPendingUserData(AttachUserData attachUserData, CrashType crashType) {
      HashMap pendingUserDataMap = (HashMap)this.extra;
      List list;
      if (pendingUserDataMap.get(crashType) == null) {
         list = new ArrayList();
         pendingUserDataMap.put(crashType, list);
      } else {
         list = (List)pendingUserDataMap.get(crashType);
      }
      list.add(attachUserData);
   }

   /**
    * Removes one equal entry from the type's list; a type with no list is ignored.
    */
   public void removeUserData(AttachUserData attachUserData, CrashType crashType) {
      List userDataList = (List)((HashMap)this.payload).get(crashType);
      if (userDataList != null) userDataList.remove(attachUserData);
   }

   /**
    * Same as removeUserData but on the pending map held in extra.
    */
   public void removePendingUserData(AttachUserData attachUserData, CrashType crashType) {
      List pendingList = (List)((HashMap)this.extra).get(crashType);
      if (pendingList != null) pendingList.remove(attachUserData);
   }

   /**
    * Returns the cached assembler or builds one from the context, environment and config. Only
    * successfully built assemblers are cached.
    */
   public CrashAssembler getCrashHandler(CrashType crashType) {
      HashMap handlerMap = (HashMap)this.extra;
      CrashAssembler handler = (CrashAssembler)handlerMap.get(crashType);
      if (handler != null) {
         return handler;
      }
      // The switch relies on CrashType declaration order, so reordering that enum changes which
      // assembler each type gets. Ordinals 3 and 4, and any ordinal above 9, give null, and
      // nothing is cached for them.
      int index = crashType.ordinal();
      CrashConfig crashConfig = (CrashConfig)this.config;
      CrashEnvironment environment = (CrashEnvironment)this.cipherState;
      Context context = (Context)this.payload;
      switch (index) {
         case 0:
            handler = new GenericCrashAssembler(CrashType.LAUNCH, context, environment, crashConfig, 4);
            break;
         case 1:
            handler = new GenericCrashAssembler(CrashType.JAVA, context, environment, crashConfig, 3);
            break;
         case 2:
            handler = new GenericCrashAssembler(CrashType.NATIVE, context, environment, crashConfig, 5);
            break;
         case 5:
            handler = new GenericCrashAssembler(CrashType.ANR, context, environment, crashConfig, 0);
            break;
         case 6:
            handler = new BlockCrashAssembler(CrashType.BLOCK, context, environment, crashConfig);
            break;
         case 7:
            handler = new EnsureCrashAssembler(CrashType.ENSURE, context, environment, crashConfig);
            break;
         case 8:
            handler = new GenericCrashAssembler(CrashType.DART, context, environment, crashConfig, 2);
            break;
         case 9:
            handler = new GenericCrashAssembler(CrashType.CUSTOM_JAVA, context, environment, crashConfig, 1);
            break;
         default:
            break;
      }
      if (handler != null) {
         handlerMap.put(crashType, handler);
      }
      return handler;
   }

   /**
    * Lists files in the runtime directory through a SuffixFilter and wraps each in a ContextFile.
    * A missing or unreadable directory yields an empty list.
    */
   public ArrayList listContextFiles(final String suffix) {
      File[] files = ((File)this.payload).listFiles(new SuffixFilter(suffix, 1));
      ArrayList list = new ArrayList();
      if (files == null) {
         return list;
      }
      Helpers.logDebug("foundRuntimeContextFiles " + files.length);
      // the newest ".ctx" file becomes the current one when none is set yet
      ContextFile latest = null;

      for (File file : files) {
         try {
            // A file that cannot be wrapped is logged and deleted, so it never shows up in later
            // listings.
            ContextFile contextFile = new ContextFile(file);
            list.add(contextFile);
            if (this.config == null && ".ctx".equals(suffix)) {
               // Among .ctx files the latest end time wins; an equal end time replaces the earlier
               // pick.
               if (latest != null && contextFile.endTime < latest.endTime) {
                  continue;
               }
               latest = contextFile;
            }
         } catch (Throwable th) {
            Helpers.logCatch("NPTH_CATCH", th);
            try {
               file.delete();
            } catch (Throwable ignored) {
            }
         }
      }

      // Config is set only when it was still null, so an existing current file is never replaced
      // here.
      if (this.config == null && latest != null) {
         this.config = latest;
      }

      return list;
   }

   /**
    * Kind 2: holds the context in config, the Intent in extra and the reader in cipherState for
    * fetchBlocking. The payload latch is single use.
    */
   public CrashRuntime(Context context, Intent intent, BinderReader reader) {
      kind = 2;
      this.config = context;
      this.extra = intent;
      cipherState = reader;
      payload = new CountDownLatch(1);
   }

   /**
    * Kind 7: holds the session, target, directory and info that saveLogZip reads.
    */
   public CrashRuntime(LogSession session, LogTarget target, File dir, LogInfo info) {
      kind = 7;
      this.config = session;
      this.payload = target;
      this.extra = dir;
      cipherState = info;
   }

   /**
    * Kind 11: the same layout as kind 2, but fetchBlocking applies the BinderFunction instead of
    * the reader.
    */
   public CrashRuntime(Context context, Intent intent, BinderFunction function) {
      kind = 11;
      this.config = context;
      this.extra = intent;
      cipherState = function;
      payload = new CountDownLatch(1);
   }

   /**
    * Kind 3: stores two sources and two targets.
    */
   public CrashRuntime(Source primarySource, Source secondarySource, Target primaryTarget, Target secondaryTarget) {
      kind = 3;
      this.payload = primarySource;
      this.extra = secondarySource;
      cipherState = primaryTarget;
      this.config = secondaryTarget;
   }

   /**
    * Kind 12 with four empty registries: payload and extra hold parameter serializers and parsers;
    * cipherState and config hold key serializers and parsers.
    */
   public CrashRuntime() {
      kind = 12;
      payload = new HashMap<>();
      extra = new HashMap<>();
      cipherState = new HashMap<>();
      config = new HashMap<>();
   }

   /**
    * Copies each snapshot map into a new HashMap, so later registrations change this instance and
    * not the snapshot's maps.
    */
   public CrashRuntime(RegistrySnapshot snapshot) {
      kind = 12;
      payload = new HashMap<>(snapshot.parametersSerializers);
      extra = new HashMap<>(snapshot.parametersParsers);
      cipherState = new HashMap<>(snapshot.keySerializers);
      config = new HashMap<>(snapshot.keyParsers);
   }

   /**
    * Kind 4: payload and extra are the algorithms stored in preferences, or the defaults when none
    * is stored. cipherState and config are the algorithms requested in options, or the same
    * defaults when none is given. An unknown name throws from valueOf.
    */
   public CrashRuntime(SharedPreferences preferences, Map options) {
      kind = 4;
      payload = KeyAlgorithm.valueOf(preferences.getString("FlutterSecureSAlgorithmKey", "RSA_ECB_PKCS1Padding"));
      extra = StorageAlgorithm.valueOf(preferences.getString("FlutterSecureSAlgorithmStorage", "AES_CBC_PKCS7Padding"));
      Object keyOption = options.get("keyCipherAlgorithm");
      KeyAlgorithm keyAlgorithm = KeyAlgorithm.valueOf(keyOption != null ? keyOption.toString() : "RSA_ECB_PKCS1Padding");
      int keyMinSdk = keyAlgorithm.minSdk;
      int sdk = Build.VERSION.SDK_INT;
      // algorithms the device's SDK level does not support fall back to the defaults
      cipherState = keyMinSdk > sdk ? KeyAlgorithm.RSA_ECB_PKCS1Padding : keyAlgorithm;
      Object storageOption = options.get("storageCipherAlgorithm");
      StorageAlgorithm storageAlgorithm = StorageAlgorithm.valueOf(storageOption != null ? storageOption.toString() : "AES_CBC_PKCS7Padding");
      config = storageAlgorithm.minSdk > sdk ? StorageAlgorithm.AES_CBC_PKCS7Padding : storageAlgorithm;
   }

   /**
    * Kind 0: creates a shared flag, a queue and a concurrent map, then starts a worker thread on
    * the application context. All fields are set before start, so the worker sees them.
    */
   public CrashRuntime(Context context) {
      kind = 0;
      AtomicBoolean flag = new AtomicBoolean(false);
      cipherState = flag;
      LinkedList queue = new LinkedList<>();
      config = queue;
      Context applicationContext = context.getApplicationContext();
      payload = new ConcurrentHashMap<>();
      Thread thread = new WorkerThread(applicationContext, this, queue, flag);
      extra = thread;
      thread.start();
   }

   /**
    * Kind 1: holds the streaming settings in config; initDecryptor fills the other three fields.
    */
   public CrashRuntime(GcmHkdfStreaming streaming) {
      kind = 1;
      this.config = streaming;
   }
}
