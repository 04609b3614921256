package atg.nucleus;

import atg.core.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * A raw HashMap whose put gives String keys containing ^ special handling. putRaw and non-String
 * keys skip that handling.
 */
public class ResolvingMap extends HashMap
{

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/nucleus/ResolvingMap.java#3 $$Change: 1174377 $";

  public ResolvingMap()
  {
    super();
  }

  public ResolvingMap(int pInitialCapacity, float pLoadFactory)
  {
    super(pInitialCapacity, pLoadFactory);
  }

  public ResolvingMap(int pInitialCapacity)
  {
    super(pInitialCapacity);
  }

  public ResolvingMap(Map pMap)
  {
    super(pMap);
  }


  /**
  * Gets the ResolveableValue associated with a key
  */
  public ResolveableValue getResolveableValue(Object pKey)
  {
    // A missing key and a value of another type both give null.
    Object value = get(pKey);
    ResolveableValue rv = null;

    if (value instanceof ResolveableValue)
      rv = (ResolveableValue) value;

    return rv;
  }

  /**
   * Returns true if the value for the key is a ResolveableValue.
   */
  public boolean isResolveableValue(Object pKey)
  {
    ResolveableValue rv = getResolveableValue(pKey);
    return rv != null;
  }

  /**
   * Automatically creates <code>ResolveableValue</code> obects
   * if pKey contains ^.
   */
  @Override
  public Object put(Object pKey, Object pValue)
  {
    Object res = null;

    if (pKey instanceof String) {
      String key = (String) pKey;
      // A key that already holds a ResolveableValue keeps it, and put only changes its component
      // name. pValue must then be a String, and the old name is returned.
      ResolveableValue rv = getResolveableValue(key);

      if (rv == null) {
        int ilink = key.lastIndexOf("^");

        // A ^ at index 0, or no ^ at all, stores the pair as given. "foo^=" stores a
        // ResolveableValue built from pValue, which must be a String, and true under "foo"; "foo^"
        // does the same with false.
        if (ilink > 0) {
          String baseKey = key.substring(0, ilink);
          res = super.put(baseKey, new ResolveableValue((String) pValue, key.endsWith("^=")));
        } else {
          res = super.put(key, pValue);
        }
      } else {
        res = rv.getComponentName();
        rv.setComponentName((String) pValue);
      }
    } else {
      res = super.put(pKey, pValue);
    }

    return res;
  }

  /**
  * Sets a key to a value without any handling of ^ in pKey.
  */
  public Object putRaw(Object pKey, Object pValue)
  {
    return super.put(pKey, pValue);
  }

  /**
   * Parse keyvalue pairs into a ResolvingMap, split by a ','
   * and keys are separated in by a =,
   * ^= denotes a component-name value.
   */
  public static ResolvingMap fromString(String pKeyValuePairs)
  {
    ResolvingMap resmap = new ResolvingMap();
    String[] pairs = StringUtils.splitStringAtCharacterWithQuoting(pKeyValuePairs, ',');

    for (int i = 0; i < pairs.length; i++) {
      String pair = pairs[i];
      int ix = pair.indexOf('=');
      // ^= takes precedence over ^+= and =, wherever it occurs, and a pair with no = is dropped.
      // Keys are trimmed; values are not.
      int rix = pair.indexOf("^=");
      int rpix = pair.indexOf("^+=");

      if (rix >= 0) {
        // contains ^=
        String key = pair.substring(0, rix).trim();
        String value = pair.substring(rix + 2);
        resmap.putRaw(key, new ResolveableValue(value));
      } else
      if (rpix >= 0) {
        // contains ^+=
        String key = pair.substring(0, rpix).trim();
        String value = pair.substring(rpix + 3);
        resmap.putRaw(key, new ResolveableValue(value, true));
      } else
      if (ix >= 0) {
        // regular keyvalue
        String key = pair.substring(0, ix).trim();
        String value = pair.substring(ix + 1);
        resmap.putRaw(key, value);
      }
    }
    return resmap;
  }
}
