/*
 * Holds one component name and an ordered list of SavedProperty entries, which are appended
 * through addSavedProperty and read back either by position or by a linear search on the property
 * name.
 */
package atg.servlet.sessionsaver;

import java.util.Vector;

public class SavedComponent 
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/servlet/sessionsaver/SavedComponent.java#3 $$Change: 1174377 $";
 
  String mComponentName;
  public String 
  getComponentName()
  {
    return mComponentName;
  }

  public void 
  setComponentName(String pComponentName)
  {
    mComponentName = pComponentName;
  }

  Vector mProperties = new Vector();

  public
  SavedComponent()
  {
  }

  public
  SavedComponent (String pComponentName)
  {
    setComponentName(pComponentName);
  }

  public int 
  getSavedPropertyCount()
  {
    return mProperties.size();
  }

  public SavedProperty 
  getSavedProperty(int pIndex)
  {
    return (SavedProperty)mProperties.elementAt(pIndex);
  }
 /**
   * Use mapping if this turns out to be slow
   * and does not break when the order changes at runtime.
   */
  public SavedProperty 
  getSavedProperty(String pPropertyName)
  {
    // Scans in insertion order and returns the first property whose name equals pPropertyName, so
    // when names repeat the earliest added entry wins; every stored property must have a non-null
    // name or the equals call throws.
    for (int i = 0; i < getSavedPropertyCount(); i++) {
      SavedProperty sp = getSavedProperty(i);
      if (sp.getPropertyName().equals(pPropertyName))         
        return sp;       
    }    
    // Null means no property with that name was ever added to this component.
    return null;
  }

  public void
  addSavedProperty (SavedProperty pProperty)
  {
    mProperties.addElement (pProperty);
  }
}
