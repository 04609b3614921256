package atg.core.util;

import atg.core.i18n.LocaleTools;
import atg.service.dynamo.LangLicense;
import atg.servlet.ServletUtil;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.DecimalFormatSymbols;
import java.util.ResourceBundle;

/**
 * This Utility class is mainly created to provide different methods for numbers formatting
 */

public class NumberUtils {

	public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/core/util/NumberUtils.java#2 $$Change: 1180345 $";
	
	protected static final String MY_RESOURCE_NAME = "atg.core.util.UtilResources";
	
	public static final String INVALID_NUMBER = "invalidNumber";
	
	public static final String MAX_VALUE_EXCEEDED = "maxValueExceeded";
	
	public static final String NON_FLOATING_POINT_PART_ONE = "^(-?)(\\d+|(\\d{1,3}(";
	
	public static final String NON_FLOATING_POINT_PART_TWO = "\\d{3})*))$";
	
	public static final String FLOATING_POINT_PART_ONE = "^(-?)(\\d+|(\\d{1,3}(";
	
	public static final String FLOATING_POINT_PART_TWO = "\\d{3})*))?(";
	
	public static final String FLOATING_POINT_PART_THREE = "\\d+([E](\\d+))?)?$";

    /** Standard resource bundle */
    private static ResourceBundle sResourceBundle =
             ResourceUtils.getBundle(MY_RESOURCE_NAME,
                             LangLicense.getLicensedDefault());
	
