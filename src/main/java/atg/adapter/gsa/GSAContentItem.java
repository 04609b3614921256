package atg.adapter.gsa;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import javax.transaction.Transaction;

import atg.repository.RepositoryItem;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.content.ContentRepositoryItem;

/**
 * An item of a content item descriptor (a ContentRepositoryItem): its path comes from the
 * path property, or from its folder's path and its name property, or is its id; its content,
 * length and last modified time come from the content properties of the descriptor.
 */
public class GSAContentItem extends GSAItem implements ContentRepositoryItem {

  static final long serialVersionUID = 1L;

  /**
   * @param pItemDescriptor the item descriptor
   * @param pId the raw id
   * @param pTransient true if the item is not stored yet
   * @param pTransaction the transaction the item is created in, or null
   */
  public GSAContentItem(GSAItemDescriptor pItemDescriptor, GSAId pId, boolean pTransient, Transaction pTransaction) {
    super(pItemDescriptor, pId, pTransient, pTransaction);
  }

  /** @return the value of the property, or null if the descriptor has none */
  Object valueOf(RepositoryPropertyDescriptor pProperty) {
    return pProperty == null ? null : getPropertyValue(pProperty);
  }

  /** @return the path of the item in its repository */
  public String getItemPath() {
    GSAItemDescriptor desc = getGSAItemDescriptor();
    if (desc.getUseIdForPath())
      return getRepositoryId();
    if (desc.getContentPathProperty() != null)
      return (String) valueOf(desc.getContentPathProperty());
    String separator = desc.getGSARepository().getPathSeparator();
    String parentPath = "";
    Object parent = valueOf(desc.getFolderIdProperty());
    if (parent != null && !(parent instanceof RepositoryItem)) {
      GSAItemDescriptor fid = desc.getGSARepository().getFolderItemDescriptor();
      parent = (fid == null) ? null : lookupItem(fid, parent);
    }
    // a GSAFolder is a GSAContentItem too
    if (parent instanceof GSAContentItem)
      parentPath = ((GSAContentItem) parent).getItemPath();
    Object name = valueOf(desc.getContentNameProperty());
    String n = (name == null) ? "" : name.toString();
    if (parentPath == null)
      parentPath = "";
    if (parentPath.endsWith(separator))
      return parentPath + n;
    return parentPath + separator + n;
  }

  /** @return the content of the item as a stream, or null */
  public InputStream getContentByKey(Object pKey) {
    Object content = valueOf(getGSAItemDescriptor().getContentProperty());
    if (content == null)
      return null;
    if (content instanceof InputStream)
      return (InputStream) content;
    if (content instanceof byte[])
      return new ByteArrayInputStream((byte[]) content);
    if (content instanceof File) {
      try {
        return new FileInputStream((File) content);
      }
      catch (IOException exc) {
        return null;
      }
    }
    return new ByteArrayInputStream(content.toString().getBytes(StandardCharsets.UTF_8));
  }

  /** @return the length of the content in bytes, or -1 if not known */
  public long getContentLength(Object pKey) {
    Object length = valueOf(getGSAItemDescriptor().getContentLengthProperty());
    if (length instanceof Number)
      return ((Number) length).longValue();
    Object content = valueOf(getGSAItemDescriptor().getContentProperty());
    if (content instanceof byte[])
      return ((byte[]) content).length;
    if (content instanceof File)
      return ((File) content).length();
    if (content instanceof String)
      return ((String) content).getBytes(StandardCharsets.UTF_8).length;
    return -1;
  }

  /** @return the last modified time of the content in ms, or -1 if not known */
  public long getContentLastModified(Object pKey) {
    Object modified = valueOf(getGSAItemDescriptor().getLastModifiedProperty());
    if (modified instanceof Date)
      return ((Date) modified).getTime();
    if (modified instanceof Number)
      return ((Number) modified).longValue();
    return -1;
  }
}
