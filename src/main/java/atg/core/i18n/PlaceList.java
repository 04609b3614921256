package atg.core.i18n;

import atg.nucleus.GenericService;
import java.beans.PropertyEditorManager;
import java.beans.PropertyEditorSupport;

/**
 * A configured list of places. In a .properties file each place is written "code=Display Name",
 * e.g. places=US=United States,FR=France.
 */
public class PlaceList extends GenericService
{
  static {
    PropertyEditorManager.registerEditor(Place.class, PlaceEditor.class);
  }

  protected Place[] mPlaces;

  /** @param pPlaces the places */
  public void setPlaces(Place[] pPlaces) {
    mPlaces = pPlaces;
  }

  /** @return the places */
  public Place[] getPlaces() {
    return mPlaces;
  }

  /**
   * Returns the place with a code.
   * @param pCode the code
   * @return the place, or null
   */
  public Place getPlace(String pCode) {
    Place[] places = getPlaces();
    if (places == null || pCode == null) return null;
    for (Place p : places) {
      if (pCode.equalsIgnoreCase(p.getCode())) return p;
    }
    return null;
  }

  /**
   * The property editor of a Place: "code=Display Name", or a bare code that is its own name.
   */
  public static class PlaceEditor extends PropertyEditorSupport
  {
    public void setAsText(String pText) {
      String t = pText.trim();
      int eq = t.indexOf('=');
      setValue(eq < 0 ? new Place(t, t)
               : new Place(t.substring(0, eq).trim(), t.substring(eq + 1).trim()));
    }

    public String getAsText() {
      Object v = getValue();
      return v == null ? null : v.toString();
    }
  }
}
