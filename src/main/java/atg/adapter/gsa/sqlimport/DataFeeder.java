package atg.adapter.gsa.sqlimport;

import java.io.InputStream;

/**
 *  This interface is used by other modules which can give any information in
 *  a form of openng an inputstream that can possibly be used by other (dependent
 *  importers to implement different ways of reading information)
 */
public interface DataFeeder {

  /**
   * Interface fields are implicitly final, so this string cannot be reassigned, unlike the
   * CLASS_VERSION fields declared in classes.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/adapter/gsa/sqlimport/DataFeeder.java#3 $$Change: 1174377 $";

  /**
   *  This method gives a stream for getting the results.
   */
  public InputStream getInputStream();
}
