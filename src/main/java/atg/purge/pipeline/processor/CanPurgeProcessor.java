package atg.purge.pipeline.processor;

import atg.beans.DynamicBeans;
import atg.nucleus.GenericService;
import atg.purge.PurgeItem;
import atg.purge.pipeline.ProcessorConstants;
import atg.service.pipeline.PipelineProcessor;
import atg.service.pipeline.PipelineResult;

//---------------------------------------------------------------------------
/**
 * Verify if an item can be purged
 */
public class CanPurgeProcessor extends GenericService implements PipelineProcessor, ProcessorConstants {
    public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/purge/pipeline/processor/CanPurgeProcessor.java#4 $$Change: 1179550 $";

    //----------------------------------
    // return codes
    public int[] getRetCodes() {
       return new int[] { RETCODE_OK, RETCODE_NOT_OK }; 
    }
    
    //------------------------------------------
    //  Process the event
    public int runProcess(Object pParam, PipelineResult pResult)
        throws Exception 
    {
        // pParam is the map built by PipelinePurgeHandler. With the default canPurge, a null item
        // is still accepted and RETCODE_OK is returned.
        PurgeItem purgeItem = (PurgeItem)DynamicBeans.getPropertyValue(pParam, PURGE_ITEM);       
        // Subclasses decide through canPurge, and the base version accepts every item.
        if (canPurge(purgeItem) == false) {
            // mark the item as not to be purged
            purgeItem.setStatus(2);
            // The status is set before returning, so the refusal stays visible on the item itself.
            return RETCODE_NOT_OK;
        }
        
        return RETCODE_OK;
    }

    /**
     * This method should return a boolean indicating whether this purge item
     * can be purged.  It return true here, but subclasses can override this
     * to add custom logic here.
     *
     * @param pPurgeItem a <code>PurgeItem</code> value
     * @return a <code>boolean</code>
     */
    protected boolean canPurge(PurgeItem pPurgeItem)
        throws Exception
    {
        return true;
    }
}
