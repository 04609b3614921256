package atg.servlet.pagecompile.taglib.jstlwrap;

import atg.core.util.BeanUtils;
import atg.core.util.ClassUtils;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;

/**
 *
 * <p>A description of how an automatically generated template
 * should transform an attribute.
 *
 **/

class AttrDesc {

  //-------------------------------------
  // Class version string
  //-------------------------------------

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/servlet/pagecompile/taglib/jstlwrap/AttrDesc.java#3 $$Change: 1174377 $";

  static final boolean kDebug = false;

  //-------------------------------------

  /**
   * The name of the property
   **/

  String mName;
  public String getName () { return mName; }

  /**
   * The capitalized name of the property
   **/

  String mCapitalizedName;
  public String getCapitalizedName () { return mCapitalizedName; }

  /**
   * The property type, as a string
   **/

  String mClassName;

  public String getClassName () {
    // The type is only set by resolveClass, so call this after it. Once cached, the name is not
    // recomputed, even if resolveClass later runs against another class.
    if (mClassName == null)
      mClassName = ClassUtils.encodeClassName (getAttrType ());
    return mClassName;
  }

  /**
   * The property type as a class
   **/

  Class mAttrType;
  public Class getAttrType () {
    return mAttrType;
  }

  /**
   * The read method of the property
   **/

  Method mReadMethod;

  /**
   * The write method of the property
   **/

  Method mWriteMethod;
  public Method getWriteMethod () { return mWriteMethod; }

  /**
   * True if the attribute accepts runtime expression values.
   **/

  boolean mRtexprValue;
  public boolean isRtexprValue () {return mRtexprValue;}

  //-------------------------------------
  // Methods
  //-------------------------------------

  public AttrDesc (String pName, boolean pRtexprValue)
  {
    super ();
    
    mName = pName;
    mRtexprValue = pRtexprValue;
    // pName must not be null, since capitalize calls length() on it. For example, "var" gives
    // "Var".
    mCapitalizedName = capitalize (pName);
  }

  //---------------------------------
  // The introspection stuff: it is `resolved' by looking at the
  // actual tag class
  //---------------------------------

  void resolveClass (Class pBeanClass)
       throws IntrospectionException
  {
    PropertyDescriptor p = 
      BeanUtils.getPropertyDescriptor (pBeanClass, mName);
      
    // A name with no matching bean property fails resolution. Read or write method may still be
    // null for a read-only or write-only property.
    if (p == null)
      throw new IntrospectionException
	("Could not find property '" + mName + 
	 "' of class " + pBeanClass.getName ());
    mAttrType = p.getPropertyType ();
    mReadMethod = p.getReadMethod ();
    mWriteMethod = p.getWriteMethod ();
  }

  //-------------------------------------
  // Methods
  //-------------------------------------

  public String toString ()
  {
    StringBuffer strbuf = new StringBuffer ("attr(");
    // Before resolveClass the type is unknown and left out, giving "attr(var)" rather than
    // "attr(java.lang.String var)".
    if (mAttrType != null)
      strbuf.append (mAttrType.getName ()).append (" ");
    strbuf.append (mName);
    strbuf.append (")");
    return strbuf.toString ();
  }

  //-------------------------------------
  // Utilities
  //-------------------------------------
  
  static String capitalize (String s)
  {
    // An empty name is returned unchanged; only the first character changes, so "aB" gives "AB".
    if (s.length () == 0) return  s;
    char chars[] = s.toCharArray ();
    chars[0] = Character.toUpperCase (chars[0]);
    return  new String (chars);
  }

}
