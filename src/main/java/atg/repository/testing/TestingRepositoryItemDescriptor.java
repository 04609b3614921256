package atg.repository.testing;

import atg.beans.DynamicPropertyDescriptor;
import atg.repository.ItemDescriptorImpl;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryItemDescriptorContainer;
import atg.repository.RepositoryPropertyDescriptor;

import java.util.HashMap;
import java.util.Map;

/**
 * This class is used by the testing repositories. It supports dynamic
 * properties by overriding ItemDescriptorImpl's addPropertyDescriptor method.
 * In addition, it maintains references between itself and its parent and
 * children descriptors and keeps the properties in sync.
 */
public class TestingRepositoryItemDescriptor 
  extends ItemDescriptorImpl
  implements RepositoryItemDescriptorContainer
{
  /**
   * Serialized form version. Changing it makes instances serialized under the old value
   * unreadable.
   */
  private static final long serialVersionUID = 7969779599600746462L;
  /** Version marker **/
  public static String CLASS_VERSION =
    "$Change: 1179550 $$DateTime: 2015/07/10 11:58:13 $";

  /**
   * The parent of this item descriptor.
   */
  private TestingRepositoryItemDescriptor mParentItemDescriptor;

  /**
   * the children for this item descriptor
   */
  private Map<String, RepositoryItemDescriptor> mChildren = null;

    /**
     * Adds new child item descriptor with this as a parent.
     */
    public synchronized void addChild(TestingRepositoryItemDescriptor pChild) {
        if (pChild == null) {
            return;
        }

        // Created on first child, so a descriptor with no children keeps a null map; every reader
        // checks for null.
        if (mChildren == null)
        	mChildren = new HashMap<String, RepositoryItemDescriptor>();
        // Keyed by the child's item descriptor name. A second child with the same name replaces
        // the first.
        mChildren.put(pChild.getItemDescriptorName(), pChild);
    }

    /**
     * Removes a child item descriptor with this as a parent.
     */
    public synchronized void removeChild(TestingRepositoryItemDescriptor pChild) {
        if (pChild == null) {
            return;
        }

        // Removal is by name, so it drops whichever child is currently registered under that name.
        if (mChildren != null)
          mChildren.remove(pChild.getItemDescriptorName());
    }

    /**
     * Sets the parent item descriptor of this descriptor. Allows for dynamic
     * updating of property information. The following rules apply:
     * <ul>
     * <li> item descriptors cannot have themselves as a parent.</li>
     * <li> If the parent item descriptor is changed, all properties of the old
     * parent will be removed from the item descriptor.</li>
     * <li> All properties of the new parent will be added to the item
     * descriptor.</li>
     * </ul>
     */
    public synchronized void setParentItemDescriptor(TestingRepositoryItemDescriptor
      pParentItemDescriptor) throws RepositoryException
    {
        // Only a direct self-reference is rejected. Longer cycles through other descriptors are
        // not checked here.
        if (pParentItemDescriptor == this) {
            throw new RepositoryException("Descriptor cannot set its parent " +
                                          "to itself");
        }

        // First, if we have an existing parent clean up.
        if (mParentItemDescriptor != null) {
            // Remove ourself from our old parent's list.
            mParentItemDescriptor.removeChild(this);

            // Remove property from this descriptor if we're removing it
            // from the parent
            DynamicPropertyDescriptor parentProps[] =
              mParentItemDescriptor.getPropertyDescriptors();
            // Removal is by property name. A property this descriptor declared itself under the
            // same name as one of the old parent's properties is removed too.
            for (DynamicPropertyDescriptor parentProp : parentProps) {
                if (parentProp instanceof RepositoryPropertyDescriptor)
                    removePropertyDescriptor(parentProp.getName());
            }
        }

        // Reset our parent's item descriptor.
        mParentItemDescriptor = pParentItemDescriptor;

        // Now if our parent is set, reset.
        if (pParentItemDescriptor != null) {
            // Add ourself to our new parent's list.
            mParentItemDescriptor.addChild(this);

            // Add all the properties of our new parent to our descriptor
            DynamicPropertyDescriptor parentProps[] =
              mParentItemDescriptor.getPropertyDescriptors();
            // Runs after addChild, and each add goes through the overriding addPropertyDescriptor.
            // That pushes the parent's properties on down to this descriptor's own children.
            for (DynamicPropertyDescriptor parentProp : parentProps) {
                if (parentProp instanceof RepositoryPropertyDescriptor)
                    addPropertyDescriptor((RepositoryPropertyDescriptor)
                                          parentProp);
            }
        }
    }

    /*
     * Item Descriptor Methods
     */

    /**
     * Allows for dynamic updating of property information. When a new property
     * descriptor is added:
     * <ul>
     * <li> the property is added to the item descriptor.</li>
     * <li> the property is added to all its child item descriptors.</li>
     * </ul>
     */
    @Override
    public void addPropertyDescriptor(RepositoryPropertyDescriptor pProperty)
     throws RepositoryException
    {
        // Add the property
        super.addPropertyDescriptor(pProperty);

        // Add the property to the list of our children.
        synchronized (this) {
            // Each child call recurses, so a property added here reaches every descendant, not
            // just direct children. The super call above is made before this lock is taken.
            if (mChildren != null) 
              for (String name : mChildren.keySet()) {
                // The cast holds because addChild is the only way into the map, and it accepts
                // only this type.
                TestingRepositoryItemDescriptor dd =
                  (TestingRepositoryItemDescriptor) mChildren.get(name);
                dd.addPropertyDescriptor(pProperty);
            }
        }
    }

    /** 
     * Returns the child item descriptor saved in the children list under
     * the given name.
     */      
    @Override
    public RepositoryItemDescriptor getItemDescriptor(String pName)
      throws RepositoryException {
      // Looks up children only. Returns null when there are no children or none has this name.
      if (mChildren == null)
        return null;
      return mChildren.get(pName);
    }

    /**
     * This returns an array of names of item descriptors saved in the children
     * list.
     */
    @Override
    public String[] getItemDescriptorNames() {
      // Gives an empty array rather than null when there are no children. The order of names
      // follows the HashMap and is unspecified.
      if (mChildren == null)
        return new String[]{};
      return mChildren.keySet().toArray(new String[]{});
    }

    @Override
    public RepositoryItemDescriptor getParentItemDescriptor() {
      return mParentItemDescriptor;
    }
}
