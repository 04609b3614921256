package atg.repository.rql;

import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.RepositoryException;
import atg.repository.RepositoryView;

/**
 * An RQL property operand, a dotted path such as address.city.
 */
public class PropertyExpression extends RqlExpression
{
  String[] mPropertyPath;

  /** Creates the operand for the path of property names. */
  public PropertyExpression(String[] pPropertyPath) {
    mPropertyPath = pPropertyPath;
  }

  public String[] getPropertyPath() { return mPropertyPath; }

  public QueryExpression createQueryExpression(QueryBuilder pBuilder, RepositoryView pView,
                                               Object[] pParams)
    throws RepositoryException {
    QueryExpression e = pBuilder.createPropertyQueryExpression(mPropertyPath[0]);
    for (int i = 1; i < mPropertyPath.length; i++)
      e = pBuilder.createPropertyQueryExpression(e, mPropertyPath[i]);
    return e;
  }

  public String toString() {
    return String.join(".", mPropertyPath);
  }
}
