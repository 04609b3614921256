package atg.repository.loader;

import java.beans.PropertyEditorManager;
import java.io.ObjectStreamException;
import java.util.Iterator;

/**
 * An enumerated type indicating whether or not a work unit was completed in a transaction.
 */
public class TransactionalStatus extends atg.core.util.Enum
{
    public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/repository/loader/TransactionalStatus.java#3 $$Change: 1174377 $";

    /**
     * Constructor hides the default implementation.
     */
    private TransactionalStatus(String pName, int pOrdinal)
    {
        // The constructor is private, so COMMITTED (ordinal 0) and ROLLED_BACK (ordinal 1) are the
        // only instances.
        super(pName, pOrdinal);
    }
    /** The work unit has been successfully committed. */
    public static final TransactionalStatus COMMITTED =
        new TransactionalStatus("COMMITTED", 0);
    /** The work unit has been rolled back. */
    public static final TransactionalStatus ROLLED_BACK =
        new TransactionalStatus("ROLLED_BACK", 1);


     // PropertyEditor registration
    static {
         // Registering the editor lets a configured string value be converted to one of these
         // instances.
         PropertyEditorManager.registerEditor(atg.repository.loader.TransactionalStatus.class,
                                          atg.repository.loader.TransactionalStatus.TransactionalStatusEditor.class);
     }

    /**
     * Convenience method for getting an interator.
     */
    public static Iterator getIterator() {
        return iterator(TransactionalStatus.class);
    }

    /**
     * Overridden to use the corresponding run-time object rather than the deserialized object.
     */
    protected Object readResolve() throws ObjectStreamException {
        // Delegating to Enum returns the canonical instance, so identity comparisons still hold
        // after deserialization.
        return super.readResolve();
    }


    /**
     * Property editor that ties EnumEditor to this enum class.
     */
    public static class TransactionalStatusEditor extends atg.core.util.Enum.EnumEditor
    {
        public Class getEnumClass() {
            return TransactionalStatus.class;
        }
    }
}
