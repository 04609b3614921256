/*
 * Holds a name, a value and an optional container object, built only through the static create
 * factories, since the constructors and setters are private and the fields cannot change after
 * construction. toString joins the container, name and value with colons, using the Nucleus
 * absolute name when the container is a GenericService.
 */
package atg.service.response.output;

import atg.nucleus.GenericService;

/**
 * This class implements the name-value pair object pattern. Instances of this
 * class represent a name associated with a value. Optionally, the container
 * instance in which this name value pair exists may be wrapped.
 *
 */
//---------------------------------------------------------------------------
// class: NameValuePair
//---------------------------------------------------------------------------

public class NameValuePair {
	/** Standard version header. */
	public static String CLASS_VERSION = 
		"$Id: //product/DAS/version/11.2/Java/atg/service/response/output/NameValuePair.java#4 $$Change: 1179550 $";

	public static final long serialVersionUID = CLASS_VERSION.hashCode();
	//------------------------------------
	
	public String getName() {
		return mName;
	}
	
	private void setName(String pName) {
		this.mName = pName;
	}
	
	private String mName = null;
	
	//------------------------------------
	
	public Object getValue() {
		return mValue;
	}
	
	private void setValue(Object pValue) {
		this.mValue = pValue;
	}
	
	public String getValueAsString() {
		// Returns null rather than the text "null", so callers can tell a missing value from a
		// value whose toString is "null".
		if (mValue==null) return null;
		return mValue.toString();
	}
	
	private Object mValue = null;

	//------------------------------------

	public Object getContainer() {
		return mContainer;
	}
	
	private void setContainer(Object pContainer) {
		this.mContainer = pContainer;
	}
	
	private Object mContainer = null;
	
	//---------------------------------------------------------------------------
	
	private NameValuePair(String pName, Object pValue) {
		this.setName(pName);
		this.setValue(pValue);
	}
	
	private NameValuePair(String pName, Object pValue, Object pContainer) {
		this.setName(pName);
		this.setValue(pValue);
		this.setContainer(pContainer);
	}

	//---------------------------------------------------------------------------
	
	public static NameValuePair create(String pName, Object pValue) {
		return new NameValuePair(pName, pValue);
	}
	
	public static NameValuePair create(String pName, Object pValue, Object pContainer) {
		return new NameValuePair(pName, pValue, pContainer);
	}
	
	//---------------------------------------------------------------------------
	
	@Override
	public String toString() {
		Object container = this.getContainer();
		// A GenericService container is shown by its absolute Nucleus name, not by its own
		// toString.
		if (container instanceof GenericService) {
			return ((GenericService)container).getAbsoluteName()
					+ ":" + this.getName() + ":" + this.getValueAsString(); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			// With no container the prefix is empty: name "a" with value 5 gives ":a:5", and a
			// null value gives ":a:null" through string concatenation.
			return ((this.getContainer()==null) ? "" : this.getContainer().toString())
					+ ":" + this.getName() + ":" + this.getValueAsString(); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

}
