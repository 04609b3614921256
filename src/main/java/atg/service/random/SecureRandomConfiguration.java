package atg.service.random;

/**
 * Holds the settings that SecureRandomService.initialize reads. Any property may be left unset,
 * and each unset one falls back to a default there.
 */
public class SecureRandomConfiguration {
    // ---------------------------------------
    /** Class version string */

    public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/service/random/SecureRandomConfiguration.java#3 $$Change: 1174377 $";

    // ---------------------------------------------------------------------------
    // property: Algorithm 

    String mAlgorithm;

    /**
       Sets the name of the algorithm to use for creating this SecureRandom. 
    */
    public void setAlgorithm(String pAlgorithm) {
	// A null algorithm makes the service build a default SecureRandom, and the provider is then
	// ignored.
	mAlgorithm = pAlgorithm;
    }

    /**
       Returns the name of the algorithm to use for creating this SecureRandom. 
    */
    public String getAlgorithm() {
	return mAlgorithm;
    }

    // ---------------------------------------------------------------------------
    // property: Provider 

    String mProvider;

    /**
        Sets the provider of the specified algorithm. System defaults will be 
        used if not specified.
    */
    public void setProvider(String pProvider) {
	// Used only when an algorithm is also set.
	mProvider = pProvider;
    }

    /**
        Returns the provider of the specified algorithm. System defaults will be 
        used if not specified.
    */
    public String getProvider() {
	return mProvider;
    }

    // ---------------------------------------------------------------------------
    // property: Seed 

    byte[] mSeed;

    /**
       Sets the byte array used to seed the random number generator.
    */
    public void setSeed(byte[] pSeed) {
	// The array is kept by reference, so changes made later to the caller's array reach the seed
	// that initialize reads.
	mSeed = pSeed;
    }

    /**
       Returns the byte array used to seed the random number generator.
    */
    public byte[] getSeed() {
	return mSeed;
    }

    // ---------------------------------------------------------------------------
    // property: Allow Fast Seed 

    boolean mAllowFastSeed;

    /**
       Sets whether to allow fast seeding of the random number generator.
    */
    public void setAllowFastSeed(boolean pAllowFastSeed) {
	// initialize copies this into a static flag shared by every SecureRandomService.
	mAllowFastSeed = pAllowFastSeed;
    }

    /**
       Returns whether to allow fast seeding of the random number generator.
    */
    public boolean getAllowFastSeed() {
	return mAllowFastSeed;
    }
}
