package atg.repository.dp;

import atg.repository.RepositoryException;

/**
 * An expression of a derivation, whose value for a bean or repository item a derivation
 * method derives the property's value from.
 */
public abstract class Expression
{
  /** Returns the value of the expression for the bean (a repository item or other bean). */
  public abstract Object evaluate(Object pBean) throws RepositoryException;
}
