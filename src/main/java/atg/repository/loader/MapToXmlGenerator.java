package atg.repository.loader;

import java.io.Reader;
import java.util.Map;

//--------------------------------------------------------------------------------
//
//  class MapToXmlGenerator
//
//------------------------------

public interface MapToXmlGenerator {

//-------------------------------------
/** Class version string **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/repository/loader/MapToXmlGenerator.java#3 $$Change: 1174377 $";



  // ---------------------------------------------
  /**
  * Converts a Map into a Reader over generated XML.
  * @param pMap the map to convert
  * @return a Reader over the generated content
  */
  public Reader generate(Map pMap);





//----------------------------------------------------------------
}  // end class MapToXmlGenerator
