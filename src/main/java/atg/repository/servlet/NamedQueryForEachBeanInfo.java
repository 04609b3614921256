package atg.repository.servlet;

import atg.droplet.DropletBeanInfo;
import atg.droplet.ParamDescriptor;
import atg.repository.Repository;
import atg.servlet.DynamoServlet;

import java.beans.BeanDescriptor;

import javax.transaction.TransactionManager;

//----------------------------------------------------------------
// C L A S S   N A M E D  Q U E R Y  F O R  E A C H   B E A N   I N F O
//----------------------------------------------------------------
/**
 * Bean info for the NamedQueryForEach servlet bean, describing its input,
 * output and error parameters.
 */
//----------------------------------------------------------------------------
// 
public class NamedQueryForEachBeanInfo extends  DropletBeanInfo
{
  //----------------------------------------
  /** Class version identifier */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/repository/servlet/NamedQueryForEachBeanInfo.java#3 $$Change: 1174377 $";


  //---------------------------------------------------------------------
  // CONSTANTS
  //---------------------------------------------------------------------


  //---------------------------------------
  /** Component where the bean will be placed */
  public static final String FUNCTIONAL_COMPONENT_CATEGORY = "Servlet Beans";

  //---------------------------------------
  /** Where the bean will be seen for development building */
  public static final String FEATURE_COMPONENT_CATEGORY = "Repository";  

  //---------------------------------------------
  /** array description of output path variables */
  private static final ParamDescriptor[] sOutputDescriptors = {
      new ParamDescriptor("index", 
          "loop index (0-based)", Integer.class, false, false), 
      new ParamDescriptor("count", 
          "loop count (1-based)", Integer.class, false, false), 
      new ParamDescriptor("size", 
          "array size", Integer.class, false, false),
      new ParamDescriptor("element", 
          "current array element", Object.class, false, false),
      new ParamDescriptor("key", 
          "current key if the array is a Dictionary", Object.class, true, false), 
    };

  //---------------------------------------------
  /** array description of error path variables */
  private static final ParamDescriptor[] sErrorDescriptors = {
      new ParamDescriptor("repositoryException", 
          "repository exception", Object.class, true, false), 
    };
  
  //-------------------------------------
  /** array description of input parameters */
  private static final ParamDescriptor[] sParamDescriptors = {
      new ParamDescriptor("queryName", "The name of a Named Query to execute", String.class, false, true),
      new ParamDescriptor("inputParams", "A comma-separated array of values for every " +
      "parameter that is required by the named query being executed. " +
        "You can provide the value of a request parameter by using the :param_name syntax " + 
        "as one of the comma-separated values", String[].class, true, true), 
      new ParamDescriptor("repository", "The nucleus component path name of the repository.", Repository.class, false, false),
      new ParamDescriptor("itemDescriptor", "The item descriptor naming the item type to query.", String.class, false, false),
      new ParamDescriptor("transactionManager", "The transaction manager component to use if any.", TransactionManager.class, true, false),
      new ParamDescriptor("outputStart", "Rendered before any output tags, if array is not empty.", DynamoServlet.class, true, true),
      new ParamDescriptor("outputEnd", "Rendered after any output tags, if array is not empty.", DynamoServlet.class, true, true),
      new ParamDescriptor("output", "Rendered once for each array element", DynamoServlet.class, false, true, sOutputDescriptors),
      new ParamDescriptor("empty", "Rendered if array is empty", DynamoServlet.class, true, true),
      new ParamDescriptor("error", "Rendered if there is an error constructing or executing query.", DynamoServlet.class, true, true, sErrorDescriptors), 
    };

  //---------------------------------------------------------------------
  // PROPERTIES
  //---------------------------------------------------------------------
  
  //---------------------------------------
  /** Description of bean to AppBuilder */
  private static final BeanDescriptor sBeanDescriptor =
    createBeanDescriptor(NamedQueryForEach.class, null,  
                         "This servlet renders an output parameter once for each row returned by a Named Query.",
                         sParamDescriptors,
                         FUNCTIONAL_COMPONENT_CATEGORY,
                         FEATURE_COMPONENT_CATEGORY);
                         
                         
  /**
   * Adds nothing to the superclass. All descriptor data sits in static fields, so every instance
   * shares one descriptor.
   */
  public NamedQueryForEachBeanInfo() {
    super();

  }


  /**
   * Get the bean descriptor
   */
  public BeanDescriptor getBeanDescriptor() {
    // Returns the same descriptor on every call. Static fields initialize in textual order, so
    // sOutputDescriptors and sErrorDescriptors must stay above sParamDescriptors, and that above
    // sBeanDescriptor; moving a table below its user hands a null array to the builder. On the
    // output path, index and count differ by one: for three elements, index runs 0 to 2, count
    // runs 1 to 3, and size is 3.
    return sBeanDescriptor;
  }
}
