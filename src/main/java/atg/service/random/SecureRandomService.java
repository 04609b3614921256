package atg.service.random;

import atg.nucleus.ServiceEvent;
import atg.nucleus.ServiceException;
import atg.nucleus.ServiceListener;

import java.security.SecureRandom;
import java.util.Vector;

/**
 * Services of this type extend SecureRandom. The SecureRandomService instance is, itself, usable as a SecureRandom object.
 */

public class SecureRandomService extends SecureRandom implements ServiceListener {
    // ---------------------------------------
    /** Class version string */

    public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/service/random/SecureRandomService.java#3 $$Change: 1174377 $";

    // class variables
    static final int BITS_LONG = (Long.SIZE);

    // Collect some randomness as often as possible, updating 
    // all of the non-local SecureRandom objects as seeds become available. 
    static long sSeed;
    /**
     * Counts calls to accumulateRandomness. sSeed gains one parity bit per call, so a full new
     * 64-bit seed is ready every 64 calls.
     */
    static int  sCount;

    /**
     * Every initialized service is added here and never removed. Each one is reseeded as new seeds
     * become ready.
     */
    static Vector sSecureRandoms = new Vector();

    /**
     * Gets the low clock byte on each of the first 63 calls, so every 8 calls it holds 8 fresh
     * bytes.
     */
    static long sFastSeed;
    /**
     * Every initialize overwrites this, so the service initialized last decides for all of them.
     */
    static boolean sAllowFastSeed;

    // ---------------------------------------------------------------------------
    // property: SecureRandom 

    // The generator all SecureRandom calls of this service delegate to.

    SecureRandom mSecureRandom;

    /**
       Sets the random number generator object.
    */
    public void setSecureRandom(SecureRandom pSecureRandom) {
	mSecureRandom = pSecureRandom;
    }

    /**
       Returns the random number generator object.
       If the secure random is not available, null will be returned.
    */
    public SecureRandom getSecureRandom() {
	return mSecureRandom;
    }

    // ---------------------------------------------------------------------------
    // property: Configuration 

    SecureRandomConfiguration mConfiguration;

    /**
       Sets the configuration object for this service.
    */
    public void setConfiguration(SecureRandomConfiguration pConfiguration) {
	mConfiguration = pConfiguration;
    }

    /**
       Returns the configuration object for this service.
       If the configuration object is not available, null will be returned.
    */
    public SecureRandomConfiguration getConfiguration() {
	return mConfiguration;
    }

    /**
       Constructor.
    */
    public SecureRandomService()
	throws Exception
    {
    }

    /**
       Initializes this service.

       This method creates a SecureRandom specified by the
       configuration information, then adds this instance to
       sSecureRandoms and sets the secure random to be
       returned through the @link #getSecureRandom method.

       If no seed is configured and there has been a sufficient number
       of entropy-gathering requests, as counted by sCount, the
       SecureRandom is seeded with the accumulated seed value.
    */
    protected void initialize() 
	throws Exception
    {
	SecureRandom secureRandom = null;
	SecureRandomConfiguration config = null;
	String algorithm = null;
	String provider = null;
	byte[] seed = null;

	config = getConfiguration();

	if (config != null) {
	    algorithm = config.getAlgorithm();
	    provider = config.getProvider();
	    seed = config.getSeed();
	    synchronized (SecureRandomService.class) { sAllowFastSeed = config.getAllowFastSeed(); }
	}

	// A provider without an algorithm is ignored.
	if (algorithm != null && provider != null)
	    secureRandom = SecureRandom.getInstance(algorithm, provider);
	else if (algorithm != null)
	    secureRandom = SecureRandom.getInstance(algorithm);
	else
	    secureRandom = new SecureRandom();

	if (seed != null) {
	    secureRandom.setSeed(seed);
	} else {
	    // A configured seed wins. Otherwise the parity seed is used after more than 64 calls, or
	    // the fast seed after more than 8 calls if allowed. For example, at sCount 10 with fast
	    // seeding allowed, sFastSeed is used. The first draw makes the generator seed itself, so
	    // these seeds add to its state rather than replace it.
	    secureRandom.nextBytes(new byte[1]);
	    synchronized (SecureRandomService.class) {
	    if (sCount > BITS_LONG)
		secureRandom.setSeed(sSeed);
	    else if (sAllowFastSeed && (sCount > BITS_LONG / 8))
		secureRandom.setSeed(sFastSeed);
	    }
	}

	// Registering before the generator is set is harmless: a reseed in that gap reaches setSeed,
	// which does nothing while the generator is null.
	sSecureRandoms.addElement(this);

	setSecureRandom(secureRandom);
    }

