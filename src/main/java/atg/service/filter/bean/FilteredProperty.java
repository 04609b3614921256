package atg.service.filter.bean;

/**
 * This class wraps the output of the filter for a simple property
 * (boolean, String, double, etc). An instance of the class is used rather
 * than merely outputting just the property value so that the id of the filter
 * is available to the frontend system
 * 
 * 
 */
public class FilteredProperty
{
  //----------------------------------------------------------------------
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/service/filter/bean/FilteredProperty.java#3 $$Change: 1174377 $";

  /** Serial version UID */
  public static final long serialVersionUID = CLASS_VERSION.hashCode();

  /**
   * mFilterId
   */
  private String mFilterId;

  /**
   * mPropertyValue
   */
  private Object mPropertyValue;

  /**
   * The value is paired with its filter id so the consumer can tell which filter produced it.
   * Neither argument is checked for null.
   */
  public FilteredProperty(String pFilterId, Object pPropertyValue)
  {
    super();
    this.mFilterId = pFilterId;
    this.mPropertyValue = pPropertyValue;
  }

  /**
   * Gets mFilterId.
   */
  public String getFilterId()
  {
    return mFilterId;
  }

  /**
   * Sets mFilterId.
   */
  public void setFilterId(String pFilterId)
  {
    mFilterId = pFilterId;
  }

  /**
   * Gets mPropertyValue.
   */
  public Object getPropertyValue()
  {
    return mPropertyValue;
  }

  /**
   * Sets mPropertyValue.
   */
  public void setPropertyValue(Object pPropertyValue)
  {
    // Both fields stay mutable after construction.
    mPropertyValue = pPropertyValue;
  }

}
