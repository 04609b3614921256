package atg.droplet.security;

import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.DynamoServlet;
import atg.userdirectory.SearchableUserDirectory;
import atg.userdirectory.TooManyResponsesException;
import atg.userdirectory.User;

import java.io.IOException;
import java.text.Collator;
import java.util.Collection;
import java.util.Comparator;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import javax.servlet.ServletException;

/**
 * Offers the principals of a user directory to a page: it sets the parameter
 * "principalsInfo" to a PrincipalsInfo for the response's locale and renders "output".
 * UserSearchDroplet uses it to find users by name.
 */
public class GetAllPrincipalsDroplet extends DynamoServlet
{
  /** The parameter set to the PrincipalsInfo */
  public static final String PRINCIPALS_INFO = "principalsInfo";
  /** The open parameter rendered */
  public static final String OUTPUT = "output";

  SearchableUserDirectory mUserDirectory;

  /** Sets the user directory searched */
  public void setUserDirectory(SearchableUserDirectory pUserDirectory) {
    mUserDirectory = pUserDirectory;
  }

  /** Returns the user directory searched */
  public SearchableUserDirectory getUserDirectory() {
    return mUserDirectory;
  }

  String mNameAttribute = "lastName";

  /** Sets the user attribute a name is searched in */
  public void setNameAttribute(String pNameAttribute) {
    mNameAttribute = pNameAttribute;
  }

  /** Returns the user attribute a name is searched in */
  public String getNameAttribute() {
    return mNameAttribute;
  }

  //-------------------------------------
  /** Returns the principals of the directory, sorted for a locale */
  public PrincipalsInfo getPrincipalsInfo(Locale pLocale) {
    return new PrincipalsInfo(pLocale);
  }

  @Override
  public void service(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws ServletException, IOException
  {
    pRequest.setParameter(PRINCIPALS_INFO, getPrincipalsInfo(pResponse.getLocale()));
    pRequest.serviceLocalParameter(OUTPUT, pRequest, pResponse);
  }

  //-------------------------------------
  /**
   * The principals of the directory as a page sees them, sorted by the collation of a locale.
   */
  public class PrincipalsInfo
  {
    final Locale mLocale;

    PrincipalsInfo(Locale pLocale) {
      mLocale = pLocale;
    }

    /**
     * Returns the users whose name attribute starts with (or, if pContains, contains) a name;
     * sorted by first then last name if pSortOnFirstAndLast, else by last then first name.
     * @return the users, or null if the directory finds too many
     */
    public Collection getUsers(String pName, boolean pContains, boolean pSortOnFirstAndLast) {
      Collection<User> users = new TreeSet<User>(new UserComparator(mLocale, pSortOnFirstAndLast));
      if (mUserDirectory == null)
        return users;
      Set found;
      try {
        found = mUserDirectory.findUsersByAttribute(getNameAttribute(), pName == null ? "" : pName,
          pContains ? SearchableUserDirectory.CONTAINS : SearchableUserDirectory.STARTS_WITH);
      }
      catch (TooManyResponsesException e) {
        if (isLoggingWarning())
          logWarning(e.toString());
        return null;
      }
      if (found != null) {
        for (Object o : found) {
          if (o instanceof User)
            users.add((User) o);
        }
      }
      return users;
    }
  }

  /** Orders users by their names under a locale's collation */
  static class UserComparator implements Comparator<User>
  {
    final Collator mCollator;
    final boolean mFirstAndLast;

    UserComparator(Locale pLocale, boolean pFirstAndLast) {
      mCollator = (pLocale != null) ? Collator.getInstance(pLocale) : Collator.getInstance();
      mFirstAndLast = pFirstAndLast;
    }

    @Override
    public int compare(User pU1, User pU2) {
      String a1 = String.valueOf(mFirstAndLast ? pU1.getFirstName() : pU1.getLastName());
      String a2 = String.valueOf(mFirstAndLast ? pU2.getFirstName() : pU2.getLastName());
      int c = mCollator.compare(a1, a2);
      if (c != 0)
        return c;
      String b1 = String.valueOf(mFirstAndLast ? pU1.getLastName() : pU1.getFirstName());
      String b2 = String.valueOf(mFirstAndLast ? pU2.getLastName() : pU2.getFirstName());
      c = mCollator.compare(b1, b2);
      return (c != 0) ? c : String.valueOf(pU1.getPrimaryKey()).compareTo(String.valueOf(pU2.getPrimaryKey()));
    }
  }
}
