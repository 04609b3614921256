package atg.servlet;

import atg.core.util.LRUMap;
import atg.core.util.MiniRegex;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;

/**
 *  This component provides methods to provide answers on what an
 *  application is running in, also called meta information.
 *  <p>
 *  The component allows to configure a list of @see BrowserType 
 *  with name and the meta information and provides methods to 
 *  figure out if a specific browser type matches.
 **/
public class BrowserTyper extends DynamoServlet
{
  //-----------------------------------------------------------------------------
  // MEMBERS
  //-----------------------------------------------------------------------------

  /**
   *  Class Version ID, visible to JHTML
   **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/servlet/BrowserTyper.java#3 $$Change: 1174377 $";
  //----------------------------------
  /** The attribute name to hold the browser type */
  static final String BROWSER_TYPE_CACHE_ENTRY_ATTR = "atg.servlet.BrowserTyper.cacheEntry";
  //----------------------------------
  /** The browser types */
  BrowserType [] mBrowserTypes;
  //----------------------------------
  /** The table of indices of browser types */
  Map<String, Integer> mBrowserTypeIndexTable;
  //----------------------------------
  /** Lookup table, maps UserAgent strings to type caches */
  Map<String, TypeCache> mUserAgentTable;
  //----------------------------------
  // For testing

  /**
   *   Display browser types that match user agent string
   **/
  @Override
  public void service( DynamoHttpServletRequest pRequest, 
                       DynamoHttpServletResponse pResponse )
    throws ServletException, IOException
  {
    // Diagnostic output, one "name=true|false" line per configured browser type.
    ServletOutputStream out = pResponse.getOutputStream();

    String userAgentString = pRequest.getHeader( "USER-AGENT" );
    
    if( userAgentString == null ) {
      out.println( "USER-AGENT is null" );
      return;
    }

    if ( mBrowserTypes != null ) {
      int c;
      int len = mBrowserTypes.length;
      
      for ( c = 0; c < len; ++c ) {  
        String  name = mBrowserTypes[c].getName();
        boolean res = isBrowserType( name, userAgentString );
        out.println( name + "=" + res );
      }
    } else {
      out.println( "property browserTypes is null" );
    }
  }
  //----------------------------------
  /**
   *  Determines if the request is a given browser
   **/
  public boolean isBrowserType( String pType, DynamoHttpServletRequest pRequest )
  {
    // Requires setBrowserTypes to have been called. An unknown type name throws instead of
    // returning false.
    Integer indexObj = mBrowserTypeIndexTable.get( pType );
    if( indexObj == null ) {
      throw new NoSuchElementException( "No definition for browser type: " + pType );
    }

    // Get type cache entry for this request.  Check the request first
    // in case we've already stuffed one in there.
    
    TypeCache typeCache = (TypeCache) pRequest.getAttribute(
      BROWSER_TYPE_CACHE_ENTRY_ATTR );
    // The TypeCache is kept on the request, so later checks in the same request skip the header
    // and table lookups.
    if( typeCache == null ) {
      // There is no type cache entry yet for this request, so get one
      // based on the user agent string stored in this request.
      String agentType = pRequest.getHeader( "USER-AGENT" );
      typeCache = getTypeCacheForUserAgent( agentType );
      
      // Cache this request's type cache for future reference
      pRequest.setAttribute( BROWSER_TYPE_CACHE_ENTRY_ATTR, typeCache );
    }

    return isBrowserTypeAtIndex( typeCache, indexObj.intValue() );
  }

  /**
   *  Determines if the user agent string is a given browser
   **/
  public boolean isBrowserType( String pType, String pUserAgent )
  {
    // A null agent returns false before the type name is checked, so an unknown type does not
    // throw in that case.
    if( pUserAgent == null ) {
      return false;
    }
    Integer indexObj = mBrowserTypeIndexTable.get( pType );
    if( indexObj == null ) {
      throw new NoSuchElementException( "No definition for browser type: " + pType );
    }
    // Get the type cache for this user agent string
    TypeCache typeCache = getTypeCacheForUserAgent( pUserAgent );
    
    return isBrowserTypeAtIndex( typeCache, indexObj.intValue() );
  }

  /**
   *  Given a TypeCache, determine if it has been set up for the
   *  BrowserType at the specified index yet and return it, setting
   *  up the cache value if necessary.
   **/
  boolean isBrowserTypeAtIndex( TypeCache pTypeCache, int pIndex )
  {
    // Each type is evaluated for a given agent only on first query, then served from the cache.
    synchronized( pTypeCache ) {
      if( ! pTypeCache.isValid[ pIndex ] ) {
        // Initialize the cache entry for this user agent string.
        initTypeCacheEntry( pIndex, mBrowserTypes[ pIndex ], pTypeCache,
                            pTypeCache.mUserAgent );
      }
      return pTypeCache.isTrue[ pIndex ];
    }
  }

  /**
   *  Get a TypeCache for a given UserAgent string.
   **/
  TypeCache getTypeCacheForUserAgent( String pAgentString )
    {
    // This first lookup is unlocked. initTypeCache repeats it under the map lock, so concurrent
    // misses end up sharing one entry.
    TypeCache typeCache = mUserAgentTable.get(pAgentString);
    if( typeCache == null ) {
      typeCache = initTypeCache( pAgentString );
    }
    return typeCache;
  }

