package atg.repository.query;

import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;

import java.util.Collection;

/**
 * Query clause that is true for an item that a property of an item matching another query
 * holds (directly or in a collection). The matching items are found through the view of the
 * other query's builder.
 */
public class ReferencedByQuery extends QueryImpl {

  static final String IDENTIFIER = "REFERENCED-BY";

  final String mPropertyName;
  final QueryImpl mQuery;

  public ReferencedByQuery(QueryBuilderImpl pBuilder, String pPropertyName, QueryImpl pQuery) {
    mBuilder = pBuilder;
    mPropertyName = pPropertyName;
    mQuery = pQuery;
  }

  public String getQueryOperation() {
    return IDENTIFIER;
  }

  public String getQueryRepresentation() {
    return "(" + IDENTIFIER + " " + mPropertyName + " " + mQuery + ")";
  }

  public boolean doTest(RepositoryItem pItem) {
    RepositoryItem[] referers;
    try {
      referers = mQuery.getBuilder().getRepositoryView().executeQuery(mQuery);
    }
    catch (RepositoryException exc) {
      throw new IllegalStateException(exc);
    }
    if (referers == null)
      return false;
    for (RepositoryItem referer : referers) {
      Object value = referer.getPropertyValue(mPropertyName);
      if (value == pItem || (value instanceof Collection && ((Collection) value).contains(pItem)))
        return true;
    }
    return false;
  }
}
