package atg.repository;

import atg.beans.DynamicPropertyDescriptor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * Helpers over repository items and item descriptors: mutable copies, clones, removal of the
 * references to an item, and the subtypes of an item descriptor.
 */
public class RepositoryUtils
{
  /**
   * Returns the item as a mutable item: the item itself if it is one, else the mutable
   * version its (mutable) repository gives.
   */
  public static MutableRepositoryItem getMutableRepositoryItem(RepositoryItem pItem)
    throws RepositoryException
  {
    if (pItem == null || pItem instanceof MutableRepositoryItem)
      return (MutableRepositoryItem) pItem;
    if (!(pItem.getRepository() instanceof MutableRepository))
      throw new RepositoryException("Repository of item " + pItem.getRepositoryId() + " is not mutable");
    return ((MutableRepository) pItem.getRepository()).getItemForUpdate
      (pItem.getRepositoryId(), pItem.getItemDescriptor().getItemDescriptorName());
  }

  /**
   * Copies an item into its own repository under a new id; see the six-argument form.
   */
  public static RepositoryItem cloneItem(RepositoryItem pItem, boolean pDeepCopy,
                                         Map pPropExceptions, Map pExcludedProperties,
                                         String pId)
    throws RepositoryException
  {
    return cloneItem(pItem, pDeepCopy, pPropExceptions, pExcludedProperties,
                     (MutableRepository) pItem.getRepository(), pId);
  }

  /**
   * Copies an item into a repository under an id (null: a new id), adds it and returns the
   * added item. Readable, writable properties are copied, except those whose name (or
   * descriptor) is a key of pExcludedProperties. With pDeepCopy, referenced items are cloned
   * too, unless their property name is a key of pPropExceptions, in which case the reference
   * is copied.
   */
  public static RepositoryItem cloneItem(RepositoryItem pItem, boolean pDeepCopy,
                                         Map pPropExceptions, Map pExcludedProperties,
                                         MutableRepository pDestRepository, String pId)
    throws RepositoryException
  {
    RepositoryItemDescriptor desc = pItem.getItemDescriptor();
    // an item there already under the id takes the values over
    MutableRepositoryItem clone = (pId == null) ? null : pDestRepository.getItemForUpdate(pId, desc.getItemDescriptorName());
    boolean existing = clone != null;
    if (!existing)
      clone = pDestRepository.createItem(pId, desc.getItemDescriptorName());
    // the names excluded for the item's type alone
    Object excludedOfType = (pExcludedProperties == null) ? null : pExcludedProperties.get(desc.getItemDescriptorName());
    for (DynamicPropertyDescriptor pd : desc.getPropertyDescriptors()) {
      if (!pd.isReadable() || !pd.isWritable())
        continue;
      if (pExcludedProperties != null &&
          (pExcludedProperties.containsKey(pd.getName()) || pExcludedProperties.containsKey(pd)
           || (excludedOfType instanceof Collection && ((Collection) excludedOfType).contains(pd.getName()))))
        continue;
      if (pd instanceof RepositoryPropertyDescriptor &&
          ((RepositoryPropertyDescriptor) pd).isIdProperty())
        continue;
      Object value = pItem.getPropertyValue(pd.getName());
      if (pDeepCopy && value instanceof RepositoryItem &&
          (pPropExceptions == null || !pPropExceptions.containsKey(pd.getName())))
        value = cloneItem((RepositoryItem) value, true, pPropExceptions, pExcludedProperties,
                          pDestRepository, null);
      clone.setPropertyValue(pd.getName(), value);
    }
    if (existing) {
      pDestRepository.updateItem(clone);
      return clone;
    }
    return pDestRepository.addItem(clone);
  }

  /**
   * Removes every reference to the item from the items of its repository: properties that
   * hold it are set to null, collections that hold it lose it.
   */
  public static void removeReferencesToItem(RepositoryItem pItem) throws RepositoryException
  {
    Repository repository = pItem.getRepository();
    if (!(repository instanceof MutableRepository))
      throw new RepositoryException("Repository of item " + pItem.getRepositoryId() + " is not mutable");
    MutableRepository repo = (MutableRepository) repository;
    RepositoryItemDescriptor target = pItem.getItemDescriptor();
    for (String name : repo.getItemDescriptorNames()) {
      RepositoryItemDescriptor desc = repo.getItemDescriptor(name);
      for (DynamicPropertyDescriptor dpd : desc.getPropertyDescriptors()) {
        if (!(dpd instanceof RepositoryPropertyDescriptor) || !dpd.isWritable())
          continue;
        RepositoryPropertyDescriptor pd = (RepositoryPropertyDescriptor) dpd;
        boolean multi = pd.isMultiValued();
        RepositoryItemDescriptor refType =
          multi ? pd.getComponentItemDescriptor() : pd.getPropertyItemDescriptor();
        if (refType == null || !(refType.areInstances(target) || target.areInstances(refType)))
          continue;
        RepositoryView view = repo.getView(name);
        if (view == null)
          continue;
        QueryBuilder qb = view.getQueryBuilder();
        QueryExpression prop = qb.createPropertyQueryExpression(pd.getName());
        QueryExpression value = qb.createConstantQueryExpression(pItem);
        Query q = multi ? qb.createIncludesQuery(prop, value)
                        : qb.createComparisonQuery(prop, value, QueryBuilder.EQUALS);
        RepositoryItem[] referers = view.executeQuery(q);
        if (referers == null)
          continue;
        for (RepositoryItem r : referers) {
          MutableRepositoryItem m = repo.getItemForUpdate(r.getRepositoryId(), name);
          if (multi) {
            Object v = m.getPropertyValue(pd.getName());
            if (v instanceof Collection) {
              Collection c = (Collection) v;
              c.remove(pItem);
              m.setPropertyValue(pd.getName(), c);
            }
          }
          else
            m.setPropertyValue(pd.getName(), null);
          repo.updateItem(m);
        }
      }
    }
  }

  /**
   * Returns the item descriptors below a container, at all depths.
   */
  public static Collection<RepositoryItemDescriptor> getAllSubtypeItemDescriptors
    (RepositoryItemDescriptorContainer pContainer)
    throws RepositoryException
  {
    Collection<RepositoryItemDescriptor> result = new LinkedHashSet<RepositoryItemDescriptor>();
    String[] names = pContainer.getItemDescriptorNames();
    if (names == null)
      return result;
    for (String name : names) {
      RepositoryItemDescriptor sub = pContainer.getItemDescriptor(name);
      if (sub == null || sub == pContainer || !result.add(sub))
        continue;
      if (sub instanceof RepositoryItemDescriptorContainer)
        result.addAll(getAllSubtypeItemDescriptors((RepositoryItemDescriptorContainer) sub));
    }
    return result;
  }

  /**
   * Adds the item descriptor and all its subtypes to the list.
   */
  public static void addItemDescriptors(RepositoryItemDescriptor pItemDescriptor,
                                        List<RepositoryItemDescriptor> pList)
    throws RepositoryException
  {
    if (pItemDescriptor == null || pList.contains(pItemDescriptor))
      return;
    pList.add(pItemDescriptor);
    if (pItemDescriptor instanceof RepositoryItemDescriptorContainer)
      for (RepositoryItemDescriptor sub :
             getAllSubtypeItemDescriptors((RepositoryItemDescriptorContainer) pItemDescriptor))
        if (!pList.contains(sub))
          pList.add(sub);
  }
}
