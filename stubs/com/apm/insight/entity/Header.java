package com.apm.insight.entity;

import android.os.Build;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the crash SDK's report header (not the SDK itself): a JSON object that the
 * project's crash code fills from a map and with device fields.
 */
public final class Header {
   public final JSONObject a_5 = new JSONObject();

   /** A new, empty header. */
   public static Header a() {
      return new Header();
   }

   /** Puts every entry of the map into the header and returns its JSON. */
   public JSONObject c(Map map) {
      if (map != null) {
         for (Object entry : map.entrySet()) {
            Map.Entry e = (Map.Entry) entry;
            put(a_5, String.valueOf(e.getKey()), e.getValue());
         }
      }
      return a_5;
   }

   /** True for a missing or empty header. */
   public static boolean i(JSONObject header) {
      return header == null || header.length() == 0;
   }

   /** Adds the operating system fields. */
   public static void addRuntimeHeader(JSONObject header) {
      put(header, "os", "Android");
      put(header, "os_version", Build.VERSION.RELEASE);
      put(header, "os_api", Build.VERSION.SDK_INT);
   }

   /** Adds the device model and brand. */
   public void h() {
      put(a_5, "device_model", Build.MODEL);
      put(a_5, "device_brand", Build.BRAND);
   }

   /** Adds the CPU ABIs. */
   public void j() {
      put(a_5, "cpu_abi", String.join(",", Build.SUPPORTED_ABIS));
   }

   /** Adds the time the header was made. */
   public void k() {
      put(a_5, "header_time", System.currentTimeMillis());
   }

   /** Marks the header as complete. */
   public static void f(Header header) {
      put(header.a_5, "header_complete", 1);
   }

   private static void put(JSONObject json, String key, Object value) {
      try {
         json.put(key, value);
      } catch (JSONException ignored) {
      }
   }
}
