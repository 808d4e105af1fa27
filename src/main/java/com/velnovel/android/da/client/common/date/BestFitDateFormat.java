package com.velnovel.android.da.client.common.date;

import android.annotation.SuppressLint;
import android.os.Build;

import com.velnovel.android.da.common.util.Logger;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * generates a best-fit presentation format for a Date object based on the
 * specified requested format and the current locale.
 */
public final class BestFitDateFormat
{
    /**
     * A span [start, end) of the pattern and its new text; a null replacement becomes the empty
     * string, which means the span is deleted.
     */
    private final class Range
    {
        public String replacement;
        public int start;
        public int end;

        public Range(MatchResult match, String replacement)
        {
            this.start = match.start();
            this.end = match.end();
            this.replacement = ((replacement == null) ? "" : replacement);
        }

        @Override
        public final String toString()
        {
            return String.format(Locale.getDefault(), "(%d, %d: '%s')", start, end, replacement);
        }

        /**
         * Must be given the pattern before this range is applied, since it shows the text
         * currently between start and end.
         */
        public final String describe(String format)
        {
            return String.format(Locale.getDefault(), "(%d, %d: '%s' ==> '%s')", start, end, format.substring(start, end), replacement);
        }
    }

    private final class RangeComparator implements Serializable, Comparator<Range>
    {
        public final int compare(Range range1, Range range2)
        {
            // Orders by start, then by end, ascending; the constructor reverses it so edits run
            // from the end of the pattern backward.
            int comparison =
                    ((range1.start < range2.start) ? -1 : ((range1.start > range2.start) ? 1 : ((range1.end < range2.end) ? -1 : ((range1.end > range2.end) ? 1
                            : 0))));

            return comparison;
        }
    }

    /**
     * Only these letters are looked for in the template; other letters such as 'H' or 'a' are
     * ignored.
     */
    private final static char[] dateChars = new char[] { 'y', 'M', 'd', 'E' };
    private final static char[] timeChars = new char[] { 'h', 'm', 's', 'S', 'z' };
    private Locale locale;
    private String localChars;
    private Map<Character, String> replacements;
    private String template;
    /**
     * Set by localizePattern before findFieldRanges reads them; takeBoundaryRange removes entries
     * as ranges are applied.
     */
    private List<MatchResult> literalRanges;
    private List<MatchResult> parenRanges;

    /**
     * Runs of characters outside the Basic Latin block, non-greedy.
     */
    private static final Pattern nonLatinPattern = Pattern.compile("[^\\p{InBasic_Latin}]+?");

    /**
     * One or more punctuation characters (per Unicode standards).
     */
    private static final Pattern punctuationPattern = Pattern.compile("[\\p{P}]+?");
    /**
     * Anchored and lazy, this matches exactly one character, so each normalize pass strips a
     * single punctuation mark per end.
     */
    private static final Pattern leadingPunctuationPattern = Pattern.compile("^" + punctuationPattern.pattern());

    /**
     * One or more characters within single-quotes, non-greedy.
     */
    private static final Pattern quotedPattern = Pattern.compile("'.+?'");
    private static final Pattern leadingQuotedPattern = Pattern.compile("^" + quotedPattern.pattern());

    /**
     * Two or more whitespace characters (per Unicode standards).
     */
    private static final Pattern whitespacePattern = Pattern.compile("\\p{Z}{2,}");

    /**
     * One or more characters within parentheses, non-greedy.
     */
    private static final Pattern parenthesesPattern = Pattern.compile("\\(.+?\\)");

    private static Comparator<Range> rangeOrder = null;

    private static Hashtable<String, Format> formatCache = new Hashtable<String, Format>();

    private BestFitDateFormat(String format, Locale locale)
    {
        // Created once and shared by all instances.
        if (rangeOrder == null)
        {
            rangeOrder = Collections.reverseOrder(new RangeComparator());
        }
        if (locale == null)
            this.locale = Locale.getDefault();
        else
            this.locale = locale;
        this.template = format;
        this.localChars = DateFormatSymbols.getInstance(this.locale).getLocalPatternChars();
        this.replacements = new HashMap<Character, String>();

        buildReplacements(dateChars);
        buildReplacements(timeChars);
    }

