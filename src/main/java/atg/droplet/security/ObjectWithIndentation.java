package atg.droplet.security;

import java.util.Dictionary;
import java.util.Enumeration;

//--------------------------------------------------------------------------------
/**
 * This class just wraps up an object in a indentation friendly
 * container.  The container has an <pre>indentationLevel</pre> property
 * which is initialized with the <pre>level</pre> argument of
 * the constructor.  The <pre>indentStrings</pre> property
 * provides a Dictionary-like interface for access to string (blank displays)
 * that you should display in your HTML rendering in front of rows.
**/
public class ObjectWithIndentation
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/droplet/security/ObjectWithIndentation.java#3 $$Change: 1174377 $";
  //-----------------------------------
  // Private Members
  //-----------------------------------
  int mLevel=-1;
  private Object mObject=null;


  //-----------------------------------
  // INDENTATION LEVEL PROPERTY
  //-----------------------------------

  // beaninfo: The indentation level.  Defaults to -1.
  // positive numbers result in printing something.
  public int getIndentationLevel()
  {
    // Stays -1 when the no-argument constructor is used. The level can only be set at construction
    // because its setter is private.
    return mLevel;
  }

  private void setIndentationLevel(int pLevel)
  {
    mLevel = pLevel;
  }

  //-----------------------------------
  // PROPERTY: Object
  //-----------------------------------

  public Object getObject()
  {
    return mObject;
  }

  public void setObject(Object pObject)
  {
    mObject = pObject;
  }


  //-----------------------------------
  /**
   * Creates an object from given object and integer level.
  **/
  public ObjectWithIndentation(Object pObject, int pLevel)
  {
    setObject(pObject);
    setIndentationLevel(pLevel);
  }
  

  //-----------------------------------
  /** Creates a blank object. */
  public ObjectWithIndentation()
  {
  }  

  public Dictionary getIndentStrings()
  {
    return new IndentDictionary();
  }

  
  //-----------------------------------
  // INNER CLASS
  //-----------------------------------
  class IndentDictionary
    extends Dictionary
  {
    public static final String CLASS_VERSION =
      "$Id: //product/DAS/version/11.2/Java/atg/droplet/security/ObjectWithIndentation.java#3 $$Change: 1174377 $";

    public int size()
    {
      // The dictionary answers any key, so it reports an unbounded size and is never empty even
      // though it stores nothing.
      return Integer.MAX_VALUE;
    }

    public boolean isEmpty()
    {
      return false;
    }

    public Enumeration keys()
    {
      throw new UnsupportedOperationException();
    }

    public Enumeration elements()
    {
      throw new UnsupportedOperationException();
    }

    public Object get(Object pKey)
    {
      // A null key yields null rather than an empty string.
      if (pKey==null)
        return null;

      String keyText = pKey.toString();

      // An empty key, or a level of 0 or below (including the default -1), yields "".
      if (keyText.length()==0||mLevel<=0)
        return "";

      else {
        // The capacity is exact: level 3 with key "--" gives "------", 6 characters.
        StringBuffer sb = new StringBuffer(mLevel*keyText.length());

        for(int i=0;i<mLevel;i++)
          sb.append(keyText);

        return sb.toString();
      }

    }

    
    //-----------------------------------
    /**
     * Unsupported.
    **/
    public Object put(Object pKey, Object pValue)
    {
      throw new UnsupportedOperationException();
    }

    //-----------------------------------
    /**
     * Unsupported.
    **/
    public Object remove(Object pKey)
    {
      throw new UnsupportedOperationException();
    }

  }

}
