/*
 * Writes and restores objects that serialize themselves. flatten emits a tag, then the concrete
 * class name, then whatever the object's own flatten writes. unflatten reads the name, loads that
 * class, builds an instance through its no-argument constructor and lets that instance read its
 * own fields. The name has to come before the object's data because the reader needs it to know
 * which class to create.
 */
package atg.core.io;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

//-----------------------------------------------------------------------------
// class FlattenFlattenable
//-----------------------------------------------------------------------------

/**
 * A Flattenable Flatten object
 *
 */
class FlattenFlattenable implements FlattenObject {
    /** This is the version of this class **/
    public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/core/io/FlattenFlattenable.java#3 $$Change: 1174377 $";

    //-------------------------------------
    public void
    flatten(Object pVal, DataOutput pOut)
        throws IOException, CannotFlattenException
    {
        pOut.write(Flatten.FLATTENABLE_CODE);
        pOut.writeUTF(pVal.getClass().getName());
        ((Flattenable)pVal).flatten(pOut);
    }

    //-------------------------------------
    public Object
    unflatten(DataInput pIn)
        throws IOException, CannotUnflattenException
    {
        // The tag byte is not read here, so the stream must already be positioned at the class
        // name.
        String classname = Flatten.readUTF(pIn);
        try {
            // The class is loaded without being initialized, and through this class's loader, so
            // the named class must be visible to that loader.
            Class cls = Class.forName(classname, false,
                                      FlattenFlattenable.class.getClassLoader());
            // A loaded class that does not implement Flattenable is rejected before any instance
            // is created.
            if (!Flattenable.class.isAssignableFrom(cls)) {
                throw new CannotUnflattenException();
            }
            // newInstance needs an accessible no-argument constructor. A failure there ends in one
            // of the handlers below, and each turns it into a CannotUnflattenException.
            Object obj = cls.newInstance();
            ((Flattenable)obj).unflatten(pIn);
            return obj;
        } catch(ClassNotFoundException exc) {
            throw new CannotUnflattenException();
        } catch(InstantiationException exc) {
            throw new CannotUnflattenException();
        } catch(IllegalAccessException exc) {
            throw new CannotUnflattenException();
        } catch(NoSuchMethodError exc) {
            // Only this handler attaches a message, which names the class and the constructor it
            // has to provide.
            throw new CannotUnflattenException(classname + " must implement a public constructor with no arguments");
        }
    }

    //-------------------------------------
    public String
    toString(Object pVal)
    {
        return pVal.toString();
    }

    //-------------------------------------
    public boolean
    equals(Object pVal1, Object pVal2)
    {
        return pVal1.equals(pVal2);
    }
}
