package atg.repository.dp;

import atg.repository.RepositoryException;
import atg.repository.RepositoryPropertyDescriptor;

import java.util.List;

/**
 * The derivation method "firstWithAttribute": each expression's property carries an attribute
 * (named by the derived property's attribute "derivationAttribute"); the value is that of the
 * first expression, not null, whose attribute equals the key (the derived property's attribute
 * "key"), else of the first whose attribute equals "defaultKey".
 */
public class FirstWithAttribute extends DerivationMethodImpl
{
  /** the name the method is registered under */
  public static final String DERIVATION_NAME = "firstWithAttribute";
  /** the derived property's attribute naming the expressions' attribute */
  public static final String DERIVATION_ATTRIBUTE = "derivationAttribute";
  /** the derived property's attribute holding the key */
  public static final String KEY_ATTRIBUTE = "key";
  /** the derived property's attribute holding the fallback key */
  public static final String DEFAULT_KEY_ATTRIBUTE = "defaultKey";

  /** Creates the method. */
  public FirstWithAttribute() {
    setName(DERIVATION_NAME);
    setDisplayName("First with attribute");
  }

  /** Returns the name of the expressions' attribute. */
  protected String getAttributeName() {
    DerivedPropertyDescriptor p = getPropertyDescriptor();
    Object v = p == null ? null : p.getValue(DERIVATION_ATTRIBUTE);
    return v == null ? null : v.toString();
  }

  /** Returns the keys to match, in order: the key, then the default key. */
  protected String[] getKeys() {
    DerivedPropertyDescriptor p = getPropertyDescriptor();
    Object key = p.getValue(KEY_ATTRIBUTE);
    Object def = p.getValue(DEFAULT_KEY_ATTRIBUTE);
    return new String[] { key == null ? null : key.toString(), def == null ? null : def.toString() };
  }

  public List validate() {
    List errors = super.validate();
    if (getAttributeName() == null)
      errors.add(DerivedProperties.err("ERR_NO_ATTRIBUTE", DERIVATION_ATTRIBUTE, getName()));
    return errors;
  }

  /** Returns the expression whose attribute matches a key, in the keys' order, with a value. */
  public Expression getPropertyOrigin(Object pBean, boolean pConsiderOverrideProperty)
    throws RepositoryException {
    Derivation d = getDerivation();
    RepositoryPropertyDescriptor op = d.getOverrideProperty();
    if (pConsiderOverrideProperty && op != null) {
      PropertyExpression ope = new PropertyExpression(op.getItemDescriptor(), op.getName());
      if (ope.evaluate(pBean) != null)
        return ope;
    }
    String attribute = getAttributeName();
    for (String key : getKeys()) {
      if (key == null)
        continue;
      for (Object o : d.getExpressionList()) {
        if (!(o instanceof PropertyExpression))
          continue;
        PropertyExpression e = (PropertyExpression) o;
        e.resolve();
        Object v = e.getPropertyDescriptor().getValue(attribute);
        if (v != null && key.equals(v.toString()) && e.evaluate(pBean) != null)
          return e;
      }
    }
    return null;
  }

  public Object derivePropertyValue(Object pBean) throws RepositoryException {
    Expression e = getPropertyOrigin(pBean, false);
    return e == null ? null : e.evaluate(pBean);
  }
}
