package atg.servlet.http;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.Cookie;

/**
 * Utility methods for cookies.
 */
public class CookieUtils {
    //-------------------------------------
    /** Class version string */
    public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/servlet/http/CookieUtils.java#3 $$Change: 1174377 $";

    //---------------------------------------------------------------------------
    /**
     * This method converts an array of cookies into a hash table.
     *
     * @param pCookieArray an array of cookies from a request or response
     *
     * @return Map containing the cookies in the array.  Otherwise, an empty map
     * will be returned.
     */
    public static Map getCookieMapFromArray (Cookie pCookieArray[])
    {
        Hashtable cookieMap = new Hashtable ();

        // protect against null array of cookies
        if (pCookieArray == null || pCookieArray.length == 0){
            // Always returns a map, never null, unlike getCookieMapFromCollection.
            return cookieMap;
        }


        for (int i = 0; i < pCookieArray.length; i++)
        {
            if (pCookieArray[i] != null)
            {
                // Null entries are skipped. When names repeat, the later cookie in the array
                // replaces the earlier one.
                cookieMap.put (pCookieArray[i].getName (), pCookieArray[i]);
            }
        }

        return (cookieMap);
    }

    //-------------------------------------
    /**
     * This method converts a collection of cookies into a hash table.
     *
     * @param pCookieCollection a collection of cookies.
     *           we know that this will only contain cookies
     *
     * @return A Map containing the cookies in the collection.  Otherwise,
     * null if the collection is empty or references a null pointer.
     */
    public static Map getCookieMapFromCollection (Collection pCookieCollection)
    {
        if ((pCookieCollection == null) ||
                (pCookieCollection.isEmpty()))
        {
            // Null or empty input gives null, not an empty map, so callers must check for null.
            return (null);
        }

        Hashtable cookieMap = new Hashtable ();

        Iterator itr = pCookieCollection.iterator ();

        while (itr.hasNext ())
        {
            // Any element that is not a Cookie throws ClassCastException.
            Cookie c = (Cookie)itr.next ();

            cookieMap.put (c.getName (), c);
        }

        return (cookieMap);
    }

    //---------------------------------------------------------------------------
    /**
     * Compares two cookies in order to know if they are the same or not.
     *
     * @param pCookie1
     * @param pCookie2
     *
     * @return true if cookies are same, otherwise false
     */
    public static boolean isEquals(Cookie pCookie1, Cookie pCookie2)
    {
        if (pCookie1 == null && pCookie2 == null)
        {
            return true;
        }

        // Exactly one null argument gives false.
        if ((pCookie1 == null && pCookie2 != null)
                ||(pCookie1 != null && pCookie2 == null))
        {
            return false;
        }

        // Domain, path, secure flag and version are not compared. Two cookies that differ only in
        // path count as equal.
        if (pCookie1.getName().equals(pCookie2.getName())
                && pCookie1.getValue().equals(pCookie2.getValue())
                && pCookie1.getMaxAge() == pCookie2.getMaxAge())
        {
            return true;
        }

        return false;
    }

}
