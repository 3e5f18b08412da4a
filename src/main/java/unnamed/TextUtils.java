package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;

// ########################################
// UTILITY: TEXT / STRING PROCESSING
// ########################################
public final class TextUtils {
    // Shared random generator
    private static Random random = new Random();

    /**
     * randomInRange
     * Generate a random integer between min and max (inclusive).
     *
     * @param min Minimum value
     * @param max Maximum value
     * @return Random integer in the range [min, max]
     */
    public static int randomInRange(int min, int max) {
        // Math.abs(Integer.MIN_VALUE) stays negative, so the sum can fall below min; the clamps
        // below catch that. Requires max >= min: max - min + 1 of zero throws ArithmeticException.
        int r = Math.abs(random.nextInt()) % (max - min + 1) + min;
        if (r > max) r = max;
        if (r < min) r = min;
        return r;
    }

    /**
     * randomExcluding
     * Generate a random integer between min and max (inclusive) that differs from exclude.
     *
     * @param min Minimum value
     * @param max Maximum value
     * @param exclude Value that must not be returned
     * @return Random integer in the range [min, max]
     */
    public static int randomExcluding(int min, int max, int exclude) {
        int r;
        // Loop until a number different from 'exclude' is generated
        do {
            r = randomInRange(min, max);
        } while (r == exclude);
        return r;
    }

    /**
     * isInsideRect
     * Check whether a point (mx,my) is strictly inside a rectangle defined by top-left (rectX,rectY)
     * and dimensions (rectWidth,rectHeight).
     *
     * @param mx         Point X
     * @param my         Point Y
     * @param rectX      Rect left
     * @param rectY      Rect top
     * @param rectWidth  Rect width
     * @param rectHeight Rect height
     * @return True if point is inside rectangle
     */
    public static boolean isInsideRect(int mx, int my, int rectX, int rectY, int rectWidth, int rectHeight) {
        // The comparison is strict, so points on the edges are outside and a zero-size rectangle
        // contains nothing.
        if (mx > rectX && mx < rectX + rectWidth && my > rectY && my < rectY + rectHeight) {
            return true;
        }
        return false;
    }

    /**
     * wrapLineInto
     * Helper that wraps a single line into multiple lines,
     * each no wider than the given width (wR for first line, wUDL for subsequent lines).
     *
     * @param line  String to wrap
     * @param f     Font used for measuring
     * @param wR    Width for the first wrapped line
     * @param wUDL  Width for subsequent wrapped lines
     * @param arr   List to append wrapped lines into
     */
    private static void wrapLineInto(String line, Font f, int wR, int wUDL, ItemList arr) {
        char[] xVcChars = line.toCharArray();    // Convert to char array for index-wise scanning
        int linePos = 0;    // Start index of current line in xVcChars
        int shouldNewLine = -1; // Index of last whitespace inside current line
        int nextProtectCount = 0; // Accumulated width at the last whitespace
        // accumulate width of current candidate line
        int wa = 0;
        // Character index in xVcChars
        for (int li = 0; li < xVcChars.length; li++) {
            char xVc = xVcChars[li];
            wa += f.charWidth(xVc);
            // If explicit newline character encountered -> commit current line
            if (xVc == '\n') {
                arr.add(new String(xVcChars, linePos, li - linePos));
                shouldNewLine = -1;    // reset last whitespace index
                linePos = li + 1;
                wa = 0;  // reset accumulated width
                wR = wUDL;
                li = linePos;
            } else if (wa >= wR && li > 0) {
                // Accumulated width reached the allowed width
                if (shouldNewLine == -1) {
                    // No whitespace found earlier in this line -> break before current char
                    arr.add(new String(xVcChars, linePos, li - linePos));
                    linePos = li;    // start next line at this position
                    wa = f.charWidth(xVc); // width of the char that starts the next line
                } else {
                    // Keep the width of the part after the whitespace
                    wa -= nextProtectCount;
                    // Commit substring up to last seen whitespace
                    arr.add(new String(xVcChars, linePos, shouldNewLine - linePos));
                    // Next line starts after whitespace
                    linePos = shouldNewLine + 1;
                    shouldNewLine = -1;
                }
                // allowed width for subsequent lines
                wR = wUDL;
            } else if (xVc == ' ' || xVc == '\t') {
                // Record whitespace index (candidate break position)
                shouldNewLine = li;
                // Only the last whitespace before the overflow is kept as the break point.
                nextProtectCount = wa;
            }
        }
        // Commit last part of the string as final line (may be empty)
        arr.add(new String(xVcChars, linePos, xVcChars.length - linePos));
    }

