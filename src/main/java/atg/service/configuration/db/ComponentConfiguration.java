/*
 * Wraps a repository item of type componentConfig, reading and writing its path, templateName,
 * serverType, content and lastModified properties on that item. Getters read the wrapped item, and
 * setters first obtain a mutable item through getMutableRepositoryItem. The propertyConfigs
 * property is exposed as a set of PropertyConfiguration objects, built lazily by the inner
 * WrapperUnwrapper, and each one is tied back to this object. Changing the path pushes the new
 * path down to property configurations whose template gives no path of its own. Template lookup
 * goes through the ComponentConfigurationManager given to the constructor, and equality and
 * hashing follow the wrapped item.
 */
package atg.service.configuration.db;

import atg.core.util.BeanUtils;
import atg.core.util.SetWrapper;
import atg.core.util.StringUtils;
import atg.core.util.WrapperUnwrapper;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryUtils;
import atg.service.configuration.db.config.ComponentTemplate;
import atg.service.configuration.db.config.PropertyTemplate;

import java.util.Date;
import java.util.Set;

public class ComponentConfiguration 
{
    public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/service/configuration/db/ComponentConfiguration.java#2 $$Change: 1174377 $";

    /** Field Name Constants. **/
    public static final String ITEM_TYPE = "componentConfig";
    
    /**
     * These repository property names are the keys used by the accessors below, and the admin
     * servlet sorts on path, serverType, templateName and lastModified.
     */
    public static final String PROPNAME_PATH = "path";  
    public static final String PROPNAME_TEMPLATE_NAME = "templateName";  
    public static final String PROPNAME_PROPERTY_CONFIGURATIONS = "propertyConfigs";  
    public static final String PROPNAME_SERVER_TYPE = "serverType";
    
    public static final String PROPNAME_CONTENT = "content";  
    public static final String PROPNAME_LAST_MODIFIED = "lastModified";
    
    /**
     * Starts null and is filled on the first call to getPropertyConfigurations. It is volatile
     * because that method reads it outside its synchronized block.
     */
    volatile SetWrapper<PropertyConfiguration, RepositoryItem> mPropertyConfigurations;
    
    /** Repository Item. **/
    RepositoryItem mRepositoryItem;
    
    /** ComponentConfigurationManager. **/
    private ComponentConfigurationManager mComponentConfigurationManager;
    
    //---------------------------------------------------------------------------
     
    /**
     * Returns the ComponentConfiguration's RepositoryItem.
     */
    public RepositoryItem getRepositoryItem() {
        return mRepositoryItem;
    }


    public ComponentConfigurationManager getComponentConfigurationManager() {
        return mComponentConfigurationManager;
    }
    
    //---------------------------------------------------------------------------
    
    /**
     * Sets the path.
     * @throws RepositoryException 
     */
    public void setPath(String pPath) throws RepositoryException {   
        // Normalizes the path: surrounding blanks are trimmed, a blank value becomes null, and a
        // leading slash is added when missing, so " a/b " is stored as "/a/b" while null stays
        // null.
        String strPath = StringUtils.trimToNull(pPath);
        if(strPath != null && !strPath.startsWith("/"))
            strPath = "/" + strPath;
        
        // The old value is read before the write so the comparison below can tell whether the path
        // really changed.
        MutableRepositoryItem mitem = getMutableRepositoryItem();
        String strOld = (String)mitem.getPropertyValue(PROPNAME_PATH);
        
        getMutableRepositoryItem().setPropertyValue(PROPNAME_PATH, strPath);
        
        // Update property configurations
        if(!BeanUtils.nullSafeEquals(strOld, strPath)) {
            // This runs only on a real change, and the null-safe comparison treats null to null as
            // no change. Each property configuration whose template is missing, or has no path,
            // inherits the new path, while those with a template path keep it.
            Set<PropertyConfiguration> setPropConfigs = getPropertyConfigurations();
            if(!setPropConfigs.isEmpty()) {
                for(PropertyConfiguration propConfig : setPropConfigs) {
                    PropertyTemplate propTmpl = propConfig.getPropertyTemplate();
                    if(propTmpl == null || propTmpl.getPath() == null)
                        propConfig.setPath(strPath);
                }
            }
        }
    }
    /**
     * Returns the path.
     */
    public String getPath() {
        return (String)getRepositoryItem().getPropertyValue(PROPNAME_PATH);
    }
    
    /**
     * Sets the templateName.
     * @throws RepositoryException 
     */
    public void setTemplateName(String pPath) throws RepositoryException {        
        // The value is trimmed to null, so a blank template name is stored as null rather than as
        // spaces.
        getMutableRepositoryItem().setPropertyValue(PROPNAME_TEMPLATE_NAME, StringUtils.trimToNull(pPath));
    }
    /**
     * Returns the templateName.
     */
    public String getTemplateName() {
        return (String)getRepositoryItem().getPropertyValue(PROPNAME_TEMPLATE_NAME);
    }
    
    /**
     * Sets the serverType.
     * @throws RepositoryException 
     */
    public void setServerType(String pServerType) throws RepositoryException {        
        // The value is trimmed to null, the same as templateName, so a blank server type is stored
        // as null.
        getMutableRepositoryItem().setPropertyValue(PROPNAME_SERVER_TYPE, StringUtils.trimToNull(pServerType));
    }
    /**
     * Returns the serverType.
     */
    public String getServerType() {
        return (String)getRepositoryItem().getPropertyValue(PROPNAME_SERVER_TYPE);
    }
    
