package atg.core.io;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Writes objects to a DataOutput in a compact tagged form and reads them back: a type code byte
 * followed by the value, written and read by the Flatten class of the value's type. Numbers,
 * Strings, String and Object arrays, primitive arrays, Hashtables, Vectors, Stacks and
 * {@link Flattenable} objects can be flattened, nested to any depth; null is code 0.
 */
public class Flatten
{
  /** The type code of null. */
  static final int NULL_CODE = 0;
  /** The type code of a Flattenable object. */
  static final int FLATTENABLE_CODE = 100;

  static final FlattenEntry[] ENTRIES = {
    new FlattenEntry(Double.class, 3, "atg.core.io.FlattenDouble"),
    new FlattenEntry(Float.class, 4, "atg.core.io.FlattenFloat"),
    new FlattenEntry(Integer.class, 5, "atg.core.io.FlattenInteger"),
    new FlattenEntry(Long.class, 6, "atg.core.io.FlattenLong"),
    new FlattenEntry(String.class, 7, "atg.core.io.FlattenString"),
    new FlattenEntry(java.util.Hashtable.class, 10, "atg.core.io.FlattenHashtable"),
    new FlattenEntry(java.util.Stack.class, 11, "atg.core.io.FlattenStack"),
    new FlattenEntry(java.util.Vector.class, 12, "atg.core.io.FlattenVector"),
    new FlattenEntry(boolean[].class, 13, "atg.core.io.FlattenbooleanArray"),
    new FlattenEntry(char[].class, 14, "atg.core.io.FlattencharArray"),
    new FlattenEntry(byte[].class, 15, "atg.core.io.FlattenbyteArray"),
    new FlattenEntry(double[].class, 20, "atg.core.io.FlattendoubleArray"),
    new FlattenEntry(Object[].class, 21, "atg.core.io.FlattenObjectArray"),
    new FlattenEntry(String[].class, 22, "atg.core.io.FlattenStringArray"),
    new FlattenEntry(Flattenable.class, FLATTENABLE_CODE, "atg.core.io.FlattenFlattenable"),
  };

  static final Map<Class, FlattenEntry> sByClass = new HashMap<>();
  static final Map<Integer, FlattenEntry> sByCode = new HashMap<>();
  static final Map<Integer, FlattenObject> sFlatteners = new HashMap<>();

  static {
    for (FlattenEntry e : ENTRIES) {
      sByClass.put(e.classPtr, e);
      sByCode.put(e.typeCode, e);
    }
  }

  /** Not instantiated. */
  private Flatten() {}

  /** Returns the entry of a value's class: its exact class, else Flattenable. */
  static FlattenEntry entryFor(Object pVal) {
    FlattenEntry e = sByClass.get(pVal.getClass());
    if (e == null && pVal instanceof Flattenable) e = sByCode.get(FLATTENABLE_CODE);
    return e;
  }

  /** Returns the Flatten object of an entry, loading it on first use. */
  static synchronized FlattenObject flattener(FlattenEntry pEntry) {
    FlattenObject f = sFlatteners.get(pEntry.typeCode);
    if (f == null) {
      try {
        f = (FlattenObject) Class.forName(pEntry.flattenClassName).getDeclaredConstructor()
          .newInstance();
      }
      catch (ReflectiveOperationException exc) {
        throw new IllegalStateException("Cannot load " + pEntry.flattenClassName, exc);
      }
      sFlatteners.put(pEntry.typeCode, f);
    }
    return f;
  }

  /**
   * Writes an object.
   * @param pVal the object, may be null
   * @param pOut where to write
   * @throws IOException if writing fails
   * @throws CannotFlattenException if the object is of a type that cannot be flattened
   */
  public static void flatten(Object pVal, DataOutput pOut)
    throws IOException, CannotFlattenException
  {
    if (pVal == null) {
      pOut.write(NULL_CODE);
      return;
    }
    FlattenEntry e = entryFor(pVal);
    if (e == null)
      throw new CannotFlattenException("Cannot flatten a " + pVal.getClass().getName());
    flattener(e).flatten(pVal, pOut);
  }

  /**
   * Reads an object written by {@link #flatten}.
   * @param pIn where to read
   * @return the object, may be null
   * @throws IOException if reading fails
   * @throws CannotUnflattenException if the type code is unknown
   */
  public static Object unflatten(DataInput pIn) throws IOException, CannotUnflattenException {
    int code = pIn.readUnsignedByte();
    if (code == NULL_CODE) return null;
    FlattenEntry e = sByCode.get(code);
    if (e == null) throw new CannotUnflattenException("Unknown type code " + code);
    return flattener(e).unflatten(pIn);
  }

  /**
   * Reads a string written with DataOutput.writeUTF.
   * @param pIn where to read
   * @return the string
   * @throws IOException if reading fails
   */
  public static String readUTF(DataInput pIn) throws IOException {
    return pIn.readUTF();
  }

  /**
   * Returns a string form of a flattenable object.
   * @param pVal the object
   * @return the string, "null" for null
   */
  public static String toString(Object pVal) {
    if (pVal == null) return "null";
    FlattenEntry e = entryFor(pVal);
    return e == null ? pVal.toString() : flattener(e).toString(pVal);
  }

  /**
   * Compares two flattenable objects by value: arrays and collections element by element.
   * @param pVal1 one object
   * @param pVal2 the other
   * @return true if equal
   */
  public static boolean equals(Object pVal1, Object pVal2) {
    if (pVal1 == null || pVal2 == null) return pVal1 == pVal2;
    if (pVal1.getClass() != pVal2.getClass()) return false;
    FlattenEntry e = entryFor(pVal1);
    return e == null ? pVal1.equals(pVal2) : flattener(e).equals(pVal1, pVal2);
  }
}
