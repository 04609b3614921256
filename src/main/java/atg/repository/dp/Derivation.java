package atg.repository.dp;

import atg.nucleus.logging.ApplicationLoggingImpl;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * How a derived property gets its value: a derivation method applied to a list of
 * expressions, optionally with an override property whose value, when set, wins.
 * Derivation methods are registered by name (registerDerivationMethod), so that a repository
 * definition can name them.
 */
public class Derivation extends ApplicationLoggingImpl
{
  static final Map<String, Class> sDerivationMethods = new HashMap<String, Class>();

  static {
    // the methods a repository definition names in <derivation method="...">
    sDerivationMethods.put(FirstNonNull.DERIVATION_NAME, FirstNonNull.class);
    sDerivationMethods.put(FirstWithAttribute.DERIVATION_NAME, FirstWithAttribute.class);
    sDerivationMethods.put(FirstWithLocale.DERIVATION_NAME, FirstWithLocale.class);
    sDerivationMethods.put(Alias.DERIVATION_NAME, Alias.class);
    sDerivationMethods.put(Union.DERIVATION_NAME, Union.class);
    sDerivationMethods.put(CollectiveUnion.DERIVATION_NAME, CollectiveUnion.class);
    sDerivationMethods.put(MapBackedAlias.DERIVATION_NAME, MapBackedAlias.class);
  }

  /** Registers the class of a derivation method under a name. */
  public static void registerDerivationMethod(String pName, Class pClass) {
    synchronized (sDerivationMethods) {
      sDerivationMethods.put(pName, pClass);
    }
  }

  /** Returns the class registered under the name, or null. */
  public static Class getDerivationMethodClass(String pName) {
    synchronized (sDerivationMethods) {
      return sDerivationMethods.get(pName);
    }
  }

  DerivedPropertyDescriptor mPropertyDescriptor;
  DerivationMethod mDerivationMethod;
  RepositoryPropertyDescriptor mOverrideProperty;
  List<Expression> mExpressions = new ArrayList<Expression>();

  /** Creates an empty derivation. */
  public Derivation() {
    super("Derivation");
  }

  /** Sets the derived property; the derivation method is told too. */
  public void setPropertyDescriptor(DerivedPropertyDescriptor pPropertyDescriptor) {
    mPropertyDescriptor = pPropertyDescriptor;
    if (mDerivationMethod != null && mDerivationMethod != pPropertyDescriptor)
      mDerivationMethod.setPropertyDescriptor(pPropertyDescriptor);
  }

  public DerivedPropertyDescriptor getPropertyDescriptor() {
    return mPropertyDescriptor;
  }

  /** Sets the derivation method. */
  public void setDerivationMethod(DerivationMethod pDerivationMethod) {
    mDerivationMethod = pDerivationMethod;
    if (pDerivationMethod instanceof DerivationMethodImpl)
      ((DerivationMethodImpl) pDerivationMethod).setDerivation(this);
    if (mPropertyDescriptor != null && pDerivationMethod != mPropertyDescriptor)
      pDerivationMethod.setPropertyDescriptor(mPropertyDescriptor);
  }

  public DerivationMethod getDerivationMethod() {
    return mDerivationMethod;
  }

  /**
   * Sets the derivation method by the name it was registered under, or by its class name.
   */
  public void setDerivationMethodName(String pName) throws RepositoryException {
    Class c = getDerivationMethodClass(pName);
    if (c == null)
      throw new RepositoryException(DerivedProperties.format("ERR_UNKNOWN_DERIVATION_METHOD", pName));
    setDerivationMethodClass(c);
  }

  /** Sets the derivation method to a new instance of the named class. */
  public void setDerivationMethodClassName(String pClassName) {
    try {
      setDerivationMethodClass(Class.forName(pClassName));
    }
    catch (Exception e) {
      throw new IllegalArgumentException(DerivedProperties.format("ERR_UNKNOWN_DERIVATION_METHOD", pClassName), e);
    }
  }

  void setDerivationMethodClass(Class pClass) {
    try {
      setDerivationMethod((DerivationMethod) pClass.getDeclaredConstructor().newInstance());
    }
    catch (ReflectiveOperationException e) {
      throw new IllegalArgumentException(DerivedProperties.format("ERR_UNKNOWN_DERIVATION_METHOD", pClass.getName()), e);
    }
  }

  /** Returns true unless the derivation method cannot be queried. */
  public boolean isQueryable() {
    return mDerivationMethod == null || mDerivationMethod.isQueryable();
  }

  /** Sets the property whose value, when set, overrides the derived value. */
  public void setOverrideProperty(RepositoryPropertyDescriptor pOverrideProperty) {
    mOverrideProperty = pOverrideProperty;
  }

  public RepositoryPropertyDescriptor getOverrideProperty() {
    return mOverrideProperty;
  }

  /** Returns an expression for a (dotted) property path of the item descriptor's items. */
  public Expression createExpression(RepositoryItemDescriptor pItemDescriptor, String pPath) {
    return new PropertyExpression(pItemDescriptor, pPath);
  }

  /** Appends an expression. */
  public void addExpression(Expression pExpression) {
    mExpressions.add(pExpression);
  }

  /** Returns the expressions, in order. */
  public List getExpressionList() {
    return mExpressions;
  }

  /**
   * Returns the expressions with each expression that names a derived property replaced, in
   * place, by that property's own expressions, at any depth: the stored properties the value
   * comes from.
   */
  public List getDepthFirstExpressionList() throws RepositoryException {
    List result = new ArrayList();
    addDepthFirst(result, 0);
    return result;
  }

  void addDepthFirst(List pResult, int pDepth) throws RepositoryException {
    if (pDepth > 32)
      throw new RepositoryException(DerivedProperties.format("ERR_DP_EXP_REFERENCES_DP", String.valueOf(mPropertyDescriptor)));
    for (Expression e : mExpressions) {
      if (e instanceof PropertyExpression) {
        PropertyExpression pe = (PropertyExpression) e;
        pe.resolve();
        if (pe.getPropertyDescriptor() instanceof DerivedPropertyDescriptor &&
            pe.getParentExpression() == null &&
            pe.getPropertyDescriptor() != mPropertyDescriptor) {
          Derivation d = ((DerivedPropertyDescriptor) pe.getPropertyDescriptor()).getDerivation();
          if (d != null) {
            d.addDepthFirst(pResult, pDepth + 1);
            continue;
          }
        }
      }
      pResult.add(e);
    }
  }

  /**
   * Checks the derivation: a method is needed, and the method's own checks apply.
   */
  public List validate() {
    List errors = new ArrayList();
    if (mDerivationMethod == null) {
      errors.add(DerivedProperties.err("ERR_MISSING_DERIVATION", String.valueOf(mPropertyDescriptor)));
      return errors;
    }
    List l = mDerivationMethod.validate();
    if (l != null)
      errors.addAll(l);
    return errors;
  }

  public String toString() {
    return "Derivation[method=" +
      (mDerivationMethod == null ? null : mDerivationMethod.getFeatureDescriptor().getName()) +
      ", expressions=" + mExpressions + ", override=" +
      (mOverrideProperty == null ? null : mOverrideProperty.getName()) + "]";
  }
}
