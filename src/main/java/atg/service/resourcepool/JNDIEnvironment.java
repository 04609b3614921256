package atg.service.resourcepool;

import java.util.Hashtable;
import javax.naming.Context;

/**
 * The environment of a JNDI initial context, configured as a component: each property sets the
 * matching javax.naming.Context key. Pass it to an InitialContext or InitialDirContext.
 */
public class JNDIEnvironment extends Hashtable<String, Object> {

  void set(String pKey, Object pValue) {
    if (pValue == null)
      remove(pKey);
    else
      put(pKey, pValue);
  }

  /** Sets the initial context factory class name. */
  public void setInitialContextFactory(String pValue) { set(Context.INITIAL_CONTEXT_FACTORY, pValue); }
  /** @return the initial context factory class name */
  public String getInitialContextFactory() { return (String) get(Context.INITIAL_CONTEXT_FACTORY); }

  /** Sets the provider URL. */
  public void setProviderURL(String pValue) { set(Context.PROVIDER_URL, pValue); }
  /** @return the provider URL */
  public String getProviderURL() { return (String) get(Context.PROVIDER_URL); }

  /** Sets the security authentication level ("none", "simple" ...). */
  public void setSecurityAuthentication(String pValue) { set(Context.SECURITY_AUTHENTICATION, pValue); }
  /** @return the security authentication level */
  public String getSecurityAuthentication() { return (String) get(Context.SECURITY_AUTHENTICATION); }

  /** Sets the security principal. */
  public void setSecurityPrincipal(String pValue) { set(Context.SECURITY_PRINCIPAL, pValue); }
  /** @return the security principal */
  public String getSecurityPrincipal() { return (String) get(Context.SECURITY_PRINCIPAL); }

  /** Sets the security credentials. */
  public void setSecurityCredentials(Object pValue) { set(Context.SECURITY_CREDENTIALS, pValue); }
  /** @return the security credentials */
  public Object getSecurityCredentials() { return get(Context.SECURITY_CREDENTIALS); }

  /** Sets the security protocol. */
  public void setSecurityProtocol(String pValue) { set(Context.SECURITY_PROTOCOL, pValue); }
  /** @return the security protocol */
  public String getSecurityProtocol() { return (String) get(Context.SECURITY_PROTOCOL); }

  /** Sets how referrals are handled. */
  public void setReferral(String pValue) { set(Context.REFERRAL, pValue); }
  /** @return how referrals are handled */
  public String getReferral() { return (String) get(Context.REFERRAL); }
}
