package atg.service.email;

import atg.core.util.StringUtils;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

/**
 * Class of static utility methods used to manipulate email addresses.
 *
 *
 */
public class EmailUtilities {
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/service/email/EmailUtilities.java#3 $$Change: 1174377 $";

  //-----------------------------------
  private EmailUtilities() {
  }
  
  /**
   * Parses the given email address and extracts the domain string.
   *
   * @param pAddress a string expected to contain an email address of the form
   * 		'address@domain'
   * @return the domain portion of the email address, or null if there is none
   * @exception javax.mail.internet.AddressException if there is a problem parsing the given address string
   * 
   */
  public static String getAddressDomain(String pAddress) throws AddressException {
    // Parsing throws AddressException on malformed input. "Name <user@host>" is accepted, and only
    // the address part is examined.
    return getAddressDomain(new InternetAddress(pAddress));
  } // end of getAddressDomain(pAddress)

  
  /**
   * Extracts the domain string from the given email address.
   *
   * @param pAddress an email address expected to be of the form
   * 		'address@domain'
   * @return the domain portion of the email address, or null if there is none
   * @exception javax.mail.internet.AddressException declared for callers handling address problems
   * 
   */
  public static String getAddressDomain(InternetAddress pAddress) throws AddressException {
    String address = pAddress.getAddress();
    int at = address.indexOf('@');
    if(at != -1 && (at + 1) < address.length()) {      
      return address.substring(at + 1, address.length());
    } else {
      return null;
    }
  } // end of getAddressDomain method

  /**
   * 
   * This method returns true if the supplied email address is
   * non-empty and contains an '@'.
   * 
   * @param pEmailAddress the email address to test.
   * @return true if this looks like a legal email address.
   * 
   */
  public static boolean isValidEmailAddress(String pEmailAddress) {
    // Only two checks are made: non-empty, and containing '@'. A lone "@" passes.
    if (StringUtils.isEmpty(pEmailAddress)) {
        return false;
    }
    
    if (pEmailAddress.indexOf("@") == -1) {
        return false;
    }
      
      return true;
  }
 
}
