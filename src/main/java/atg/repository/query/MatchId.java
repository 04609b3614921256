/*
 * Exposes an array of id strings; MatchIdQuery implements it and tests items' repository ids
 * against that array.
 */
package atg.repository.query;

public interface MatchId
{
  final public static String CLASS_VERSION =
  "$Id: //product/DAS/version/11.2/Java/atg/repository/query/MatchId.java#3 $$Change: 1174377 $";

  String [] getIds();
}
