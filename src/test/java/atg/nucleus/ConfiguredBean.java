/*
 * A bean whose setters Nucleus calls while applying a component's properties. As a GenericService
 * it also carries the running state and absolute name that the tests read. mOther refers to
 * another ConfiguredBean, which lets tests check references and linked sub-properties.
 */
package atg.nucleus;

/**
 * A component of the test layers, with a property of each kind a
 * .properties file sets.
 */
public class ConfiguredBean extends GenericService {
  String mTitle;
  int mCount;
  String[] mTags;
  String mGreeting;
  ConfiguredBean mOther;
  String mOtherTitle;

  public String getTitle() { return mTitle; }
  public void setTitle(String pTitle) { mTitle = pTitle; }
  public int getCount() { return mCount; }
  public void setCount(int pCount) { mCount = pCount; }
  public String[] getTags() { return mTags; }
  /**
   * The array is stored and returned as given, so callers share it.
   */
  public void setTags(String[] pTags) { mTags = pTags; }
  public String getGreeting() { return mGreeting; }
  public void setGreeting(String pGreeting) { mGreeting = pGreeting; }
  public ConfiguredBean getOther() { return mOther; }
  public void setOther(ConfiguredBean pOther) { mOther = pOther; }
  public String getOtherTitle() { return mOtherTitle; }
  public void setOtherTitle(String pOtherTitle) { mOtherTitle = pOtherTitle; }
}
