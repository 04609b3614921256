package atg.droplet.security;

import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.DynamoServlet;

import java.io.IOException;
import java.util.Collection;

import javax.servlet.ServletException;

/**
 * This droplet can be used to allow users to search for users. It will return
 * the users found having a specific name.
**/
public class UserSearchDroplet extends DynamoServlet
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/droplet/security/UserSearchDroplet.java#4 $$Change: 1179550 $";

  //---------------------------------------------------------------------------
  // CONSTANTS

  public static final String USERS = "users";
  public static final String OUTPUT = "output";
  public static final String EMPTY = "empty";

  //---------------------------------------------------------------------------
  /**
   * The underlying query component
  **/

  GetAllPrincipalsDroplet mGetAllPrincipals;

  public void setGetAllPrincipals(GetAllPrincipalsDroplet pGetAllPrincipals)
  {
    mGetAllPrincipals = pGetAllPrincipals;
  }

  public GetAllPrincipalsDroplet getGetAllPrincipals()
  {
    return mGetAllPrincipals;
  }


  //---------------------------------------------------------------------------
  /**
   * The user name to search for.
  **/
  String mUserName;

  public void setUserName(String pUserName)
  {
    mUserName = pUserName;
  }

  public String getUserName()
  {
    return mUserName;
  }
  

  //---------------------------------------------------------------------------
  // PROPERTY: Contains
  //---------------------------------------------------------------------------

  boolean mContains;
 
  /**
   * if true, return only users with first or last names containing the
   * query string, if false, return only users with first or last names
   * starting with the query string.
   */
  public void setContains(boolean pContains)
  {
    mContains = pContains;
  }

  /**
   *
   * Returns property Contains
   **/
  public boolean isContains() { return mContains; }
  
  //-------------------------------------
  // PROPERTY: SortOnFirstAndLast
  //-------------------------------------
  
  boolean mSortOnFirstAndLast;

  /**
   *
   * Sets property SortOnFirstAndLast
   **/
  public void setSortOnFirstAndLast(boolean pSortOnFirstAndLast)
  {
    mSortOnFirstAndLast = pSortOnFirstAndLast;
  }

  /**
   *
   * Returns property SortOnFirstAndLast
   **/
  public boolean isSortOnFirstAndLast() { return mSortOnFirstAndLast; }
  
  //---------------------------------------------------------------------------
  // Service Methods
  //---------------------------------------------------------------------------
  /**
   * Fetches the matching users from the underlying query component and
   * sends them out in the users parameter, to be accessed by using
   * foreach droplets.
   * <p>
   * If no users are found, the 'empty' parm is serviced.
   */
  public void service(
                      DynamoHttpServletRequest pRequest,
                      DynamoHttpServletResponse pResponse)
    throws ServletException, IOException
  {
    // The response locale is handed to the query component.
    GetAllPrincipalsDroplet.PrincipalsInfo principalsInfo 
      = mGetAllPrincipals.getPrincipalsInfo(pResponse.getLocale());

    Collection directoryUsers = principalsInfo.getUsers(getUserName(),isContains(),isSortOnFirstAndLast());

    // The users parameter is set before branching, so both the output and empty parameters can
    // read it, null or empty included.
    pRequest.setParameter(USERS,directoryUsers);

    // A null result and an empty collection both render the empty parameter.
    if (directoryUsers!=null&&directoryUsers.size()!=0) {
      pRequest.serviceLocalParameter(OUTPUT,
                                     pRequest,
                                     pResponse);
    }
    else {
      pRequest.serviceLocalParameter(EMPTY,
                                     pRequest,
                                     pResponse);
    }
  }


}
