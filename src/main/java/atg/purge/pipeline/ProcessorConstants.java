package atg.purge.pipeline;

//---------------------------------------------------------------------------
/**
 * This interface contains public contants that define names handled by 
 * purge pipeline processors.
 */
public interface ProcessorConstants {
    /**
     * Processors in this package return one of the two codes from runProcess and list them in
     * getRetCodes. PURGE_ITEM names the parameter that holds the item.
     */
    public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/purge/pipeline/ProcessorConstants.java#4 $$Change: 1179550 $";

    /**
     * RetCode return for OK scenarios
     */
    public static final int RETCODE_OK = 1;

    /**
     * RetCode return for specfic failures scenarios
     */
    public static final int RETCODE_NOT_OK = 2;

    /**
     * Purge Item String
     */
    public static final String PURGE_ITEM = "PURGE_ITEM";
}
