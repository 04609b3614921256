package atg.xml.service;

import java.util.Objects;
import org.xml.sax.ErrorHandler;

/**
 * Names a DOM document parsed from a property of a repository item: the item, the property,
 * the content's time stamp and the parse flags. A newer time stamp makes a new key, so a changed
 * document is parsed again.
 */
public class DocumentCacheKey
{
  final Object mItem;
  final String mPropertyName;
  final long mTimeStamp;
  final boolean mValidate;
  final boolean mLoadDTD;
  transient ErrorHandler mErrorHandler;

  /**
   * @param pItem the repository item
   * @param pPropertyName the property holding the XML (a String or byte[])
   * @param pTimeStamp the content's time stamp
   * @param pValidate whether to validate
   * @param pLoadDTD whether to load the DTD
   */
  public DocumentCacheKey(Object pItem, String pPropertyName, long pTimeStamp, boolean pValidate,
                          boolean pLoadDTD) {
    mItem = pItem;
    mPropertyName = pPropertyName;
    mTimeStamp = pTimeStamp;
    mValidate = pValidate;
    mLoadDTD = pLoadDTD;
  }

  /** @return the item */
  public Object getItem() {
    return mItem;
  }

  /** @return the property name */
  public String getPropertyName() {
    return mPropertyName;
  }

  /** @return whether to validate */
  public boolean isValidate() {
    return mValidate;
  }

  /** @return whether to load the DTD */
  public boolean isLoadDTD() {
    return mLoadDTD;
  }

  /** @param pErrorHandler told of parse problems; not part of the key */
  public void setErrorHandler(ErrorHandler pErrorHandler) {
    mErrorHandler = pErrorHandler;
  }

  /** @return the error handler */
  public ErrorHandler getErrorHandler() {
    return mErrorHandler;
  }

  public boolean equals(Object pOther) {
    if (!(pOther instanceof DocumentCacheKey)) return false;
    DocumentCacheKey k = (DocumentCacheKey) pOther;
    return Objects.equals(mItem, k.mItem) && Objects.equals(mPropertyName, k.mPropertyName) &&
      mTimeStamp == k.mTimeStamp && mValidate == k.mValidate && mLoadDTD == k.mLoadDTD;
  }

  public int hashCode() {
    return Objects.hash(mItem, mPropertyName, mTimeStamp, mValidate, mLoadDTD);
  }

  public String toString() {
    return "DocumentCacheKey[" + mItem + "." + mPropertyName + "@" + mTimeStamp + "]";
  }
}
