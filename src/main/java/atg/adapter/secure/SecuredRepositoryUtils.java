package atg.adapter.secure;

import atg.adapter.gsa.GSAItemDescriptor;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryItemDescriptorContainer;
import atg.repository.RepositorySecurityException;
import atg.security.AccessRight;
import atg.service.perfmonitor.PerformanceMonitor;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * SecuredRepositoryUtils provides utility methods that return information
 * about security-enabled repositories.  Among the information this utility class
 * returns are:
 * <UL>
 * <LI> Security Mode of repository items and descriptors 
 * <LI> List of repository item descriptors that the current user
 * 	     is denied access to 
 * <LI> A query modified so that it returns items only of the subtypes
 * that the user has access to.
 * </UL>
 */
public class SecuredRepositoryUtils {
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
      "$Id: //product/DAS/version/11.2/Java/atg/adapter/secure/SecuredRepositoryUtils.java#4 $$Change: 1179550 $";

  /**
   * Returns the descriptor's own mode, or the first secured subtype mode that differs from it. A
   * non-secured descriptor gives UNSECURED. For example, a parent that is UNSECURED with subtypes
   * [UNSECURED, SECURED_DATA] gives SECURED_DATA. Among several differing secured subtypes, the
   * order of getItemDescriptorNames decides which one wins.
   */
  public static SecurityMode getEffectiveSecurityMode (RepositoryItemDescriptor pSecuredItemDesc) 
  throws RepositoryException {
    SecurityMode effectiveMode = SecurityMode.UNSECURED;
    
    if (pSecuredItemDesc instanceof SecuredRepositoryObjectDescriptor) {

      try {

        if (PerformanceMonitor.isEnabled())
          PerformanceMonitor.startOperation("SRUtils.getEffectiveSecurityMode()");

        SecuredRepositoryObjectDescriptor srod =
            (SecuredRepositoryObjectDescriptor) pSecuredItemDesc;

        // start with the given item descriptor's own security mode
        effectiveMode = srod.getSecurityMode();
        
        // If the given item descriptor is not SECURED_DATA, check if any of the subtype
        // has a different, secured security mode. 
        if ((SecurityMode.SECURED_DATA != effectiveMode) && (srod instanceof RepositoryItemDescriptorContainer)) {

          RepositoryItemDescriptorContainer ridc = (RepositoryItemDescriptorContainer) srod;

          String[] children = ridc.getItemDescriptorNames();

          if (children != null) {

            for (String subTypeDescName : children) {
              RepositoryItemDescriptor subTypeDesc = ridc.getItemDescriptor(subTypeDescName);

              if (subTypeDesc instanceof SecuredRepositoryObjectDescriptor) {

                SecuredRepositoryObjectDescriptor sub_srod = 
                    (SecuredRepositoryObjectDescriptor) subTypeDesc;

                SecurityMode sub_secMode = sub_srod.getSecurityMode();

               // compute the effective security mode. As soon as a subtype has a
                // different secured mode, we break out of the for loop and return
                // that mode
                if ((effectiveMode != sub_secMode) && (SecurityMode.UNSECURED != sub_secMode)) {
                  effectiveMode = sub_secMode;
                  break;
                }
              }
            }
          }
        }
      }

      finally {
        if (PerformanceMonitor.isEnabled()) 
          PerformanceMonitor.endOperation("SRUtils.getEffectiveSecurityMode()");
      }
    }
          
    return effectiveMode;
  
  }

  /**
   * Returns the direct subtypes for which the current user lacks pRight. The result is null for a
   * null or non-container descriptor, and an empty array when nothing is denied. Subtypes that are
   * not secured descriptors are never excluded.
   */
  public static RepositoryItemDescriptor[] getExcludedItemDescriptors    (RepositoryItemDescriptor pItemDesc, AccessRight pRight) 
  throws RepositoryException {
    if (pItemDesc == null)
      return null;

    try {

      if (PerformanceMonitor.isEnabled())
        PerformanceMonitor.startOperation("SRUtils.getExcludedItemDescriptors()");

      Set<RepositoryItemDescriptor> excludedSet = new HashSet<RepositoryItemDescriptor>();

      if (! (pItemDesc instanceof RepositoryItemDescriptorContainer))
        return null;

      RepositoryItemDescriptorContainer ridc = (RepositoryItemDescriptorContainer) pItemDesc;

      String[] children = ridc.getItemDescriptorNames();

      if (children != null) {

        for (String subTypeDescName : children) {
          RepositoryItemDescriptor subTypeDesc = ridc.getItemDescriptor(subTypeDescName);

          if (subTypeDesc instanceof SecuredRepositoryObjectDescriptor) {

            SecuredRepositoryObjectDescriptor sub_srod = (SecuredRepositoryObjectDescriptor) subTypeDesc;

            if (! sub_srod.hasAccess(pRight))
              excludedSet.add(subTypeDesc);
          }
        }
      }

      return excludedSet.toArray(new RepositoryItemDescriptor[excludedSet.size()]);

    } 
    catch (atg.security.SecurityException e) {
      // This wrap lets callers see only RepositoryException subtypes.
      throw new RepositorySecurityException (e);
    }
    finally {
      if (PerformanceMonitor.isEnabled())   
        PerformanceMonitor.endOperation("SRUtils.getExcludedItemDescriptors()");
    }

  }

