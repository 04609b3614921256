/*
 * One transferred row: its number plus a map from property name to string value.
 */
package atg.service.transfer;

import java.util.HashMap;
import java.util.Map;

public class FileRow {
	public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/service/transfer/FileRow.java#3 $$Change: 1174377 $";
 
	int mRowNumber;

	Map<String, String> mRowValues;
  

	public void setRowValues(Map<String, String> pRowValues) {
		mRowValues = pRowValues;
	} 
     
	public Map<String, String> getRowValues() {
		return mRowValues;
	}

	public void setRowNumber(int pRowNumber) {
		mRowNumber = pRowNumber;
	} 
     
	public int getRowNumber() {
		return mRowNumber;
	}

	/**
	 * Creates the map on first use, so a row built only through this method never has a null map;
	 * a repeated name replaces the earlier value.
	 */
	public synchronized void addRowValue(String pPropertyName, String pPropertyValue) {
		if (mRowValues == null)
			mRowValues = new HashMap<String, String> ();
		mRowValues.put(pPropertyName, pPropertyValue);
	} 

}
