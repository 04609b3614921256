package atg.purge.handler;

import atg.core.i18n.LayeredResourceBundle;
import atg.core.util.ResourceUtils;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.purge.PurgeException;
import atg.purge.PurgeItem;
import atg.purge.pipeline.ProcessorConstants;
import atg.service.pipeline.PipelineManager;
import atg.service.pipeline.RunProcessException;

import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

//-------------------------------------------------------------------
/**
 * Run purge process through pipeline
 */
public class PipelinePurgeHandler extends GenericService implements PurgeHandler, ProcessorConstants {
    public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/purge/handler/PipelinePurgeHandler.java#4 $$Change: 1179550 $";

    /**
     * Bundle name
     */
    private static final String BUNDLE_NAME = "atg.purge.Resources";
    
    /**
     * Resource Bundle
     */
    private static ResourceBundle sResourceBundle = LayeredResourceBundle.getBundle(BUNDLE_NAME);

    /**
     * Pipeline manager
     */
    PipelineManager mPipelineManager;

    /**
     * Pipeline chain id
     */
    String mPipelineChainId;
    
    //-------------------------------------
    /**
     * Set the pipeline manager used to run the pipeline chain
     * @beaninfo description: Pipeline manager used to run the pipeline chain
     * @param pPipelineManager
     */
    public void setPipelineManager(PipelineManager pPipelineManager) { mPipelineManager = pPipelineManager; }

    /**
     * Get the pipeline manager used to run the pipeline chain
     * @return pipeline manager used to run the pipeline chain
     */
    public PipelineManager getPipelineManager() { return mPipelineManager; }
    
    //-------------------------------------
    /**
     * Set the component name used to initiate the purge process. Either a pipeline chain processor, or a pipeline chain.
     * @beaninfo description: Pipeline chain to initiate the purge process. Can be either a pipeline chain processor, or a pipeline chain.    
     * @param pPipelineChainId
     */
    public void setPipelineChainId(String pPipelineChainId) { mPipelineChainId = pPipelineChainId; }

    /**
     * Get the component name used to initiate the purge process. Either a pipeline chain processor, or a pipeline chain.
     * @return the component name used to initiate the purge process. Either a pipeline chain processor, or a pipeline chain.
     */
    public String getPipelineChainId() { return mPipelineChainId; }
    
    //-------------------------------------
    /** Purge Handler Interface method
     *  Run purgeItem through the purge pipeline
     */
    public void handlePurgeItem(PurgeItem pItem) 
        throws PurgeException {
        if (isLoggingDebug()) {
            logDebug("Starting new pipeline chain: " + getPipelineChainId() + " for handling item: " + pItem);
        }
        // Processors read the item back from this map under PURGE_ITEM, so the key must be the
        // same constant that the processors in this package look up.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put(PURGE_ITEM, pItem);
        try {
            // doStartService refuses to start without a manager or chain id, so neither is checked
            // here. The chain's result is not inspected, so a processor returning RETCODE_NOT_OK
            // does not raise an error from this method.
            getPipelineManager().runProcess(getPipelineChainId(), params);
        } catch (RunProcessException rpe) {
            // Callers of PurgeHandler see a PurgeException built from the RunProcessException
            // rather than the pipeline's own exception type.
            throw new PurgeException(rpe);
        }
    }

    //-------------------------------------
    /** Overloaded from nucleus service superclass
     *  Make sure this component is fully configured
     */
    public void doStartService() throws ServiceException {
        // The superclass start runs first. The checks below then fail startup when either required
        // property is unset, so handlePurgeItem can use both without null checks.
        super.doStartService();
        // Make sure we have a pipeline manager and a pipeline chain id
        if (getPipelineManager() == null)
            throw new ServiceException(ResourceUtils.getMsgResource("propertyUndefined", BUNDLE_NAME, sResourceBundle, "pipelineManager"));
        if (getPipelineChainId() == null)
            throw new ServiceException(ResourceUtils.getMsgResource("propertyUndefined", BUNDLE_NAME, sResourceBundle, "pipelineChainId"));
    }
}
