package atg.purge.pipeline.processor;

import atg.beans.DynamicBeans;
import atg.core.i18n.LayeredResourceBundle;
import atg.core.util.ResourceUtils;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.purge.PurgeItem;
import atg.purge.pipeline.ProcessorConstants;
import atg.repository.MutableRepository;
import atg.service.pipeline.PipelineProcessor;
import atg.service.pipeline.PipelineResult;

import java.util.ResourceBundle;

//-------------------------------------------------------------------------
/**
 * remove the repository item of a purge item
 */
public class RepositoryItemPurgeProcessor extends GenericService implements PipelineProcessor, ProcessorConstants 
{
    public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/purge/pipeline/processor/RepositoryItemPurgeProcessor.java#4 $$Change: 1179550 $";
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
    // Process
    //-------------------------------------
    /**
     * Return the return codes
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
        PurgeItem purgeItem = (PurgeItem)DynamicBeans.getPropertyValue(pParam, PURGE_ITEM);
        // An item without an id is skipped rather than failing, and RETCODE_OK is still returned.
        if (purgeItem.getId() != null) {
            // Removal uses the configured descriptor, so the id must belong to an item of that
            // descriptor. A failure from removeItem leaves runProcess as an exception, not as
            // RETCODE_NOT_OK.
            getRepository().removeItem(purgeItem.getId(), getItemDescriptorName());
        }
        
        // The same code is returned whether or not an item was removed, so the chain cannot tell a
        // skipped item from a removed one.
        return RETCODE_OK;
    }

    //-------------------------------------
    /**
     * Overloaded from nucleus service superclass
     *  Make sure this component is fully configured
     */
    public void doStartService() throws ServiceException {
        // Startup fails unless both repository and itemDescriptorName are set, which is why
        // runProcess uses them without null checks.
        super.doStartService();
        // Make sure we have a repository
        if (getRepository() == null)
            throw new ServiceException(ResourceUtils.getMsgResource("propertyUndefined", BUNDLE_NAME, sResourceBundle, "repository"));
        if (getItemDescriptorName() == null)
            throw new ServiceException(ResourceUtils.getMsgResource("propertyUndefined", BUNDLE_NAME, sResourceBundle, "itemDescriptorName"));  
    }
}
