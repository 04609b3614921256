package atg.servlet.pagecompile.taglib.jstlwrap;

import java.util.Map;

/**
 *
 * <p>A wrapper description for a tag class, carrying its TagDesc.
 *
 **/

class TagWrapperDesc extends WrapperDesc {

  //-------------------------------------
  // Class version string
  //-------------------------------------

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/servlet/pagecompile/taglib/jstlwrap/TagWrapperDesc.java#3 $$Change: 1174377 $";

  //-------------------------------------

  /**
   * The name of the pojo's TagDesc in the data map we're passed.
   **/

  public static final String KEY_TAG_DESC = "atg.servlet.pagecompile.taglib.jstlwrap.TagDesc";

  /**
   * The pojo's TagDesc.
   **/

  TagDesc mTagDesc;

  /**
   * get the attributes from the tag descriptor.
   **/

  public AttrDesc[] getAttributes () {
    // This returns the TagDesc's current array. A later mergeAttributes there replaces the array,
    // so a copy obtained earlier lacks the added attributes.
    return mTagDesc.getAttributes ();
  }

  /**
   * Get an instance of a TagWrapperDesc.  We pass a map from which
   * we're expected to find the TagDesc for the tag class we're given.
   **/
    
  TagWrapperDesc (Class pWrappedClass, Class pSuperClass, Map pData) {
    super (pWrappedClass, pSuperClass);
    // The TagDesc must be stored under KEY_TAG_DESC. If it is absent, mTagDesc stays null and
    // getAttributes throws NullPointerException.
    mTagDesc = (TagDesc) pData.get(KEY_TAG_DESC);
  }
  
}
