package atg.repository.dynamic;

import atg.repository.MutableRepository;
import atg.repository.RepositoryItemDescriptor;

import java.util.List;

/**
 * This interface represents a repository where the item descriptor support dynamic properties and subtypes. DynamicRepository
 * is an extension of the MutableRepository interface. Apart from the functionality of the MutableRepository interface it
 * also exposes a mechanism to enable and disable the FDD functionality.
 */
public interface DynamicRepository extends MutableRepository {

    /** The class version string. **/
    public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/repository/dynamic/DynamicRepository.java#2 $$Change: 1180345 $";

    /**
     * Get the dynamic properties enable/disable state. True only if dynamic properties are enabled and if an ADD or EDIT
     * operation is under way or registered. False in all other cases.
     *
     * @return
     *         The dynamic enabled state.
     */
    public boolean getDynamicPropertiesEnabled();

    /**
     * Set the dynamic properties enabled state to enabled or not. Think of this setting as an ALTER SESSION ENABLE
     * statement. Users who wish to make subtype or dynamic property changes without disrupting the operation of other
     * sessions should set the enabled flag. Then deploy their changes like this: <br>
     * <br>
     *
     * <pre>
     * dynamicRepository.setDynamicPropertiesEnabled(true);
     * dynamicRepository.beginDeploy();
     * dynamicRepository.beginMutation(false);
     * {Set Dynamic Items}
     * dynamicRepository.endMutation();
     * dynamicRepository.endDeploy();
     * dynamicRepository.setDynamicPropertiesEnabled(false);
     * </pre>
     *
     * <br>
     * <br>
     * That sequence of calls will have no effect on other sessions that may be interacting with the repository between
     * any of the begin and end deploy calls. <br>
     * <br>
     * If the dynamic properties enabled flag is left set to true, beginDeploy (or beginLoad or beginMutation) will produce
     * a runtime IllegalStateException to prevent misconfiguration issues.
     *
     *
     * @param pEnabled
     *            The dynamic enabled state.
     */
    public void setDynamicPropertiesEnabled(boolean pEnabled);

    /**
     * Get a list of all item descriptor in this repository that are either dynamic or have subtypes that are dynamic.
     *
     * @return The list of dynamic item descriptors.
     */
    public List<RepositoryItemDescriptor> getDynamicItemDescriptors();

    /**
     * Get a list of all item descriptors in this repository that are neither dynamic nor have dynamic subtypes.
     *
     * @return The list of non dynamic item descriptors.
     */
    public List<RepositoryItemDescriptor> getNonDynamicItemDescriptors();

    /**
     * Determine if an item descriptor is either dynamic or has dynamic sub types or properties.
     *
     * @param pName
     *            The item descriptor name.
     * @return
     *         True if this descriptor is either dynamic or has dynamic sub types or properties
     */
    public boolean isItemDescriptorDynamic(String pName);
}