    /**
     * converts a character on the SimpleDateFormat "base" pattern characters into the
     * current locale's replacement character as located in the current locale's SimpleDateFormat localPatternChars string
     * 
     * @param c
     * @return
     */
    private char localizeChar(char c)
    {
        char result = c;
        // A letter's position in this string selects the letter at the same position in
        // localChars; letters beyond the length of localChars stay unchanged.
        int i = "GyMdkHmsSEDFwWahKzYe".indexOf(c);
        if ((i >= 0) && (i < localChars.length()))
        {
            result = localChars.charAt(i);
        }
        return result;
    }

    /**
     * uses the private replacements Map to retrieve the replacement for the character provided. if no match is found null is
     * returned
     * 
     * @param c
     * @return
     */
    private String getReplacement(char c)
    {
        return replacements.get(c);
    }

    /**
     * verifies that at least one of the SimpleDateFormat chars string provided has a length equal to or greater than 1 within the "replacements"
     * Map member
     * 
     * @param chars
     * @return
     */
    private boolean hasAnyField(char[] chars)
    {
        boolean result = false;
        for (char c : chars)
        {
            String word = getReplacement(c);
            // True as soon as one of the letters appears in the template.
            int length = ((word == null) ? 0 : word.length());
            if (length > 0)
            {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * normalizes the pattern string (after it has been completed based on the current locale and actual data fields present) by removing unwanted
     * leading or trailing characters (quoted literals, punctuation) and collapsing runs of whitespace
     * 
     * @param pattern
     * @return
     */
    private static String normalizePattern(String pattern)
    {
        String result;
        for (;;)
        {
            // Perform initial trimming.
            String temp = pattern.trim();

            // Two passes, each ending in a reversal: the first strips the front, the second strips
            // the back, and the second reversal restores the original order.
            for (int i = 0; i < 2; i++)
            {
                // Remove a leading quoted literal.
                temp = leadingQuotedPattern.matcher(temp).replaceAll("");

                // Remove leading punctuation.
                temp = leadingPunctuationPattern.matcher(temp).replaceAll("");

                // We do the same, just reversed, to remove trailing characters.
                temp = (new StringBuilder(temp).reverse()).toString();
            }

            // Collapse internal whitespace as appropriate.
            result = whitespacePattern.matcher(temp).replaceAll(" ");

            // Repeats until a pass changes nothing; ",, MMM d" needs several passes because each
            // one strips at most one leading punctuation mark.
            if (pattern.equals(result))
                break;

            pattern = result;
        }

        return result;
    }

    /**
     * constructs the base map of SimpleDataFormat character replacements (i.e. "d" would be converted to "dd" or "dddd" depending on what was in the
     * initialized "template" member) for the list of chars that were passed in
     * 
     * @param chars
     * @return
     */
    private void buildReplacements(char[] chars)
    {
        for (char c : chars)
        {
            // Counts every occurrence, not only a contiguous run. For template "MMMd yyyy", 'M'
            // gives 9 - 6 = 3, so the entry is the localized letter three times.
            int y = template.length() - template.replace(String.valueOf(c), "").length();
            String word = null;
            if (y > 0)
            {
                char[] acc = new char[y];
                Arrays.fill(acc, localizeChar(c));
                word = new String(acc);
            }
            // Letters absent from the template get no entry, which findFieldRanges treats as a
            // field to delete.
            if (word != null)
            {
                replacements.put(c, word);
            }
        }
    }

    /**
     * appends a field to a list of Strings that will be used to generate final output
     * 
     * @param fields
     * @param field
     */
    private void appendField(List<String> fields, char field)
    {
        String replacement = getReplacement(field);
        if (replacement != null)
        {
            fields.add(replacement);
        }
    }

    /**
     * returns the list of all ranges in the pattern string that match the
     * specified regular expression.
     * 
     * @param pattern
     * @param match
     * @return
     */
    private static List<MatchResult> findMatches(String pattern, Pattern match)
    {
        List<MatchResult> result = new ArrayList<MatchResult>();
        Matcher m = match.matcher(pattern);
        while (m.find())
        {
            // toMatchResult takes a snapshot, since the Matcher's state changes on the next find.
            result.add(m.toMatchResult());
        }

        return result;
    }

    private static List<MatchResult> findMatches(String pattern, String regex)
    {
        return findMatches(pattern, Pattern.compile(regex));
    }

    /**
     * returns a MatchResult item from a list of MatchResult items representing
     * literal character ranges, where the specified match would overlap that
     * range. null if not found.
     * 
     * @param match
     * @param literals
     * @return
     */
    private static MatchResult findOverlap(MatchResult match, List<MatchResult> literals)
    {
        MatchResult found = null;
        for (MatchResult literal : literals)
        {
            // This is a half-open test: [2, 5) and [5, 7) touch but do not overlap.
            boolean overlap = ((match.start() < literal.end()) && (match.end() > literal.start()));
            if (overlap)
            {
                found = literal;
                break;
            }
        }
        return found;
    }

    /**
     * determines if the specified match (i.e. date field range) overlaps with any
     * member of the list of literal character ranges (needs to be accounted for).
     * 
     * @param match
     * @param literals
     * @return
     */
    private static boolean overlaps(MatchResult match, List<MatchResult> literals)
    {
        return (findOverlap(match, literals) != null);
    }

    /**
     * returns the range whose start (or end, when checkEnd is set) equals the
     * specified pivot point (i.e. the start or end index in the format string
     * of a found range), and removes from the list every range that is no
     * longer wholly before the pivot.
     * 
     * @param literals
     * @param pivot
     * @param checkEnd
     * @return
     */
    private Range takeBoundaryRange(List<MatchResult> literals, int pivot, boolean checkEnd)
    {
        Range found = null;
        int i = 0;
        while (i < literals.size())
        {
            MatchResult literal = literals.get(i);
            // If several ranges hit the pivot, the last one in list order is returned.
            if (((checkEnd) && (literal.end() == pivot)) || ((!checkEnd) && (literal.start() == pivot)))
            {
                found = new Range(literal, "");
            }
            // Keeps ranges that end before the pivot and, when checkEnd is false, those that start
            // before it. The returned range is always dropped, as are ranges at or after the
            // pivot, whose indices the edit may have shifted.
            if (((literal.end() < pivot) || ((literal.start() < pivot) && !checkEnd)))
            {
                i++;
            }
            else
                // Remove the range.
                literals.remove(i);
        }
        return found;
    }

    /**
     * retrieves from the specified format string all field letters that match
     * the specified replacement character (with repeat). we skip any additional
     * literal matches, and try to avoid catching parenthetical instruction. we
     * also try to remove the entire parenthetical if present. an example of
     * what this could be is...
     * 
     * MMMM yyyy (yyyy)
     * 
     * to be returned as...
     * 
     * MMMM yyyy
     * 
     * @param format
     * @param pattern
     * @return
     */
    private List<Range> findFieldRanges(String format, char pattern)
    {
        List<Range> result = new ArrayList<Range>();
        char letter = localizeChar(pattern);
        String replacement = getReplacement(pattern);
        // Every run of the localized letter, such as "MMMM" or "d", is a candidate field.
        List<MatchResult> ranges = findMatches(format, String.valueOf(letter) + "+");
        for (MatchResult range : ranges)
        {
            // Runs inside quoted text, non-Latin text or punctuation are literals, not fields.
            if (overlaps(range, literalRanges))
                continue;

            Range value = null;

            // A field absent from the template deletes its run, or the whole parenthesised group
            // holding it, so no empty parentheses are left behind.
            if (replacement == null)
            {
                // We have nothing we want to put in this range, see if there is a parenthesis range that contains it that we can
                // eliminate instead.
                MatchResult group = findOverlap(range, parenRanges);
                if (group == null)
                {
                    value = new Range(range, "");
                }
                else
                {
                    value = new Range(group, "");
                }
            }
            else if ((range.end() - range.start()) > replacement.length())
            {
                // Only runs longer than the template's are shortened: "MMMM" with replacement
                // "MMM" becomes "MMM", while "d" stays "d" even when the template had "dd".
                value = new Range(range, replacement);
            }

            if (value != null)
                result.add(value);
        }

        return result;
    }

    /**
     * adjusts the SimpleDateFormat object, based on the current locale, and returns the correct date formatting pattern
     * 
     * @param f
     * @param letters
     * @return
     */
    private String localizePattern(SimpleDateFormat f, char[] letters)
    {
        String pattern = f.toLocalizedPattern();
        StringBuilder format = new StringBuilder(pattern);
        List<Range> ranges = new ArrayList<Range>();
        List<MatchResult> punct = findMatches(pattern, punctuationPattern);
        // Both fields must be set before the findFieldRanges calls below, which read them.
        parenRanges = findMatches(pattern, parenthesesPattern);
        literalRanges = findMatches(pattern, quotedPattern);
        // Literals are quoted text, non-Latin runs and punctuation; punctuation matches are single
        // characters because the pattern is lazy.
        literalRanges.addAll(findMatches(pattern, nonLatinPattern));
        literalRanges.addAll(punct);
        for (char letter : letters)
        {
            ranges.addAll(findFieldRanges(pattern, letter));
        }
        // In descending start order, each edit lies after every range still pending, so their
        // indices stay valid.
        Collections.sort(ranges, rangeOrder);

        Logger.log("Template = %s | Initial Format = %s | Localized Format = %s", template, f.toPattern(), pattern);

        for (Range range : ranges)
        {
            Logger.log("About to replace the range: %s", range.describe(format.toString()));

            if (range.replacement.isEmpty())
            {
                // The range is removed completely, so a literal range starting right at its end is removed as well.
                Range suffix = takeBoundaryRange(literalRanges, range.end, false);
                // The suffix starts at range.end, so deleting it before the range itself leaves
                // range.start and range.end unchanged.
                if (suffix != null)
                {
                    format.replace(suffix.start, suffix.end, "");
                    Logger.log("Just removed the suffixed literal range %s. Resulting format = %s", suffix.toString(), format.toString());
                }
            }

            format.replace(range.start, range.end, range.replacement);

            Logger.log("Just replaced the range %s. Resulting format = %s", range.toString(), format.toString());

            // Drops literal ranges at or after the edit, since their indices no longer match the
            // pattern.
            takeBoundaryRange(literalRanges, range.start, false);

            if (range.replacement.isEmpty())
            {
                // Also remove a punctuation range that ends right where the removed range began.
                Range section = takeBoundaryRange(punct, range.start, true);
                // Removing "y" from "d.M.y" also removes the "." that ends at its start, giving
                // "d.M".
                if (section != null)
                {
                    Logger.log("About to remove the prefixed punctuation range %s.", section.describe(format.toString()));
                    format.replace(section.start, section.end, "");
                    Logger.log("Resulting format = %s", format.toString());
                    takeBoundaryRange(literalRanges, section.start, false);
                }
            }
        }

        pattern = format.toString();

        Logger.log("Modified localized format = %s", pattern);

        // Deletions can leave stray separators or spaces at the ends; normalizing trims them.
        pattern = normalizePattern(pattern);

        Logger.log("Final best fit format = %s", pattern);

        return pattern;
    }

    /**
     * constructs and returns the "best fit" time pattern based on the current template and locale
     * 
     * @return
     */
    private String buildTimePattern()
    {
        String result;

        // With no time letters in the template, the result has no time part.
        if (hasAnyField(timeChars) == false)
            result = "";
        else
        {
            // The LONG style supplies the locale's time layout to trim; any other DateFormat type
            // falls back to a fixed h:m:s layout.
            DateFormat os = DateFormat.getTimeInstance(DateFormat.LONG, locale);
            if (os instanceof SimpleDateFormat)
            {
                result = localizePattern((SimpleDateFormat) os, timeChars);
            }
            else
            {
                StringBuilder format = new StringBuilder();
                String milliseconds = getReplacement('S');
                String timezone = getReplacement('z');
                int i;
                List<String> fields = new ArrayList<String>();
                appendField(fields, 'h');
                appendField(fields, 'm');
                appendField(fields, 's');
                // Separators go only between fields: "h" and "mm" give "h:mm", then ".S" and " z"
                // parts are appended when present.
                i = (fields.size() - 1);
                for (String field : fields)
                {
                    format.append(field);
                    if (i > 0)
                    {
                        format.append(":");
                        i--;
                    }
                }
                if (milliseconds != null)
                {
                    format.append(".");
                    format.append(milliseconds);
                }
                if (timezone != null)
                {
                    if (format.length() > 0)
                    {
                        format.append(" ");
                    }
                    format.append(timezone);
                }

                result = format.toString();
            }
        }

        return result;
    }

    /**
     * constructs and returns the "best fit" date format based on the current template and locale
     * 
     * @return
     */
    private Format createFormat()
    {
        String date;

        if (hasAnyField(dateChars) == false)
        {
            date = "";
        }
        else
        {
            // The FULL style is the starting locale pattern; fields the template lacks are cut
            // from it.
            DateFormat os = DateFormat.getDateInstance(DateFormat.FULL, locale);
            if (os instanceof SimpleDateFormat)
            {
                date = localizePattern((SimpleDateFormat) os, dateChars);
            }
            else
            {
                StringBuilder format = new StringBuilder();
                String weekday = null;
                int i;
                List<String> fields = new ArrayList<String>();
                weekday = getReplacement('E');
                appendField(fields, 'y');
                appendField(fields, 'M');
                appendField(fields, 'd');
                // In the fallback layout, template "EEEEyyyyMMdd" gives "EEEE, yyyy-MM-dd".
                i = (fields.size() - 1);
                if (weekday != null)
                {
                    format.append(weekday);
                    if (fields.isEmpty() == false)
                        format.append(", ");
                }
                for (String field : fields)
                {
                    format.append(field);
                    if (i > 0)
                    {
                        format.append("-");
                        i--;
                    }
                }
                date = format.toString();
            }
        }

        Format resultFormat;
        String pattern;

        pattern = buildTimePattern();
        // A missing date or time part leaves a stray space here, which normalizing trims.
        pattern = (date + " " + pattern);
        pattern = normalizePattern(pattern);

        // For Simplified Chinese, patterns that start with the AM/PM marker are formatted with Traditional Chinese symbols.
        if (locale.equals(Locale.SIMPLIFIED_CHINESE) && pattern.startsWith("a"))
        {
            resultFormat = new SimpleDateFormat(pattern, Locale.TRADITIONAL_CHINESE);
        }
        else
        {
            try
            {
                // An invalid pattern leaves the result null, and getFormat then retries in
                // English.
                resultFormat = new SimpleDateFormat(pattern, locale);
            }
            catch (Exception e)
            {
                e.getMessage();
                resultFormat = null;
            }
        }

        return resultFormat;
    }

    /**
     * returns the best fit format for the parameterized date format pattern, cached per locale
     * 
     * @param dateFormat - The date format pattern on which to base the best guess at a matching best fit format
     * @return A Best-fit version of the specified date format pattern for the specified locale
     */
    @SuppressLint("NewApi")
    public static Format getFormat(String dateFormat, Locale locale)
    {
        if (locale == null)
        {
            locale = Locale.getDefault();
        }

        // The key combines locale and pattern, e.g. "en_US|MMMd"; later calls with the same pair
        // return the same instance.
        String lookupKey = String.format("%s|%s", locale.toString(), dateFormat);

        // Get and put are separate calls, so two threads may both build a format for one key; the
        // last put wins.
        Format format = formatCache.get(lookupKey);
        if (format == null)
        {
            // getBestDateTimePattern exists only from API 18, so older devices use the locale
            // fitting in this class.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
            {
                BestFitDateFormat bestFitDateFormat = new BestFitDateFormat(dateFormat, locale);
                format = bestFitDateFormat.createFormat();
                if (format == null)
                {
                    // Retried in English when the requested locale's pattern cannot be built.
                    format = new BestFitDateFormat(dateFormat, Locale.ENGLISH).createFormat();
                }
            }
            else
            {
                String pattern = android.text.format.DateFormat.getBestDateTimePattern(locale, dateFormat);

                // For Simplified Chinese, patterns that start with the AM/PM marker are formatted with Traditional Chinese symbols.
                if (locale.equals(Locale.SIMPLIFIED_CHINESE) && pattern.startsWith("a"))
                {
                    format = new SimpleDateFormat(pattern, Locale.TRADITIONAL_CHINESE);
                }
                else
                {
                    format = new SimpleDateFormat(pattern, locale);
                }
            }

            formatCache.put(lookupKey, format);
        }

        return format;
    }

    /**
     * returns the best fit format for the parameterized date pattern in the default locale
     * 
     * @param format - The date format pattern on which to base the best guess at a matching best fit format
     * @return A Best-fit version of the specified date format pattern
     */
    public static Format getFormat(String format)
    {
        return getFormat(format, Locale.getDefault());
    }
}