    /**
       Starts the specified service.
    */
    public void startService(ServiceEvent pEvent) 
	throws ServiceException
    {
	try {
	    initialize();
	} 
	catch (Exception e) {
	    throw new ServiceException(e);
	}
    }

    /**
       Does nothing. This method is required of all ServiceListeners.
    */
    public void stopService() 
	throws ServiceException
    {
    }

    public byte[] generateSeed(int pNumBytes) 
    {
	SecureRandom secureRandom = getSecureRandom();

	if (secureRandom != null) {
	    return secureRandom.generateSeed(pNumBytes);
	}

	return null;
    }

    /**
       Fills the given array with random bytes from the underlying generator.
    */
    public void nextBytes(byte[] pBytes) 
    {
	SecureRandom secureRandom = getSecureRandom();

	if (secureRandom != null) {
	    // SecureRandom's nextInt and similar methods draw through nextBytes, so they also reach
	    // the delegate. With no generator the array is left unchanged.
	    secureRandom.nextBytes(pBytes);
	}
    }

    public void setSeed(byte[] pSeed) 
    {
	SecureRandom secureRandom = getSecureRandom();

	if (secureRandom != null) {
	    secureRandom.setSeed(pSeed);
	}
    }

    /**
       Does the same as @link #setSeed(byte[])
    */
    public void setSeed(long pSeed) 
    {
	SecureRandom secureRandom = getSecureRandom();

	if (secureRandom != null) {
	    // The null check matters because the java.util.Random constructor calls setSeed(long)
	    // before this field is assigned.
	    secureRandom.setSeed(pSeed);
	}
    }
    
    /**
       Convert partially-random values into a useful seed for each of the SecureRandoms.
    */
    public static synchronized void accumulateRandomness(long pPartiallyRandomValue) {

	sCount++;

	if (sCount < BITS_LONG) {
	    // Shifts in 8 bits per call, so after 8 calls all 64 bits have been replaced. The argument
	    // is not used here.
	    sFastSeed = (sFastSeed << 8) | ((System.currentTimeMillis()) & 0xFFL);
	    // With fast seeding allowed, reseeds every service at calls 8, 16, ... 56.
	    if (0 == (sCount % 8) && sAllowFastSeed) {
		for (int i=0; i<sSecureRandoms.size(); i++)
		    ((SecureRandom)(sSecureRandoms.elementAt(i))).setSeed(sFastSeed);
	    }
	}

	// Each call adds one bit: the parity of the value. For example, 0b1011 has three set bits,
	// giving 1.
	int bit = parity(pPartiallyRandomValue);
	sSeed <<= 1;
	sSeed |= bit;

	// Every 64th call pushes the 64 newest parity bits to all registered services.
	if ((sCount % BITS_LONG) == 0) {
	    for (int i=0; i<sSecureRandoms.size(); i++)
		((SecureRandom)(sSecureRandoms.elementAt(i))).setSeed(sSeed);
	}
    }

    /**
     * Returns 1 for an odd number of set bits, otherwise 0. For example, -1L has 64 set bits and
     * gives 0.
     */
    static public int parity(long pBits)
    {
	int result = 0;
	// The unsigned shift lets negative values reach zero; a signed shift would never end.
	for (; pBits != 0; pBits >>>= 1) {
	    if ((pBits & 1) != 0) {
		result = result ^ 1;
	    }
	}
	return(result);
    }
}
