package atg.nucleus;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Thrown when a component's configuration cannot be applied.  It may carry
 * the property that failed, the exception at its root, and the exceptions of
 * several properties ("parent exceptions") when it collects them.
 */
public class ConfigurationException extends Exception {

  static final long serialVersionUID = 1L;

  /** The property that could not be set */
  String mPropertyName;

  /** Collected exceptions of single properties */
  Vector<ConfigurationException> mParentExceptions;

  /** Creates an exception without a message. */
  public ConfigurationException() {
  }

  /**
   * @param pMessage the message
   */
  public ConfigurationException(String pMessage) {
    super(pMessage);
  }

  /**
   * @param pMessage the message
   * @param pRootException the cause
   */
  public ConfigurationException(String pMessage, Throwable pRootException) {
    super(pMessage, pRootException);
  }

  /**
   * @param pRootException the cause
   */
  public ConfigurationException(Throwable pRootException) {
    super(pRootException);
  }

  /**
   * @param pMessage the message
   * @param pPropertyName the property that failed
   * @param pRootException the cause
   */
  public ConfigurationException(String pMessage, String pPropertyName, Throwable pRootException) {
    super(pMessage, pRootException);
    mPropertyName = pPropertyName;
  }

  /** @return the property that failed, or null */
  public String getPropertyName() {
    return mPropertyName;
  }

  /** @param pPropertyName the property that failed */
  public void setPropertyName(String pPropertyName) {
    mPropertyName = pPropertyName;
  }

  /** @return the cause, or null */
  public Throwable getRootException() {
    return getCause();
  }

  /**
   * Adds the exception of one property to this one.
   * @param pException the exception
   */
  public void addParentException(ConfigurationException pException) {
    if (mParentExceptions == null) mParentExceptions = new Vector<>();
    mParentExceptions.addElement(pException);
  }

  /** @return the collected exceptions, maybe none */
  public Enumeration getParentExceptions() {
    if (mParentExceptions == null) return Collections.emptyEnumeration();
    return mParentExceptions.elements();
  }

  @Override
  public String toString() {
    String s = super.toString();
    if (mPropertyName != null) s = s + " (property " + mPropertyName + ")";
    if (getCause() != null) s = s + ": " + getCause();
    return s;
  }
}