	/**
	 * Parses a String based on the supplied parameter type
	 * @param 	pValue: the String value
	 * @param	pType: the Class type
	 * @return	A Number corresponding to the passed Class type
	 * @throws NumberFormatException in case the passed String cannot be parsed to the required type
	*/
	public static Number parseValue(String pValue, Class<?> pType)
        throws NumberFormatException {
		// Stays null, and is returned as null, when pValue or pType is null or when pType is none
		// of the int, double, float, long or short forms.
		Number number = null;
		if(null !=pValue && null!=pType){
			// Validation and parsing both use the current user's locale, so the regex and
			// NumberFormat agree on which separators are valid.
			DecimalFormatSymbols formatSymbols = new DecimalFormatSymbols(ServletUtil.getUserLocale());
			String groupingSeparator = formatSymbols.getGroupingSeparator()+"";
			String decimalSeparator = formatSymbols.getDecimalSeparator()+"";
			java.text.NumberFormat nf = java.text.NumberFormat.getNumberInstance(ServletUtil.getUserLocale());
			// Where the locale groups with a space or a no-break space, the format checks accept
			// either, but the parser stops at any other than the locale's own, so both become it.
			if(" \u00A0".contains(groupingSeparator)){
				pValue=pValue.replace(" ", groupingSeparator).replace("\u00A0", groupingSeparator);
			}
			if(Integer.class.isAssignableFrom(pType)||int.class.isAssignableFrom(pType)||Integer[].class.isAssignableFrom(pType)){
				if(!isValidNonFloatingPointFormat(pValue)){
	            	 throw new NumberFormatException(ResourceUtils.getMsgResource(INVALID_NUMBER, MY_RESOURCE_NAME, sResourceBundle, pValue));
	             }
				try{
					// NumberFormat.parse returns a Long or a Double, so the checks below convert
					// the result to the requested type.
					number=nf.parse(pValue);
				}catch (Exception e) {					
					throw new NumberFormatException(ResourceUtils.getMsgResource(INVALID_NUMBER, MY_RESOURCE_NAME, sResourceBundle, pValue));
				}		
				if(number.doubleValue()>Integer.MAX_VALUE||number.doubleValue()<Integer.MIN_VALUE){
					throw new NumberFormatException(ResourceUtils.getMsgResource(MAX_VALUE_EXCEEDED, MY_RESOURCE_NAME, sResourceBundle, pValue));
				}
				number=number.intValue();
			}else if(Double.class.isAssignableFrom(pType)||double.class.isAssignableFrom(pType)||Double[].class.isAssignableFrom(pType)){
				if(!isValidFloatingPointFormat(pValue)){
		            throw new NumberFormatException(ResourceUtils.getMsgResource(INVALID_NUMBER, MY_RESOURCE_NAME, sResourceBundle, pValue));
		        }
				try{
					number=nf.parse(pValue);
				}catch (Exception e) {
					throw new NumberFormatException(ResourceUtils.getMsgResource(INVALID_NUMBER, MY_RESOURCE_NAME, sResourceBundle, pValue));
				}
				if(number.doubleValue()>Double.MAX_VALUE||number.doubleValue()<-Double.MAX_VALUE){
					throw new NumberFormatException(ResourceUtils.getMsgResource(MAX_VALUE_EXCEEDED, MY_RESOURCE_NAME, sResourceBundle, pValue));
				}
				//If the passed String value does not contains a decimal separator, and the double number is not too long for a logn primitive
				//then we return a Long value corresponding to the passed String
				if(!pValue.contains(decimalSeparator)&&number.doubleValue()<=Long.MAX_VALUE&&number.doubleValue()>=Long.MIN_VALUE){		           
		        	// The Long constructor rejects grouping separators, so they are removed first:
		        	// "1,234" becomes "1234" and yields 1234L.
		        	pValue=pValue.replace(groupingSeparator, "");
					number=new Long(pValue);
				}else{
					number=number.doubleValue();
				}
			}else if(Float.class.isAssignableFrom(pType)||float.class.isAssignableFrom(pType)||Float[].class.isAssignableFrom(pType)){
				if(!isValidFloatingPointFormat(pValue)){
		            throw new NumberFormatException(ResourceUtils.getMsgResource(INVALID_NUMBER, MY_RESOURCE_NAME, sResourceBundle, pValue));
		        }
				try{
					number=nf.parse(pValue);
				}catch (Exception e) {
					throw new NumberFormatException(ResourceUtils.getMsgResource(INVALID_NUMBER, MY_RESOURCE_NAME, sResourceBundle, pValue));
				}
				if(number.doubleValue()>Float.MAX_VALUE||number.doubleValue()<-Float.MAX_VALUE){
					throw new NumberFormatException(ResourceUtils.getMsgResource(MAX_VALUE_EXCEEDED, MY_RESOURCE_NAME, sResourceBundle, pValue));
				}
				//If the passed String value does not contains a decimal separator
				if(!pValue.contains(decimalSeparator)&&number.doubleValue()<=Long.MAX_VALUE&&number.doubleValue()>=Long.MIN_VALUE){
					pValue=pValue.replace(groupingSeparator, "");
					number=new Long(pValue);
				}else{
					number=number.floatValue();
				}
			}else if(Long.class.isAssignableFrom(pType)||long.class.isAssignableFrom(pType)||Long[].class.isAssignableFrom(pType)){
				if(!isValidNonFloatingPointFormat(pValue)){
	            	 throw new NumberFormatException(ResourceUtils.getMsgResource(INVALID_NUMBER, MY_RESOURCE_NAME, sResourceBundle, pValue));
	             }
				try{
					number=nf.parse(pValue);
				}catch (Exception e) {					
					throw new NumberFormatException(ResourceUtils.getMsgResource(INVALID_NUMBER, MY_RESOURCE_NAME, sResourceBundle, pValue));
				}
				//If the long number is too long to fit a long primitive
				if(number.doubleValue()>Long.MAX_VALUE||number.doubleValue()<Long.MIN_VALUE){
					throw new NumberFormatException(ResourceUtils.getMsgResource(MAX_VALUE_EXCEEDED, MY_RESOURCE_NAME, sResourceBundle, pValue));
				}
				number=number.longValue();
			}else if(Short.class.isAssignableFrom(pType)||short.class.isAssignableFrom(pType)||Short[].class.isAssignableFrom(pType)){
				if(!isValidNonFloatingPointFormat(pValue)){
	            	 throw new NumberFormatException(ResourceUtils.getMsgResource(INVALID_NUMBER, MY_RESOURCE_NAME, sResourceBundle, pValue));
	             }
				try{
					number=nf.parse(pValue);
				}catch (Exception e) {					
					throw new NumberFormatException(ResourceUtils.getMsgResource(INVALID_NUMBER, MY_RESOURCE_NAME, sResourceBundle, pValue));
				}
				if(number.doubleValue()>Short.MAX_VALUE||number.doubleValue()<Short.MIN_VALUE){
					throw new NumberFormatException(ResourceUtils.getMsgResource(MAX_VALUE_EXCEEDED, MY_RESOURCE_NAME, sResourceBundle, pValue));
				}
				number=number.shortValue();
			}
		}
		return number;
	}
	
