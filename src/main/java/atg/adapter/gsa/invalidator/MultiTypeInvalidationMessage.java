/*
 * Collects cache invalidations for one repository, grouped by item descriptor name, to be sent as
 * a single serializable JMS payload. Repository ids are listed per type until mMaxItems ids are
 * held in total. After that, each further item flushes its whole type, recorded as Boolean.TRUE,
 * and the message is marked compressed. addItem and invalidateAllItems are synchronized because
 * both change the map and the shared count.
 */
package atg.adapter.gsa.invalidator;

import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MultiTypeInvalidationMessage implements Serializable {

	public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/adapter/gsa/invalidator/MultiTypeInvalidationMessage.java#3 $$Change: 1174377 $";

	/**
	 * pMaxItems replaces the 200 default. A negative value turns compression off, and zero
	 * compresses from the first item.
	 */
	public MultiTypeInvalidationMessage(String pRepositoryPath, int pMaxItems) {
		mRepositoryPath = pRepositoryPath;
		mMaxItems = pMaxItems;
	}

	private int mMaxItems = 200;
	/**
	 * Counts listed ids across all types; invalidateAllItems subtracts a type's list when that
	 * type is collapsed.
	 */
	private int mNumItems = 0;
	private boolean mCompressed = false;

	private String mRepositoryPath;

	/**This gets the repository path. 
	 */
	public String getRepositoryPath() {
		return(mRepositoryPath);
	}
	
	private Map mPerTypeInvalidationMap = new HashMap();
	String mServerId;
	
	public Map getPerTypeInvalidationMap() {
		return mPerTypeInvalidationMap;
	}
	
	public void setServerId(String pServerId) {
		mServerId = pServerId;
	}
	
	public String getServerId() {
		return mServerId;
	}
	
	public boolean isCompressed() {
		return mCompressed;
	}
	
	public synchronized void addItem(RepositoryItem pItem) {
		try {
			String ridName = pItem.getItemDescriptor().getItemDescriptorName();
			Object ent = mPerTypeInvalidationMap.get(ridName);
			// If all items of this type are already being invalidated - nothing to add
			if (ent instanceof Boolean) return;
			// check to see if adding this will put us over the allowed number
			if (mNumItems >= mMaxItems && mMaxItems >= 0) { // "compress"
				mCompressed = true;
				invalidateAllItems(pItem.getItemDescriptor());
			} else {
				mNumItems++;
				List ids = (List)ent;
				if (ids == null) {
					ids = new ArrayList();
					mPerTypeInvalidationMap.put(ridName, ids);
				}
				// The lists are not sets, so an id added twice takes two slots.
				ids.add(pItem.getRepositoryId());
			}
		} catch (RepositoryException exc) {
			// Ignore, type details unknown
		}
	}
	
	public synchronized void invalidateAllItems(RepositoryItemDescriptor pDesc) {
		String name = pDesc.getItemDescriptorName(); 
		// The list is removed before Boolean.TRUE is put, so its ids stop counting against the
		// cap.
		Object l = mPerTypeInvalidationMap.remove(name);
		if (l instanceof List)
			mNumItems -= ((List)l).size();
		mPerTypeInvalidationMap.put(name, Boolean.TRUE);
	}
	
	public String toString()
	{
		StringBuffer sb = new StringBuffer(getClass().getName()).append("(");
		sb.append(getRepositoryPath()).append("( ");
		sb.append(mPerTypeInvalidationMap.toString());
		sb.append(")");
		if (isCompressed())
			sb.append(" compressed=true");
		sb.append(")");
		return(sb.toString());
	}	
}
