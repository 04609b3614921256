/*
 * Builds an in-memory file system of .properties files from component and property configuration
 * items held in a repository, limited to the "all" server type plus the local server types.
 * createVirtualFileSystem reads each component's free-text content and each property item (name,
 * operator, value), sorts the property items by path and collects them per server type. It then
 * calls processMapValues once per path to write one file with a section per server type.
 * addItemToMap and addContentToMap fill two maps that are shared across a path, and
 * processMapValues empties them again. compareVirtualFileSystems walks two such file systems and
 * decides per file, by length and byte content, whether it changed.
 */
package atg.service.configuration.db;

import atg.core.util.callback.Callback2;
import atg.nucleus.logging.ApplicationLogging;
import atg.nucleus.logging.LoggingSupport;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.RepositoryTransactionDemarcation;
import atg.repository.RepositoryView;
import atg.repository.SortDirective;
import atg.repository.SortDirectives;
import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileSystem;
import atg.vfs.VirtualFileUtils;
import atg.vfs.VirtualPath;
import atg.vfs.mem.MemFileSystem;
import atg.vfs.zip.MoreVirtualFileUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class VfsCreator extends LoggingSupport {

  public static String CLASS_VERSION =
      "$Id: //product/DAS/version/11.2/Java/atg/service/configuration/db/VfsCreator.java#3 $$Change: 1179550 $";

  /**
   * Source of transactions, configuration queries, server types and the repository, and the
   * logging parent handed to the superclass.
   */
  final ComponentConfigurationManager mManager;

  /**
   * internal.
   */
  enum FileChanged {
    /**
     * internal.
     */
    CREATED,
    /**
     * internal.
     */
    DELETED,
    /**
     * internal.
     */
    MODIFIED
  }

  /**
   * Orders the property items fetched in createVirtualFileSystem by path.
   */
  SortDirectives mPropertySortDirectives = createPropertySortDirectives();
  /**
   * Set once in the constructor: it selects property configs referenced through "propertyConfigs"
   * by the components that mComponentConfigServerTypeQuery matches.
   */
  Query mPropertyConfigServerTypeQuery;
  Query mComponentConfigServerTypeQuery;

  /**
   * Insertion-ordered, with the "all" type first and then the local types; duplicates collapse.
   * This order fixes the order of the sections inside every generated file.
   */
  Set<String> mServerTypes;

   /**
    * internal.
    */
  static final String PROP_ENCODING = "ISO_8859_1";
  /**
   * internal.
   */
  public static final Charset CHARSET_8859_1  = Charset.forName(PROP_ENCODING);
  /**
   * internal.
   */
  static final String LINE_SEP = System.lineSeparator();
  /**
   * internal.
   */
  static final byte[] BYTES_SEP = LINE_SEP.getBytes(CHARSET_8859_1);

  private int mMaxItemsInQuery = 5000;

  /**
   * internal.
   *
   * @param pMaxItemsInQuery
   *          item number
   */
  public void setMaxItemsInQuery(int pMaxItemsInQuery) {
    mMaxItemsInQuery = pMaxItemsInQuery;
  }

  /**
   * internal.
   *
   * @return item number
   */
  public int getMaxItemsInQuery() {
    return mMaxItemsInQuery;
  }

  /**
   * internal.
   *
   * @return ComponentConfigurationManager
   */
  public ComponentConfigurationManager getManager() {
    return mManager;
  }

  /**
   * internal.
   *
   * @return memory file in-memory file system
   * @throws IOException
   *         if an I/O-problem occurred
   * @throws RepositoryException
   *           if a repository operation failed
   */
  public synchronized VirtualFileSystem createVirtualFileSystem() throws IOException, RepositoryException {
    // Start index for the property item fetch.
    atg.vfs.mem.MemFileSystem vfs = new atg.vfs.mem.MemFileSystem("configFromDb");
    int idxCur = 0;
    // Success is marked only after every file is written, so an exception leaves the demarcation
    // without success.
    try (RepositoryTransactionDemarcation rtd = mManager.createTD()) {
      String strCurrentPath = "";
      Map<String, ComponentConfiguration> cmpnIdToConfig = new HashMap<>();
      // Path to the configs that carry non-null content; a path can hold several configs, one per
      // server type.
      Map<String, Set<ComponentConfiguration>> pathToConfigWithContent = new HashMap<>();

      // this contains component configs
      ComponentConfiguration[] configs = mManager.getComponentConfigurations(
          mComponentConfigServerTypeQuery, 0, -1, null);
      // Configs with null content are left out of the content map; empty content is kept but adds
      // nothing later.
      for (ComponentConfiguration cmpnConfig : configs) {
        String strContent = cmpnConfig.getContent();
        String strId = cmpnConfig.getRepositoryId();
        String path = cmpnConfig.getPath();
        cmpnIdToConfig.put(strId, cmpnConfig);

        if (strContent != null) {
          Set<ComponentConfiguration> setConfigs =
              pathToConfigWithContent.get(path);
          if (setConfigs == null) {
            setConfigs = new HashSet<>();
            pathToConfigWithContent.put(path, setConfigs);
          }
          setConfigs.add(cmpnConfig);
        }
      } // end of for ()

      // this contains a sorted list of all property configs
      Map<String, Properties> stypeToProps = new HashMap<>();
      Map<String, StringBuilder> stypeToContent = new HashMap<>();

      // Count -1 together with the listed property names fetches every matching item with those
      // properties, sorted by path.
      RepositoryItem[] items = mManager.getPropertyConfigurationItems(
          mPropertyConfigServerTypeQuery, idxCur, -1, mPropertySortDirectives,
          "propertyName", "propertyValue",
          "path",
          "componentConfiguration");

      if (items != null) {
        // first sort items
        Arrays.sort(items, new Comparator<RepositoryItem>() {
          @Override
          public int compare(RepositoryItem o1, RepositoryItem o2) {
            // Sorts again in memory so that equal paths are adjacent; every item must have a
            // non-null path or compareTo fails.
            final String str1 = (String) o1.getPropertyValue("path"),
                str2 = (String) o2.getPropertyValue("path");
            return str1.compareTo(str2);
          }
        });
        // Items are grouped by path: each run of one path builds one file, which is written when
        // the next path starts.
        for (RepositoryItem item : items) {
          String strPropName =
              (String) item.getPropertyValue("propertyName");
          String strPropValue =
              (String) item.getPropertyValue("propertyValue");
          String strPath = (String) item.getPropertyValue("path");
          String strOperator =
              (String) item.getPropertyValue("operator");
          RepositoryItem itemCmpn = (RepositoryItem) item.getPropertyValue(
              "componentConfiguration");
          String strServerType = (String) itemCmpn.getPropertyValue(
              "serverType");
          String strCmpnConfPath = (String) itemCmpn.getPropertyValue(
              "path");
          // A missing operator counts as plain assignment.
          if (strOperator == null) {
            strOperator = "=";
          }
          // strCurrentPath starts as "", so the first item always opens a group and nothing is
          // flushed because the props map is still empty. Every later change writes out the
          // previous path first.
          if (!strCurrentPath.equals(strPath)) {
            if (stypeToProps.size() > 0) {
              processMapValues(vfs, strCurrentPath, stypeToContent, stypeToProps);
            }
            strCurrentPath = strPath;

            // Seeds the new path's content and removes the path so the leftover loop below does
            // not write it a second time.
            updateContentMap(pathToConfigWithContent.get(strPath),
                             stypeToContent);

            // delete this, because we already processed it
            pathToConfigWithContent.remove(strPath);
          }
          // The flag is true when the property item targets a path other than its own component's,
          // which changes how += and -= merge.
          addItemToMap(strServerType, strPropName,
              strOperator, strPropValue, !strPath.equals(strCmpnConfPath),
              stypeToProps);
        } // end of for ()
      } // end of if ()
        // now process the leftovers
      if (stypeToProps.size() > 0) {
        // Writes the last path group, which no later path change flushes.
        processMapValues(vfs, strCurrentPath, stypeToContent, stypeToProps);
      }
      // put the components that only contain content into the memory file system
      if (pathToConfigWithContent.size() > 0) {
        // Paths with content but no property items: the props map is empty here, so only content
        // sections are written. A path whose content is all empty gives a zero-length file.
        for (Map.Entry<String, Set<ComponentConfiguration>> entryCur :
             pathToConfigWithContent.entrySet()) {
          updateContentMap(entryCur.getValue(), stypeToContent);
          processMapValues(vfs, entryCur.getKey(), stypeToContent, stypeToProps);
        }
      }
      rtd.setSuccess(true);
    }

    return vfs;
  }

    /**
     * internal.
     *
     *
     * @param pComponentConfiguration component
     * @param pContentMap content
     */
  protected void updateContentMap(
      Set<ComponentConfiguration> pComponentConfiguration,
      Map<String, StringBuilder> pContentMap) {
    // Null means the path has no content configs.
    if (pComponentConfiguration == null) {
      return;
    }
    for (ComponentConfiguration cmpnCur : pComponentConfiguration) {
      addContentToMap(cmpnCur.getServerType(), cmpnCur.getContent(), pContentMap);
    }
  }

    /**
     * internal.
     *
     * @param pServerType server type
     * @param pPropertyName property name
     * @param pOperator operator
     * @param pPropertyValue property value
     * @param pExternalComponent component
     * @param pMap property map
     */
  protected void addItemToMap(String pServerType, String pPropertyName,
                              String pOperator, String pPropertyValue,
                              boolean pExternalComponent,
                              Map<String, Properties> pMap) {
    // Each server type has its own Properties, created on first use.
    Properties props = pMap.get(pServerType);
    if (props == null) {
      props = new Properties();
      pMap.put(pServerType, props);
    }
    // A plain assignment stores the value, with null becoming "". It also drops any pending
    // "name+" or "name-" keys, so an assignment read later overrides an earlier append or removal.
    if (pOperator.equals("=")) {
      if (pPropertyValue == null) {
        props.put(pPropertyName, "");
      } else {
        props.put(pPropertyName, pPropertyValue);
      }
      props.remove(pPropertyName + "-");
      props.remove(pPropertyName + "+");
      return;
    } else {
      if (pPropertyValue != null) {
        final String strPropNameOp;
        String strValue = pPropertyValue;
        // Append and remove are kept under the keys "name+" and "name-".
        if (pOperator.equals("+=")) {
          strPropNameOp = pPropertyName + "+";
        } else if (pOperator.equals("-=")) {
          strPropNameOp = pPropertyName + "-";
        } else {
          throw new IllegalArgumentException(
              "Unknown operator " + pOperator + " for property " + pPropertyName);
        }

        // For an external component the values merge: an existing "x+"="a" followed by += "b"
        // gives "x+"="a,b". For the component's own path the value replaces any existing one.
        if (pExternalComponent) {
          // if there is something existing, we need to add our value to that
          String strExisting =  (String) props.get(strPropNameOp);
          if (strExisting != null) {
            strValue = strExisting + ',' + strValue;
          }
        }
        props.put(strPropNameOp, strValue);
        // The own component keeps only the operator key, so a plain "name" entry set earlier is
        // removed.
        if (!pExternalComponent) {
          // this is our own component - make sure we don't get the property directly
          props.remove(pPropertyName);
        }
      } else {
        if (pOperator.equals("=")) {
          props.put(pPropertyName, pPropertyValue);
        }
      }
    }
  }

    /**
     * add content.
     *
     * @param pServerType server type
     * @param pContent given content
     * @param pMap property map
     */
  protected void addContentToMap(String pServerType, String pContent,
                                 Map<String, StringBuilder> pMap) {
    // Null content adds nothing and creates no builder. Empty content creates the builder but
    // appends nothing.
    if (pContent == null) {
      return;
    }
    StringBuilder strbuf = pMap.get(pServerType);

    if (strbuf == null) {
      strbuf = new StringBuilder();
      pMap.put(pServerType, strbuf);
    }
    if (pContent.length() > 0) {
      // Non-empty pieces are joined with the platform line separator. For example, "a=1" and "b=2"
      // become "a=1", a line break, then "b=2".
      if (strbuf.length() != 0) {
        strbuf.append(LINE_SEP);
      }
      strbuf.append(pContent);
    }
  }

    /**
     * internal.
     *
     *
     * @param pVfs memory file system
     * @param pPath path
     * @param pContentMap content
     * @param pMap property map
     * @throws IOException
     *           if an I/O-problem occurred
     */
  @SuppressWarnings({"unused"})
  protected void processMapValues(MemFileSystem pVfs, String pPath,
                                  Map<String, StringBuilder> pContentMap,
                                  Map<String, Properties> pMap) throws IOException {
    // One buffer collects every section of the file for pPath.
    ByteArrayOutputStream bostrm = new ByteArrayOutputStream();

    final byte[] bytesSeparator =
        ("#==============================" + LINE_SEP).getBytes(CHARSET_8859_1);
    final byte[] bytesPrefix = "# server type: ".getBytes(CHARSET_8859_1);

    // Sections follow mServerTypes order. A section is written when the type has a Properties
    // object, even an empty one, or non-empty content.
    for (String strServerType : mServerTypes) {
      StringBuilder strbuf = pContentMap.get(strServerType);
      boolean bHasContent = ((strbuf != null) && (strbuf.length() > 0));
      Properties props = pMap.get(strServerType);
      if ((props != null) || (bHasContent)) {
        bostrm.write(bytesSeparator);
        bostrm.write(bytesPrefix);
        // The header is a separator line, then "# server type: " with the type name, then a line
        // break.
        bostrm.write(strServerType.getBytes(CHARSET_8859_1));
        bostrm.write(BYTES_SEP);
        if  (bHasContent) {
            //content is always on top
          bostrm.write(strbuf.toString().getBytes(CHARSET_8859_1));
          // Clears the shared builder so this content does not leak into the next path's file.
          strbuf.setLength(0);
          if (props != null) {
            // A blank line separates the content from the stored properties.
            bostrm.write(BYTES_SEP);
          }
        }
        if (props != null) {
          // Properties.store writes a date comment line and then the escaped key=value lines in
          // ISO 8859-1.
          props.store(bostrm, null);
        }
        bostrm.write(BYTES_SEP);
      } // end of if ()
      // Each listed type is removed, so anything left afterwards belongs to a server type outside
      // mServerTypes.
      pMap.remove(strServerType);
    } // end of for ()

    // this *should* always have zero length (all server types are covered) at this
    // point, so if it is not, there is some programming error and it gets logged

    if (pMap.size() != 0) {
        vlogWarning(
            "Warning: server type to properties map not empty "
                + "while processing component {0}: {1}",
            pPath, pMap);

        // Those entries are dropped so they do not spill into the next path.
        pMap.clear();
    }

    // save the content to memory file system
    VirtualPath vp = new VirtualPath(pPath + ".properties", "/");
    if (isLoggingDebug()) {
      vlogDebug("Creating file {0}: {1}", vp,
                new String(bostrm.toByteArray(), CHARSET_8859_1));
    }
    // The file is added even when the buffer is empty.
    pVfs.addFile(vp, true, bostrm.toByteArray());
  }

  /**
   * Constructor.
   *
   * @param pManager configuration manager
   * @throws RepositoryException
   *           if a repository operation failed
   */
  public VfsCreator(ComponentConfigurationManager pManager)
      throws RepositoryException {
    // The manager also serves as the logging parent.
    super(pManager);
    mManager = pManager;
    // Local server types may be null, and then only the "all" type is used.
    String[] serverTypes = mManager.getLocalServerTypes();
    Set<String> setServerTypes = new LinkedHashSet<>();
    setServerTypes.add(mManager.getServerTypeAll());
    if (serverTypes != null) {
      setServerTypes.addAll(Arrays.asList(serverTypes));
    }
    mServerTypes = setServerTypes;
    Repository repo = mManager.getRepository();
    RepositoryView viewCmpnConfigs = repo.getView("componentConfig");
    mComponentConfigServerTypeQuery = createServerTypeQuery(viewCmpnConfigs.getQueryBuilder(),
                                            "serverType");
    RepositoryView viewPropConfigs  = repo.getView("propertyConfig");
    QueryBuilder qb = viewPropConfigs.getQueryBuilder();
    // This descriptor lets the property query select the items that matching components reference
    // through "propertyConfigs".
    RepositoryPropertyDescriptor desc =
        (RepositoryPropertyDescriptor) viewCmpnConfigs.getItemDescriptor().getPropertyDescriptor(
            "propertyConfigs");
    mPropertyConfigServerTypeQuery =   qb.createReferencedByQuery(desc, mComponentConfigServerTypeQuery);
  }

  /**
   * One equality test per server type, joined with OR. With types {all, a} the result is
   * serverType = all OR serverType = a, and a single type returns its comparison unwrapped.
   */
  Query createServerTypeQuery(QueryBuilder pQueryBuilder, String pPropertyName)
          throws RepositoryException {
    QueryExpression exprProperty = pQueryBuilder.createPropertyQueryExpression(pPropertyName);
    List<Query> listQueries = new ArrayList<>();
    for (String strServerType : mServerTypes) {
      listQueries.add(pQueryBuilder.createComparisonQuery(
                            exprProperty, pQueryBuilder.createConstantQueryExpression(strServerType),
                            QueryBuilder.EQUALS));
    }
    if (listQueries.size() == 1) {
      return listQueries.get(0);
    }
    return pQueryBuilder.createOrQuery(listQueries.toArray(new Query[0]));
  }

    /**
     * internal.
     * @return sort directives
     */
  protected SortDirectives createPropertySortDirectives() {
    // Only a path directive is added, matching the path grouping in createVirtualFileSystem.
    SortDirectives result = new SortDirectives();
    result.addDirective(new SortDirective("path"));
    return result;
  }

  /**
   * internal.
   *
   * @param pBytes byte array
   * @return props loaded properties
   * @throws IOException
   *          if an I/O-problem occurred
   */
  public Properties loadProperties(byte[] pBytes) throws IOException {
    Properties props = new Properties();
    try (ByteArrayInputStream bistrm = new ByteArrayInputStream(pBytes)) {
      // Properties.load(InputStream) reads ISO 8859-1, the same encoding processMapValues uses for
      // the generated files.
      props.load(bistrm);
    }
    return props;
 }

 /**
  * internal.
  *
  * @param pVfsOld old filesystem
  * @param pVfsNew new filesystem
  * @param pCallback callback handler
  * @throws IOException
  *            if an I/O-problem occurred
  */
 public void compareVirtualFileSystems(VirtualFileSystem pVfsOld,
                                       VirtualFileSystem pVfsNew,
                                       Callback2<VirtualFile, MoreVirtualFileUtils.FileChangedType> pCallback)
  throws IOException {
  MoreVirtualFileUtils.CompareCallbackSyncOptions options
          = new CompareContentsCallbackSyncOptions(mManager, pCallback);
  // Both walks start at the root, so the whole tree is compared.
  VirtualFile vf1 = pVfsOld.getFile(VirtualPath.ROOT_PATH);
  VirtualFile vf2 = pVfsNew.getFile(VirtualPath.ROOT_PATH);
  // The old root is passed first, then the new one. The options object decides through
  // needsUpdating which files count as changed and passes them to the callback.
  MoreVirtualFileUtils.syncDirectory(vf1, vf2, options);
 }

 class CompareContentsCallbackSyncOptions extends MoreVirtualFileUtils.CompareCallbackSyncOptions {
   public CompareContentsCallbackSyncOptions(
       ApplicationLogging pLogging,
       Callback2<VirtualFile, MoreVirtualFileUtils.FileChangedType> pCallback) {
     super(pLogging, pCallback);
   }

   /** {@inheritDoc} */
   @Override
   public boolean needsUpdating(VirtualFile pSource, VirtualFile pDestination) {
     // A destination that does not exist always needs updating.
     if (!pDestination.exists()) {
       return true;
     }
     // Differing reported lengths show a change without reading any bytes.
     if (pSource.getLength() != pDestination.getLength()) {
       return true;
     }

     try {
       byte[] bytesSource = VirtualFileUtils.readBytes(pSource);
       byte[] bytesDest   = VirtualFileUtils.readBytes(pDestination);
       // The lengths of the bytes actually read are checked again before comparing them one by
       // one.
       if (bytesSource.length != bytesDest.length) {
         return true;
       }
       for (int i = 0; i < bytesSource.length; i++) {
         if (bytesSource[i] != bytesDest[i]) {
           return true;
         }
       }
       return false;
     }
     catch (IOException e) {
       if (isLoggingError()) {
         logError(e);
       }
       // A read failure is logged and the file is treated as unchanged.
       return false;
     }
   }
  }
}
