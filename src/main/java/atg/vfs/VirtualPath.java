package atg.vfs;

import atg.core.util.StringUtils;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.NoSuchElementException;

/** This is immutable and lightweight: various indexes must be supplied to access
  * a particular subsection of the path.
  */
public class
VirtualPath
implements Serializable, Cloneable
{
  //-------------------------------------
  static final long serialVersionUID = -2970970067348594224L;

  //-------------------------------------
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/vfs/VirtualPath.java#4 $$Change: 1179550 $";

  //-------------------------------------
  public static final VirtualPath ROOT_PATH = new VirtualPath( new String[0], 0, 0 );

  //-------------------------------------
  final String[] mElements;
  /**
   * Paths often share one elements array. This path covers mElements[mStart] through
   * mElements[mStart+mLength-1], and the array must never be modified.
   */
  final int mStart;
  final int mLength;
  /**
   * Zero means "not computed yet". A path whose real hash is 0 is recomputed on every call, which
   * gives the same result.
   */
  volatile int mHashCode;
  /**
   * Only the "/" form is cached, since it is the one toString uses.
   */
  volatile String mForwardSlashPath;

  //-------------------------------------
  // Note that several instances of VirtualPath will frequently
  // use the same string array, with a "start" index and a "length".
  // this allows us to "pop" the name of an element off of the path and
  // get the "parent" path.
  public
  VirtualPath( String pPathname, String pSeparator ) {
    // Swallow leading separators before splitting the path.
    while ( ( pPathname.startsWith( pSeparator ) ) &&
	        ( pPathname.length() > 0 ) ) {
      // Strips one character at a time, and only the separator's first character is used for
      // splitting, so the separator is treated as a single character.
      pPathname = pPathname.substring( 1 );
    }
    mElements = StringUtils.splitStringAtCharacter( pPathname,
                                                    pSeparator.charAt( 0 ) );
    int start = 0;
    int length = 0;
    length = mElements.length;
    // skip empty leading and trailing elements
    for( ; start < length && mElements[ start ].length() == 0; start++, length-- ) ;
    for( ; length > 0 && mElements[ start+length-1 ].length() == 0; length-- ) ;
    mStart = start;
    mLength = length;
  }

  public
  VirtualPath( String[] pElements, int pPathStart, int pPathLength ) {
    // The array is not copied, so the caller must not change it afterwards.
    mElements = pElements;
    mStart = pPathStart;
    mLength = pPathLength;
  }
        
  //------------------------------
  /** Returns null for a virtual root.
    * Equivalent to java.io.File.getName()
    */
  public String
  getName() {
    if ( mLength > 0 ) {
      return mElements[ mStart+mLength-1 ];
    }
    else {
      return null;
    }
  }

  //------------------------------
  /** For a virtual root returns null.
    */
  public VirtualPath
  getParent() {
    // For the root, mLength - 1 is -1 and getPrefix returns null.
    return getPrefix( mLength - 1 );
  }

  //------------------------------
  /** @param n number of elements to include.
    * So n=1 would return only the first element.
    * The caller needs to prevent going over the length.
    */
  public VirtualPath
  getPrefix( int n ) { return n >= 0 ? new VirtualPath( mElements, mStart, n ) : null; }
  /**
   * Takes the last n elements. Neither method checks n against size().
   */
  public VirtualPath
  getSuffix( int n ) { return n >= 0 ? new VirtualPath( mElements, mStart+mLength-n, n ) : null; }

  //------------------------------
  public String
  getPath( String pSeparator ) {
    // Results for separators other than "/" are rebuilt on every call.
    boolean bForward = "/".equals( pSeparator );
    if ( bForward && mForwardSlashPath != null )
      return mForwardSlashPath;

    int len = mLength;
    String result;
    if ( len == 0 ) {
      result = "";
    }
    else {
      result = appendPathRecursively( len-1, 0, pSeparator ). toString();
    }

    if ( bForward ) {
      mForwardSlashPath = result;
    }
    return result;
  }

    
  private StringBuilder
  appendPathRecursively( int pIndex, int pFollowingLength, String pSeparator ) {
    String pathCur = mElements[ pIndex + mStart ];
    StringBuilder strbuf;
    if ( pIndex == 0 ) {
      // Presized to the full length. For "a/bc/d", "d" passes 2 on, "bc" passes 2+2+1=5, and "a"
      // allocates 5+1=6. This assumes a one-character separator.
      strbuf = new StringBuilder( pFollowingLength+pathCur.length() );
    }
    else {
      strbuf = appendPathRecursively( pIndex-1,
				      pFollowingLength+pathCur.length()+1,
				      pSeparator );
      strbuf.append( pSeparator );
    }
    strbuf.append( pathCur );
    return strbuf;
  }

  //------------------------------
  public String
  getElement( int n ) {
    // n is counted from this path's start, and nothing checks it against size().
    return mElements[ mStart + n ];
  }

  //------------------------------
  public String
  getPathPrefix( int n, String pSeparator ) {
    // n equal to size() gives the whole path, and n of 0 gives "".
    if ( n > mLength )
      throw new IllegalArgumentException( "requested prefix greather than length" );
    StringBuffer buf = new StringBuffer();
    for ( int i = 0; i < n; ++i ) {
      if ( i > 0 )
	buf.append( pSeparator );
      buf.append( mElements[ mStart + i ] );
    }
    return buf.toString();
  }
        
  //------------------------------
  public int
  size() {
    return mLength;
  }

  //------------------------------
  public String
  elementAt( int i ) {
    return mElements[ mStart + i ];
  }

  //------------------------------
  public Enumeration
  elements() {
    // Walks only this path's range of the shared array.
    return new Enumeration() {
	    int i = mStart;
	    public boolean hasMoreElements() {
		return i < mStart + mLength;
	    }
	    public Object nextElement() {
		if( hasMoreElements() )
		    return mElements[ i++ ];
		else
		    throw new NoSuchElementException();
	    }
	};
  }
    
  //------------------------------
  /** Returns a new path made of this path followed by the specified path.
    */

  public VirtualPath
  append( VirtualPath pPath ) {
    // The result gets its own array and shares nothing with either path.
    String[] elements = new String[ mLength + pPath.mLength ];
    System.arraycopy( mElements, mStart, elements, 0, mLength );
    System.arraycopy( pPath.mElements, pPath.mStart, elements, mLength, pPath.mLength );
    return new VirtualPath( elements, 0, elements.length );
  }

  //------------------------------
  /** Returns a new path made of this path followed by the specified name.
    */
  public VirtualPath
  append( String pName ) {
    String[] elements = new String[ mLength + 1 ];
    System.arraycopy( mElements, mStart, elements, 0, mLength );
    elements[ mLength ] = pName;
    return new VirtualPath( elements, 0, elements.length );
  }

  //------------------------------
  /** Returns true whenever this path matches the specified path up to the length
    * of the specified path.
    */
  public boolean
  startsWith( VirtualPath pPath ) { return pPath.mLength <= mLength && pPath.equals( getPrefix( pPath.mLength ) ); }

  //------------------------------
  /** Remove the specified parent path from this path.
    * The parent is required to be equal to the first
    * couple elements of this path.
    * @param parentPath the directory path to remove
    * @return this VirtualPath created by removing the specified parent path, or
    * null if the specified parent path was not equal to the first couple
    * elements of this path.
    */
   
  public VirtualPath
  getPathRelativeTo( VirtualPath parentPath ) {

    if ( startsWith( parentPath ) ) {
      // Example: a/b/c relative to a gives b/c, which shares this array. An equal parent gives an
      // empty path.
      return getSuffix( mLength - parentPath.mLength );
    } else {
      return null;
    }
  }

  //------------------------------
  /** Two paths are equal when they have the same elements.
    */
  public boolean
  equals( Object obj ) {
    if ( obj == null ||
         !(obj instanceof VirtualPath) ) {
      return false;
    }
    if ( this == obj ) {
      return true;
    }
    VirtualPath path = (VirtualPath)obj;
    // Comparing hashes first rejects most unequal paths cheaply. The XOR hash ignores order, so
    // a/b and b/a get past it and are told apart only by the loop.
    if ( mLength == path.mLength && path.hashCode() == hashCode() ) {
      for ( int i=0; i < mLength; i++ ) {
	if ( !mElements[ mStart + i ].equals( path.mElements[ path.mStart+i ] ) )
	  return false;
      } // end of for ()
      return true; // they were equal.
    }
    else {
      return false;
    }
  }

  //------------------------------
  /** Hashcode is used in hashmaps, etc. It is also used in comparison.
    */
  public int
  hashCode() {
      int hash = mHashCode; // avoid reading mHashCode within the loop.
      if ( hash == 0 ) {
	  for ( int i=0; i < mLength; i++ ) {
	      // With XOR, equal elements cancel, so "x/x" hashes to 0, the same as the root.
	      hash ^= mElements[ mStart + i ].hashCode();
	  }
	  mHashCode = hash;
      }
      return hash;
  }


  //------------------------------------
  public String
  toString()
  {
    return ( mForwardSlashPath != null ) ? mForwardSlashPath : getPath( "/" );
  }


  //------------------------------------
  public VirtualPath clone() {
    try {
      // The shallow copy shares the elements array and cached values, which is sound only because
      // instances are never modified.
      return (VirtualPath)super.clone();
    }
    catch ( CloneNotSupportedException exc ) {
      // should never happen
      throw new IllegalArgumentException( exc );
    }
  }


}
// end of class
