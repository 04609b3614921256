package atg.repository.loader;

import java.util.Collection;

/**
 * An abstraction of a mapping strategy that maps from a Repository item type to a
 * TypeMapping object.
 */
public interface TypeMapper
{
    /**
     * Failed lookups are reported through UnknownTypeMappingException. getMapping(Object) accepts
     * a File or a Serializable Class, and an implementation may support only one. The returned
     * collections are unmodifiable, so callers must copy them before changing anything.
     */
    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/11.2/Java/atg/repository/loader/TypeMapper.java#3 $$Change: 1174377 $";

    /**
     * Return the TypeMapping corresponding to pItem.
     *
     * The pItem parameter may be a java.io.File, or an instance of a java.lang.Class
     * that implements java.io.Serializable.  An implementation of a TypeMapper may choose to
     * implement this interface for handling either, or both.
     */
    public TypeMapping getMapping(Object pItem)
        throws IllegalArgumentException, UnknownTypeMappingException;

    /**
     * Return a TypeMapping by name.
     */
    public TypeMapping getMapping(String pName)
        throws UnknownTypeMappingException;

    /**
     * Returns an unmodifiable Collection of TypeMapping objects with a matching item
     * descriptor name.
     */
    public Collection getMappingsByDescriptorName(String pDescriptorName)
        throws UnknownTypeMappingException;

    /**
     * Returns an unmodifiable Collection of TypeMapping objects for Repository instances
     * with a matching repository name.
     */
    public Collection getMappingsByRepository(String pRepositoryName)
        throws UnknownTypeMappingException;

    /**
     * Returns a TypeMapping for Folders.
     */
    public TypeMapping getFolderTypeMapping()
        throws UnknownTypeMappingException;
}
