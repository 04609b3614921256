package atg.versionmanager;

import atg.adapter.gsa.GSAItemDescriptor;
import atg.adapter.secure.GenericSecuredRepositoryItemDescriptor;
import atg.adapter.version.RepositoryVersionContainer;
import atg.nucleus.GenericService;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;
import atg.versionmanager.exceptions.VersionException;
import atg.versionmanager.exceptions.VersionRuntimeException;
import atg.versionmanager.util.Messages;
import atg.vfs.repository.RepositoryVirtualFileSystem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

public class VersionManagerURI
  implements Serializable
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/versionmanager/VersionManagerURI.java#4 $$Change: 1179550 $";
  /**
   * Type codes stored in m_uriType. Only DEV_LINE and REPOSITORY_ITEM have split rules of their
   * own; every other code, including VERSION_MANAGER and both file types, is split and rebuilt
   * with the repository item layout.
   */
  public static final int VERSION_MANAGER = -1;
  public static final int DEV_LINE = -2;
  public static final int REPOSITORY_ITEM = -3;

  /** @deprecated */
  public static final int VIRTUAL_FILE = -4;
  public static final int REPOSITORY_VIRTUAL_FILE = -5;
  public static final String METHOD = "atgvm://";
  /**
   * Indexes into the split part list. Repository layouts use 0 to 4 and dev lines use 0 to 2.
   * VVFS_NAME, REPOSITORY_NAME and DEV_LINE_NAME all map to index 1, so the type decides how that
   * part is read.
   */
  public static final int VERMAN_NAME = 0;
  public static final int REPOSITORY_NAME = 1;
  public static final int REPOSITORY_ITEM_DESCRIPTOR = 2;
  public static final int REPOSITORY_ITEM_ID = 3;
  public static final int REPOSITORY_VERSION = 4;
  public static final int VVFS_NAME = 1;
  public static final int VIRTUAL_FILE_PATH = 2;
  public static final int VIRTUAL_FILE_VERSION = 3;
  public static final int DEV_LINE_NAME = 1;
  public static final int DEV_LINE_UID = 2;
  private String m_uri;
  private int m_uriType;
  /**
   * Lazily built cache of URI parts. It is null after setFullURI, filled by splitIntoParts and
   * edited in place by replaceURIPart.
   */
  private List m_uriParts;
  /**
   * Cached result of getNameURIPart. It is cleared by setFullURI and replaceURIPart so that it
   * never outlives the string it came from.
   */
  private String m_name;
  private static String m_partSeparator = "/";
  private static String m_versionSeparator = "#";
  /**
   * Evaluates to "/null". StringBuffer.append writes a null String as "null", so a factory given a
   * null descriptor or id produces this segment, and setFullURI rejects it.
   */
  private static String NULL_SEGMENT = m_partSeparator + "null";
  /**
   * Because the field is transient, a URI restored from serialization has no creation stack, and
   * isFileFolder then throws without a nested cause.
   */
  private transient Exception mInstantiationStack = null;
  private static String ERR_VM_NAME_NULL_OR_BLANK = "ERR_VM_NAME_NULL_OR_BLANK";
  private static String ERR_VFS_SERVICE_NULL_OR_BLANK = "ERR_VFS_SERVICE_NULL_OR_BLANK";
  private static String ERR_REPOSITORY_NAME_NULL_OR_BLANK = "ERR_REPOSITORY_NAME_NULL_OR_BLANK";
  private static String ERR_STRING_NULL_OR_BLANK = "ERR_STRING_NULL_OR_BLANK";
  private static String ERR_WRONG_BEGINNING = "ERR_WRONG_BEGINNING";
  private static String ERR_NULL_NOT_ALLOWED = "ERR_NULL_NOT_ALLOWED";
  private static String ERR_EXPECTED_REPOSITORY_ASSET_URI = "ERR_EXPECTED_REPOSITORY_ASSET_URI";
  private static String ERR_EXPECTED_VFS_ASSET_URI = "ERR_EXPECTED_VFS_ASSET_URI";
  private static final String RESOURCE_BUNDLE_NAME = "atg.versionmanager.VersionManagerURIResources";
  /**
   * Built with the bundle name above; formats the ERR_ keys into the text of the exceptions thrown
   * below.
   */
  private static Messages m_formatter = new Messages("atg.versionmanager.VersionManagerURIResources");

  public static VersionManagerURI getURI(String pStringFormOfURI, VersionManager pVersionManager)
  {
    if (!(pStringFormOfURI.startsWith("atgvm://"))) {
      return null;
    }
    StringTokenizer st = new StringTokenizer(pStringFormOfURI, ":/#", true);

    String tok = null;

    String[] elements = new String[st.countTokens()];

    int state = 0;

    boolean hasVersion = true;
    while (st.hasMoreTokens())
    {
      tok = st.nextToken();
      if ((tok.equals("/")) || (tok.equals(":"))) {
        continue;
      }

      if (tok.equals("#"))
      {
        hasVersion = true;
      } else {
        elements[state] = tok;
        ++state;
      }
    }

    // elements[2] is the first name after the vm name. The lookup order matters: repository first,
    // then virtual file system, then development line. A repository that is also a VVFS gets type
    // REPOSITORY_VIRTUAL_FILE rather than REPOSITORY_ITEM.
    RepositoryVersionContainer rep = pVersionManager.getVersionedRepository(elements[2]);
    if (rep != null) {
      if (pVersionManager.isVVFSRepository(rep))
      {
        return getURI(REPOSITORY_VIRTUAL_FILE, pStringFormOfURI);
      }
      return getURI(REPOSITORY_ITEM, pStringFormOfURI);
    }

    if (pVersionManager.getVersionedVirtualFileSystem(elements[2]) != null)
    {
      return getURI(VIRTUAL_FILE, pStringFormOfURI);
    }

    DevelopmentLine line = null;
    try
    {
      // A line name that is unknown gives null, and a VersionException thrown by the lookup is
      // swallowed and also ends in null.
      line = pVersionManager.getLineByName(elements[2]);
      if (line == null) {
        return null;
      }

      return getURI(DEV_LINE, pStringFormOfURI);
    } catch (VersionException e) {
    }
    return null;
  }

  /**
   * Validates and stores the string through setFullURI, which throws on bad input instead of
   * returning false.
   */
  public static VersionManagerURI getURI(int pUriType, String pStringFormOfURI)
  {
    VersionManagerURI uri = new VersionManagerURI();
    // Only this factory records the stack. URIs of type VIRTUAL_FILE built by getVFSURI carry none.
    if (pUriType == VIRTUAL_FILE) uri.mInstantiationStack = new Exception("This stack trace is being logged for debugging purposes. It shows the code that created a URI of a deprecated type.");

    boolean success = uri.setFullURI(pUriType, pStringFormOfURI);
    if (success) {
      return uri;
    }
    return null;
  }

  public static VersionManagerURI getURI(int pUriType, VersionManagerURI pUriRoot, String pVersion)
  {
    String newURI = new StringBuffer(pUriRoot.getVersionlessURI().toString()).append(getVersionSeparator()).append(pVersion).toString();

    VersionManagerURI uri = new VersionManagerURI();
    boolean success = uri.setFullURI(pUriType, newURI);
    if (success) {
      return uri;
    }
    return null;
  }

  public static VersionManagerURI getVFSURI(String pVmName, String pVvfsName, String pPath, Integer pVersion)
  {
    if ((pVmName == null) || ("".equals(pVmName))) {
      throw new VersionRuntimeException(m_formatter.format(ERR_VM_NAME_NULL_OR_BLANK));
    }

    if ((pVvfsName == null) || ("".equals(pVvfsName))) {
      throw new VersionRuntimeException(m_formatter.format(ERR_VFS_SERVICE_NULL_OR_BLANK));
    }

    VersionManagerURI uri = new VersionManagerURI();
    StringBuffer createdURI = new StringBuffer("atgvm://");
    createdURI.append(pVmName);
    createdURI.append(m_partSeparator);
    createdURI.append(pVvfsName);
    String path = pPath;
    if (path == null)
      path = getPartSeparator();
    if ((!(path.startsWith(getPartSeparator()))) && (!(pVvfsName.endsWith(getPartSeparator())))) {
      createdURI.append(getPartSeparator());
    }
    createdURI.append(path);
    if (pVersion != null)
    {
      createdURI.append(getVersionSeparator());
      createdURI.append(pVersion.toString());
    }

    boolean success = uri.setFullURI(VIRTUAL_FILE, createdURI.toString());

    if (success) {
      return uri;
    }
    return null;
  }

  /**
   * Builds the same string layout as the five-argument getURI but types it
   * REPOSITORY_VIRTUAL_FILE. The descriptor and id are not checked, so a null there becomes
   * "/null" and setFullURI throws.
   */
  public static VersionManagerURI getRVFSURI(String pVmName, String pRepositoryName, String pDesc, String pId, Integer pVersion)
  {
    if ((pVmName == null) || ("".equals(pVmName))) {
      throw new VersionRuntimeException(m_formatter.format(ERR_VM_NAME_NULL_OR_BLANK));
    }

    if ((pRepositoryName == null) || ("".equals(pRepositoryName))) {
      throw new VersionRuntimeException(m_formatter.format(ERR_REPOSITORY_NAME_NULL_OR_BLANK));
    }

    VersionManagerURI uri = new VersionManagerURI();
    StringBuffer createdURI = new StringBuffer("atgvm://");
    createdURI.append(pVmName);
    createdURI.append(getPartSeparator());
    createdURI.append(pRepositoryName);
    createdURI.append(getPartSeparator());
    createdURI.append(pDesc);
    createdURI.append(getPartSeparator());
    createdURI.append(pId);

    if (pVersion != null)
    {
      createdURI.append(getVersionSeparator());
      createdURI.append(pVersion.toString());
    }

    boolean success = uri.setFullURI(REPOSITORY_VIRTUAL_FILE, createdURI.toString());

    if (success) {
      return uri;
    }
    return null;
  }

  /**
   * Rewrites part 2 to the root descriptor's name and rebuilds the string. A null manager falls
   * back to the static one. Secured wrappers are unwrapped first so that a GSA descriptor can
   * expose its base descriptor. Non-repository types are refused inside
   * getRepositoryItemDescriptor, and RepositoryException is rethrown unchecked.
   */
  public void replaceItemDescriptorWithRoot(VersionManager pVM)
  {
    try
    {
      RepositoryItemDescriptor repositoryItemDescriptor = getRepositoryItemDescriptor((pVM == null) ? VersionManager.getStaticVersionManager() : pVM);
      repositoryItemDescriptor = unwrapItemDescriptor(repositoryItemDescriptor);
      if (repositoryItemDescriptor instanceof GSAItemDescriptor) {
        GSAItemDescriptor gsaItemDescriptor = (GSAItemDescriptor)repositoryItemDescriptor;
        repositoryItemDescriptor = gsaItemDescriptor.getBaseDescriptor();
      }

      replaceURIPart(REPOSITORY_ITEM_DESCRIPTOR, repositoryItemDescriptor.getItemDescriptorName());
    }
    catch (RepositoryException e)
    {
      throw new RuntimeException(e);
    }
  }

  /**
   * Returns the raw descriptor behind a secured wrapper, or the argument itself for any other
   * descriptor.
   */
  private RepositoryItemDescriptor unwrapItemDescriptor(RepositoryItemDescriptor repositoryItemDescriptor) {
    if (repositoryItemDescriptor instanceof GenericSecuredRepositoryItemDescriptor) {
      return ((GenericSecuredRepositoryItemDescriptor)repositoryItemDescriptor).getRawItemDescriptor();
    }
    return repositoryItemDescriptor;
  }

  public static VersionManagerURI getURI(String pVmName, String pRepositoryName, String pDesc, String pId, Integer pVersion)
  {
    if ((pVmName == null) || ("".equals(pVmName))) {
      throw new VersionRuntimeException(m_formatter.format(ERR_VM_NAME_NULL_OR_BLANK));
    }

    if ((pRepositoryName == null) || ("".equals(pRepositoryName))) {
      throw new VersionRuntimeException(m_formatter.format(ERR_REPOSITORY_NAME_NULL_OR_BLANK));
    }

    VersionManagerURI uri = new VersionManagerURI();
    StringBuffer createdURI = new StringBuffer("atgvm://");
    createdURI.append(pVmName);
    createdURI.append(getPartSeparator());
    createdURI.append(pRepositoryName);
    createdURI.append(getPartSeparator());
    createdURI.append(pDesc);
    createdURI.append(getPartSeparator());
    createdURI.append(pId);

    if (pVersion != null)
    {
      createdURI.append(getVersionSeparator());
      createdURI.append(pVersion.toString());
    }

    boolean success = uri.setFullURI(REPOSITORY_ITEM, createdURI.toString());

    if (success) {
      return uri;
    }
    return null;
  }

  public static VersionManagerURI getURI(String pVmName, String pRepositoryName, String pDesc, String pId)
  {
    return getURI(pVmName, pRepositoryName, pDesc, pId, null);
  }

  public boolean setFullURI(int pUriType, String pStringFormOfURI)
  {
    if ((pStringFormOfURI == null) || ("".equals(pStringFormOfURI)))
    {
      throw new VersionRuntimeException(m_formatter.format(ERR_STRING_NULL_OR_BLANK));
    }

    if (!(pStringFormOfURI.startsWith("atgvm://"))) {
      throw new VersionRuntimeException(m_formatter.format(ERR_WRONG_BEGINNING) + "atgvm://");
    }

    if (pStringFormOfURI.indexOf(NULL_SEGMENT) != -1)
    {
      throw new VersionRuntimeException(m_formatter.format(ERR_NULL_NOT_ALLOWED));
    }

    this.m_uri = pStringFormOfURI;
    this.m_uriType = pUriType;
    this.m_uriParts = null;
    this.m_name = null;
    return true;
  }

  /**
   * Only types VIRTUAL_FILE and REPOSITORY_VIRTUAL_FILE are accepted. REPOSITORY_VIRTUAL_FILE
   * answers through the GSA descriptor's folder flag and throws when the descriptor is not GSA.
   * VIRTUAL_FILE always throws.
   */
  public boolean isFileFolder(VersionManager pVersionManager)
    throws VersionException
  {
    RepositoryItemDescriptor itemDesc;
    if ((getType() != VIRTUAL_FILE) && (getType() != REPOSITORY_VIRTUAL_FILE))
    {
      throw new VersionRuntimeException(m_formatter.format(ERR_EXPECTED_VFS_ASSET_URI));
    }

    if (getType() == REPOSITORY_VIRTUAL_FILE) {
      try {
        itemDesc = getRepositoryItemDescriptor(pVersionManager);
      } catch (RepositoryException e) {
        throw new VersionException(e);
      }
      // Unwraps a secured descriptor so that the GSA check below sees the underlying descriptor.
      if (GenericSecuredRepositoryItemDescriptor.class.isAssignableFrom(itemDesc.getClass())) {
        itemDesc = ((GenericSecuredRepositoryItemDescriptor)itemDesc).getRawItemDescriptor();
      }
      if (itemDesc instanceof GSAItemDescriptor) {
        if (((GSAItemDescriptor)itemDesc).isFolder()) {
          return true;
        }
        return false;
      }

      throw new UnsupportedOperationException("File is not backed by a repository. This method can not be used.");
    }

    if (this.mInstantiationStack != null) {
      throw new UnsupportedOperationException("VIRTUAL_FILE URIs are deprecated, use REPOSITORY_VIRTUAL_FILE instead. Nested stack shows the creation stack for this URI.", this.mInstantiationStack);
    }

    throw new UnsupportedOperationException("VIRTUAL_FILE URIs are deprecated, use REPOSITORY_VIRTUAL_FILE instead.");
  }

  public boolean isParentOfURI(VersionManagerURI pChild)
  {
    if (pChild.toString().startsWith(toString())) {
      return true;
    }
    return false;
  }

  /**
   * Valid means any null part is followed only by nulls. Splitting adds only substrings, so nulls
   * come from replaceURIPart. For example, parts vm, repo, null, 7 are invalid.
   */
  public boolean isValid()
  {
    splitIntoParts();

    for (int i = 0; i < this.m_uriParts.size(); ++i)
    {
      if (this.m_uriParts.get(i) == null)
      {
        for (int j = i + 1; j < this.m_uriParts.size(); ++j)
        {
          if (this.m_uriParts.get(j) != null) {
            return false;
          }
        }
        break;
      }
    }

    return true;
  }

  public int getType()
  {
    return this.m_uriType;
  }

  /**
   * Splits on first use under the lock and reads afterwards. An index past the end gives null. For
   * example, a repository URI without "#" has four parts, so REPOSITORY_VERSION returns null.
   */
  public String getURIPart(int pPart)
  {
    synchronized (this)
    {
      if ((this.m_uriParts == null) || (this.m_uriParts.isEmpty())) {
        splitIntoParts();
      }
    }
    if (pPart >= this.m_uriParts.size()) {
      return null;
    }
    return ((String)this.m_uriParts.get(pPart));
  }

  /**
   * The name part depends on the type: the line name for dev lines, the item id for both
   * repository types, the path part for VIRTUAL_FILE and the vm name for VERSION_MANAGER. Unknown
   * types return null and leave the cache empty.
   */
  public String getNameURIPart()
  {
    if (this.m_name == null)
    {
      switch (this.m_uriType)
      {
      case DEV_LINE:
        this.m_name = getURIPart(DEV_LINE_NAME);
        break;
      case REPOSITORY_ITEM:
        this.m_name = getURIPart(REPOSITORY_ITEM_ID);
        break;
      case VIRTUAL_FILE:
        this.m_name = getURIPart(VIRTUAL_FILE_PATH);
        break;
      case REPOSITORY_VIRTUAL_FILE:
        this.m_name = getURIPart(REPOSITORY_ITEM_ID);
        break;
      case VERSION_MANAGER:
        this.m_name = getURIPart(VERMAN_NAME);
        break;
      default:
        return null;
      }
    }
    return this.m_name;
  }

  /**
   * Cuts at the last "#" and builds a new URI of the same type through getURI, which records a
   * creation stack for VIRTUAL_FILE. Without "#" it returns this same instance.
   */
  public VersionManagerURI getVersionlessURI()
  {
    String stringFormOfURI = toString();
    int hashmarkLocation = stringFormOfURI.lastIndexOf(getVersionSeparator());
    if (hashmarkLocation != -1)
    {
      return getURI(getType(), stringFormOfURI.substring(0, hashmarkLocation));
    }
    return this;
  }

  /**
   * Wraps the text after the last "#". It gives null when the URI has no version.
   */
  public VersionID getVersionID()
  {
    String stringFormOfURI = toString();
    int hashmarkLocation = stringFormOfURI.lastIndexOf(getVersionSeparator());
    if (hashmarkLocation != -1)
    {
      return new VersionID(stringFormOfURI.substring(hashmarkLocation + 1));
    }
    return null;
  }

  public String getURIString()
  {
    return this.m_uri;
  }

  public String toString() {
    return this.m_uri;
  }

  /**
   * Equality and hashCode use only the string, so two URIs with the same text but different types
   * are equal.
   */
  public boolean equals(Object obj) {
    if (obj instanceof VersionManagerURI) {
      return this.m_uri.equals(((VersionManagerURI)obj).toString());
    }
    return false;
  }

  public int hashCode()
  {
    return this.m_uri.hashCode();
  }

  public static String getPartSeparator()
  {
    return m_partSeparator;
  }

  public static String getVersionSeparator()
  {
    return m_versionSeparator;
  }

  /**
   * Types VERSION_MANAGER, VIRTUAL_FILE and REPOSITORY_VIRTUAL_FILE are split with the
   * repository item rules. Parts are appended, so a list that already holds parts is left as it
   * is.
   */
  private void splitIntoParts()
  {
    synchronized (this)
    {
      if ((this.m_uriParts != null) && (!(this.m_uriParts.isEmpty())))
        return;
      if (this.m_uriParts == null)
        this.m_uriParts = Collections.synchronizedList(new ArrayList<String>(6));
      if (DEV_LINE == this.m_uriType)
        splitDevLineURI();
      else if (REPOSITORY_ITEM == this.m_uriType)
        splitRepositoryItemURI();
      else
        splitVirtualFileURI();
    }
  }

  private void splitVirtualFileURI()
  {
    splitRepositoryItemURI();
  }

  private void splitDevLineURI()
  {
    int endOfVermanName = this.m_uri.indexOf(getPartSeparator(), "atgvm://".length());

    if ((endOfVermanName == -1) && (this.m_uri.length() > "atgvm://".length()))
    {
      this.m_uriParts.add(0, this.m_uri.substring("atgvm://".length()));
    } else if (endOfVermanName != -1)
    {
      this.m_uriParts.add(0, this.m_uri.substring("atgvm://".length(), endOfVermanName));

      int endOfDevLineName = this.m_uri.indexOf(getVersionSeparator(), endOfVermanName + 1);
      if (endOfDevLineName != -1)
      {
        this.m_uriParts.add(1, this.m_uri.substring(endOfVermanName + 1, endOfDevLineName));
        this.m_uriParts.add(2, this.m_uri.substring(endOfDevLineName + 1));
      }
      else
      {
        this.m_uriParts.add(1, this.m_uri.substring(endOfVermanName + 1));
      }
    }
  }

  /**
   * Uses part 1 as the repository name. Only the two repository types are accepted.
   */
  public Repository getRepository(VersionManager pVM)
  {
    if ((getType() != REPOSITORY_ITEM) && (getType() != REPOSITORY_VIRTUAL_FILE))
    {
      throw new VersionRuntimeException(m_formatter.format(ERR_EXPECTED_REPOSITORY_ASSET_URI));
    }

    String repositoryName = getURIPart(REPOSITORY_NAME);
    return pVM.getVersionedRepository(repositoryName);
  }

  /**
   * Looks up the repository named by part 1, then asks it for the descriptor named by part 2.
   */
  public RepositoryItemDescriptor getRepositoryItemDescriptor(VersionManager pVM)
    throws RepositoryException
  {
    if ((getType() != REPOSITORY_ITEM) && (getType() != REPOSITORY_VIRTUAL_FILE))
    {
      throw new VersionRuntimeException(m_formatter.format(ERR_EXPECTED_REPOSITORY_ASSET_URI));
    }

    String repositoryName = getURIPart(REPOSITORY_NAME);
    Repository rep = pVM.getVersionedRepository(repositoryName);

    String itemDescriptorName = getURIPart(REPOSITORY_ITEM_DESCRIPTOR);
    return rep.getItemDescriptor(itemDescriptorName);
  }

  /**
   * The name is read straight from part 2 of the string, with no lookup.
   */
  public String getRepositoryItemDescriptorName(VersionManager pVM) throws RepositoryException
  {
    if ((getType() != REPOSITORY_ITEM) && (getType() != REPOSITORY_VIRTUAL_FILE))
    {
      throw new VersionRuntimeException(m_formatter.format(ERR_EXPECTED_REPOSITORY_ASSET_URI));
    }

    String itemDescriptorName = getURIPart(REPOSITORY_ITEM_DESCRIPTOR);
    return itemDescriptorName;
  }

  /**
   * Returns part 3, which holds the text between the third slash and "#", or the end of the
   * string.
   */
  public String getRepositoryID()
  {
    if ((getType() != REPOSITORY_ITEM) && (getType() != REPOSITORY_VIRTUAL_FILE))
    {
      throw new VersionRuntimeException(m_formatter.format(ERR_EXPECTED_REPOSITORY_ASSET_URI));
    }

    String repId = getURIPart(REPOSITORY_ITEM_ID);
    return repId;
  }

  /**
   * VIRTUAL_FILE names its file system directly in part 1. REPOSITORY_VIRTUAL_FILE instead maps
   * the repository's absolute Nucleus name and the descriptor name to a VFS name, which requires
   * the container to be a GenericService.
   */
  public RepositoryVirtualFileSystem getVirtualFileSystem(VersionManager pVerman)
  {
    if ((getType() != VIRTUAL_FILE) && (getType() != REPOSITORY_VIRTUAL_FILE))
    {
      throw new VersionRuntimeException(m_formatter.format(ERR_EXPECTED_VFS_ASSET_URI));
    }

    String vfsName;
    String repName;
    String itemDesc;
    if (getType() == VIRTUAL_FILE) {
      vfsName = getURIPart(VVFS_NAME);
      return pVerman.getVersionedVirtualFileSystem(vfsName);
    }

    repName = getURIPart(REPOSITORY_NAME);
    itemDesc = getURIPart(REPOSITORY_ITEM_DESCRIPTOR);
    RepositoryVersionContainer rep = pVerman.getVersionedRepository(repName);

    vfsName = pVerman.getVFSNameByItemDescriptor(((GenericService)rep).getAbsoluteName(), itemDesc);
    return pVerman.getVersionedVirtualFileSystem(vfsName);
  }

  /**
   * Parses part 4 with the Integer constructor, so a version text that is not numeric throws
   * NumberFormatException. No version gives null.
   */
  public Integer getAssetVersion()
  {
    if ((getType() != REPOSITORY_ITEM) && (getType() != REPOSITORY_VIRTUAL_FILE))
    {
      throw new VersionRuntimeException(m_formatter.format(ERR_EXPECTED_REPOSITORY_ASSET_URI));
    }

    String ver = getURIPart(REPOSITORY_VERSION);
    if (ver != null) {
      return new Integer(ver);
    }

    return null;
  }

  /**
   * The remove followed by an add at the same index keeps the list size unchanged. An index past
   * the end throws from List.remove. The string is then rebuilt and the cached name cleared so
   * that both match the new part.
   */
  public void replaceURIPart(int pPart, String pNewValue)
  {
    synchronized (this)
    {
      if (this.m_uriParts == null) {
        splitIntoParts();
      }
      this.m_uriParts.remove(pPart);
      this.m_uriParts.add(pPart, pNewValue);
      reassemble();
      this.m_name = null;
    }
  }

  /**
   * Dev line URIs are refused with an exception. Every other type is rebuilt in the repository
   * item layout.
   */
  private void reassemble()
  {
    synchronized (this)
    {
      if (this.m_uriParts == null) {
        this.m_uriParts = Collections.synchronizedList(new ArrayList<String>(6));
      }
      if (DEV_LINE == this.m_uriType)
        throw new javax.help.UnsupportedOperationException("Development line uris cannot be changed.");
      if (REPOSITORY_ITEM == this.m_uriType)
        reassembleRepositoryItemURI();
      else
        reassembleVirtualFileURI();
    }
  }

  /**
   * Assigns m_uri directly, so the cached parts stay valid and the setFullURI checks are not run.
   * A missing part is appended as "null" through StringBuffer.
   */
  private void reassembleRepositoryItemURI()
  {
    StringBuffer createdURI = new StringBuffer("atgvm://");
    createdURI.append(getURIPart(VERMAN_NAME));
    createdURI.append(getPartSeparator());
    createdURI.append(getURIPart(REPOSITORY_NAME));
    createdURI.append(getPartSeparator());
    createdURI.append(getURIPart(REPOSITORY_ITEM_DESCRIPTOR));
    createdURI.append(getPartSeparator());
    createdURI.append(getURIPart(REPOSITORY_ITEM_ID));
    Object version = getURIPart(REPOSITORY_VERSION);
    if (version != null) {
      createdURI.append(getVersionSeparator());
      createdURI.append(version.toString());
    }
    this.m_uri = createdURI.toString();
  }

  private void reassembleVirtualFileURI()
  {
    reassembleRepositoryItemURI();
  }

  private void reassembleDevLineURI()
  {
    reassembleRepositoryItemURI();
  }

  private void splitRepositoryItemURI()
  {
    int endOfVermanName = this.m_uri.indexOf(getPartSeparator(), "atgvm://".length());

    if ((endOfVermanName == -1) && (this.m_uri.length() > "atgvm://".length()))
    {
      this.m_uriParts.add(0, this.m_uri.substring("atgvm://".length()));
    } else if (endOfVermanName != -1)
    {
      this.m_uriParts.add(0, this.m_uri.substring("atgvm://".length(), endOfVermanName));

      int endOfRepositoryName = this.m_uri.indexOf(getPartSeparator(), endOfVermanName + 1);
      if (endOfRepositoryName != -1)
      {
        this.m_uriParts.add(1, this.m_uri.substring(endOfVermanName + 1, endOfRepositoryName));
        int endOfItemDescriptorName = this.m_uri.indexOf(getPartSeparator(), endOfRepositoryName + 1);

        if (endOfItemDescriptorName != -1)
        {
          this.m_uriParts.add(2, this.m_uri.substring(endOfRepositoryName + 1, endOfItemDescriptorName));
          int endOfItemId = this.m_uri.indexOf(getVersionSeparator(), endOfItemDescriptorName + 1);

          if (endOfItemId != -1)
          {
            this.m_uriParts.add(3, this.m_uri.substring(endOfItemDescriptorName + 1, endOfItemId));

            this.m_uriParts.add(4, this.m_uri.substring(endOfItemId + 1));
          }
          else {
            this.m_uriParts.add(3, this.m_uri.substring(endOfItemDescriptorName + 1));
          }
        }
      }
    }
  }
}
