/*
 * Extends Roster with two methods that set or remove the data for this server.
 */
package atg.service.roster;

public interface ServerDataRoster<T> extends Roster<T> {
  public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/service/roster/ServerDataRoster.java#1 $";
  void setDataForThisServer(T pData);
  void removeDataForThisServer();
}
