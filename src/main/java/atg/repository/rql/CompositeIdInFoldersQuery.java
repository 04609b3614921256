/*
 * Holds an array of composite keys and turns it into a folder-membership query, which only a
 * CompositeIdQueryBuilder can build. The view and parameters are not used, and toString renders
 * the keys inside braces for display.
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
 * This is an RQL query which matches items in the folders given by a list of composite IDs.
 */
public class CompositeIdInFoldersQuery extends RqlQuery {

        public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/repository/rql/CompositeIdInFoldersQuery.java#3 $$Change: 1174377 $";

        //-------------------------------------
        // Constructors:
        //-------------------------------------
        
        public CompositeIdInFoldersQuery ( CompositeKey[] pIds ) {
                // The array is kept as given, not copied, so later changes by the caller show
                // through getIds, createQuery and toString.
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
                // Any other builder type is refused with a RepositoryException built from the
                // ID_IN_FOLDERS_REQUIRES_COMPOSITE_BUILDER resource. Formatting with an empty
                // argument array still applies MessageFormat quoting, so a doubled apostrophe in
                // the resource prints as one.
                if (pBuilder instanceof CompositeIdQueryBuilder) {
                CompositeIdQueryBuilder builder = (CompositeIdQueryBuilder)pBuilder;
                return builder.createInFoldersQuery(mIds);
                }
                else 
                        throw new RepositoryException(MessageFormat.format(Constants.ID_IN_FOLDERS_REQUIRES_COMPOSITE_BUILDER,new Object[]{}));
        }
        
        //-------------------------------------
        // Method: toString()
        //-------------------------------------
        
        /** Returns a human-readable version of this query. */
        public String toString() {
                StringBuffer buf = new StringBuffer();
                buf.append("IN FOLDERS {");
                
                // A separator goes before every key except the first, so keys k1 and k2 give "IN
                // FOLDERS {k1, k2}" and an empty array gives "IN FOLDERS {}".
                for(int i=0; i<mIds.length; i++) {
                        if (i > 0) buf.append(", ");
                        buf.append(mIds[i].toString());
                }
                buf.append("}");
                
                return buf.toString();
        }
        
}
