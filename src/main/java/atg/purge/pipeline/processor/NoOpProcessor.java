package atg.purge.pipeline.processor;

import atg.nucleus.GenericService;
import atg.purge.pipeline.ProcessorConstants;
import atg.service.pipeline.PipelineProcessor;
import atg.service.pipeline.PipelineResult;

/**
 * <p>
 * A pipeline processor with no function.  This can be used to conveniently
 * bypass processors in a pipeline chain.
 *
 */
public class NoOpProcessor extends GenericService implements PipelineProcessor, ProcessorConstants {
    public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/purge/pipeline/processor/NoOpProcessor.java#4 $$Change: 1179550 $";

    //----------------------------------
    // return codes
    @Override
    public int[] getRetCodes() {
       // Only RETCODE_OK is declared because runProcess returns nothing else.
       return new int[] { RETCODE_OK }; 
    }
    
    //------------------------------------------
    //  Process the event
    @Override
    public int runProcess(Object pParam, PipelineResult pResult)
        throws Exception 
    {             
        if(isLoggingDebug()){
            // With debug logging on, pParam must be non-null, since its class name is logged.
            logDebug("Parameter (" + pParam.getClass().getName() + "): " + pParam);
        }
        return RETCODE_OK;
    }
}
