package atg.core.i18n;

import atg.servlet.ServletUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/**
 * This custom PlaceList looks up the country display names dynamically
 * for the user's locale, falling back to the configured display names.
 **/
public class CountryList extends PlaceList
{
  //-------------------------------------
  /**
   * Class version string
   **/

  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/11.2/Java/atg/core/i18n/CountryList.java#3 $$Change: 1174377 $";

  //-------------------------------------
  /**
   * Returns a new instance of an array of countries.
   **/

  @Override
  public Place[] getPlaces ()
  {
    // A null configured list stays null; an empty one yields an empty array.
    if (mPlaces == null)
      return null;

    // Dynamically create a list of all places
    int limit = mPlaces.length;
    ArrayList<Place> places = new ArrayList<Place>(limit);

    Locale userLocale = ServletUtil.getUserLocale();

    for (int n = 0; n < limit; n++)
    {
      String countryCode = mPlaces[n].getCode();
      
      // Only the country part matters to getDisplayCountry, so the "en" language has no effect on
      // the name returned.
      Locale locale = new Locale ("en", countryCode);
      
      String countryDisplayName = locale.getDisplayCountry(userLocale);

      // getDisplayCountry gives back the bare ISO code when it has no name, so that result counts
      // as missing and the configured display name is used.
      if (countryDisplayName == null || countryDisplayName.equals(countryCode)) {
          if (isLoggingDebug()) {
              logDebug("No ISO country display name found, using display name from map: " + 
                                          mPlaces[n].getDisplayName());
          }
          countryDisplayName = mPlaces[n].getDisplayName();
      }

      places.add (new Place (countryCode, countryDisplayName));
    } // for

    // Order comes from Place's natural ordering, not from the configured order.
    Collections.sort (places);

    // Convert back into an array
    Place[] sortedPlaces = new Place[limit];
    // The array is exactly limit long, so toArray fills and returns this same array.
    places.toArray(sortedPlaces);
    return sortedPlaces;
  } // getPlaces()
} // class CountryList
