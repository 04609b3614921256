/*
 * Declares two checks on a query: whether it contains parameter expressions, and how many
 * parameter query expressions it has.
 */
package atg.repository.query;

public interface ParameterQuery
{
  final public static String CLASS_VERSION =
  "$Id: //product/DAS/version/11.2/Java/atg/repository/query/ParameterQuery.java#3 $$Change: 1174377 $";

  boolean containsParameterExpressions();
  int     getParameterQueryExpressionCount();
  
}
