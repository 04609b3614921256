package atg.dms.patchbay;

import atg.nucleus.GenericService;

import java.util.Hashtable;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Makes the JNDI context in which a JMS provider's connection factories and destinations are
 * looked up: an InitialContext built with the configured context factory class, provider URL
 * and further environment entries (for an embedded broker, for example, the class
 * org.apache.activemq.jndi.ActiveMQInitialContextFactory and the URL vm://name).
 */
public class JNDIInitialContextFactory extends GenericService implements JMSInitialContextFactory {

  //-------------------------------------
  // property: initialContextFactory
  private String mInitialContextFactory;

  /**
   * Sets the JNDI context factory class.
   * @param pInitialContextFactory the class name
   */
  public void setInitialContextFactory(String pInitialContextFactory) { mInitialContextFactory = pInitialContextFactory; }

  /** @return the JNDI context factory class */
  public String getInitialContextFactory() { return mInitialContextFactory; }

  //-------------------------------------
  // property: providerURL
  private String mProviderURL;

  /**
   * Sets the provider URL used when the caller gives none.
   * @param pProviderURL the URL
   */
  public void setProviderURL(String pProviderURL) { mProviderURL = pProviderURL; }

  /** @return the provider URL used when the caller gives none */
  public String getProviderURL() { return mProviderURL; }

  //-------------------------------------
  // property: environment
  private Properties mEnvironment = new Properties();

  /**
   * Sets further JNDI environment entries.
   * @param pEnvironment the entries
   */
  public void setEnvironment(Properties pEnvironment) { mEnvironment = pEnvironment; }

  /** @return further JNDI environment entries */
  public Properties getEnvironment() { return mEnvironment; }

  /**
   * Creates the context.
   * @param pProviderURL the provider URL, or null for the configured one
   * @param pUserName the user, or null
   * @param pPassword the password, or null
   * @param pPrincipal the security principal, or null
   * @return the context
   * @exception NamingException if it cannot be created
   */
  public Context createInitialContext(String pProviderURL, String pUserName, String pPassword, String pPrincipal)
    throws NamingException
  {
    Hashtable<Object, Object> env = new Hashtable<Object, Object>();
    if (mEnvironment != null)
      env.putAll(mEnvironment);
    if (mInitialContextFactory != null)
      env.put(Context.INITIAL_CONTEXT_FACTORY, mInitialContextFactory);
    String url = pProviderURL != null ? pProviderURL : mProviderURL;
    if (url != null)
      env.put(Context.PROVIDER_URL, url);
    if (pPrincipal != null || pUserName != null)
      env.put(Context.SECURITY_PRINCIPAL, pPrincipal != null ? pPrincipal : pUserName);
    if (pPassword != null)
      env.put(Context.SECURITY_CREDENTIALS, pPassword);
    if (isLoggingDebug())
      logDebug("Creating JNDI context with " + env.keySet());
    return new InitialContext(env);
  }
}
