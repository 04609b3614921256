/*
 * Inserts or updates one item for an add-or-update-item step. execute looks the item up by id and
 * creates it when it is absent. It then sets the configured properties, calls addItem for a new
 * item or updateItem for an existing one, and returns the item.
 */
package atg.repository.test;

import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;

import org.w3c.dom.Node;

/**
 *
 * The Action class for add or update add-or-update-item.
 * Is a subclass of GenericRepositoryAction that implements the execute method
 *
 *
 */
public class AddOrUpdateItemRepositoryAction extends GenericRepositoryAction {
    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/11.2/Java/atg/repository/test/AddOrUpdateItemRepositoryAction.java#3 $$Change: 1174377 $";

    public AddOrUpdateItemRepositoryAction(Node pNode, Test pTest)
            throws Exception {
        construct(pNode, pTest);
    }

     public Object execute (Object pMap)
            throws RepositoryException
    {
        boolean insert = false;
        MutableRepositoryItem mri = null;
        // With no id there is nothing to look up, so the action always takes the insert path with
        // a repository-chosen id.
        if (getId () != null) {
            mri = (MutableRepositoryItem)
                    getRepository().getItem(getId(), getItemDescriptorName());
        }
        // A null from getItem means nothing is stored under that id. The insert flag records that
        // addItem, not updateItem, must follow once the properties are set.
        if (mri == null) {
            insert = true;
            if (getId() == null) {
                mri = getRepository().createItem(getItemDescriptorName());
            } else {
                mri = getRepository().createItem(getId(), getItemDescriptorName());
            }
        }
        setItemProperties(mri, getProperties());
        if (insert)
          getRepository().addItem(mri);
        else
          getRepository().updateItem(mri);
        return mri;
    }

    public String toString() {
        return "AddOrUpdateItem:" + super.toString();
    }
}