    public void setContent(String pContent) throws RepositoryException {
        // Content is stored exactly as given, without the trimming the other string setters apply.
        getMutableRepositoryItem().setPropertyValue(PROPNAME_CONTENT, pContent);
    }
    
    public String getContent() {
        return (String)getRepositoryItem().getPropertyValue(PROPNAME_CONTENT);
    }
    
    public ComponentTemplate getComponentTemplate() {
        // The template is resolved by the manager on each call from the stored template name;
        // nothing is cached here.
        return mComponentConfigurationManager.getComponentTemplateByName(getTemplateName());
    }
    
  
    /**
     * Sets the lastModified.
     * @throws RepositoryException 
     */
    public void setLastModified(Date pLastModified) throws RepositoryException {        
        getMutableRepositoryItem().setPropertyValue(PROPNAME_LAST_MODIFIED, pLastModified);
    }
    /**
     * Returns the lastModified.
     */
    public Date getLastModified() {
        return (Date)getRepositoryItem().getPropertyValue(PROPNAME_LAST_MODIFIED);
    }
    
    //---------------------------------------------------------------------------
    
    public Set<PropertyConfiguration> getPropertyConfigurations() {
        // Double-checked lazy initialization: the volatile field is read once without a lock, and
        // only if it is null does the code lock on this and check again. The set is built once per
        // instance, by wrapping the item's propertyConfigs set with the converter, and the same
        // set is returned afterwards.
        Set<PropertyConfiguration> result = mPropertyConfigurations;
        if (result == null) {
            synchronized (this) {
                result = mPropertyConfigurations;
                if (result == null) {
                    Set<RepositoryItem> setItems = (Set<RepositoryItem>) getRepositoryItem().getPropertyValue(PROPNAME_PROPERTY_CONFIGURATIONS);
                   result = mPropertyConfigurations = new SetWrapper<PropertyConfiguration, RepositoryItem>(setItems, new PropertyConfigurationWrapperUnwrapper());
                }
            }
        }
        return result;
    }


    /**
     * Runs a linear scan that returns the first configuration whose name equals pName, or null if
     * none does. pName must not be null, because equals is called on it.
     */
    public PropertyConfiguration getPropertyConfigurationByName(String pName) {
        for (PropertyConfiguration pcCur : getPropertyConfigurations()) {
            if (pName.equals(pcCur.getName()))
                return pcCur;
        }
        return null;
    }
    
    public String getRepositoryId() {
        return mRepositoryItem.getRepositoryId();
    }
    
    //---------------------------------------------------------------------------


    /**
     * Constructs a ComponentConfiguration wrapper around a RepositoryItem.
     * @param pItem RepositoryItem for the ComponentConfiguration.
     * @param pManager ComponentConfigurationManager which manages repository.
     */
    public ComponentConfiguration (ComponentConfigurationManager pManager, RepositoryItem pItem) {
        // Both arguments are stored as given, and nothing is read from the item until an accessor
        // is called.
        mRepositoryItem = pItem;

        mComponentConfigurationManager = pManager;
    }
    
    /**
     * If the item is already mutable it is returned as is; otherwise RepositoryUtils supplies a
     * mutable item for it. Every setter goes through this before writing.
     */
    private MutableRepositoryItem getMutableRepositoryItem() 
    throws RepositoryException 
    {
        RepositoryItem item = getRepositoryItem();

        if (item instanceof MutableRepositoryItem) {
            return (MutableRepositoryItem)item;
        } else {
            return RepositoryUtils.getMutableRepositoryItem(item);
        }
    }
    
    //-------------------------------------------------------------------
    // reflexive methods
    //-------------------------------------------------------------------
    
    @Override
    public String toString() {
        // The output is the item's own text followed by bracketed fields, for example
        // item[path=/a, serverType=null, templateName=t].
        StringBuilder strbuf = new StringBuilder(mRepositoryItem.toString());
        strbuf.append("[");
        strbuf.append("path=").append(getPath());
        strbuf.append(", serverType=").append(getServerType());
        strbuf.append(", templateName=").append(getTemplateName());
        strbuf.append("]");
        
        return strbuf.toString();
    }
    
    @Override
    public boolean equals(Object pOther) {
        // Equality depends only on the wrapped item, so two wrappers around the same item are
        // equal; hashCode uses the same item so the two stay consistent.
        if (pOther instanceof ComponentConfiguration) {
            ComponentConfiguration cmpnOther = (ComponentConfiguration) pOther;
            return mRepositoryItem.equals(cmpnOther.getRepositoryItem());
        }
        return false;
    }
    
    @Override
    public int hashCode() {
        return mRepositoryItem.hashCode();
    }
    
    //-------------------------------------------------------------------
    // inner classes
    //-------------------------------------------------------------------
    
    public class PropertyConfigurationWrapperUnwrapper implements WrapperUnwrapper<PropertyConfiguration, RepositoryItem>
    {
        @Override
        public PropertyConfiguration wrap(RepositoryItem pValue) {
            // A null item maps to null. Otherwise each call creates a new PropertyConfiguration
            // bound to the enclosing ComponentConfiguration.
            if (pValue == null)
                return null;
            else
                return new PropertyConfiguration(pValue, ComponentConfiguration.this);
        }

        @Override
        public RepositoryItem unwrap(Object pConfig) {
            // Null maps to null. Any other argument is cast, so an object that is not a
            // PropertyConfiguration causes a ClassCastException.
            if (pConfig == null)
                return null;
            
            return ((PropertyConfiguration) pConfig).getRepositoryItem();
        }
    }

    
}
