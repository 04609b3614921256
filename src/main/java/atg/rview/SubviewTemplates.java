package atg.rview;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * 
 * This class represents a list of templates for a set of subviews
 * declared on a template.  It keeps a Hashtable of
 * SubviewTemplate's, by name, and works like a Hashtable.
 * <p>
 * It may also be used as a member of a SubviewTemplate to contain
 * its subviews.
 * <p>
 * <b>Implementation note:  This class and all classes
 * within the atg.rview packages which implement java.io.Serializable
 * are internal implementation details.  <i>NO OTHER PACKAGE
 * SHOULD DEPEND UPON ANY FIELDS OR METHODS OF EITHER THE CLASSES
 * THEMSELVES OR THE DATA STORED IN INSTANCES OF THESE CLASSES.</i></b>
 * <i>End of Implementation note.</i>
 * 
 */

class SubviewTemplates {

  //-------------------------------------
  // Class version string
  
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/rview/SubviewTemplates.java#3 $$Change: 1174377 $";

  //-------------------------------------
  // Properties
  
  // templates
  
  Dictionary mTemplates;
  
  //-------------------------------------
  // Constructors
  
  /**
   *
   * This constructor initializes an empty set of SubviewTemplate's.
   *
   **/
  
  public SubviewTemplates() {
    mTemplates = new Hashtable();
  }
  
  
  /**
   *
   * This method adds a SubviewTemplate to this
   * set of SubviewTemplates
   *
   * @param pTemplate the SubviewTemplate
   * to add.
   **/
  
  public void addTemplate(SubviewTemplate pTemplate) {
    // Templates are keyed by getName(), not the full name, so a second template with the same
    // short name replaces the first. Hashtable throws NullPointerException for a null name.
    mTemplates.put(pTemplate.getName(), pTemplate);
  }
  

  /**
   *
   * This method finds a SubviewTemplate with the given name.
   *
   * @param pName the name of the SubviewTemplate
   * to find.
   **/
  
  public SubviewTemplate getTemplate(String pName) {
    // An unknown name returns null, and a null name throws NullPointerException.
    return (SubviewTemplate) mTemplates.get(pName);
  }

  public Enumeration getSubviewNames() {
    // Names come in Hashtable order, not insertion order.
    return mTemplates.keys();
  }
}
