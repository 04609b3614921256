package atg.service.roster;

import atg.core.util.callback.Callback;
import atg.core.util.callback.Callback2;

import java.util.List;
import java.util.Map;

/**
 * Items of type T, each stored and looked up under a String name. Every operation can throw
 * RosterException, so callers must handle a roster that cannot be read or changed.
 */
public interface Roster<T> {
  public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/service/roster/Roster.java#1 $";

  String addItem(String pName, T pItem) throws RosterException;

  void removeItem(String pName) throws RosterException;

  Map<String, T> getItems() throws RosterException;

  T getItem(String pName) throws RosterException;

  /**
   * The listener must be called by the data roster whenever a name is added or removed.  It should pass in the list of
   * all of the names that has changed.  Because the changes may happen remotely, this must only listen to names that
   * have changed.
   * @param pChangeListener - the listener
   * @throws RosterException if the roster encounters a problem while adding the listener.
   */
  void addChangeListener(Callback<List<String>> pChangeListener) throws RosterException;

  void removeChangeListener(Callback<List<String>> pChangeListener) throws RosterException;

  /**
   * The listener must be called by the data roster whenever a the data it contains changes.  It should pass in the name
   * and the new value.  Because the changes may happen remotely, this must only listen to names that have changed.
   * @param pChangeListener - the listener
   * @throws RosterException if the roster encounters a problem while adding the listener.
   */
  void addChangeListenerForName(String pName, Callback2<String, T> pChangeListener) throws RosterException;

  /**
   * Counterpart of addChangeListenerForName for the given name and listener.
   */
  void removeChangeListenerForName(String pName, Callback2<String, T> pChangeListener) throws RosterException;
}
