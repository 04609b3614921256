package atg.purge.pipeline.processor;

import atg.beans.DynamicBeans;
import atg.core.i18n.LayeredResourceBundle;
import atg.core.util.ResourceUtils;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.purge.PurgeItem;
import atg.purge.pipeline.ProcessorConstants;
import atg.repository.MutableRepository;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryView;
import atg.service.pipeline.PipelineProcessor;
import atg.service.pipeline.PipelineResult;

import java.util.ResourceBundle;

//-------------------------------------------------------------------------
/**
 * Check that the configured property values of a repository item are not
 * shared with other items of the same item descriptor
 */
public class RepositoryItemCheckDependenciesProcessor extends GenericService implements PipelineProcessor, ProcessorConstants 
{
    public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/purge/pipeline/processor/RepositoryItemCheckDependenciesProcessor.java#4 $$Change: 1179550 $";
    /**
     * Bundle name
     */
    private static final String BUNDLE_NAME = "atg.purge.Resources";
    
    /**
     * Resource Bundle
     */
    private static ResourceBundle sResourceBundle = LayeredResourceBundle.getBundle(BUNDLE_NAME);

    /**
     * The repository where we are deleting items
     */
    MutableRepository mRepository;

    /**
     * The parent repository item descriptor name
     */
    String mItemDescriptorName;

    /**
     * the list of properties to check on this item
     */
    String mProperties[];
    
    //-------------------------------------
    // Properties
    //-------------------------------------
    
    //-------------------------------------    
    /**
     * Repository to be saved in memory and used in the purge
     * @beaninfo description: repository to be saved in memory and used in the purge 
     * @param pRepository
     */
    public void setRepository(MutableRepository pRepository) { mRepository = pRepository; }

    /**
     * Get the repository to be saved in memory and used in the purge
     * @return  the repository to be saved in memory and used in the purge  
     */
    public MutableRepository getRepository() { return mRepository; }
    
    //-------------------------------------
    /**
     * Get the repository item descriptor name
     * @return the repository item descriptor name
     */
    public String getItemDescriptorName() { return mItemDescriptorName; }

    /**
     * item descriptor name
     * @beaninfo description: Repository item descriptor to purge  
     * @param pItemDescriptorName
     */    
    public void setItemDescriptorName(String pItemDescriptorName) {
        mItemDescriptorName = pItemDescriptorName;
    }
  
    //-------------------------------------
    /**
     * the list of properties to check on this item
     * @return the list of properties to check on this item
     */
    public  String[] getProperties() { return mProperties; }
        
    /**
     * set the list of properties to check on this item
     * @beaninfo description: list of properties to check on this item
     * @param pProperties
     */
    public void  setProperties(String pProperties[]) {
        mProperties = pProperties;
    }
          
    //-------------------------------------
    // Process
    //-------------------------------------
    /**
     * Check dependencies not allowed to be purge
     */
    public int[] getRetCodes() {
        return new int[] { RETCODE_OK, RETCODE_NOT_OK } ;
    }

    //-------------------------------------
    /**
     * Run the process.  
     */
    public int runProcess(Object pParam, PipelineResult pResult)
        throws Exception
    {
        // When no properties are configured, there is nothing to compare, so every item passes
        // without any repository access.
        if ((mProperties == null) || (mProperties.length == 0)) {
            return RETCODE_OK;
        }
        PurgeItem purgeItem = (PurgeItem)DynamicBeans.getPropertyValue(pParam, PURGE_ITEM);
        // The purge item's id must name an existing item of the configured descriptor, because
        // that item's property values are read below.
        RepositoryItem repositoryItem = mRepository.getItem(purgeItem.getId(), getItemDescriptorName());
        RepositoryView view = mRepository.getView(getItemDescriptorName());
        QueryBuilder qb = view.getQueryBuilder();
        
        // Properties are checked in order, and the first shared value ends the check. An item
        // passes only when each listed value is held by at most one item of the descriptor.
        for (String propertyName : getProperties()) {
            Object convertedValue = repositoryItem.getPropertyValue(propertyName);

            QueryExpression property = qb.createPropertyQueryExpression(propertyName);
            // The item's own current value is the constant being compared, so the item itself is
            // always part of the count.
            QueryExpression value = qb.createConstantQueryExpression(convertedValue);
            Query query = qb.createComparisonQuery(property, value, QueryBuilder.EQUALS);
            // Each property costs one count query. Example: a count of 1 passes, while a count of
            // 3 means two other items hold the same value.
            int size = view.executeCountQuery(query);
            // the item itself matches, so more than one means the value is shared
            if (size > 1) {
                // Unlike CanPurgeProcessor, this leaves the purge item's status unchanged.
                return RETCODE_NOT_OK;
            }
        }
        
        return RETCODE_OK;
    }
    
    //-------------------------------------
    /**
     * Overloaded from nucleus service superclass
     *  Make sure this component is fully configured
     */
    public void doStartService() throws ServiceException {
        // Properties is not required at startup; an unset or empty list makes runProcess accept
        // every item.
        super.doStartService();
        // Make sure we have a repository
        if (getRepository() == null)
            throw new ServiceException(ResourceUtils.getMsgResource("propertyUndefined", BUNDLE_NAME, sResourceBundle, "repository"));
        if (getItemDescriptorName() == null)
            throw new ServiceException(ResourceUtils.getMsgResource("propertyUndefined", BUNDLE_NAME, sResourceBundle, "itemDescriptorName"));  
    }
}
