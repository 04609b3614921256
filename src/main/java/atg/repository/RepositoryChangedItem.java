package atg.repository;

/**
 * <code>RepositoryChangedItem</code> extends <code>MutableRepositoryItem</code>
 * to add method for obtaining old property values.
 **/
public interface RepositoryChangedItem extends MutableRepositoryItem {
    /**
     * The old-value accessor below is keyed by property descriptor, not by property name.
     */
    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/11.2/Java/atg/repository/RepositoryChangedItem.java#3 $$Change: 1174377 $";

    //-------------------------------------
    public java.lang.Object getOldPropertyValue ( RepositoryPropertyDescriptor pPd );
}
