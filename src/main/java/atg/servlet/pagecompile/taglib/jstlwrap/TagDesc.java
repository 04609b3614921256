/*
 * Describes a tag by its name, the name of its handler class and an array of AttrDesc attribute
 * descriptions. mergeAttributes appends the attributes of another TagDesc whose names are not yet
 * present. resolveClasses loads the handler class by name, then has each AttrDesc look up its
 * property type and accessors on it; getTagClass returns null until that has run.
 */
package atg.servlet.pagecompile.taglib.jstlwrap;

import java.beans.IntrospectionException;
import java.util.ArrayList;

/**
 *
 * <p>TagDesc
 *
 **/

class TagDesc 
{
  //-------------------------------------
  // Class version string
  //-------------------------------------

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/servlet/pagecompile/taglib/jstlwrap/TagDesc.java#3 $$Change: 1174377 $";

  //-------------------------------------

  String mName;
  public String getName () {return mName;}

  String mClassName;
  public String getClassName () {return mClassName;}

  AttrDesc[] mAttributes; 
  public AttrDesc[] getAttributes () {return mAttributes;}

  /**
   * Linear search by name that returns the first match, or null when the array is null or has no
   * match; pName must be non-null because equals is called on it.
   */
  AttrDesc getAttribute (String pName)
  {
    if (mAttributes == null)
      return null;

    for (int i = 0; i < mAttributes.length; i++)
      if (pName.equals (mAttributes[i].getName ()))
	return mAttributes[i];

    return null;
  }

  //-------------------------------------
  // Merge attributes
  //-------------------------------------

  void mergeAttributes (TagDesc pTagDescOther)
  {
    // Get the list of other attributes which are not present in this
    // TagDesc that we can add.
    
    ArrayList listToAdd = new ArrayList ();
    AttrDesc[] attrsOther = pTagDescOther.getAttributes ();

    if (attrsOther != null) {
      for (int i = 0; i < attrsOther.length; i++) {
	// Only names absent from this tag are queued, so on a clash the existing AttrDesc wins;
	// duplicate names within the other array are not filtered against each other.
	if (null == getAttribute (attrsOther[i].getName ()))
	  listToAdd.add (attrsOther[i]);
      }
    }

    // Add the other attributes to the list of attributes
    if (listToAdd.size () > 0) {
      // Example: with 3 existing attributes and 2 to add, sizeNew is 5, the old ones keep indices
      // 0 to 2 and the new ones fill 3 and 4 in their original order.
      int sizeOld = 
	(mAttributes == null ? 0 : mAttributes.length);
      int sizeNew =
	sizeOld + listToAdd.size ();
      AttrDesc[] attrsNew = new AttrDesc[sizeNew];
      if (sizeOld != 0)
	System.arraycopy (mAttributes, 0, attrsNew, 0, sizeOld);
      for (int i = 0; i < listToAdd.size (); i++) {
	attrsNew[i+sizeOld] = (AttrDesc) listToAdd.get (i);
      }
      mAttributes = attrsNew;
    }
  }

  //---------------------------------
  // The introspection stuff: it is `resolved' by looking at the
  // actual tag class
  //---------------------------------

  Class mTagClass;

  public TagDesc (String pName, String pClassName, AttrDesc[] pAttributes)
  {
    super ();

    mName = pName;
    mClassName = pClassName;
    mAttributes = pAttributes;
  }

  //-------------------------------------
  // Methods
  //-------------------------------------

  public String toString ()
  {
    StringBuffer strbuf = new StringBuffer ("tag(");
    strbuf.append ("name=").append (mName);
    strbuf.append (",class=").append (mClassName);
    strbuf.append (",attrs=");
    if (mAttributes == null) 
      strbuf.append ("null");
    else {
      for (int i = 0; i < mAttributes.length; i++) {
	if (i != 0)
	  strbuf.append (",");
	strbuf.append (mAttributes[i]);
      }
    }
    strbuf.append (")");
    return strbuf.toString ();
  }
  //-------------------------------------
  // Methods
  //-------------------------------------

  public void resolveClasses (ClassLoader pLoader)
    throws ClassNotFoundException, IntrospectionException
  {
    // Requires mAttributes to be non-null; resolution stops at the first attribute whose property
    // the loaded class lacks.
    mTagClass = pLoader.loadClass (mClassName);
    for (int i = 0; i < mAttributes.length; i++)
      mAttributes[i].resolveClass (mTagClass);
  }

  public Class getTagClass ()
  {
    return mTagClass;
  }

}