    /**
     * wrapText
     * Wraps a text string into multiple lines that each do not exceed 'wR' width when
     * measured with the provided Font. Explicit '\n' characters will be preserved.
     *
     * @param qus The input text which may contain '\n'
     * @param f   The Font used for measuring string widths
     * @param wR Maximum allowed width in pixels for the first line
     * @param wUDL Maximum allowed width in pixels for the following lines
     * @return Array of strings(lines) split
     */
    public static String[] wrapText(String qus, Font f, int wR, int wUDL) {
        // Validate width parameter
        if (wR <= 0 || wUDL <= 0) return new String[]{qus};
        int nEnterPos = qus.indexOf('\n');
        boolean hasEnter = nEnterPos != -1;
        // If no newline characters and the full string fits -> return single element array
        if (f.stringWidth(qus) <= wR && !hasEnter) return new String[]{qus};
        // Collect resulting lines dynamically
        ItemList arr = new ItemList();

        // If there are no '\n' characters, we only need wrap the whole string,
        // otherwise the text is processed segment by segment.
        if (!hasEnter) {
            // Wrap the entire single-line string
            wrapLineInto(qus, f, wR, wUDL, arr);
        } else {
            // Has new line characters, process line by line
            char[] xVcChars = qus.toCharArray();
            int linePos = 0; // start index of the current line segment in xVcChars
            char xVc = ' ';
            for (int li = 0; li < xVcChars.length; li++) {
                xVc = xVcChars[li];
                // If newline or end of array reached, define endIn to wrap this segment
                if (xVc == '\n' || li == xVcChars.length - 1) {
                    int endIn = li;
                    // segment in line we need to wrap: substring from linePos to endIn
                    String segment;
                    if (li == xVcChars.length - 1 && xVc != '\n') {
                        // At the last index the segment includes that character unless it is a newline.
                        segment = new String(xVcChars, linePos, endIn + 1 - linePos);
                    } else {
                        segment = new String(xVcChars, linePos, endIn - linePos);
                    }
                    // If segment fits, add directly
                    if (f.stringWidth(segment) <= wR) {
                        arr.add(segment);
                    } else {
                        // Wrap the segment into multiple lines and append
                        wrapLineInto(segment, f, wR, wUDL, arr);
                    }
                    // Prepare next segment start
                    linePos = li + 1;
                    // Only the first segment gets wR; every later segment, and every line wrapped
                    // from it, uses wUDL.
                    wR = wUDL;
                }
            }

            // If original ended with newline, add final empty line to preserve trailing '\n'
            if (xVc == '\n') {
                arr.add("");
            }
        }
        // Convert collected lines to String[]
        return (String[]) arr.toArray(new String[arr.size]);
    }

    /**
     * Split a string using a single character delimiter.
     *
     * @param source string to split
     * @param sg separator
     * @return String[] containing the split parts, or null if source is null or empty
     */
    public static String[] splitByChar(String source, char sg) {
        return splitByString(source, String.valueOf(sg));
    }

    /**
     * Split a string using a string delimiter.
     *
     * @param src source string to split
     * @param separator delimiter string to split by
     * @return String[] containing the split parts, or null if src is null or empty
     */
    public static String[] splitByString(String src, String separator) {
        String[] o = null;

        // Validate input: src must not be null and must have at least one character
        if (src != null && src.length() > 0) {
            // The separator must be non-empty: with an empty one, indexOf keeps returning chp and
            // the loop never advances.
            int separatorLen = separator.length();
            Vector v = new Vector(); // temporary storage for split parts
            int chp = 0; // current start index for substring extraction
            int index = src.indexOf(separator, 0); // find first occurrence of separator
            int len = src.length(); // total length of source string

            // If separator not found, return entire src as single-part array
            if (index < 0) {
                v.addElement(src);
            } else {
                // Continuously find next occurrences of separator
                while ((index = src.indexOf(separator, chp)) != -1) {
                    // Add substring from chp to index (exclusive) to the vector
                    v.addElement(src.substring(chp, index));
                    // Move chp to after the current separator
                    chp = index + separatorLen;
                }
                // Add remaining substring from chp to end of string
                v.addElement(src.substring(chp, len));
            }

            // Copy the elements from the Vector to a String array
            o = new String[v.size()];
            for (int i = 0; i < o.length; i++) o[i] = (String) v.elementAt(i);
            System.gc(); // optional GC trigger
        }
        return o;
    }

}
