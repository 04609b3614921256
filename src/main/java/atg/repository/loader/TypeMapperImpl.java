package atg.repository.loader;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceMap;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A {@link TypeMapper} configured as a component: <code>typeMappings</code> names its
 * mappings (name to TypeMapping component), <code>fileExtensionMappings</code> gives the name
 * of the mapping of the files of each extension (without the dot), and
 * <code>folderTypeMapping</code> the mapping of folders. It maps Files only.
 */
public class TypeMapperImpl extends GenericService implements TypeMapper
{
  ServiceMap mTypeMappings = new ServiceMap();
  Map<String, String> mFileExtensionMappings = new HashMap<String, String>();
  TypeMapping mFolderTypeMapping;

  /** Sets the type mappings by name. */
  public void setTypeMappings(ServiceMap pTypeMappings) { mTypeMappings = pTypeMappings; }
  /** Returns the type mappings by name. */
  public ServiceMap getTypeMappings() { return mTypeMappings; }

  /** Sets the type mapping name of each file extension. */
  public void setFileExtensionMappings(Map<String, String> pFileExtensionMappings) {
    mFileExtensionMappings = pFileExtensionMappings;
  }
  /** Returns the type mapping name of each file extension. */
  public Map<String, String> getFileExtensionMappings() { return mFileExtensionMappings; }

  /** Sets the type mapping of folders. */
  public void setFolderTypeMapping(TypeMapping pFolderTypeMapping) { mFolderTypeMapping = pFolderTypeMapping; }

  /**
   * Returns the mapping of a File: the folder mapping for a directory, else the mapping named
   * for the file's extension.
   * @exception IllegalArgumentException if pItem is not a File
   * @exception UnknownTypeMappingException if no mapping is named for the extension
   */
  public TypeMapping getMapping(Object pItem)
    throws IllegalArgumentException, UnknownTypeMappingException
  {
    if (!(pItem instanceof File))
      throw new IllegalArgumentException(Util.msg("TypeMapper.filesOnly", pItem));
    File file = (File) pItem;
    if (file.isDirectory())
      return getFolderTypeMapping();
    String name = file.getName();
    int dot = name.lastIndexOf('.');
    String mapping = (dot < 0 || mFileExtensionMappings == null) ? null :
      mFileExtensionMappings.get(name.substring(dot + 1));
    if (mapping == null)
      throw new UnknownTypeMappingException(Util.msg("TypeMapper.noMappingForFile", file.getPath()));
    return getMapping(mapping);
  }

  /**
   * Returns the mapping of the name.
   * @exception UnknownTypeMappingException if there is none
   */
  public TypeMapping getMapping(String pName) throws UnknownTypeMappingException {
    Object mapping = (pName == null || mTypeMappings == null) ? null : mTypeMappings.get(pName);
    if (!(mapping instanceof TypeMapping))
      throw new UnknownTypeMappingException(Util.msg("TypeMapper.noMappingNamed", pName));
    return (TypeMapping) mapping;
  }

  public Collection getMappingsByDescriptorName(String pDescriptorName)
    throws UnknownTypeMappingException
  {
    List found = new ArrayList();
    for (Object m : mappings())
      if (pDescriptorName != null && pDescriptorName.equals(((TypeMapping) m).getItemDescriptorName()))
        found.add(m);
    if (found.isEmpty())
      throw new UnknownTypeMappingException(Util.msg("TypeMapper.noMappingForDescriptor", pDescriptorName));
    return Collections.unmodifiableList(found);
  }

  public Collection getMappingsByRepository(String pRepositoryName)
    throws UnknownTypeMappingException
  {
    List found = new ArrayList();
    for (Object m : mappings()) {
      TypeMapping mapping = (TypeMapping) m;
      if (mapping.getRepository() != null && pRepositoryName != null &&
          pRepositoryName.equals(mapping.getRepository().getRepositoryName()))
        found.add(mapping);
    }
    if (found.isEmpty())
      throw new UnknownTypeMappingException(Util.msg("TypeMapper.noMappingForRepository", pRepositoryName));
    return Collections.unmodifiableList(found);
  }

  public TypeMapping getFolderTypeMapping() throws UnknownTypeMappingException {
    if (mFolderTypeMapping == null)
      throw new UnknownTypeMappingException(Util.msg("TypeMapper.noFolderMapping"));
    return mFolderTypeMapping;
  }

  Collection mappings() {
    return mTypeMappings == null ? Collections.EMPTY_LIST : mTypeMappings.values();
  }
}
