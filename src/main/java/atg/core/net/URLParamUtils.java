package atg.core.net;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds and changes the query parameters of URLs.
 */
public class URLParamUtils
{
  /** Not instantiated. */
  private URLParamUtils() {}

  /**
   * Appends key/value pairs as query parameters, after "?" if the URL has no query yet and
   * after "&amp;" otherwise. A value that is an array or a Collection gives one parameter per
   * element; a null value gives none.
   * @param pURL the URL so far
   * @param pEscape whether keys and values are URL-escaped
   * @param pKeyValuePairs keys and values in turn
   */
  public static void appendKeyValuePairsByType(StringBuilder pURL, boolean pEscape,
                                               Object... pKeyValuePairs) {
    for (int i = 0; i + 1 < pKeyValuePairs.length; i += 2) {
      String key = String.valueOf(pKeyValuePairs[i]);
      for (Object v : valuesOf(pKeyValuePairs[i + 1])) appendParam(pURL, key, v, pEscape);
    }
  }

  static List<Object> valuesOf(Object pValue) {
    List<Object> l = new ArrayList<>();
    if (pValue == null) return l;
    if (pValue instanceof Collection) l.addAll((Collection) pValue);
    else if (pValue.getClass().isArray()) {
      for (int i = 0; i < Array.getLength(pValue); i++) l.add(Array.get(pValue, i));
    }
    else l.add(pValue);
    return l;
  }

  static void appendParam(StringBuilder pURL, String pKey, Object pValue, boolean pEscape) {
    int q = pURL.indexOf("?");
    if (q < 0) pURL.append('?');
    else if (q < pURL.length() - 1 && pURL.charAt(pURL.length() - 1) != '&') pURL.append('&');
    String v = String.valueOf(pValue);
    pURL.append(pEscape ? URLUtils.escapeUrlString(pKey) : pKey).append('=')
      .append(pEscape ? URLUtils.escapeUrlString(v) : v);
  }

  /**
   * Sets query parameters of a URL.
   * @param pURL the URL
   * @param pParams the parameters; a value that is an array or Collection gives one parameter
   *   per element
   * @param pEscape whether the new keys and values are URL-escaped
   * @param pKeepExisting whether parameters the URL has already keep their values beside the
   *   new ones; if false, a new parameter replaces the URL's parameters of the same name
   * @return the new URL
   */
  public static String setParams(String pURL, Map<String, ? extends Object> pParams,
                                 boolean pEscape, boolean pKeepExisting) {
    int hash = pURL.indexOf('#');
    String fragment = hash >= 0 ? pURL.substring(hash) : "";
    String url = hash >= 0 ? pURL.substring(0, hash) : pURL;
    int q = url.indexOf('?');
    String base = q >= 0 ? url.substring(0, q) : url;
    LinkedHashMap<String, List<String>> existing = new LinkedHashMap<>();
    if (q >= 0) {
      for (String pair : url.substring(q + 1).split("&")) {
        if (pair.length() == 0) continue;
        int eq = pair.indexOf('=');
        String k = eq >= 0 ? pair.substring(0, eq) : pair;
        existing.computeIfAbsent(k, x -> new ArrayList<>()).add(eq >= 0 ? pair.substring(eq + 1)
                                                                        : null);
      }
    }
    if (!pKeepExisting) {
      for (String k : pParams.keySet()) {
        existing.remove(pEscape ? URLUtils.escapeUrlString(k) : k);
      }
    }
    StringBuilder b = new StringBuilder(base);
    for (Map.Entry<String, List<String>> e : existing.entrySet()) {
      for (String v : e.getValue()) {
        b.append(b.indexOf("?") < 0 ? '?' : '&').append(e.getKey());
        if (v != null) b.append('=').append(v);
      }
    }
    for (Map.Entry<String, ? extends Object> e : pParams.entrySet()) {
      for (Object v : valuesOf(e.getValue())) appendParam(b, e.getKey(), v, pEscape);
    }
    return b.append(fragment).toString();
  }
}
