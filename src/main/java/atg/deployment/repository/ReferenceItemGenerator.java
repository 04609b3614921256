package atg.deployment.repository;

import atg.adapter.gsa.GSAPropertyDescriptor;
import atg.beans.DynamicPropertyDescriptor;
import atg.deployment.Deployment;
import atg.deployment.DeploymentManager;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.nucleus.GenericService;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The placeholder items of a deployment. In the add-update phase a required reference of a new
 * destination item cannot stay empty, so it points to a placeholder item of the referenced type,
 * one a destination repository and type, until the reference update phase sets the real item.
 * The destination sync phase removes the placeholders.
 */
public class ReferenceItemGenerator
{
  /** The placeholders made: "repository path:type" to item. */
  Map mDummyItems = new HashMap();
  /** The placeholders in the order they were made. */
  List mCreated = new ArrayList();
  /** The placeholders being made: "repository path:type". */
  Set mPending = new HashSet();

  /**
   * Returns the generator of the placeholder items of a deployment, keeping the placeholders of
   * the generator the deployment already has.
   */
  public static ReferenceItemGenerator generateDummyItems(Deployment pDeployment)
  {
    ReferenceItemGenerator current = pDeployment.getReferenceGenerator();
    return current != null ? current : new ReferenceItemGenerator();
  }

  /**
   * Returns the placeholder item of a type of a destination repository, creating it, in its own
   * transaction, on first use. Its required properties get plain values; its required references
   * point to placeholders too.
   * @param pRepository the destination repository
   * @param pItemDescName the type of the referenced item
   * @param pDeployment the deployment
   * @param pPropDesc the property that references it
   * @return the placeholder item
   */
  public synchronized RepositoryItem findDummyReferenceItem(MutableRepository pRepository,
                                                            String pItemDescName,
                                                            Deployment pDeployment,
                                                            GSAPropertyDescriptor pPropDesc)
    throws RepositoryException
  {
    String key = name(pRepository) + ":" + pItemDescName;
    RepositoryItem item = (RepositoryItem) mDummyItems.get(key);
    if (item != null)
      return item;

    DeploymentManager manager = pDeployment.getDeploymentManager();
    TransactionDemarcation td = new TransactionDemarcation();
    boolean rollback = true;
    try {
      td.begin(manager.getTransactionManager(), TransactionDemarcation.REQUIRES_NEW);
      mPending.add(key);
      MutableRepositoryItem dummy = pRepository.createItem(pItemDescName);
      RepositoryItemDescriptor desc = dummy.getItemDescriptor();
      DynamicPropertyDescriptor[] props = desc.getPropertyDescriptors();
      for (int i = 0; i < props.length; i++) {
        if (!(props[i] instanceof RepositoryPropertyDescriptor))
          continue;
        RepositoryPropertyDescriptor prop = (RepositoryPropertyDescriptor) props[i];
        if (!prop.isRequired() || prop.isDerived() || !prop.isWritable() || prop.isMultiValued()
            || dummy.getPropertyValue(prop.getName()) != null)
          continue;
        Object value;
        if (prop.getPropertyType() == RepositoryItem.class) {
          RepositoryItemDescriptor ref = prop.getPropertyItemDescriptor();
          if ((ref.getItemDescriptorName().equals(pItemDescName) && ref.getRepository() == pRepository)
              || mPending.contains(name(ref.getRepository()) + ":" + ref.getItemDescriptorName()))
            continue;
          value = findDummyReferenceItem((MutableRepository) ref.getRepository(),
                                         ref.getItemDescriptorName(), pDeployment, null);
        }
        else
          value = plainValue(prop.getPropertyType());
        if (value != null)
          dummy.setPropertyValue(prop.getName(), value);
      }
      item = pRepository.addItem(dummy);
      rollback = false;
    }
    catch (TransactionDemarcationException e) {
      throw new RepositoryException(e);
    }
    finally {
      mPending.remove(key);
      try {
        td.end(rollback);
      }
      catch (TransactionDemarcationException e) {
        throw new RepositoryException(e);
      }
    }
    if (pDeployment.isLoggingDebug())
      pDeployment.logDebug("Created placeholder item " + pItemDescName + ":" + item.getRepositoryId()
                           + " in " + name(pRepository));
    mDummyItems.put(key, item);
    mCreated.add(new Object[] { pRepository, pItemDescName, item.getRepositoryId() });
    return item;
  }

  /**
   * Removes the placeholder items, last made first, in one transaction. A placeholder that is
   * still referenced is left and logged.
   * @param pDeploymentId the id of the deployment
   * @param pManager its manager
   */
  public synchronized void deleteDummyReferenceItems(String pDeploymentId, DeploymentManager pManager)
    throws RepositoryException
  {
    for (int i = mCreated.size() - 1; i >= 0; i--) {
      Object[] created = (Object[]) mCreated.get(i);
      MutableRepository rep = (MutableRepository) created[0];
      TransactionDemarcation td = new TransactionDemarcation();
      boolean rollback = true;
      try {
        td.begin(pManager.getTransactionManager(), TransactionDemarcation.REQUIRES_NEW);
        rep.removeItem((String) created[2], (String) created[1]);
        rollback = false;
      }
      catch (RepositoryException e) {
        if (pManager.isLoggingWarning())
          pManager.logWarning("Deployment " + pDeploymentId + ": placeholder item " + created[1] + ":"
                              + created[2] + " is still referenced and stays: " + e.getMessage());
      }
      catch (TransactionDemarcationException e) {
        throw new RepositoryException(e);
      }
      finally {
        try {
          td.end(rollback);
        }
        catch (TransactionDemarcationException e) {
          throw new RepositoryException(e);
        }
      }
    }
    mCreated.clear();
    mDummyItems.clear();
  }

  /** Returns a plain value of a property type, or null for a type it does not know. */
  static Object plainValue(Class pType)
  {
    if (pType == String.class) return "placeholder";
    if (pType == Integer.class || pType == Integer.TYPE) return Integer.valueOf(0);
    if (pType == Long.class || pType == Long.TYPE) return Long.valueOf(0);
    if (pType == Short.class || pType == Short.TYPE) return Short.valueOf((short) 0);
    if (pType == Double.class || pType == Double.TYPE) return Double.valueOf(0);
    if (pType == Float.class || pType == Float.TYPE) return Float.valueOf(0);
    if (pType == Boolean.class || pType == Boolean.TYPE) return Boolean.FALSE;
    if (pType == Timestamp.class) return new Timestamp(System.currentTimeMillis());
    if (pType == java.sql.Date.class) return new java.sql.Date(System.currentTimeMillis());
    if (pType == java.util.Date.class) return new java.util.Date();
    return null;
  }

  static String name(Object pRepository)
  {
    return pRepository instanceof GenericService ? ((GenericService) pRepository).getAbsoluteName()
      : String.valueOf(pRepository);
  }
}
