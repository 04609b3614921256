/*
 * Matches content items by folder IDs held as strings. createQuery works only with a
 * ContentQueryBuilder and ignores the view and parameters, and toString lists the IDs in braces.
 */
package atg.repository.rql;

import atg.core.util.StringUtils;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.RepositoryException;
import atg.repository.RepositoryView;
import atg.repository.content.ContentQueryBuilder;

import java.text.MessageFormat;

/**
 * This is an RQL query which matches content items based on content item folders.
 */
public class InFoldersQuery extends RqlQuery
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/repository/rql/InFoldersQuery.java#3 $$Change: 1174377 $";

  //-------------------------------------
  // Constructors:
  //-------------------------------------

  public InFoldersQuery (String[] pIds)
  {
    mIds = pIds;
  }

  //-------------------------------------
  // Property: Ids
  //-------------------------------------

  String[] mIds;

  public String[] getIds ()
  {
    return mIds;
  }

  //-------------------------------------
  // Method: createQuery
  //-------------------------------------

  public Query createQuery (QueryBuilder pBuilder,
                            RepositoryView pView,
                            Object[] pParams)
    throws RepositoryException {

    // Any other builder is rejected with a RepositoryException carrying the
    // IN_FOLDERS_REQUIRES_CONTENT text, so only content builders can run this query.
    if (pBuilder instanceof ContentQueryBuilder) {
      ContentQueryBuilder builder = (ContentQueryBuilder)pBuilder;
      return builder.createInFoldersQuery (mIds);
    }
    else 
      throw new RepositoryException(MessageFormat.format(Constants.IN_FOLDERS_REQUIRES_CONTENT, new Object[]{}));
  }

  //-------------------------------------
  // Method: toString()
  //-------------------------------------

  /** Returns a human-readable version of this query. */
  public String toString ()
  {
    StringBuffer buf = new StringBuffer();
    buf.append("IN FOLDERS {");

    // Each ID is written through StringUtils.encodeToJavaString, with ", " before every ID except
    // the first; an empty array prints "IN FOLDERS {}".
    for (int i=0; i<mIds.length; i++) {
      if (i > 0) buf.append(", ");
      buf.append(StringUtils.encodeToJavaString (mIds[i]));
    }
    buf.append("}");
    return buf.toString();
  }
  
}
