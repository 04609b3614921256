package atg.adapter.gsa.query;

import atg.adapter.gsa.GSAPropertyDescriptor;
import atg.adapter.gsa.SQLQuery;
import atg.repository.QueryExpression;
import atg.repository.RepositoryException;
import atg.repository.dp.DerivedPropertyDescriptor;
import atg.repository.dp.TranslationContext;

/**
 * A derived property (atg.repository.dp) of the view's item descriptor in a query. It has no
 * column of its own: the builder turns each query on it into the query that its derivation
 * method builds on the properties it is derived from.
 */
public class DerivedPropertyExpression extends Atom {

  /** the derived property */
  DerivedPropertyDescriptor mPropertyDescriptor;

  /**
   * Creates the expression of a derived property.
   * @param pBuilder the builder
   * @param pPropertyDescriptor the derived property
   */
  DerivedPropertyExpression(Builder pBuilder, DerivedPropertyDescriptor pPropertyDescriptor) {
    mBuilder = pBuilder;
    mPropertyDescriptor = pPropertyDescriptor;
  }

  /** @return the derived property */
  public DerivedPropertyDescriptor getPropertyDescriptor() {
    return mPropertyDescriptor;
  }

  /** A derived property is never written as SQL: the queries on it are translated first. */
  public void generate(SQLQuery pQuery, int pPhase, GSAPropertyDescriptor pPropertyDescriptor) {
    throw new IllegalStateException("derived property " + getQueryRepresentation() + " has no column");
  }

  public void generate(SQLQuery pQuery, int pPhase, GSAPropertyDescriptor pPropertyDescriptor, int pIndex) {
    generate(pQuery, pPhase, pPropertyDescriptor);
  }

  public QueryExpression rebuild(TranslationContext pContext) throws RepositoryException {
    return getBuilder(pContext).createPropertyQueryExpression(mPropertyDescriptor.getName());
  }

  public String getQueryRepresentation() {
    return mPropertyDescriptor.getName();
  }
}
