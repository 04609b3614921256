package atg.adapter.gsa.query;

import java.util.List;

import atg.adapter.gsa.GSAItemDescriptor;
import atg.adapter.gsa.GSAPropertyDescriptor;
import atg.adapter.gsa.SQLQuery;
import atg.adapter.gsa.Table;
import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.RepositoryException;
import atg.repository.dp.TranslationContext;
import atg.repository.query.QueryDependency;

/**
 * An atom naming a property (possibly through a chain of parent properties) of the item
 * descriptor of the query. Besides a property it can stand for one id column of the item
 * (id matching), or for the number of values of a multi-valued property (COUNT). It writes
 * the column with the alias that the {@link SQLQuery} gives its table (the tables of a
 * parent chain and auxiliary tables are joined by the query).
 */
public class PropertyExpression extends Atom implements Cloneable {

  /** Kinds of expressions. */
  static final int KIND_PROPERTY = 0;
  static final int KIND_ID_COLUMN = 1;
  static final int KIND_COUNT = 2;

  /** The property descriptor, or null for an id column or a count. */
  protected GSAPropertyDescriptor mPropertyDescriptor;

  /** The expression of the item whose property this is, or null for the queried item. */
  protected PropertyExpression mParent;

  /** The property name. */
  protected String mName;

  /** The kind of expression. */
  int mKind = KIND_PROPERTY;

  /** The id column index of an id column expression. */
  int mIdColumn;

  /** The multi-valued property expression counted by a count expression. */
  PropertyExpression mCollection;

  /**
   * Creates the expression of a property of the builder's item descriptor.
   */
  public PropertyExpression(Builder pBuilder, GSAPropertyDescriptor pPropertyDescriptor) {
    this(pBuilder, null, pPropertyDescriptor);
  }

  /**
   * Creates the expression of a property of the item given by the parent expression.
   */
  PropertyExpression(Builder pBuilder, PropertyExpression pParent,
                     GSAPropertyDescriptor pPropertyDescriptor) {
    mBuilder = pBuilder;
    mParent = pParent;
    mPropertyDescriptor = pPropertyDescriptor;
    mName = pPropertyDescriptor == null ? null : pPropertyDescriptor.getName();
    mScalar = pPropertyDescriptor != null && !pPropertyDescriptor.isMultiValued();
  }

  /** Creates an empty expression (for subclasses). */
  public PropertyExpression() {
  }

  /** Creates the expression of one id column of the builder's item descriptor. */
  static PropertyExpression createIdColumn(Builder pBuilder, int pIdColumn) {
    PropertyExpression pe = new PropertyExpression();
    pe.mBuilder = pBuilder;
    pe.mKind = KIND_ID_COLUMN;
    pe.mIdColumn = pIdColumn;
    pe.mName = "$id" + pIdColumn;
    pe.mScalar = true;
    return pe;
  }

  /** Creates the expression of the number of values of a multi-valued property. */
  static PropertyExpression createCount(Builder pBuilder, PropertyExpression pCollection) {
    PropertyExpression pe = new PropertyExpression();
    pe.mBuilder = pBuilder;
    pe.mKind = KIND_COUNT;
    pe.mCollection = pCollection;
    pe.mParent = pCollection.getParent();
    pe.mName = "COUNT(" + pCollection.getString() + ")";
    pe.mScalar = true;
    return pe;
  }

  /** Returns a copy of this expression (to give it another prefix or suffix). */
  PropertyExpression copy() {
    try {
      return (PropertyExpression) clone();
    }
    catch (CloneNotSupportedException exc) {
      throw new IllegalStateException(exc);
    }
  }

  /** Returns the property descriptor, or null for an id column or a count. */
  public GSAPropertyDescriptor getPropertyDescriptor() {
    return (mKind == KIND_PROPERTY) ? mPropertyDescriptor : null;
  }

  /** Returns true if the property is not resolved yet (never, for the expressions made here). */
  public boolean isStub() {
    return false;
  }

  /** Returns the property name. */
  public String getString() {
    return mName;
  }

  /** Returns the expression of the item whose property this is, or null. */
  public PropertyExpression getParent() {
    return mParent;
  }

  /** Returns true if this expression counts the values of a property. */
  public boolean isCount() {
    return mKind == KIND_COUNT;
  }

  /** Returns true if this expression is an id column of the item. */
  public boolean isIdColumn() {
    return mKind == KIND_ID_COLUMN;
  }

  /** Returns the index of the id column of an id column expression. */
  public int getIdColumn() {
    return mIdColumn;
  }

  /** Returns the counted expression of a count expression. */
  public PropertyExpression getCollection() {
    return mCollection;
  }

  /** Returns true if the property is stored in a multi table (a collection or map property). */
  public boolean isMultiValued() {
    return mKind == KIND_PROPERTY && mPropertyDescriptor != null &&
      (mPropertyDescriptor.isMultiValued() ||
       (mPropertyDescriptor.getTable() != null && mPropertyDescriptor.getTable().isMultiTable()));
  }

  /** Comparisons against the property are never reversed. */
  public boolean isReversed() {
    return false;
  }

  /** Returns the number of columns the property is stored in. */
  public int getColumnCount() {
    if (mKind != KIND_PROPERTY || mPropertyDescriptor == null)
      return 1;
    int count = mPropertyDescriptor.getColumnCount();
    return count < 1 ? 1 : count;
  }

