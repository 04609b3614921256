/*
 * Collects the Result entries produced for a Job in a list that is created on the first non-null
 * add, with its initial capacity taken from an optional hint. Both single-result add overloads go
 * through add(Result). The lookups and the id and path arrays scan the list in insertion order and
 * treat a missing list as empty. No method is synchronized, and getElements hands callers the live
 * internal list.
 */
package atg.repository.loader;

import java.util.ArrayList;
import java.util.List;

/**
 * A derivation of ResultList which provides a straightforward implementation.
 */
@SuppressWarnings("unchecked")
public class ResultListImpl implements InternalResultList
{
	public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/repository/loader/ResultListImpl.java#3 $$Change: 1174377 $";

	Job mParent;
	List mElements;
	/**
	 * This is only an initial-capacity hint: zero or a negative value gives the default capacity,
	 * and getSize never reports it.
	 */
	int mSize;

	/**
	 * Constructor.
	 */
	public ResultListImpl(Job pContainingJob) {
		mParent = pContainingJob;
	}

	/**
	 * Constructor.
	 */
	public ResultListImpl(Job pContainingJob, int pSizeHint) {
		mParent = pContainingJob;
		mSize = pSizeHint;
	}

	/**
	 * @see atg.repository.loader.ResultList#getJob
	 */
	public Job getJob() {
		return mParent;
	}

	/**
	 * @see atg.repository.loader.ResultList#getElements
	 */
	public List getElements() {
		// Returns null, not an empty list, until something has been added.
		return mElements;
	}

	/**
	 * @see atg.repository.loader.ResultList#getSize
	 */
	public int getSize() {
		// Counts the actual elements, so a hint of 100 followed by three adds gives 3.
		return (mElements == null) ? 0 : mElements.size();
	}

	/**
	 * @see atg.repository.loader.InternalResultList#add(String, String, String, atg.repository.loader.OperationType)
	 */
	public void add(String pSourcePath, String pRepositoryId,
			String pItemDescriptorName, OperationType pOpType)
	{
		ResultImpl result = new ResultImpl(pSourcePath, pRepositoryId, pItemDescriptorName, pOpType);
        add(result);
	}

	/**
	 * @see atg.repository.loader.InternalResultList#add(atg.repository.loader.Result)
	 */
	public void add(Result pResult) {
        // A null result is ignored and does not cause the list to be created.
        if (pResult==null) {
            return;
        }
		if (mElements == null) {
			mElements = createSizedList();
		}
		mElements.add(pResult);
	}

	/**
	 * Add all the results in the given list.
	 */
	public void add(List pResults) {
        if (pResults==null) {
            return;
        }
		if (mElements == null) {
			mElements = createSizedList();
		}
		// Appends the elements in the given list's order after any results already held.
		mElements.addAll(pResults);
	}

	/**
	 * Create an ArrayList sized appropriately.
	 */
	private List createSizedList() {
		if (mSize > 0) {
			return new ArrayList(mSize);
		}
		else {
			return new ArrayList();
		}
	}

	/**
	 * @see atg.repository.loader.ResultList#getItemIds
	 */
	public String[] getItemIds() {
        // Both arrays follow insertion order, so getItemIds()[i] and getSourcePaths()[i] come from
        // the same Result, and both are empty when nothing has been added.
        int num = (mElements == null) ? 0 : mElements.size();
        String [] idArray = new String[num];
        for (int i=0; i<num; i++) {
            Result r = (Result)mElements.get(i);
            idArray[i] = r.getRepositoryId();
        }
		return idArray;
	}

	/**
	 * @see atg.repository.loader.ResultList#getSourcePaths
	 */
	public String[] getSourcePaths() {
        int num = (mElements == null) ? 0 : mElements.size();
        String [] pathArray = new String[num];
        for (int i=0; i<num; i++) {
            Result r = (Result)mElements.get(i);
            pathArray[i] = r.getSourcePath();
        }
		return pathArray;
	}

	/**
	 * @see atg.repository.loader.ResultList#pathForId
	 */
	public String pathForId(String pId, String pItemDescriptorName) {
        int num = (mElements == null) ? 0 : mElements.size();
        for (int i=0; i<num; i++) {
            Result r = (Result)mElements.get(i);
            // This is a linear scan, so the first match wins when several results share an id and
            // descriptor; pId and pItemDescriptorName must be non-null.
            if (pId.equals(r.getRepositoryId()) &&
                pItemDescriptorName.equals(r.getItemDescriptorName())) {
                return r.getSourcePath();
            }
        }
        return null;
	}

	/**
	 * @see atg.repository.loader.ResultList#idForPath
	 */
	public String idForPath(String pPath) {
        int num = (mElements == null) ? 0 : mElements.size();
        for (int i=0; i<num; i++) {
            Result r = (Result)mElements.get(i);
            // Matches on path alone, ignoring the item descriptor, and returns the first match or
            // null.
            if (pPath.equals(r.getSourcePath())) {
                return r.getRepositoryId();
            }
        }
        return null;
	}
}
