package atg.core.util.usage;

import java.util.ArrayList;

/**
 * This class represents a usage entry or command to be printed as part of usage text. A usage entry represents the
 * two columns of text; the command and the comment. The command is the options supported by a program and the comment
 * is additional information or description for what the command does, supports, etc.
 */
public class UsageEntry {
    /** this is the class version string */
    public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/core/util/usage/UsageEntry.java#3 $$Change: 1174377 $";

    /** this is the string representing the actual command for usage */
    String mCommand;

    /** this is the string for the comment or description */
    String mComment;

    /**
     * Constructs and initializes an empty {@link UsageEntry}
     */
    public UsageEntry() {
    }

    /**
     * Constructs and initializes a {@link UsageEntry} for the provided command and comment.
     * 
     * @param pCommand command string for this usage entry.
     * @param pComment comment string for this usage entry.
     */
    public UsageEntry(String pCommand, String pComment) {
        mCommand = pCommand;
        mComment = pComment;
    }

    /**
     * Sets the command for this Usage Entry
     * 
     * @param pCommand this is command or arg for this usage entry
     */
    public void setCommand(String pCommand) {
        mCommand = pCommand;
    }

    /**
     * Gets the command for this usage entry.
     * 
     * @return command or arg for this usage entry
     */
    public String getCommand() {
        return mCommand;
    }

    /**
     * Sets the comment for this Usage Entry
     * 
     * @param pComment this is comment or description for this usage entry
     */
    public void setComment(String pComment) {
        mComment = pComment;
    }

    /**
     * Gets the comment for this usage entry.
     * 
     * @return comment or description of the usage entry.
     */
    public String getComment() {
        return mComment;
    }

    /**
     * Formats the comment and command strings into a width constrained format.
     * 
     * @param pPrePadding number of characters to pre-pad before the command and comment columns
     * @param pCommandWidth number of characters wide the command column should be.
     * @param pCommentWidth number of characters wide the comment column should be.
     */
    public String format(int pPrePadding, int pCommandWidth, int pCommentWidth) {
        // Capacity covers roughly one output line; the buffer grows as more wrapped lines are
        // appended.
        StringBuffer formatted = new StringBuffer(pPrePadding + pCommandWidth + pCommentWidth);

        /**
         * The left pad string used to offset command column
         */
        StringBuffer padding = new StringBuffer(pPrePadding);
        for (int i = 0; i < pPrePadding; i++) {
            padding.append(" ");
        }

        /**
         * If the command column is empty, fill with white space
         */
        StringBuffer emptyCommandColumn = new StringBuffer(pCommandWidth);
        for (int i = 0; i < pCommandWidth; i++) {
            emptyCommandColumn.append(" ");
        }

        /**
         * If the comment column is empty, fill with white space
         */
        StringBuffer emptyCommentColumn = new StringBuffer(pCommentWidth);
        for (int i = 0; i < pCommentWidth; i++) {
            emptyCommentColumn.append(" ");
        }

        /**
         * First wrap the command and comment strings
         */
        ArrayList commandArray = wrapString(mCommand, pCommandWidth);
        // Both fields must be non-null because wrapString reads their length; an entry built with
        // the empty constructor needs both setters first.
        ArrayList commentArray = wrapString(mComment, pCommentWidth);

        int commentLength = commentArray.size();
        int commandLength = commandArray.size();

        /**
         * Determine the longest of the comment or command paragraphs
         */
        int longest = 0;
        // Rows run to the longer of the two wrapped lists; the shorter column is filled with
        // blanks.
        if (commandLength > commentLength) {
            longest = commandLength;
        } else {
            longest = commentLength;
        }

        /**
         * Loop through the wrapped strings and format each line according to the parameters
         */
        for (int i = 0; i < longest; i++) {
            formatted.append(padding.toString());

            /**
             * If the command is too short for this line - print the empty string.
             */
            if (i >= commandArray.size()) {
                // A blank of exactly pCommandWidth keeps the comment column aligned once the
                // command runs out of lines.
                formatted.append(emptyCommandColumn.toString());
            } else {
                formatted.append((String) commandArray.get(i));
            }

            /**
             * Pad the comment from the command column
             */
            formatted.append(padding.toString());

            /**
             * If the comment is too short for this line - print the empty string.
             */
            if (i >= commentArray.size()) {
                formatted.append(emptyCommentColumn.toString());

            } else {
                formatted.append((String) commentArray.get(i));
            }
            // Every row, including the last, ends in a newline.
            formatted.append("\n");
        }
        return formatted.toString();

    }// end format method

    /**
     * Internal helper used to wrap string text to a specified width.
     * 
     * @param pString string to be wrapped to a fixed width
     * @param pWidth integer value representing the maximum number of characters a line can be.
     */
    ArrayList wrapString(String pString, int pWidth) {

        // Each element is one String line; format casts elements back to String.
        ArrayList wrapper = new ArrayList();

        boolean moreToWrap = true;
        int start = 0;

        /**
         * Word wrap the string
         */
        int remaining = pString.length();
        int end = start + pWidth;
        int nextSpace = -1;
        int nbrPad = 0;

        while (moreToWrap) {
            // A single leading space left by the previous cut is skipped, but only while more
            // than pWidth characters remain.
            if (remaining > pWidth && pString.charAt(start) == ' ') {
                start++;
                end++;
                remaining--;
            }
            // Only text longer than pWidth is wrapped; an empty string yields one line of pWidth
            // spaces.
            if (remaining > pWidth) {
                // get the index of the next whitespace before the right wrap column
                nextSpace = pString.lastIndexOf(" ", end);

                // if we don't find the next whitespace - cut the line at the wrap column
                if (nextSpace == -1) {
                    // lastIndexOf searches back to index 0, so -1 means no space anywhere up to
                    // end; the line is cut hard at the wrap column.
                    end = start + pWidth;
                } else {

                    // if the whitespace is within the wrap boundary
                    // and it is greater than the start index
                    if ((nextSpace < end) && (nextSpace > start)) {

                        // Cutting after the space shortens the line and the gap is filled with
                        // spaces: "aaa bbb ccc" at width 5 finds the space at 3, giving end 4 and
                        // "aaa  ".
                        nbrPad = end - nextSpace - 1;

                        // end is now the end of the next word
                        // plus the single whitespace
                        end = nextSpace + 1;
                    }

                }

                /**
                 * pad the line
                 */
                StringBuffer padding = new StringBuffer();
                // nbrPad is nonzero only after a cut at a space; a hard cut at start + pWidth adds
                // none.
                for (int i = 0; i < nbrPad; i++)
                    padding.append(" ");

                nbrPad = 0;

                wrapper.add(pString.substring(start, end) + padding.toString());

                remaining = pString.length() - end;
                start = end;
                end = start + pWidth;
            } else {
                moreToWrap = false;

                /**
                 * pad the last line
                 */
                StringBuffer padding = new StringBuffer();
                // The final line is padded from its length up to pWidth; continuing the example,
                // "ccc" becomes "ccc  ".
                for (int i = remaining; i < pWidth; i++)
                    padding.append(" ");

                wrapper.add(pString.substring(start, pString.length()) + padding.toString());
            }

        }

        return wrapper;

    }
}
