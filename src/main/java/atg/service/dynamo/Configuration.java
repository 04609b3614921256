package atg.service.dynamo;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;

import java.net.InetAddress;
import java.util.Properties;

/**
 * The settings of the program as a whole: its version, the HTTP proxy that
 * outgoing connections use, whether RMI runs over SSL, whether request
 * parameters are filtered, and the lowest Java version of each Java vendor
 * the program accepts.
 */
public class Configuration extends GenericService {

  String mVersion;
  boolean mCheckForBadSDK = true;
  Properties mMinimumVMVersions = new Properties();
  String[] mNeverProxyHostNames;
  String mProxyHost;
  int mProxyPort = 80;
  String mProxyProtocol = "http";
  boolean mRmiOverSSLEnabled;
  boolean mXssFiltering = true;

  /**
   * @return the version of the program: the configured one, else the
   *   atg.dynamo.versioninfo of the environment that assembling the program writes
   */
  public String getVersion() {
    return mVersion != null ? mVersion : atg.nucleus.DynamoEnv.getProperty("atg.dynamo.versioninfo");
  }
  /** @param pVersion the version of the program */
  public void setVersion(String pVersion) { mVersion = pVersion; }

  /** @return the build number: the implementation version of this package's jar, or null */
  public String getBuildNumber() {
    Package p = Configuration.class.getPackage();
    return p == null ? null : p.getImplementationVersion();
  }

  /** @return true if the Java version is checked on start */
  public boolean getCheckForBadSDK() { return mCheckForBadSDK; }
  /** @param pCheckForBadSDK true to check the Java version on start */
  public void setCheckForBadSDK(boolean pCheckForBadSDK) { mCheckForBadSDK = pCheckForBadSDK; }

  /** @return the lowest accepted java.version of each java.vendor */
  public Properties getMinimumVMVersions() { return mMinimumVMVersions; }
  /** @param pMinimumVMVersions the lowest accepted java.version of each java.vendor */
  public void setMinimumVMVersions(Properties pMinimumVMVersions) { mMinimumVMVersions = pMinimumVMVersions; }

  /** @return the hosts reached without the proxy */
  public String[] getNeverProxyHostNames() { return mNeverProxyHostNames; }
  /** @param pNeverProxyHostNames the hosts reached without the proxy */
  public void setNeverProxyHostNames(String[] pNeverProxyHostNames) { mNeverProxyHostNames = pNeverProxyHostNames; }

  /** @return the proxy host, or null for none */
  public String getProxyHost() { return mProxyHost; }
  /** @param pProxyHost the proxy host, or null for none */
  public void setProxyHost(String pProxyHost) { mProxyHost = pProxyHost; }

  /** @return the proxy port */
  public int getProxyPort() { return mProxyPort; }
  /** @param pProxyPort the proxy port */
  public void setProxyPort(int pProxyPort) { mProxyPort = pProxyPort; }

  /** @return the protocol the proxy is used for ("http" or "https") */
  public String getProxyProtocol() { return mProxyProtocol; }
  /** @param pProxyProtocol the protocol the proxy is used for */
  public void setProxyProtocol(String pProxyProtocol) { mProxyProtocol = pProxyProtocol; }

  /** @return true if RMI runs over SSL */
  public boolean isRmiOverSSLEnabled() { return mRmiOverSSLEnabled; }
  /** @param pRmiOverSSLEnabled true if RMI runs over SSL */
  public void setRmiOverSSLEnabled(boolean pRmiOverSSLEnabled) { mRmiOverSSLEnabled = pRmiOverSSLEnabled; }

  /** @return true if request parameters are filtered for cross-site scripting */
  public boolean isXssFiltering() { return mXssFiltering; }
  /** @param pXssFiltering true to filter request parameters for cross-site scripting */
  public void setXssFiltering(boolean pXssFiltering) { mXssFiltering = pXssFiltering; }

  /**
   * Applies the proxy settings to the system properties of the protocol, and
   * warns if the Java version is below the lowest one accepted for its vendor.
   */
  @Override
  public void doStartService() throws ServiceException {
    if (mProxyHost != null && mProxyHost.trim().length() > 0) {
      String protocol = mProxyProtocol == null ? "http" : mProxyProtocol.trim();
      System.setProperty(protocol + ".proxyHost", mProxyHost.trim());
      System.setProperty(protocol + ".proxyPort", String.valueOf(mProxyPort));
      if (mNeverProxyHostNames != null && mNeverProxyHostNames.length > 0)
        System.setProperty("http.nonProxyHosts", String.join("|", mNeverProxyHostNames));
    }
    if (mCheckForBadSDK && mMinimumVMVersions != null) {
      String vendor = System.getProperty("java.vendor");
      String minimum = vendor == null ? null : mMinimumVMVersions.getProperty(vendor);
      String version = System.getProperty("java.version");
      if (minimum != null && compareVersions(version, minimum) < 0 && isLoggingWarning())
        logWarning("Java " + version + " of " + vendor + " is older than the lowest accepted version " + minimum);
    }
  }

  /** Compares dotted version strings number by number. */
  static int compareVersions(String pA, String pB) {
    String[] a = pA.split("[._-]");
    String[] b = pB.split("[._-]");
    for (int i = 0; i < Math.max(a.length, b.length); i++) {
      int x = i < a.length ? leadingNumber(a[i]) : 0;
      int y = i < b.length ? leadingNumber(b[i]) : 0;
      if (x != y) return Integer.compare(x, y);
    }
    return 0;
  }

  static int leadingNumber(String pPart) {
    int n = 0;
    for (int i = 0; i < pPart.length() && Character.isDigit(pPart.charAt(i)); i++)
      n = n * 10 + (pPart.charAt(i) - '0');
    return n;
  }

  /**
   * @param pAddress an address
   * @return its IP address as text, such as "127.0.0.1"
   */
  public static String convertInetAddressToIPAddress(InetAddress pAddress) {
    return pAddress == null ? null : pAddress.getHostAddress();
  }
}
