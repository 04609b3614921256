package atg.dms.patchbay;

/**
 *  This object is used to encapsulate various details about a Provider. All 
 *  of the setup data for a Provider will be contained in one of these 
 *  objects.  Included here is the JMS Initial Context Factory used 
 *  to get the initial connection factories from the JMS implementation.
 */
public class JMSProviderConfiguration {

  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
      "$Id: //product/DAS/version/11.2/Java/atg/dms/patchbay/JMSProviderConfiguration.java#3 $$Change: 1174377 $";

  //---------------------------------------------------------------------------
  // Default values
  //---------------------------------------------------------------------------
  public static final Integer kDefaultDestinationCreationPollTime = new Integer(2000);
  /**
   * Defaults for creating administered destinations: wait 2000 ms between polls, for at most 10
   * polls. If each poll waits the full interval, the worst case is 10 × 2000 ms = 20 s before
   * giving up.
   */
  public static final Integer kDefaultDestinationCreationMaxPolls = new Integer(10);
  
  //---------------------------------------------------------------------------
  // Properties
  //---------------------------------------------------------------------------

  private String mProviderName;
  // The name of the provider

  private String mTopicConnectionFactoryName;
  // The name in JNDI of the topic connection factory

  private String mQueueConnectionFactoryName;
  // The name in JNDI of the queue connection factory

  private String mXATopicConnectionFactoryName;
  // The name in JNDI of the topic connection factory that supports XA transactions

  private String mXAQueueConnectionFactoryName;
  // The name in JNDI of the queue connection factory that supports XA transactions

  private boolean mSupportsTransactions;
  // Whether or not this Provider supports transactions

  private boolean mSupportsXATransactions;
  // Whether or not this Provider supports XA transactions

  private String mUsername;
  // Need a username to connect to the JMS Provider?
  private String mPassword;
  // Need a password to connect to the JMS Provider?
  private String mClientId;
  // Need a client id to connect to the JMS Provider?


  private JMSInitialContextFactory mInitialContextFactory;
  // The JMS Initial Context Factory to use when getting the initial
  // connection factories through the JMS Implementation

  //---------------------------------------------------------------------------
  // Constructor
  //---------------------------------------------------------------------------
  public JMSProviderConfiguration()
  {
    // Every field starts as null or false, except the poll time and poll count. Those two start
    // from the shared defaults above.
    super();
  } // JMSProviderConfiguration

  //---------------------------------------------------------------------------
  // Property methods
  //---------------------------------------------------------------------------

    /**
     *  Set the provider name
     */

  public void setProviderName (String pProviderName) {
    mProviderName = pProviderName;
  } // setProviderName

  /**
   * Get the provider name
   */

  public String getProviderName() {
    return mProviderName;
  } // getProviderName

    /**
     *  Set the topic connection factory name
     */

  public void setTopicConnectionFactoryName (String pTopicConnectionFactoryName) {
    // The topic and queue factory names are JNDI names. They are stored as given, and nothing here
    // checks that they resolve.
    mTopicConnectionFactoryName = pTopicConnectionFactoryName;
  } // setTopicConnectionFactoryName

  /**
   * Get the topic connection factory name
   */

  public String getTopicConnectionFactoryName() {
    return mTopicConnectionFactoryName;
  } // getTopicConnectionFactoryName

    /**
     *  Set the queue connection factory name
     */

  public void setQueueConnectionFactoryName (String pQueueConnectionFactoryName) {
    mQueueConnectionFactoryName = pQueueConnectionFactoryName;
  } // setQueueConnectionFactoryName

    /**
     *  Get the queue connection factory name
     */

  public String getQueueConnectionFactoryName() {
    return mQueueConnectionFactoryName;
  } // getQueueConnectionFactoryName

    /**
     *  Set the topic connection factory name to be used for XA transactions
     */

  public void setXATopicConnectionFactoryName (String pXATopicConnectionFactoryName) {
    // The XA factory names are kept separately from the plain ones. A provider may set either
    // pair, both or neither.
    mXATopicConnectionFactoryName = pXATopicConnectionFactoryName;
  } // setXATopicConnectionFactoryName

  /**
   * Get the topic connection factory name to be used for XA transactions
   */

