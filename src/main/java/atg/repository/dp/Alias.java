package atg.repository.dp;

import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;

import java.util.List;

/**
 * The derivation method "alias": another name for the property of its one expression, read
 * and written through it.
 */
public class Alias extends DerivationMethodImpl
{
  /** the name the method is registered under */
  public static final String DERIVATION_NAME = "alias";

  /** Creates the method. */
  public Alias() {
    setName(DERIVATION_NAME);
    setDisplayName("Alias");
  }

  /** An alias takes exactly one expression. */
  public List validate() {
    List errors = super.validate();
    if (getDerivation() != null && getDerivation().getExpressionList().size() != 1)
      errors.add(DerivedProperties.err("ERR_EXACTLY_ONE_EXPRESSION"));
    return errors;
  }

  public boolean isWritable() {
    return true;
  }

  /** Sets the aliased property of the item (for a path, of the item the path leads to). */
  public void setPropertyValue(Object pBean, Object pValue) {
    PropertyExpression e = (PropertyExpression) getDerivation().getExpressionList().get(0);
    try {
      Object bean = e.getParentExpression() == null ? pBean : e.getParentExpression().evaluate(pBean);
      if (!(bean instanceof MutableRepositoryItem))
        throw new IllegalArgumentException(DerivedProperties.format("ERR_SET_NOT_WRITABLE", String.valueOf(getPropertyDescriptor())));
      ((MutableRepositoryItem) bean).setPropertyValue(e.getSimpleName(), pValue);
    }
    catch (RepositoryException exc) {
      throw new IllegalArgumentException(exc.getMessage(), exc);
    }
  }
}
