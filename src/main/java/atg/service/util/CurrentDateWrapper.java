/*
 * Extends CurrentDate but forwards each date and time property to another CurrentDate, chosen
 * afresh on each call by getWrapped. That target is the component named by currentDatePath,
 * resolved through the current servlet request, or else the internalCurrentDate fallback. The
 * getters, setters and package-level validate, calculate and setup hooks all go through
 * getWrapped, so at least one source must be available or the forwarding calls get a null target.
 * setupBeanInfo attaches this package's drop-down editors to the wrapper's bean properties by
 * name.
 */
package atg.service.util;

import atg.servlet.ServletUtil;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Dictionary;
import java.util.Hashtable;

//------------------------------------------------------------------------------
/**
 * This class is used to provide a useful wrapper for the CurrentDate
 * component so that it can easily be used with forms, etc.
 */

public class CurrentDateWrapper extends CurrentDate {

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/service/util/CurrentDateWrapper.java#3 $$Change: 1174377 $";

  //--------------------------------------------------------------------------
  /** Cache the path to the CurrentDate component. */

  private String mCurrentDatePath;

  /** A local CurrentDate component used when the path is not available. */

  private CurrentDate mInternalCurrentDate;

  //--------------------------------------------------------------------------

  public void setCurrentDatePath(String pCurrentDatePath) {
    // Only the path string is kept; it is resolved again on every getWrapped call rather than
    // being turned into a stored component.
    mCurrentDatePath = pCurrentDatePath;
  }

  public String getCurrentDatePath() {
    return mCurrentDatePath;
  }

  //--------------------------------------------------------------------------

  public void setInternalCurrentDate(CurrentDate pInternalCurrentDate) {
    // This component is used only when no path is set, no request is active, or resolving the path
    // yields null.
    mInternalCurrentDate = pInternalCurrentDate;
  }

  public CurrentDate getInternalCurrentDate() {
    return mInternalCurrentDate;
  }

  //--------------------------------------------------------------------------
  /**
   * Return the appropriate instance of the current date. The
   * currently defined request is used to see if the CurrentDate
   * component can be located and resolved. If it can be located,
   * it is returned as the wrapped object. If it cannot be located,
   * then the locally defined CurrentDate object is returned instead.
   */

  protected CurrentDate getWrapped() {
    // Starts null so that, when neither source is available, null is what gets returned.
    CurrentDate oCurrentDate = null;

    // See if we have a path to the current date, if so, try to resolve it and
    // set it as the current date to use.

    if ((getCurrentDatePath()!=null)&&(ServletUtil.getCurrentRequest()!=null)) {
      // The resolved object is cast to CurrentDate, so a component of another type at that path
      // throws ClassCastException here.
      oCurrentDate = (CurrentDate)ServletUtil.getCurrentRequest().resolveName(getCurrentDatePath(), false);
    }

    // If we didn't resolve the current date from the servlet request, then
    // use the internal date to be safe.

    if ((oCurrentDate==null)&&(getInternalCurrentDate()!=null)) {
      // The request-resolved component always wins; the internal one is reached only as a
      // fallback.
      oCurrentDate = getInternalCurrentDate();
    }

    // Can be null; calculateDate is the only forwarder in this class that checks for that before
    // calling through.
    return oCurrentDate;
  }

  //--------------------------------------------------------------------------

  public void setMinimizeDateConstruction(boolean pMinimizeDateConstruction) {
    // The setting lands on whichever component is resolved at this moment, so with a request
    // active it changes the request-resolved component, not the internal one.
    getWrapped().setMinimizeDateConstruction(pMinimizeDateConstruction);
  }

  public boolean isMinimizeDateConstruction() {
    return getWrapped().isMinimizeDateConstruction();
  }

  //--------------------------------------------------------------------------

  public long getNextDate() {
    // Answered entirely by the wrapped component; none of the wrapper's inherited CurrentDate
    // fields are read or updated.
    return getWrapped().getNextDate();
  }

  //--------------------------------------------------------------------------

  public long getNextHour() {
    return getWrapped().getNextHour();
  }

  //--------------------------------------------------------------------------

  public long getNextMinute() {
    return getWrapped().getNextMinute();
  }

  //--------------------------------------------------------------------------

  public long getNextSecond() {
    return getWrapped().getNextSecond();
  }

  //--------------------------------------------------------------------------

  public long getTime() { return getWrapped().getTime();}

  //--------------------------------------------------------------------------

  public void setTime(long pTime) { getWrapped().setTime(pTime); }

  //--------------------------------------------------------------------------

  public Date getTimeAsDate() { return getWrapped().getTimeAsDate(); }

  //--------------------------------------------------------------------------

  public Timestamp getTimeAsTimestamp() { return getWrapped().getTimeAsTimestamp(); }

  //--------------------------------------------------------------------------

  public void setTimeAsDate(Date pDate) { getWrapped().setTimeAsDate(pDate); }

  //--------------------------------------------------------------------------

  public int getYear() { return getWrapped().getYear(); }

  //--------------------------------------------------------------------------

  public int getMonth() { return getWrapped().getMonth(); }

