package atg.service.zookeeper;

import atg.core.util.StringUtils;
import atg.nucleus.GenericService;

/**
 * Base class for configuration to point to components that implement the ConnectableService interface.
 */
public abstract class ConnectableServiceConfiguration extends GenericService {
    public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/service/zookeeper/ConnectableServiceConfiguration.java#1 $";
    /** true if the server is hosted locally */
    private boolean mEnableLocalServer;

    /**
     * Only when true does getClientConnectString look up the service at localServerNucleusPath.
     */
    public void setEnableLocalServer(boolean pEnableLocalServer) {
        mEnableLocalServer = pEnableLocalServer;
    }

    public boolean isEnableLocalServer() {
        return mEnableLocalServer;
    }

    /** the host name used to connect to the local server */
    private String mLoopBackHostName = "localhost";

    public void setLoopBackHostName(String pLoopBackHostName) {
        mLoopBackHostName = pLoopBackHostName;
    }

    public String getLoopBackHostName() {
        return mLoopBackHostName;
    }

    /**
     * Nucleus path of the local service. The service must implement the ConnectableService interface
     */
    private String mLocalServerNucleusPath;

    /**
     * The component at this path is cast to ConnectableService, so any other type fails with a
     * ClassCastException.
     */
    public void setLocalServerNucleusPath(String pLocalServerNucleusPath) {
        mLocalServerNucleusPath = pLocalServerNucleusPath;
    }

    public String getLocalServerNucleusPath() {
        return mLocalServerNucleusPath;
    }

    /** the zkClient connect string */
    private String mClientConnectString;

    public void setClientConnectString(String pClientConnectString) {
        mClientConnectString = pClientConnectString;
    }

    /**
     * get the client connect string.
     * @return the client connect string.
     */
    public String getClientConnectString() {
        // An explicitly set connect string always wins. When it is null, the string is derived
        // once and cached through setClientConnectString.
        String result = mClientConnectString;

        if (result == null) {
            synchronized (this) {
                // A local server is used only if it resolves and reports itself enabled. Its port
                // is paired with loopBackHostName, e.g. "localhost:2181".
                if (result == null && isEnableLocalServer()) {
                    final ConnectableService sservice = (ConnectableService) resolveName(getLocalServerNucleusPath());

                    if (sservice != null && sservice.isEnabled()) {
                        result = getLoopBackHostName() + ":" + sservice.getPort();
                        setClientConnectString(result);
                    }
                }

                final String lockServerNames = getLockServerNames();

                // This is the fallback when no enabled local server gave a result. It stays null
                // if lockServerNames is null or holds no entries.
                if (result == null && lockServerNames != null) {
                    result = generateLockServerRelativeConnectString(lockServerNames, getLockServerPortOffset());

                    if (result != null) {
                        setClientConnectString(result);
                    }
                }
            }
        }

        // This may still be null when nothing is configured and no local server is available.
        return result;
    }

    /**
     * Keeps all other lock service clients and servers talking on the same port number, even if service name translation is being used.
     * 
     * @param pLockServerNames
     * @param pPortOffset
     * @return the connect string with port number based on the lock service port of other clients and servers, even if load balanced through service name translation.
     */
    public static String generateLockServerRelativeConnectString(final String pLockServerNames, final int pPortOffset) {
        final String[] lockServers = StringUtils.splitStringAtCharacter(pLockServerNames, ' ');
        final StringBuilder strbuf = new StringBuilder();

        for (String strServer : lockServers) {
            strServer = StringUtils.trimToNull(strServer);
            if (strServer != null) {
                int idxColon = strServer.indexOf(":");
                String strHost = strServer.substring(0, idxColon);

                // A leading slash is dropped ("/h:1" gives "h"). Otherwise only the text before
                // the first slash is kept ("h/x:1" gives "h").
                int idxSlash = strHost.indexOf("/");
                if (idxSlash != -1) {
                    if (idxSlash == 0) {
                        strHost = strHost.substring(1);
                    } else {
                        strHost = strHost.substring(0, idxSlash);
                    }
                }

                int port = Integer.parseInt(strServer.substring(idxColon + 1));

                if (strbuf.length() != 0) {
                    strbuf.append(",");
                }

                // For example, "a:8850 /b:8851" with offset 1 gives "a:8851,b:8852".
                strbuf.append(strHost).append(":").append(port + pPortOffset);
            }
        }

        if (strbuf.length() != 0) {
            return strbuf.toString();
        }

        // The result is null when every entry was blank, so callers can try another source.
        return null;
    }

    /**
     * the offset between this component's port for locking (usually replication port) and the lock server's port
     */
    private int mLockServerPortOffset = getDefaultLockServerPortOffset();

    public void setLockServerPortOffset(int pLockServerPortOffset) {
        mLockServerPortOffset = pLockServerPortOffset;
    }

    public int getLockServerPortOffset() {
        return mLockServerPortOffset;
    }

    protected abstract int getDefaultLockServerPortOffset();

    /**
     * a space delimited list of lock server names we are configured to locate. this is used as a fallback if the configuration does not have everything it needs.
     */
    private String mLockServerNames;

    public void setLockServerNames(String pLockServerNames) {
        mLockServerNames = pLockServerNames;
    }

    public String getLockServerNames() {
        return mLockServerNames;
    }
}