  /**
   *  Determine if the requesting agent is a certain browser type. <p>
   *  Uses the regular expression patterns if defined, otherwise the
   *  wildcard patterns of the BrowserType.
   *  @param pType a BrowserType
   *  @param pUserAgent a userAgent
   *  @return true if the userAgent matches the BrowserType
   **/
  public static boolean isBrowserType( BrowserType pType,
                                       String pUserAgent )
  {
    if( pUserAgent == null ) {
      return false;
    }

    List<Pattern> regexPatterns = pType.getCompiledPatterns();
    if( regexPatterns != null ) {

      boolean matches = false;
      for( Pattern pattern : regexPatterns) {
        Matcher matcher = pattern.matcher(pUserAgent);
        
        // matches() must cover the whole user agent, so a regex like "Firefox" fails where
        // ".*Firefox.*" succeeds.
        matches = matcher.matches();
        if( matches ) {
          return true;
        }
      }
      
    }
    else {
      String [] patterns = pType.getPatterns();
      if( patterns == null ) {
        // A type with neither regex nor wildcard patterns throws here.
        throw new NoSuchElementException( "No patterns defined for BrowserType: " + pType );
      }
      StringBuffer buf = new StringBuffer();
      for( int i = 0; i < patterns.length; ++i ) {
        buf.setLength( 0 );
        buf.append( patterns[ i ] );
        // The appended ".*" lets a wildcard pattern match an agent that has more text after the
        // pattern.
        buf.append( ".*" );
        MiniRegex regex = new MiniRegex( buf.toString() );
        if( regex.matches( pUserAgent ) ) {
          return true;
        }
      }
    }
      
    return false;
  }
    //---------------------------------
  /**
   *  Set the browserTypes property.
   **/
  public synchronized void setBrowserTypes(BrowserType[] pTypes) {
    mBrowserTypes = pTypes;
    // Rebuilding the tables discards cached results, because TypeCache arrays are sized and
    // indexed by the previous browser type array.
    initTables();
  }

  //---------------------------------
  /**
   *  Retrieve the browserTypes property.
   **/
  public BrowserType[] getBrowserTypes() {
    return mBrowserTypes;
  }

  /**
   *  Initialize all hash tables
   **/
  synchronized void initTables() {
    // Create the lookup table which maps UserAgent strings to type
    // caches, setting up the size of it to hold 100 entries (each
    // UserAgent string has a list of true/false/invalid values, one
    // entry for each BrowserType).
    mUserAgentTable = Collections.synchronizedMap(new LRUMap<String,TypeCache>( 100 ));

    // Create the lookup table which will generate an integer as an
    // index into the mBrowserTypes array, based on the name of the
    // browser type.  Then we can instantly look up an index into
    // mBrowserTypes.

    mBrowserTypeIndexTable = new HashMap<String, Integer>();
    if ( mBrowserTypes != null ) {
      for( int i = 0; i < mBrowserTypes.length; ++i ) {
        // With duplicate names, the later index replaces the earlier one.
        mBrowserTypeIndexTable.put( mBrowserTypes[ i ].getName(), new Integer( i ) );
      }
    }

    // Now that it's been built up, make it immutable since it is
    // read from a variety of request threads.
    mBrowserTypeIndexTable = Collections.unmodifiableMap( mBrowserTypeIndexTable );
  }
  
  /**
   *  Initialize the type cache for this user agent string.
   *
   *  @param pUserAgentString the user agent string
   **/
  TypeCache initTypeCache( String pUserAgentString )
  {
    // A synchronizedMap locks on itself, so this makes the check-then-put atomic with respect to
    // all other map calls.
    synchronized( mUserAgentTable ) {
      TypeCache typeCache = mUserAgentTable.get( pUserAgentString );
      if( typeCache == null ) {
        // Create a new entry for this string, sized by the number of
        // browser types.
        typeCache = new TypeCache( mBrowserTypes.length, pUserAgentString );
        mUserAgentTable.put( pUserAgentString, typeCache );
      }
      return typeCache;
    }
  }

  /**
   *  Given a particular type cache, browser type, and its index into
   *  the mBrowserTypes array, initialize the cache entry for it.
   *
   *  @param pIndex
   *  @param pType
   *  @param pTypeCache
   *  @param pUserAgent 
   **/
  void initTypeCacheEntry( int pIndex,
                                 BrowserType pType,
                                 TypeCache pTypeCache,
                                 String pUserAgent )
  {
    // Synchronize on the cache so that only one thread does the
    // initialization of an entry at a time.
    
    synchronized( pTypeCache ) {
      if( ! pTypeCache.isValid[ pIndex ] ) {
        // The result is stored before isValid is set, so an entry marked valid always holds its
        // computed value.
        pTypeCache.isTrue[ pIndex ] = BrowserTyper.isBrowserType( pType, pUserAgent );
        pTypeCache.isValid[ pIndex ] = true;
      }
    }
  }

  //-----------------------------------------------------------------
  /**
   * Inner class to hold a cache of boolean values with the length of
   * the number of BrowserType objects property.  Used for a mapping
   * between a user agent string and all of the possible BrowserTypes,
   * to describe whether they are true or false for that UserAgent
   * string. isValid tells you whether a given BrowserType's boolean
   * value has been computed yet.
   **/
  class TypeCache {

    /**
     * The boolean array.
     **/
    final boolean []  isTrue;

    /**
     * Boolean array to show if a field is valid.
     **/
    final boolean []  isValid;

    /**
     * The user agent string.
     **/
    final String mUserAgent;

    /**
     * Construct a TypeCache by the given size and user agent string.
     * @param pSize
     * @param pUserAgent
     */
    TypeCache( int pSize, String pUserAgent ) {
      // Both arrays start all false, so every type begins uncomputed.
      isTrue = new boolean[ pSize ];
      isValid = new boolean[ pSize ];
      mUserAgent = pUserAgent;
    }
  } // End of inner class

} // End of class
