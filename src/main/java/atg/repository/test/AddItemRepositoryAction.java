/*
 * Creates and inserts one repository item for an add-item step. The constructor runs construct to
 * read the node's attributes. execute then creates the item, fills in the configured properties,
 * applies an ACL when the item is secured, adds it to the repository and returns the new mutable
 * item.
 */
package atg.repository.test;

import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.SecuredRepositoryItem;

import org.w3c.dom.Node;

/**
 *
 * The Action class for add-item. Is a subclass of GenericRepositoryAction
 * that implements the execute method
 *
 *
 */


public class AddItemRepositoryAction extends GenericRepositoryAction {
    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/11.2/Java/atg/repository/test/AddItemRepositoryAction.java#3 $$Change: 1174377 $";

    public AddItemRepositoryAction (Node pNode, Test pTest)
    throws Exception
    {
        construct (pNode, pTest);
    }

     public Object execute (Object pMap)
            throws RepositoryException
    {
        MutableRepositoryItem mri = null;
        // Without an id attribute the repository picks the id; otherwise the given id is used.
        if (getId() == null) {
            mri =
                    getRepository().createItem (getItemDescriptorName());
        }else {
            mri = getRepository().createItem (getId (), getItemDescriptorName ());
        }
        setItemProperties (mri,  getProperties ());
        // The ACL step runs before addItem, and only for items that implement
        // SecuredRepositoryItem.
        if ( mri instanceof SecuredRepositoryItem )
           setItemACL((SecuredRepositoryItem)mri);
        getRepository().addItem(mri);
        return mri;
    }

    public String toString () {
        return "AddItem:" + super.toString();
    }
}