  public String getXATopicConnectionFactoryName() {
    return mXATopicConnectionFactoryName;
  } // getXATopicConnectionFactoryName

    /**
     *  Set the queue connection factory name to be used for XA transactions
     */

  public void setXAQueueConnectionFactoryName (String pXAQueueConnectionFactoryName) {
    mXAQueueConnectionFactoryName = pXAQueueConnectionFactoryName;
  } // setXAQueueConnectionFactoryName

    /**
     *  Get the queue connection factory name to be used for XA transactions
     */

  public String getXAQueueConnectionFactoryName() {
    return mXAQueueConnectionFactoryName;
  } // getXAQueueConnectionFactoryName

    /**
     *  Set the transaction support flag
     */

  public void setSupportsTransactions (boolean pSupportsTransactions) {
    // This flag and the XA flag are independent. Setting one never changes the other, and nothing
    // here ties them to which factory names are set.
    mSupportsTransactions = pSupportsTransactions;
  } // setSupportsTransactions

    /**
     *  Get the transaction support flag
     */

  public boolean isSupportsTransactions() {
    return mSupportsTransactions;
  } // isSupportsTransactions

    /**
     *  Set the XA transaction support flag
     */

  public void setSupportsXATransactions (boolean pSupportsXATransactions) {
    mSupportsXATransactions = pSupportsXATransactions;
  } // setSupportsXATransactions

    /**
     *  Get the XA transaction support flag
     */

  public boolean isSupportsXATransactions() {
    return mSupportsXATransactions;
  } // isSupportsXATransactions

    /**
     *  Set the username required by the Provider (Optional)
     */

  public void setUsername (String pUsername) {
    // Username, password and client id are optional. Null means the value was never configured.
    mUsername = pUsername;
  } // setUsername

    /**
     *  Get the username for this Provider
     */

  public String getUsername() {
    return mUsername;
  } // getUsername

    /**
     *  Set the password required by the Provider (Optional)
     */

  public void setPassword (String pPassword) {
    mPassword = pPassword;
  } // setPassword

    /**
     *  Get the password for this Provider
     */

  public String getPassword() {
    return mPassword;
  } // getPassword

    /**
     *  Set the client id required by the Provider (Optional)
     */

  public void setClientId (String pClientId) {
    mClientId = pClientId;
  } // setClientId

    /**
     *  Get the ClientID for this Provider
     */

  public String getClientId() {
    return mClientId;
  } // getClientId

    /**
     *  Set the JMS Initial Context Factory that will be used
     *  to get the initial connection factories for this provider
     */

  public void setInitialContextFactory ( JMSInitialContextFactory pInitialContextFactory) {
    // The factory is held by reference and shared with whoever set it. It may be null until
    // configured.
    mInitialContextFactory = pInitialContextFactory;
  } // setInitialContextFactory

    /**
     *  Get the JMS Initial Context Factory that will be used
     *  to get the initial connection factories for this provider
     */

  public JMSInitialContextFactory getInitialContextFactory() {
    return mInitialContextFactory;
  } // getInitialContextFactory

  //---------------------------------------------------------------------------
  // JMS Helper properties
  //---------------------------------------------------------------------------

  private boolean mCreateAdministeredDestinations = false;
  // Whether to attempt to create non-pre-existing JMS destinations
  // automatically. Default is false

  private String mJMSHelperClass;
  // The name of the class to use for JMS Administration

  private String mJMSHelperCreateQueueMethod;
  // The name of the static method of class mJMSHelperClass used
  // to create administered Queues.

  private String mJMSHelperCreateTopicMethod;
  // The name of the static method of class mJMSHelperClass used
  // to create administered Topics.

  /**
   * Should PatchBay attempt to create administered JMS destinations
   * which do not pre-exist?
   */

  public void setCreateAdministeredDestinations(boolean pCreateAdministeredDestinations) {
    // This is false unless configured. When false, the helper class and method names below are
    // meant to go unused.
    mCreateAdministeredDestinations = pCreateAdministeredDestinations;
  } // setCreateAdministeredDestinations

  public boolean isCreateAdministeredDestinations() {
    return mCreateAdministeredDestinations;
  } // isCreateAdministeredDestinations

