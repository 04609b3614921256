package atg.dms.sql;

import javax.transaction.xa.XAResource;

/**
 * The XA resource type of the database-backed JMS provider. The patch bay only tells it apart
 * from other providers' XA resources; this build ships no database-backed provider, so no
 * instance of this type is created.
 */
public abstract class SqlJmsXAResource implements XAResource {
}
