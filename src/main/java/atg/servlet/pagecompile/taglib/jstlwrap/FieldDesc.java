/*
 * Pairs a field's name with its class: both are set once in the constructor and only read
 * afterwards through getters, and the constructor accepts either value without checks.
 */
package atg.servlet.pagecompile.taglib.jstlwrap;

/**
 *
 * <p>A description of a field: its name and its class.
 *
 **/

class FieldDesc 
{
  //-------------------------------------
  // Class version string
  //-------------------------------------

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/servlet/pagecompile/taglib/jstlwrap/FieldDesc.java#3 $$Change: 1174377 $";

  //-------------------------------------

  String mName;
  public String getName () {return mName;}

  Class mFieldClass;
  public Class getFieldClass () 
  {
    return mFieldClass;
  }

  public FieldDesc (String pName, Class pFieldClass)
  {
    super ();

    mName = pName;
    mFieldClass = pFieldClass;
  }
}
