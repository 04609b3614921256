package atg.repository.loader;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.repository.MutableRepository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.content.ContentRootPathProvider;
import atg.service.idgen.IdGenerator;
import atg.servlet.pagecompile.PageEncodingTyper;

/**
 * A {@link TypeMapping} configured as a component: the files it maps become items of the item
 * descriptor <code>itemDescriptorName</code> of <code>repository</code>, identified as its
 * <code>updatePropertyConfiguration</code> (by default ID_EQUALS_FILE_PATH) says:
 * <ul>
 * <li>ID_EQUALS_FILE_PATH: the item's id is the file's path;</li>
 * <li>CONTENT_ITEM_DESCRIPTOR_ID_AND_PATH_PROP: the id is the path, and the path is also kept in
 *     the property <code>pathPropertyName</code>;</li>
 * <li>CONTENT_DEFINED_ID_AND_NO_PATH_PROP / CONTENT_DEFINED_ID_AND_NAMED_PATH_PROP: the id is the
 *     text of the file's &lt;repository-update-id&gt; element (needs <code>parseContent</code>
 *     and <code>contentIsXML</code>), with the path kept in <code>pathPropertyName</code> for
 *     the latter;</li>
 * <li>GENERATED_ID_AND_NO_PATH_PROP / GENERATED_ID_AND_NAMED_PATH_PROP: the id is generated, by
 *     <code>idGenerator</code> in the space <code>jobIdSpace</code> if set, else by the
 *     repository; items are found again by their path property (the latter only).</li>
 * </ul>
 * A file's path is its path under the content root (of <code>contentRootPathProvider</code>, or
 * of the repository if it is one), starting with '/'; with no root, its absolute path.
 * The <code>contentHandler</code> sets the item's other properties from the file; the
 * <code>encodingTyper</code> gives the encoding of a file's content (UTF-8 if none).
 * The mapping refuses to start when {@link #isValidConfig} finds a problem.
 */
public class TypeMappingImpl extends GenericService implements TypeMapping
{
  String mItemDescriptorName;
  String mPathPropertyName;
  ContentHandler mContentHandler;
  MutableRepository mRepository;
  UpdatePropertyConfiguration mUpdatePropertyConfiguration = UpdatePropertyConfiguration.ID_EQUALS_FILE_PATH;
  ContentRootPathProvider mContentRootPathProvider;
  IdGenerator mIdGenerator;
  String mJobIdSpace;
  PageEncodingTyper mEncodingTyper;
  boolean mParseContent;
  boolean mContentIsXML;

  public void setItemDescriptorName(String pItemDescriptorName) { mItemDescriptorName = pItemDescriptorName; }
  public String getItemDescriptorName() { return mItemDescriptorName; }

  public void setPathPropertyName(String pPathPropertyName) { mPathPropertyName = pPathPropertyName; }
  public String getPathPropertyName() { return mPathPropertyName; }

  public void setContentHandler(ContentHandler pContentHandler) { mContentHandler = pContentHandler; }
  public ContentHandler getContentHandler() { return mContentHandler; }

  public void setRepository(MutableRepository pRepository) { mRepository = pRepository; }
  public MutableRepository getRepository() { return mRepository; }

  public void setUpdatePropertyConfiguration(UpdatePropertyConfiguration pUpdatePropertyConfiguration) {
    mUpdatePropertyConfiguration = pUpdatePropertyConfiguration;
  }
  public UpdatePropertyConfiguration getUpdatePropertyConfiguration() { return mUpdatePropertyConfiguration; }

  /**
   * Returns the configured content root path provider, or else the repository if it is one, or
   * null.
   */
  public ContentRootPathProvider getContentRootPathProvider() {
    if (mContentRootPathProvider == null && mRepository instanceof ContentRootPathProvider)
      return (ContentRootPathProvider) mRepository;
    return mContentRootPathProvider;
  }
  public void setContentRootPathProvider(ContentRootPathProvider pContentRootPathProvider) {
    mContentRootPathProvider = pContentRootPathProvider;
  }

  public void setIdGenerator(IdGenerator pIdGenerator) { mIdGenerator = pIdGenerator; }
  public IdGenerator getIdGenerator() { return mIdGenerator; }

  public void setJobIdSpace(String pJobIdSpace) { mJobIdSpace = pJobIdSpace; }
  public String getJobIdSpace() { return mJobIdSpace; }

  public void setEncodingTyper(PageEncodingTyper pEncodingTyper) { mEncodingTyper = pEncodingTyper; }
  public PageEncodingTyper getEncodingTyper() { return mEncodingTyper; }

  public void setParseContent(boolean pParseContent) { mParseContent = pParseContent; }
  public boolean isParseContent() { return mParseContent; }

  public void setContentIsXML(boolean pContentIsXML) { mContentIsXML = pContentIsXML; }
  public boolean isContentIsXML() { return mContentIsXML; }

  /**
   * Returns true if the configuration keeps the file's path in the path property.
   */
  static boolean hasPathProperty(UpdatePropertyConfiguration pConfig) {
    return pConfig == UpdatePropertyConfiguration.CONTENT_ITEM_DESCRIPTOR_ID_AND_PATH_PROP ||
      pConfig == UpdatePropertyConfiguration.CONTENT_DEFINED_ID_AND_NAMED_PATH_PROP ||
      pConfig == UpdatePropertyConfiguration.GENERATED_ID_AND_NAMED_PATH_PROP;
  }

  /**
   * Returns true if the configuration reads the item's id from the file's content.
   */
  static boolean isContentDefinedId(UpdatePropertyConfiguration pConfig) {
    return pConfig == UpdatePropertyConfiguration.CONTENT_DEFINED_ID_AND_NO_PATH_PROP ||
      pConfig == UpdatePropertyConfiguration.CONTENT_DEFINED_ID_AND_NAMED_PATH_PROP;
  }

  /**
   * Returns a message naming the first problem of this mapping's configuration, or null.
   */
  public String isValidConfig() {
    if (mRepository == null)
      return Util.msg("TypeMapping.requiredProperty", "repository");
    if (mItemDescriptorName == null)
      return Util.msg("TypeMapping.requiredProperty", "itemDescriptorName");
    if (mUpdatePropertyConfiguration == null)
      return Util.msg("TypeMapping.requiredProperty", "updatePropertyConfiguration");
    RepositoryItemDescriptor desc;
    try {
      desc = mRepository.getItemDescriptor(mItemDescriptorName);
    }
    catch (RepositoryException e) {
      desc = null;
    }
    if (desc == null)
      return Util.msg("TypeMapping.noItemDescriptor", mItemDescriptorName, mRepository.getRepositoryName());
    if (hasPathProperty(mUpdatePropertyConfiguration)) {
      if (mPathPropertyName == null)
        return Util.msg("TypeMapping.pathPropertyRequired", mUpdatePropertyConfiguration);
      if (!desc.hasProperty(mPathPropertyName))
        return Util.msg("TypeMapping.noProperty", mPathPropertyName, mItemDescriptorName);
    }
    if (isContentDefinedId(mUpdatePropertyConfiguration) && !mParseContent)
      return Util.msg("TypeMapping.parseContentRequired", mUpdatePropertyConfiguration);
    if (mParseContent && !mContentIsXML)
      return Util.msg("TypeMapping.parseContentNeedsXML");
    return null;
  }

  /**
   * Checks the configuration.
   * @exception ServiceException if {@link #isValidConfig} finds a problem
   */
  public void doStartService() throws ServiceException {
    String problem = isValidConfig();
    if (problem != null)
      throw new ServiceException(problem);
  }
}