	/**
	 * Checks if a certain number matches the floating point default pattern based on the users locale
	 * @param pValue: the value to check
	 * @return a boolean
	*/
	public static Boolean isValidFloatingPointFormat(String pValue) {	
		boolean isValid=true;
		DecimalFormatSymbols formatSymbols = new DecimalFormatSymbols(ServletUtil.getUserLocale());
		String regex=FLOATING_POINT_PART_ONE;
		String grpSep="";
		char groupingSeparator=formatSymbols.getGroupingSeparator();
		int grpIntVal=groupingSeparator;
		// 46 is '.', a regex metacharacter, so it is escaped. A non-breaking space and a
		// space become [ \xA0], which accepts either of the two in that position.
		if(grpIntVal==46){
			grpSep+="\\"+groupingSeparator;
		}else if(grpIntVal==LocaleTools.ASCII_INTEGER_NO_BREAK_SPACE||grpIntVal==LocaleTools.ASCII_INTEGER_SPACE){
			grpSep+="[ \\xA0]";
		}else{
			grpSep+=groupingSeparator;
		}
		regex+=grpSep;
		regex+=FLOATING_POINT_PART_TWO;
		String decSep="";
		char decimalSeparator=formatSymbols.getDecimalSeparator();
		if(decimalSeparator=='.'){
			decSep+="\\"+decimalSeparator;
		}else{
			decSep+=decimalSeparator;
		}
		regex+=decSep;
		regex+=FLOATING_POINT_PART_THREE;
		
		// For the en_US symbols the built pattern is
		// ^(-?)(\d+|(\d{1,3}(,\d{3})*))?(\.\d+([E](\d+))?)?$. It accepts "1,234.5", "-.5" and
		// "1.5E3", but an exponent only after a fraction. The empty string also matches;
		// parseValue then fails in nf.parse.
		if(pValue.matches(regex)){
			isValid=true;
		}else{
			isValid=false;
	    }
		    
		return isValid;
	}

	/**
	 * Checks if a certain number matches the non floating point default pattern based on the users locale
	 * @param pValue: the value to check
	 * @return a boolean
	*/
	public static Boolean isValidNonFloatingPointFormat(String pValue) {
		boolean isValid=true;
		DecimalFormatSymbols formatSymbols = new DecimalFormatSymbols(ServletUtil.getUserLocale());
		String regex=NON_FLOATING_POINT_PART_ONE;
		String grpSep="";
		char groupingSeparator=formatSymbols.getGroupingSeparator();
		int grpIntVal=groupingSeparator;
		if(grpIntVal==46){
			grpSep+="\\"+groupingSeparator;
		}else if(grpIntVal==LocaleTools.ASCII_INTEGER_NO_BREAK_SPACE||grpIntVal==LocaleTools.ASCII_INTEGER_SPACE){
			grpSep+="[ \\xA0]";
		}else{
			grpSep+=groupingSeparator;
		}
		regex+=grpSep;
		regex+=NON_FLOATING_POINT_PART_TWO;
		
		// For en_US this matches ^(-?)(\d+|(\d{1,3}(,\d{3})*))$. "1234", "-1,234" and "1,234,567"
		// pass; "12,34" and "1.0" do not.
		if(pValue.matches(regex)){
			isValid=true;
	    }else{
	    	isValid=false;
	    }
		return isValid;
	}
	
