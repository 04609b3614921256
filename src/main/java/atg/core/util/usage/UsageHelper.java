package atg.core.util.usage;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * This class is a wrapper that holds a collection of {@link UsageEntry} objects. It provides a utility method to
 * format the text with a specified column width and pre-pad count.
 */
public class UsageHelper {
    /** This is the class version string */
    public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/core/util/usage/UsageHelper.java#3 $$Change: 1174377 $";

    /** a list of {@link UsageEntry} objects */
    ArrayList mEntries;

    /**
     * Constructs and initializes a {@link UsageHelper}
     */
    public UsageHelper() {
        // Within this class only addEntry adds to this raw list, so the cast to UsageEntry in
        // getUsageString holds.
        mEntries = new ArrayList();
    }

    /**
     * Adds a {@link UsageEntry} for formatting
     * 
     * @param pEntry the entry to add for printing
     */
    public void addEntry(UsageEntry pEntry) {
        mEntries.add(pEntry);
    }

    /**
     * Gets and formats ALL the entries in a specified column width with a pre-pad factor to the left of the columns.
     * 
     * @param pPadding indicates the number of whitespace chars in front of the columns
     * @param pCommandColumn integer indicating how wide the command column should be
     * @param pCommentColumn integer indicating how wide the comment column should be
     * @return formatted string of the added {@link UsageEntry} entries.
     */
    public String getUsageString(int pPadding, int pCommandColumn, int pCommentColumn) {
        // Initial capacity only; the buffer grows as needed.
        StringBuffer buf = new StringBuffer(100);
        // Entries are formatted in the order they were added.
        Iterator iter = mEntries.iterator();

        while (iter.hasNext()) {
            UsageEntry entry = (UsageEntry) iter.next();
            buf.append(entry.format(pPadding, pCommandColumn, pCommentColumn));
            // format already ends each row with a newline, so this extra one leaves a blank line
            // between entries.
            buf.append("\n");
        }
        return buf.toString();
    }

    /**
     * main method for testing the formatting of usage text via the {@link UsageHelper#getUsageString(int pPadding,
     * int pCommandColumn, int pCommentColumn)} method. This method outputs the usage text to the standard output.
     * 
     * @param pArgs the arguments array (unused)
     */
    public static void main(String[] pArgs) {
        UsageHelper help = new UsageHelper();

        /** test information for formatting */
        UsageEntry commandOne = new UsageEntry("-foo", "A silly switch that does nothing at all but it's "
                + "great for writing this test.");

        /** test information for formatting */
        UsageEntry commandTwo = new UsageEntry("-database <one of oracle,sybase,solid,microsoft,informix,db2>",
                "Another silly switch that has a shorter comment.");

        /** test information for formatting */
        UsageEntry commandThree = new UsageEntry("-even the switch is long <thing one...> <thing two...> ",
                "Another silly switch that has a longer comment. Wow this is "
                        + "really long I can't believe that someone would attempt "
                        + "to write a comment this long, it's outrageous.");

        help.addEntry(commandOne);
        help.addEntry(commandTwo);
        help.addEntry(commandThree);
        // With padding 2 and columns 10 and 20, full rows are 2 + 10 + 2 + 20 = 34 characters; the
        // third entry's long comment wraps over several rows.
        System.out.println(help.getUsageString(2, 10, 20));
    }// end main method
}
