package atg.adapter.gsa.invalidator;

import java.io.Serializable;

/**
*
*<b>This API is intended for use by GSA and layered products and modules.</b>
*/
public class GSAInvalidationMessage
  implements Serializable
{
	
	public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/adapter/gsa/invalidator/GSAInvalidationMessage.java#4 $$Change: 1179550 $";

	/**
	 * This constructor takes a repository path, item descriptor name, and repository item ID.
	 */
	public GSAInvalidationMessage(String pRepositoryPath, String pItemDescriptorName, String pItemId) {
		mRepositoryPath = pRepositoryPath;
		mItemDescriptorName = pItemDescriptorName;
		mItemId = pItemId;
	}
	
	public GSAInvalidationMessage(String pRepositoryPath, String pItemDescriptorName, 
	 boolean pReloadDynamicTypes, boolean pReloadDynamicProperties) {
		this(pRepositoryPath, pItemDescriptorName, (String) null);
		mReloadDynamicTypes = pReloadDynamicTypes;
		mReloadDynamicProperties = pReloadDynamicProperties;
	}

	private String mRepositoryPath;

	/**
	 * This gets the repository path.
	 */
	public String getRepositoryPath() {
		return(mRepositoryPath);
	}

	private String mItemDescriptorName;

	/**
	 * This gets the item descriptor name.
	 */
	public String getItemDescriptorName() {
		return(mItemDescriptorName);
	}

	private String mItemId;

	/**
	 * This gets the item id.
	 */
	public String getItemId() {
		return(mItemId);
	}

	private boolean mReloadDynamicTypes = false;
	
	public boolean getReloadDynamicTypes() {
		return mReloadDynamicTypes;
	}
	
	private boolean mReloadDynamicProperties = false;
	
	public boolean getReloadDynamicProperties() {
		return mReloadDynamicProperties;
	}

	/**
	 * This implementation helps in debugging.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer(getClass().getName()).append("(");
		sb.append(getRepositoryPath()).append(", ");
		sb.append(getItemDescriptorName()).append(", ");
		sb.append(getItemId()).append(",");
		sb.append(getReloadDynamicTypes()).append(",");
		sb.append(getReloadDynamicProperties()).append(")");
		return(sb.toString());
	}

}