	/**
	 * Returns the decimal separator corresponding to the user's locale
	 * @return character corresponding to the decimal separator of teh user's locale
	*/
	public static char getDecimalSeparator(){
		DecimalFormatSymbols formatSymbols = new DecimalFormatSymbols(ServletUtil.getUserLocale());
		return formatSymbols.getDecimalSeparator();
	}
	
	/**
	 * Checks if a certain class is a primitive number  
	 * @param pClassType: the class type to be checked
	 * @return true if the class is a primitive int, double, float, long or short
	*/
	public static boolean isPrimitiveNumber(Class<?> pClassType){
		// isAssignableFrom on a primitive class is true only for that same primitive, so wrapper
		// classes such as Integer.class return false, as do byte and char.
		if(null == pClassType){
			return false;
		}
		// int
		if(int.class.isAssignableFrom(pClassType)){
			return true;
		}
		// double
		if(double.class.isAssignableFrom(pClassType)){
			return true;
		}		
		// float
		if(float.class.isAssignableFrom(pClassType)){
			return true;
		}
		// long
		if(long.class.isAssignableFrom(pClassType)){
			return true;
		}
		// short
		if(short.class.isAssignableFrom(pClassType)){
			return true;
		}
		return false;
	}
	
	/**
	 * Removes spaces and/or Non-Breaking Spaces from a String
	 * @param pValue: the String to be checked
	 * @return a String without Spaces nor Non-Breaking Spaces
	*/
	public static String removeSpaces(String pValue){
		if(pValue!=null){
			int len = pValue.length();
			StringBuffer sbuf = new StringBuffer(len);
			for (int i = 0; i < len; i++) {
				char c = pValue.charAt(i);
				int intCharVal=c;
				/*If the current char is not a Space or a Non-Breaking Space,  
				  then add it to the buffer*/ 
				if(intCharVal!=LocaleTools.ASCII_INTEGER_NO_BREAK_SPACE&&intCharVal!=LocaleTools.ASCII_INTEGER_SPACE){
					sbuf.append(c);
				}
			}
			pValue=sbuf.toString();
		}
		return pValue;
	}
	
    /**
     * Adds two doubles
     * @param pValue1: The first value
     * @param pValue2: The second value
     * @return a Big Decimal corresponding to the sum of pValue1 and pValue2
     */
    public static BigDecimal add(double pValue1, double pValue2) {
    	// Going through Double.toString uses the shortest decimal form of each double rather than
    	// its exact binary value, so add(0.1, 0.2) gives 0.3 instead of 0.30000000000000004.
    	return (new BigDecimal(Double.toString(pValue1)).add(new BigDecimal(Double.toString(pValue2))));
    } 

    /**
     * Adds three doubles
     * @param pValue1: The first value
     * @param pValue2: The second value
     * @param pValue3: The third value
     * @return a Big Decimal corresponding to the sum of pValue1 and pValue2 and pValue3
     */
    public static BigDecimal add(double pValue1, double pValue2, double pValue3) {
    	return (add(pValue1, pValue2)).add(new BigDecimal(Double.toString(pValue3)));
    } 

    /**
     * Adds four doubles
     * @param pValue1: The first value
     * @param pValue2: The second value
     * @param pValue3: The third value
     * @param pValue4: The fourth value
     * @return a Big Decimal corresponding to the sum of pValue1 and pValue2 and pValue3 and pValue4
     */
    public static BigDecimal add(double pValue1, double pValue2, double pValue3,
            double pValue4) {
    	return (add(pValue1, pValue2, pValue3)).add(new BigDecimal(Double.toString(pValue4)));
    }

