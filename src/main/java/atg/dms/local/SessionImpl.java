package atg.dms.local;

import javax.jms.Session;
import javax.transaction.xa.XAResource;

/**
 * The session type of the in-process ("local") JMS provider. The patch bay only tells its
 * sessions apart from other providers' XA resources (they join transactions without being
 * enlisted); this build ships no local provider, so no instance of this type is created.
 */
public abstract class SessionImpl implements Session, XAResource {
}
