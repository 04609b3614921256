package atg.adapter.gsa;

import atg.core.util.StringUtils;
import atg.repository.CompositeKey;
import atg.repository.CompositeKeyImpl;

import java.util.Arrays;

public class TripleValueGSAId extends CompositeKeyImpl
implements GSAId {
	//-------------------------------------
	// Class version string
	//-------------------------------------
	public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/adapter/gsa/TripleValueGSAId.java#3 $$Change: 1174377 $";

	//-------------------------------------
	// Member variables
	//-------------------------------------

	/**
	 * The special identifier delimiter character.
	 */
	char mIdSeparator;

	/**
	 * The reference to the mapped GSAItemDescriptor
	 */
	private GSAItemDescriptor mGSAItemDescriptor;

	/**
	 * The cached String value
	 */
	String mStringValCached;

	/**
	 * The constructor takes a three-value array and a separator
	 */
	public TripleValueGSAId(Object pVals[],char pIdSeparator)
	{
		// The length check can only run after the superclass call, which must come first.
		super(pVals);
		if(pVals == null || pVals.length != 3)
			throw new IllegalArgumentException("TripleValueGSAId can only be used to represent a three-value array");
		else
		{
			mIdSeparator = pIdSeparator;
			return;
		}
	}

	public TripleValueGSAId(CompositeKey pValue,char pIdSeparator)
	{
		// A null pValue throws NullPointerException here, before the length check.
		super(pValue.getValues());
		if(pValue.getValues() == null || pValue.getValues().length != 3)
			throw new IllegalArgumentException("TripleValueGSAId can only be used to represent a three-value array");
		else
		{
			mIdSeparator = pIdSeparator;
			return;
		}
	}

	@Override
	public int getValueCount()
	{
		// This is fixed at 3, matching the length both constructors enforce.
		return 3;
	}

	/**
	 * The separator that delimits encoded single properties.
	 */
	@Override
	public char getIdSeparator()
	{
		return mIdSeparator;
	}

	// -------------------------------------
	void setGSAItemDescriptor(GSAItemDescriptor pRealType)
	{
		mGSAItemDescriptor = pRealType;
	}

	/**
	 * Returns the descriptor that this id maps to
	 */
	@Override
	public GSAItemDescriptor getGSAItemDescriptor()
	{
		return mGSAItemDescriptor;
	}

	@Override
	public String toString()
	{
		// The string form is computed once. Later changes to the values would not be reflected
		// here or in hashCode.
		if(mStringValCached != null)
			return mStringValCached;
		StringBuffer buff = new StringBuffer(24);
		// A separator inside a value is doubled. With ':' as separator, values "a:b", 1, "c" give
		// "a::b:1:c".
		String to = mIdSeparator + "" + mIdSeparator;
		// A null value is rendered as "null".
		buff.append(StringUtils.replace(String.valueOf(getValues()[0]), mIdSeparator, to));
		buff.append(mIdSeparator);
		buff.append(StringUtils.replace(String.valueOf(getValues()[1]), mIdSeparator, to));
		buff.append(mIdSeparator);
		buff.append(StringUtils.replace(String.valueOf(getValues()[2]), mIdSeparator, to));
		mStringValCached = buff.toString();
		return mStringValCached;
	}

	/**
	 * A String is equal if it matches the string form of this id. Another
	 * TripleValueGSAId is equal if all of its values are equal.
	 */
	@Override
	public boolean equals(Object pOther)
	{
		// Equality with a String holds only in this direction. String.equals(this id) is false.
		if(pOther instanceof String)
			return toString().equals(pOther);
		if(pOther instanceof TripleValueGSAId && pOther != null && getValues() != null)
			return Arrays.equals(getValues(), ((TripleValueGSAId)pOther).getValues());
		else
			return false;
	}

	/**
	 * Standard hashCode implementation
	 */
	@Override
	public int hashCode()
	{
		// Hashing the string form keeps this consistent with equals for a String holding the same
		// text.
		return toString().hashCode();
	}

	/**
	 * Compares two TripleValueGSAId instances value by value. Other objects are
	 * compared by their string forms.
	 */
	@Override
	public int compareTo(Object pValue)
	{
		if(pValue instanceof String)
			return toString().compareTo((String)pValue);
		// A null pValue throws NullPointerException here.
		if(!(pValue instanceof TripleValueGSAId))
			return toString().compareTo(pValue.toString());

		int quot = 0;
		for(int i = 0; i < 3; i++)
		{
			// Values are compared in order, and the first difference decides. Values must be
			// mutually Comparable and non-null, or this throws.
			quot = ((Comparable)getValues()[i]).compareTo(((TripleValueGSAId)pValue).getValues()[i]);
			if(quot != 0)
				return quot;
		}

		return quot;
	}
}