  /**
   * Set the name of the class to use for JMS Administration
   */

  public void setJMSHelperClass(String pJMSHelperClass) {
    mJMSHelperClass = pJMSHelperClass;
  } // setJMSHelperClass

  /**
   * Get the name of the class to use for JMS Admnistration
   */

  public String getJMSHelperClass() {
    return mJMSHelperClass;
  } // getJMSHelperClass

  /**
   * Set the name of the static method to use within mJMSHelperClass
   * for administered Queue creation
   */

  public void setJMSHelperCreateQueueMethod(String pJMSHelperCreateQueueMethod) {
    // The helper class and method names are plain strings. Nothing here checks that the class
    // exists or that it has a static method of that name.
    mJMSHelperCreateQueueMethod = pJMSHelperCreateQueueMethod;
  } // setJMSHelperCreateQueueMethod

   /**
   * Get the name of the static method to use within mJMSHelperClass
   * for administered Queue creation
   */

  public String getJMSHelperCreateQueueMethod() {
    return mJMSHelperCreateQueueMethod;
  } // getJMSHelperCreateQueueMethod

  /**
   * Set the name of the static method to use within mJMSHelperClass
   * for administered Topic creation
   */

  public void setJMSHelperCreateTopicMethod(String pJMSHelperCreateTopicMethod) {
    mJMSHelperCreateTopicMethod = pJMSHelperCreateTopicMethod;
  } // setJMSHelperCreateTopicMethod

   /**
   * Get the name of the static method to use within mJMSHelperClass
   * for administered Topic creation
   */

  public String getJMSHelperCreateTopicMethod() {
    return mJMSHelperCreateTopicMethod;
  } // getJMSHelperCreateTopicMethod


  //---------------------------------------------------------------------------
  // Administration properties
  //---------------------------------------------------------------------------
  private Integer mDestinationCreationPollTime =
    JMSProviderConfiguration.kDefaultDestinationCreationPollTime;
  // How many milliseconds to wait before polling again when we create an 
  // administered destination.


  public void setDestinationCreationPollTime(Integer pDestinationCreationPollTime) {
    // The value is a boxed Integer, so null can be stored. It starts as the shared default
    // instance, not a copy.
    mDestinationCreationPollTime = pDestinationCreationPollTime;
  } // setDestinationCreationPollTime

  public Integer getDestinationCreationPollTime() {
    return mDestinationCreationPollTime;
  } // getDestinationCreationPollTime

  /**
   * This is the poll limit, paired with the poll time above. It also accepts null.
   */
  private Integer mDestinationCreationMaxPolls =
    JMSProviderConfiguration.kDefaultDestinationCreationMaxPolls;
  // How many times to poll for the existance of a newly created
  // administered destination.


  public void setDestinationCreationMaxPolls(Integer pDestinationCreationMaxPolls) {
    mDestinationCreationMaxPolls = pDestinationCreationMaxPolls;
  } // setDestinationCreationMaxPolls

  public Integer getDestinationCreationMaxPolls() {
    return mDestinationCreationMaxPolls;
  } // getDestinationCreationMaxPolls

  //---------------------------------------------------------------------------
  // JMS server properties
  //---------------------------------------------------------------------------
  private String mJMSServerName;
  // The name of the JMSServer used to create administered destinations


  public void setJMSServerName(String pJMSServerName) {
    // This is the server used when creating administered destinations. It is null unless
    // configured.
    mJMSServerName = pJMSServerName;
  } // setJMSServerName

  public String getJMSServerName() {
    return mJMSServerName;
  } // getJMSServerName

  //---------------------------------------------------------------------------
  // Translator
  //---------------------------------------------------------------------------
  private DestinationNameTranslator mDestinationNameTranslator;
  // The destination name translator for this Provider


  public void setDestinationNameTranslator(DestinationNameTranslator pDestinationNameTranslator) {
    // The translator may be null when none is configured.
    mDestinationNameTranslator = pDestinationNameTranslator;
  } // setDestinationNameTranslator

  public DestinationNameTranslator getDestinationNameTranslator() {
    return mDestinationNameTranslator;
  } // getDestinationNameTranslator

  //---------------------------------------------------------------------------

} // JMSProviderConfiguration
