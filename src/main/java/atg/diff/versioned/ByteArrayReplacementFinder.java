package atg.diff.versioned;

import atg.diff.AbstractChangeFinder;
import atg.diff.Change;
import atg.diff.ChangeFinder;
import atg.diff.Changes;
import atg.diff.Replacement;

import java.util.Arrays;

public class ByteArrayReplacementFinder extends AbstractChangeFinder {
	/**
	 * Revision
	 */
	public static String CLASS_VERSION = 
	  "$Id: //product/DAS/version/11.2/Java/atg/diff/versioned/" + 
	  "ByteArrayReplacementFinder.java#3 $$Change: 1174377 $";

	/**
	 * No prior knowledge required of the contents.
	 * 
	 * @param pSource
	 *            the source for the difference
	 * @param pTarget
	 *            the target for the difference
	 */
	public Change difference(Object pSource, Object pTarget, ChangeFinder pChangeFinder) {
		// Only a pair of byte arrays is handled here; any other pair gets null, meaning this
		// finder makes no decision.
		if (pSource instanceof byte[] && pTarget instanceof byte[]) {
			// Arrays.equals compares contents, so two distinct arrays holding the same bytes give
			// the empty change rather than a replacement.
			if (Arrays.equals((byte[]) pSource, (byte[]) pTarget)) {
				return Changes.EMPTY_CHANGE;
			} else {
				// No byte-level diff is built; any difference replaces the whole array.
				return new Replacement(pSource, pTarget);
			}
		}
		return null;
	}
}
