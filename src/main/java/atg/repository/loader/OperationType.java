/*
 * Typed enumeration of the operations ADD, UPDATE and REMOVE, built on the library Enum base
 * class; a static block registers a nested property editor so JavaBeans editing can convert values
 * of this type.
 */
package atg.repository.loader;

import java.beans.PropertyEditorManager;
import java.io.ObjectStreamException;
import java.util.Iterator;

//--------------------------------------------------------------------------------
//
//  class OperationType
//
//------------------------------
public class OperationType extends atg.core.util.Enum {
  //-------------------------------------
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/repository/loader/OperationType.java#3 $$Change: 1174377 $";



  //-------------------------------------
  public OperationType(String pName, int pOrdinal) {
    // Name and ordinal are handed to the Enum base class; the three constants use ordinals 0, 1
    // and 2.
    super(pName, pOrdinal);
  } // end of OperationType



  //-------------------------------------
  public static Iterator getIterator() {
    return iterator(OperationType.class);
  } // end getIterator


  public static final OperationType ADD = new OperationType("ADD", 0);
  public static final OperationType UPDATE = new OperationType("UPDATE", 1);
  public static final OperationType REMOVE = new OperationType("REMOVE", 2);


  static {
    // Runs at class load, after the constants above, because static initializers run in textual
    // order.
    PropertyEditorManager.registerEditor(OperationType.class, OperationTypeEditor.class);
  }


  static public class OperationTypeEditor extends atg.core.util.Enum.EnumEditor {
    //-------------------------------------
    public Class getEnumClass() {
      return OperationType.class;
    } // end getEnumClass()
  } // end class OperationTypeEditor


  //---------------------------------------------------------------
  protected Object readResolve() throws ObjectStreamException {
    // Defers deserialization resolution to the Enum base class implementation.
    return super.readResolve();
  } //end of readResolve

} // end of class OperationType
