package atg.purge.handler;

import atg.purge.PurgeException;
import atg.purge.PurgeItem;

//-------------------------------------------------------------------
/**
 * Interface to be used by components that wish to handle purge items
 * to be passed to the purge handler
 */
public interface PurgeHandler {
    /**
     * Implementations handle one item per call and report failure by throwing PurgeException.
     * PipelinePurgeHandler does this by running a pipeline chain.
     */
    public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/purge/handler/PurgeHandler.java#4 $$Change: 1179550 $";
    
    //-------------------------------------
    /** purge a single item
     * 
     * @param pItem the item to purge
     */
    public void handlePurgeItem(PurgeItem pItem) throws PurgeException;

}
