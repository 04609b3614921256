/*
 * Keeps an ordered list of SavedComponent entries together with a cached array of their names.
 * Adding a component clears the cache while holding the object's lock, and getComponentNames
 * rebuilds it under the same lock on its next call, so callers get the same array instance until
 * another component is added.
 */
package atg.servlet.sessionsaver;

import java.util.Vector;

/**
 * This holds named components with properties that
 * are ClusterableComponents and their priorities
 * for the session saver utility.
 */
public class SavedComponents {

  /**
   * Revision
   */
  public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/servlet/sessionsaver/SavedComponents.java#3 $$Change: 1174377 $";
 
  Vector mComponents = new Vector();

  String[] mComponentNames = null;
  
  public int 
  getSavedComponentCount()
  {
    return mComponents.size();
  }

  public SavedComponent 
  getSavedComponent(int pIndex)
  {
    return (SavedComponent)mComponents.elementAt(pIndex);
  }
  
  public SavedComponent 
  getSavedComponent(String pName)
  {
    int ix = getSavedComponentIndex(pName);
    if (ix < 0)
      return null;
    return getSavedComponent(ix);
  }

  public int 
  getSavedComponentIndex(String pName)
  {    
    // Linear search in insertion order where the first matching name wins; -1 signals no match,
    // which getSavedComponent(String) turns into a null result.
    for (int i = 0; i < getSavedComponentCount(); i++) {
      SavedComponent sc = getSavedComponent(i);
      if (sc.getComponentName().equals(pName))         
        return i;
    }   
    return -1;
  }

  public synchronized void
  addSavedComponent (SavedComponent pComponent)
  {
    mComponents.addElement (pComponent);
    // Dropping the cached names forces the next getComponentNames call to rebuild the array so the
    // new component's name appears in it.
    mComponentNames = null;
  }



  /** 
   * @return an array of component names that does not change between calls to this method.
   */
  public String[]
  getComponentNames ()
  {
    synchronized (this) {
      if (mComponentNames == null) {        
        String [] componentNames = new String[getSavedComponentCount()];
        for (int i = 0; i < getSavedComponentCount(); i++) {          
          componentNames [i] = getSavedComponent (i).getComponentName ();
        }      
        mComponentNames = componentNames;
      }
    } 
    return mComponentNames;
  }
  
}