  /**
   * pItem must not be null. Only a secured item descriptor yields a mode other than UNSECURED.
   */
  public static SecurityMode getSecurityMode (GenericSecuredRepositoryItem pItem) 
  throws RepositoryException {
    try {

      if (PerformanceMonitor.isEnabled())
        PerformanceMonitor.startOperation("SRUtils.getSecurityMode()");
      
      RepositoryItemDescriptor rid = pItem.getItemDescriptor();

      if (rid instanceof SecuredRepositoryObjectDescriptor) {
        SecuredRepositoryObjectDescriptor srod = (SecuredRepositoryObjectDescriptor) rid;
        return srod.getSecurityMode();
      } 
      else
       return SecurityMode.UNSECURED;
    } finally {
      if (PerformanceMonitor.isEnabled())
        PerformanceMonitor.endOperation("SRUtils.getSecurityMode()");
    }
    
  }

  /**
   * Returns pQuery ANDed with one subtype-property comparison for each denied subtype. pQuery
   * comes back unchanged when the builder or descriptor is null, when the descriptor is not a
   * GenericSecuredRepositoryItemDescriptor, when there is no subtype property, or when nothing is
   * denied.
   */
  public static Query modifyQueryExcludeDeniedSubType (QueryBuilder pQueryBuilder, 
      RepositoryItemDescriptor pSecuredItemDesc, Query pQuery, AccessRight pRight) 
  throws RepositoryException {
    try {

      if (PerformanceMonitor.isEnabled()) 
        PerformanceMonitor.startOperation("SRUtils.modifyQueryExcludeDeniedSubType");

      if (pQueryBuilder == null || pSecuredItemDesc == null)
        return pQuery;

      RepositoryItemDescriptor rid = null;
      GSAItemDescriptor[] subTypeDescs = null;
      String subTypePropertyName = null;

      if (pSecuredItemDesc instanceof GenericSecuredRepositoryItemDescriptor) {
        GenericSecuredRepositoryItemDescriptor gsrid = (GenericSecuredRepositoryItemDescriptor) pSecuredItemDesc;

        rid = gsrid.getRawItemDescriptor();
        
        // This path returns null rather than pQuery, so callers must handle a null query.
        if (!(rid instanceof GSAItemDescriptor))
         return null;
        
        GSAItemDescriptor gid = (GSAItemDescriptor)rid;

        if (gid.getSubTypeProperty() != null) {
          subTypeDescs = gid.getSubTypeDescriptors();
          subTypePropertyName = gid.getSubTypeProperty().getName();
        }
      }

      if ((subTypeDescs == null) || (subTypeDescs.length == 0))
        return pQuery;

      // create a map for sub type item descriptors for faster lookup.
      Map<String, GSAItemDescriptor> subTypeMap = new HashMap<String, GSAItemDescriptor>();
      for (GSAItemDescriptor subid : subTypeDescs) {
        subTypeMap.put(subid.getItemDescriptorName(), subid);
      }
      
      // Computed against the raw GSA descriptor, so only its subtypes that are secured descriptors
      // can be excluded.
      RepositoryItemDescriptor[] excludedList = getExcludedItemDescriptors(rid, pRight);

      // if user has access to all the nested sub types, return the original query as is.
      if ((excludedList == null) || (excludedList.length <= 0))
        return pQuery;

      // Slot 0 keeps the caller's query, so the subtype conditions only narrow it.
      Query excludeQueries[] = new Query[excludedList.length +1];
      excludeQueries[0] = pQuery;
      int i=1;
      QueryExpression prop_qe = null;
      QueryExpression propval_qe = null;
      Query excludePropQuery = null;
      
      // add a comparison on the subtype property for each denied subtype
      for (RepositoryItemDescriptor excludeSubTypeDesc : excludedList) {
        if (subTypeMap.containsKey(excludeSubTypeDesc.getItemDescriptorName())) {
          GSAItemDescriptor subgid = subTypeMap.get(excludeSubTypeDesc.getItemDescriptorName());
              Object subTypeValue = subgid.getSubTypeValue();
              prop_qe = pQueryBuilder.createPropertyQueryExpression(subTypePropertyName);
              propval_qe = pQueryBuilder.createConstantQueryExpression(subTypeValue);
              excludePropQuery = pQueryBuilder.createComparisonQuery(prop_qe,propval_qe, QueryBuilder.NOT_EQUALS);
              excludeQueries[i++] = excludePropQuery;
        }
      }
      
      // For example, pQuery with two denied subtypes becomes an AND of three queries.
      return pQueryBuilder.createAndQuery(excludeQueries);

    } finally {
      if (PerformanceMonitor.isEnabled()) 
        PerformanceMonitor.endOperation("SRUtils.modifyQueryExcludeDeniedSubType");
    }

  }

}
