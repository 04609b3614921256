/*
 * A name-and-URL entry that NavHistoryCollector stores when a page passes a plain name instead of
 * an object. It keeps Object's identity equality, so NavHistory's contains and popTo match only
 * the same instance, not another item with equal fields.
 */
package atg.repository.servlet;

public class NavHistoryItem {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/repository/servlet/NavHistoryItem.java#3 $$Change: 1174377 $";
  
  String mName;

  public void setName(String pName) {
    mName = pName;
  }
  public String getName() {
      return mName;
  }
  public String getDisplayName() {
    return getName();
  }

  String mUrl;
  public void setUrl(String pUrl) {
    mUrl = pUrl;
  }
  public String getUrl() {
    return mUrl;
  }
  
  // this item is not backed by a repository, so it has no real id
  public String getRepositoryId() {
    return "none";
  }

  public NavHistoryItem(String pName, String pUrl) {
    mUrl = pUrl;
    mName = pName;
  }
  
  
  
  public String toString () {
      return "NavHistoryItem : " + getUrl() + " " + getName();
  }
  

}
