/*
 * Holds an array of composite keys and turns it into an ID-matching query through a
 * CompositeIdQueryBuilder, the only builder type it accepts; view and parameters are ignored.
 * toString lists the keys in braces after "ID IN".
 */
package atg.repository.rql;

import atg.repository.CompositeIdQueryBuilder;
import atg.repository.CompositeKey;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.RepositoryException;
import atg.repository.RepositoryView;

import java.text.MessageFormat;

/**
 * This is an RQL query which matches items based on a list of composite IDs.
 */
public class CompositeIdInQuery extends RqlQuery {

        public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/repository/rql/CompositeIdInQuery.java#3 $$Change: 1174377 $";

        //-------------------------------------
        // Constructors:
        //-------------------------------------
        
        public CompositeIdInQuery( CompositeKey[] pIds ) {
                // Stored by reference without a copy; getIds hands back this same array.
                mIds = pIds;
        }
        
        //-------------------------------------
        // Property: Ids
        //-------------------------------------
        
        CompositeKey[] mIds;
        
        public CompositeKey[] getIds() {
                return mIds;
        }
        
        //-------------------------------------
        // Method: createQuery
        //-------------------------------------
        
        public Query createQuery( QueryBuilder pBuilder,
                RepositoryView pView,
                Object[] pParams )
        throws RepositoryException {
                // The CompositeKey array form of createIdMatchingQuery is reached through the
                // cast. Any other builder gets a RepositoryException whose message is the
                // ID_IN_REQUIRES_COMPOSITE_BUILDER resource run through MessageFormat with no
                // arguments.
                if (pBuilder instanceof CompositeIdQueryBuilder) {
                        CompositeIdQueryBuilder builder = (CompositeIdQueryBuilder)pBuilder;
                        return builder.createIdMatchingQuery(mIds);
                }
                else 
                        throw new RepositoryException(MessageFormat.format(Constants.ID_IN_REQUIRES_COMPOSITE_BUILDER,new Object[]{}));
        }
        
        //-------------------------------------
        // Method: toString()
        //-------------------------------------
        
        /** Returns a human-readable version of this query. */
        public String toString() {
                StringBuffer buf = new StringBuffer();
                buf.append("ID IN {");
                
                // Each key is written with its own toString, separated by commas, so three keys a,
                // b and c yield "ID IN {a, b, c}".
                for(int i=0; i<mIds.length; i++) {
                        if (i > 0) buf.append(", ");
                        buf.append(mIds[i].toString());
                }
                buf.append("}");
                return buf.toString();
        }
        
}