    /**
     * Subtracts two doubles
     * @param pValue1: The first value (minuend)
     * @param pValue2: The second value (subtrahend)
     * @return a Big Decimal corresponding to the difference of pValue1 and pValue2
     */
    public static BigDecimal subtract(double pValue1, double pValue2) {
    	return new BigDecimal(Double.toString(pValue1)).subtract(new BigDecimal(Double.toString(pValue2)));
    }

    /**
     * Multiplies two doubles
     * @param pValue1: The first multiplicand
     * @param pValue2: The second multiplicand
     * @return a Big Decimal corresponding to the multiplication of pValue1 and pValue2
     */
    public static BigDecimal multiply(double pValue1, double pValue2) {
    	return (new BigDecimal(Double.toString(pValue1))).multiply(new BigDecimal(Double.toString(pValue2)));
    }

    /**
     * Divide two doubles
     * @param pValue1: The first value (dividend)
     * @param pValue2: The second value (divisor)
     * @return a Big Decimal corresponding to the division of pValue1 and pValue2
     */
    public static BigDecimal divide(double pValue1, double pValue2) {
    	// DECIMAL128 (34 digits, HALF_EVEN) keeps non-terminating quotients such as 1/3 from
    	// throwing. A zero divisor still throws ArithmeticException.
    	return (new BigDecimal(Double.toString(pValue1))).divide(new BigDecimal(Double.toString(pValue2)), MathContext.DECIMAL128);
    }
    
    /**
     * Compares two doubles
     * @param pValue1: The first double to compare
     * @param pValue2: The second value to compare
     * @return -1, 0 or 1 as pValue1 is, to a precision of 10 digits,
     *         respectively, less than, equal to, or greater than
     *         pValue2.
     */
    public static int compareTo(double pValue1, double pValue2) {
    	MathContext mathContext = new MathContext(10);
    	// Both values are rounded HALF_UP to 10 significant digits before comparing, so
    	// 1.00000000001 and 1.0 compare as equal (0).
    	return (new BigDecimal(pValue1, mathContext)).compareTo(new BigDecimal(pValue2, mathContext));
    }
    
    /**
     * Rounds a double up to the next whole number (i.e. 153.12 becomes 154)
     * @param pInput: The double to be rounded
     * @return the new rounded double
     */
    public static double roundUpToNextWholeNumber(double pInput) {
    	BigDecimal bigD = new BigDecimal(pInput);
    	// Precision is set to the digit count of the integer part, so RoundingMode.UP drops the
    	// fraction at the units digit: 153.12 gives "153", precision 3, result 154. An exact whole
    	// value such as 153.0 is unchanged.
    	double roundedValue = bigD.round(new MathContext(bigD.toBigInteger().abs().toString().length(), RoundingMode.UP)).doubleValue();
    	// Values between -1 and 1 keep their fraction after the rounding above,
    	// so they are rounded up, away from zero like the rest, to 1 or -1 here
    	if((roundedValue!=0)&& (Math.abs(roundedValue) < 1)){
    		return Math.signum(roundedValue);
    	}
    	return roundedValue;
    }

    /**
     * Rounds down to nearest whole number, e.g. 123.45 would come back as 123.00
     * @param pInput: The double to be rounded
     * @return the new rounded down double
     */
    public static double roundDownToNextWholeNumber(double pInput) {
    	BigDecimal bigD = new BigDecimal(pInput);
    	// Same precision rule with RoundingMode.DOWN, which truncates: 123.45 gives "123",
    	// precision 3, result 123.0.
    	double roundedValue = bigD.round(new MathContext(bigD.toBigInteger().abs().toString().length(), RoundingMode.DOWN)).doubleValue();
    	// Values between -1 and 1 keep their fraction after the rounding above,
    	// so they are rounded down to 0 here
    	if((roundedValue!=0)&& (Math.abs(roundedValue) < 1)){
    		return 0d;
    	}
    	return roundedValue;
    }


}