  //--------------------------------------------------------------------------

  public String getMonthName() { return getWrapped().getMonthName(); }

  //--------------------------------------------------------------------------

  public String getShortMonthName() { return getWrapped().getShortMonthName(); }

  //--------------------------------------------------------------------------

  public int getDate() { return getWrapped().getDate(); }

  //--------------------------------------------------------------------------

  public Date getDateAsDate() { return getWrapped().getDateAsDate(); }

  //--------------------------------------------------------------------------

  public int getHour() { return getWrapped().getHour(); }

  //--------------------------------------------------------------------------

  public Date getHourAsDate() { return getWrapped().getHourAsDate(); }

  //--------------------------------------------------------------------------

  public int getMinute() {
    // Like every one-line forwarder here, this re-resolves the target through getWrapped, so
    // successive getters each read from the component resolved at the time of their own call.
    return getWrapped().getMinute();
  }

  //--------------------------------------------------------------------------

  public Date getMinuteAsDate() { return getWrapped().getMinuteAsDate(); }

  //--------------------------------------------------------------------------

  public int getSecond() { return getWrapped().getSecond(); }

  //--------------------------------------------------------------------------

  public Date getSecondAsDate() { return getWrapped().getSecondAsDate(); }

  //--------------------------------------------------------------------------

  public int getDayOfWeek() { return getWrapped().getDayOfWeek(); }

  //--------------------------------------------------------------------------

  public String getDayOfWeekName() { return getWrapped().getDayOfWeekName(); }

  //--------------------------------------------------------------------------

  public String getShortDayOfWeekName() { return getWrapped().getShortDayOfWeekName(); }

  //--------------------------------------------------------------------------

  public int getDayOfWeekInMonth() { return getWrapped().getDayOfWeekInMonth(); }

  //--------------------------------------------------------------------------

  public int getWeekOfMonth() { return getWrapped().getWeekOfMonth(); } 
  
  //--------------------------------------------------------------------------

  public String getEpochTime() { return getWrapped().getEpochTime(); }

  //--------------------------------------------------------------------------

  void validateDate() { getWrapped().validateDate(); }

  //--------------------------------------------------------------------------

  void validateHour() { getWrapped().validateHour(); }

  //--------------------------------------------------------------------------

  void validateMinute() { getWrapped().validateMinute(); }

  //--------------------------------------------------------------------------

  void validateSecond() { getWrapped().validateSecond(); }

  //--------------------------------------------------------------------------

  synchronized void calculateDate() {
    // A null target makes this a no-op instead of an exception; the lock taken is the wrapper's
    // own, not the wrapped component's.
    if (getWrapped()!=null)
      getWrapped().calculateDate();
  }

  //--------------------------------------------------------------------------

  synchronized void setupFromDate(Date pDate) {
    // Synchronizing here only serializes callers of this wrapper; any locking inside the wrapped
    // component is separate.
    getWrapped().setupFromDate(pDate);
  }

  //--------------------------------------------------------------------------

  synchronized void setupNextFields(Date pDate) {
    getWrapped().setupNextFields(pDate);
  }

  //--------------------------------------------------------------------------

  static void setupBeanInfo() {
    // Declared as a raw Dictionary, so the lookup further down must cast its result back to Class.
    Dictionary d =  new Hashtable<String,Class<?>>();

    // Keys must match the property names Introspector derives from accessors, such as getMonthName
    // giving monthName; a key with no matching property is simply never looked up.
    d.put("month", CurrentDateMonthPropertyEditor.class);
    d.put("monthName", CurrentDateMonthNamePropertyEditor.class);
    d.put("shortMonthName", CurrentDateShortMonthNamePropertyEditor.class);
    d.put("date", CurrentDateDatePropertyEditor.class);
    d.put("dayOfWeek", CurrentDateDayOfWeekPropertyEditor.class);
    d.put("dayOfWeekName", CurrentDateDayOfWeekNamePropertyEditor.class);
    d.put("shortDayOfWeekName", CurrentDateShortDayOfWeekNamePropertyEditor.class);
    d.put("dayOfWeekInMonth", CurrentDateDayOfWeekInMonthPropertyEditor.class);
    d.put("weekOfMonth", CurrentDateWeekOfMonthPropertyEditor.class);

    BeanInfo bi;

    try {
      Class<CurrentDateWrapper> cl = CurrentDateWrapper.class;
      bi = Introspector.getBeanInfo(cl);
      PropertyDescriptor[] pds = bi.getPropertyDescriptors();
      // The null check covers a BeanInfo that returns no descriptor array.
      for (int i=0;pds!=null && i<pds.length;i++) {
        PropertyDescriptor pd = pds[i];
        if (pd != null) {
          // Properties without an entry get null and keep whatever editor they already have.
          Class<?> peclass = (Class<?>)d.get(pd.getName());
          if (peclass != null) {
            pd.setPropertyEditorClass(peclass);
          }
        }
      }
    } catch (IntrospectionException exc) {
      // An introspection failure is only printed; no editor classes are set and nothing is thrown
      // to the caller.
      exc.printStackTrace();
    }
  }
}
