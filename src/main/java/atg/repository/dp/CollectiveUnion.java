package atg.repository.dp;

import atg.repository.RepositoryException;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The derivation method "collectiveUnion": like union, but a step of an expression's path that
 * holds a collection of items is followed through each of them, so "children.tags" is the union
 * of the tags of all the children.
 */
public class CollectiveUnion extends Union
{
  /** the name the method is registered under */
  public static final String DERIVATION_NAME = "collectiveUnion";

  /** Creates the method. */
  public CollectiveUnion() {
    setName(DERIVATION_NAME);
    setDisplayName("Collective union");
  }

  protected Object evaluate(Expression pExpression, Object pBean) throws RepositoryException {
    if (!(pExpression instanceof PropertyExpression))
      return pExpression.evaluate(pBean);
    return collect((PropertyExpression) pExpression, pBean);
  }

  /** Returns the values the path reaches, following every element of collection steps. */
  Set collect(PropertyExpression pExpression, Object pBean) throws RepositoryException {
    Set beans = new LinkedHashSet();
    if (pExpression.getParentExpression() == null)
      beans.add(pBean);
    else
      beans = collect(pExpression.getParentExpression(), pBean);
    Set result = new LinkedHashSet();
    PropertyExpression step = new PropertyExpression((atg.repository.RepositoryItemDescriptor) null,
                                                     pExpression.getSimpleName());
    for (Object b : beans)
      add(result, step.evaluate(b));
    return result;
  }
}
