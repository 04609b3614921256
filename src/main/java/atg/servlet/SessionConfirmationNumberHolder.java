package atg.servlet;

import atg.nucleus.Nucleus;

import java.security.SecureRandom;
import java.util.Random;

/**
 * Holds the confirmation number of a session, together with
 * a flag that tells whether the number has been set.
**/
public class
  SessionConfirmationNumberHolder
{
  //-------------------------------------
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/servlet/SessionConfirmationNumberHolder.java#3 $$Change: 1174377 $";

  //--------------------------------------------
  public static final String SECURE_RANDOM_PATH =
    "/atg/dynamo/service/random/SecureRandom";
  
  /**
   * Random source used when no SecureRandom component is found.
   */
  static Random sRandom = new SecureRandom();
  /**
   * Set to true before the lookup, so the lookup runs at most once. If Nucleus is absent or the
   * component is missing, SecureRandom stays in use for good.
   */
  static boolean sResolvedSecureRandom = false;
  
  /** The confirmation number for this session **/
  long mSessionConfirmationNumber = 
    getRandomService().nextLong();

  /** Has the confirmation number been set? **/
  boolean mSessionConfirmationNumberSet = false;

  //--------------------------------------------
  // Property: SessionConfirmationNumber
  
  /**
   * Sets the sessionConfirmation number
   */
  public synchronized void
    setSessionConfirmationNumber(long pSessionConfirmationNumber)
  { 
    mSessionConfirmationNumber = pSessionConfirmationNumber;
    // Any explicit value counts as set, including one copied from the cache.
    setSessionConfirmationNumberSet(true);
  }
  
  /**
   * Gets the sessionConfirmation number.
   */
  public long
    getSessionConfirmationNumber()
  { 
    return mSessionConfirmationNumber;    
  }

  //--------------------------------------------
  // Property: SessionConfirmationNumberSet

  /**
   * Sets the flag that indicates the sessionConfirmation has
   * been set
   */
  public synchronized void
    setSessionConfirmationNumberSet(boolean pSessionConfirmationNumberSet)
  { 
    mSessionConfirmationNumberSet = pSessionConfirmationNumberSet;
  }

  //---------------------------------------------------------------------------
  /**
   * Has the session number becom set?
   */
  public synchronized boolean
    isSessionConfirmationNumberSet()
  { 
    return mSessionConfirmationNumberSet; 
  }
  
  //---------------------------------------------------------------------------
  /**
   * Get a pseudo random service, if found, for the session confirmation
   * number.
   */
  public static synchronized Random
    getRandomService()
  {
    // The lookup and the flag update happen under the class lock, so concurrent first calls
    // resolve the component only once.
    if(sResolvedSecureRandom == false) {
      // Only try this once, if we are disabled, don't check again
      sResolvedSecureRandom = true;
      if(Nucleus.getGlobalNucleus() != null){
        Random rand = (Random)Nucleus.getGlobalNucleus()
          .resolveName(SECURE_RANDOM_PATH);
        // A missing component keeps the SecureRandom default.
        if(rand != null)
          sRandom = rand;
      }
    }
    return sRandom;
  }
  
}