  /** Returns the table of a property of the queried item, or null. */
  @Override
  public Table getTable() {
    if (mKind != KIND_PROPERTY || mParent != null || mPropertyDescriptor == null)
      return null;
    return mPropertyDescriptor.getTable();
  }

  /**
   * Returns the item descriptor whose property this is: the builder's, or the one that the
   * parent expression refers to.
   */
  public GSAItemDescriptor getOwnerDescriptor() {
    if (mParent == null)
      return mBuilder.getItemDescriptor();
    return mParent.getReferencedDescriptor();
  }

  /** Returns the item descriptor of the items this property refers to, or null. */
  public GSAItemDescriptor getReferencedDescriptor() {
    if (mPropertyDescriptor == null)
      return null;
    Object desc = mPropertyDescriptor.getPropertyItemDescriptor();
    if (desc == null)
      desc = mPropertyDescriptor.getComponentItemDescriptor();
    return (desc instanceof GSAItemDescriptor) ? (GSAItemDescriptor) desc : null;
  }

  /** Returns the path of property names from the queried item, used to name joins. */
  public String getPath() {
    return (mParent == null) ? mName : mParent.getPath() + "." + mName;
  }

  public void generate(SQLQuery pQuery, int pPhase, GSAPropertyDescriptor pPropertyDescriptor) {
    generate(pQuery, pPhase, pPropertyDescriptor, 0);
  }

  public void generate(SQLQuery pQuery, int pPhase, GSAPropertyDescriptor pPropertyDescriptor, int pIndex) {
    if (pPhase != 2)
      return;
    pQuery.append(getPrefix());
    if (mKind == KIND_ID_COLUMN) {
      pQuery.append(pQuery.getTableAlias(mParent, null));
      pQuery.append('.');
      pQuery.append(getOwnerDescriptor().getPrimaryTable().getIdColumnNames()[mIdColumn]);
    }
    else if (mKind == KIND_COUNT) {
      Table table = mCollection.mPropertyDescriptor.getTable();
      String alias = pQuery.newSubQueryAlias();
      pQuery.append("(SELECT COUNT(*) FROM " + table.getName() + " " + alias + " WHERE ");
      pQuery.append(pQuery.idJoin(alias, table, mParent));
      pQuery.append(')');
    }
    else {
      Table table = mPropertyDescriptor.getTable();
      String[] columns = mPropertyDescriptor.getColumnNames();
      pQuery.append(pQuery.getTableAlias(mParent, table));
      pQuery.append('.');
      pQuery.append(columns[pIndex < columns.length ? pIndex : 0]);
    }
    pQuery.append(getSuffix());
  }

  public QueryExpression rebuild(TranslationContext pContext) throws RepositoryException {
    QueryBuilder builder = getBuilder(pContext);
    QueryExpression e;
    if (mKind == KIND_COUNT)
      e = builder.createCountQueryExpression(mCollection.rebuild(pContext));
    else if (mKind == KIND_ID_COLUMN) {
      if (!(builder instanceof Builder))
        throw new RepositoryException("an id column cannot be rebuilt for " + builder);
      e = createIdColumn((Builder) builder, mIdColumn);
    }
    else if (mParent == null)
      e = builder.createPropertyQueryExpression(mName);
    else
      e = builder.createPropertyQueryExpression(mParent.rebuild(pContext), mName);
    // a case-insensitive comparison keeps its LOWER( ... )
    if (e instanceof Atom && (getPrefix().length() > 0 || getSuffix().length() > 0)) {
      Atom atom = (e instanceof PropertyExpression) ? ((PropertyExpression) e).copy() : (Atom) e;
      atom.setPrefix(getPrefix());
      atom.setSuffix(getSuffix());
      e = atom;
    }
    return e;
  }

  @Override
  public void addQueryDependencies(QueryDependency pDep, List pList) {
    if (mParent != null)
      mParent.addQueryDependencies(pDep, pList);
    if (mCollection != null)
      mCollection.addQueryDependencies(pDep, pList);
    if (mKind == KIND_PROPERTY && mPropertyDescriptor != null && pDep != null &&
        pDep.getProperties() != null && !pDep.getProperties().contains(mPropertyDescriptor))
      pDep.getProperties().add(mPropertyDescriptor);
  }

  @Override
  public boolean equals(Object pOther) {
    if (pOther == this)
      return true;
    if (pOther == null || pOther.getClass() != getClass())
      return false;
    PropertyExpression other = (PropertyExpression) pOther;
    return mKind == other.mKind && mIdColumn == other.mIdColumn &&
      mPropertyDescriptor == other.mPropertyDescriptor &&
      java.util.Objects.equals(mName, other.mName) &&
      java.util.Objects.equals(mParent, other.mParent) &&
      java.util.Objects.equals(mCollection, other.mCollection) &&
      getPrefix().equals(other.getPrefix()) && getSuffix().equals(other.getSuffix()) &&
      java.util.Objects.equals(mBuilder, other.mBuilder);
  }

  @Override
  public int hashCode() {
    return java.util.Objects.hash(Integer.valueOf(mKind), mName, mParent, getPrefix());
  }

  @Override
  public String computeStringValue() {
    String s = (mKind == KIND_PROPERTY) ? getPath() : mName;
    return getPrefix() + s + getSuffix();
  }
}
