package atg.repository;

/**
 * An interface that allows metadata to be refreshed in a running system.
 * @beaninfo icon: atg/repository/Repository16 icon32: atg/repository/Repository32
 **/
public interface RefreshableRepository {
    /**
     * Interface fields are implicitly public static final, so this string is a constant.
     */
    String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/repository/RefreshableRepository.java#3 $$Change: 1174377 $";

//-------------------------------------
    public void refresh();
}
