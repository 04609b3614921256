/*
 * Base Action that reads an optional tag attribute from its DOM node and keeps it for display.
 * Subclasses call construct to pick up the tag and override execute, which here always throws
 * UnsupportedOperationException.
 */
package atg.repository.test;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * This is the base class for all Action classes
 * It implements some functionality defined in the Action interface
 *
 *
 *
 */

public class ActionImpl
        implements Action  {
    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/11.2/Java/atg/repository/test/ActionImpl.java#3 $$Change: 1174377 $";

        public void construct (Node pNode, Test pTest)
            throws Exception
        {
            NamedNodeMap map = pNode.getAttributes ();
            String value = ValidatedTestParser.getAttribute(map,TAG, null);
            // A missing, empty or whitespace-only tag is ignored, so mTag stays null and toString
            // returns an empty string.
            if (value != null && value.trim().length() > 0) {
                setTag(value);
            }
        }

    public Object execute (Object pMap)
           throws  Exception
        {
            throw new UnsupportedOperationException ();
        }

    public void setTag (String pTag)
        {
            mTag = pTag;
        }

    public String getTag ()
        {
            return mTag;
        }

    public String toString ()
        {
            if (getTag() == null) return "";
            return "Tag : "+ getTag ();
        }


    private String mTag = null;
}
