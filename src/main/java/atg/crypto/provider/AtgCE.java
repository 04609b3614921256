/*
 * Defines a security provider named AtgCE, version 1.0, whose only service maps the keystore type
 * SKS to a named engine class.
 */
package atg.crypto.provider;

import java.security.Provider;

public final class AtgCE extends Provider {

    public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/crypto/provider/AtgCE.java#3 $$Change: 1174377 $";

    public AtgCE() {
        super(PROVIDER_NAME, PROVIDER_VERSION, PROVIDER_INFO);

        put("KeyStore.SKS",
            "atg.crypto.SecretKeyStoreEngine");
    }

    public static String PROVIDER_NAME = "AtgCE";

    public static double PROVIDER_VERSION = 1.0;

    /**
     * Built from the version double, so the text reads "AtgCE v1.0".
     */
    public static String PROVIDER_INFO = "AtgCE v" + PROVIDER_VERSION;
}
