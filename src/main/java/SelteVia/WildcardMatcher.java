package SelteVia;

/**
 * Glob matcher supporting '*', '?' and character sets written between classStart and classEnd.
 */
public class WildcardMatcher {

    static char negateChar = '^';
    static char classStart = '<';
    static char classEnd = '>';


    /**
     * Both sides are lowercased first, so set ranges are compared in lowercase too. A null
     * argument throws NullPointerException.
     */
    public static boolean matchIgnoreCase(String input, String pattern) {
        input = input.toLowerCase();
        pattern = pattern.toLowerCase();

        return matchesPattern(input, pattern);
    }

    /* Return true if the string matches the pattern. In the pattern: * matches
     * any sequence of characters, ? matches any single character, <abc> matches
     * any character in the set. A set is a list of characters or ranges. A range
     * is denoted by the first and last characters, separated by a - */
    public static boolean matchesPattern(String input, String pattern) {
        // index walks the pattern and stringIndex walks the input. Every branch below either
        // advances both or returns.
        int index = 0;
        int stringIndex = 0;

        outer:
        while (true) {
            // Get the next char from the pattern.
            if (pattern.length() == index) {
                // If the string is also at the end, we return true.
                return input.length() == stringIndex;
            }

            // Insure there are still string chars left.
            if (input.length() == stringIndex && pattern.charAt(index) != '*') {
                return false;
            }

            if (pattern.charAt(index) == '*') {
                index++;
                if (pattern.length() == index) {
                    // If a * is at the end of the pattern then
                    // the rest of the string is equivelant.
                    return true;
                }

                // Each possible skip is tried recursively, shortest first. For "a*c" against
                // "abbc" the star tries "bbc", then "bc", then "c". Several stars multiply this
                // work.
                while (!matchesPattern(input.substring(stringIndex), pattern.substring(index))) {
                    if (input.length() == stringIndex) {
                        // If the entire string has been walked and not matches
                        // nothing matches.
                        return false;
                    }

                    // On every failure walking down the string,
                    // go futher into the string.
                    stringIndex++;
                }

                // If matches, then the rest of the string and pattern are
                // equivelant.
                return true;
            } else if (pattern.charAt(index) == '?') {
                index++;
                stringIndex++;
            } else if (pattern.charAt(index) == classStart) {
                // Set members are tested one at a time against the current input character. The
                // first member that matches consumes one input character.
                index++;

                while (pattern.length() > index && pattern.charAt(index) != classEnd) {
                    if (pattern.length() == index) {
                        return false;
                    }

                    if (pattern.charAt(index) == input.charAt(stringIndex)) {
                        // Skip the rest of the class set.
                        while (pattern.charAt(index) != classEnd) {
                            if (pattern.length() == index) {
                                // Move back one to not violate the second
                                // index++ at the bottom of the outer while.
                                index--;
                                break;
                            }

                            index++;
                        }

                        index++;
                        stringIndex++;

                        continue outer;
                    }

                    // A range such as "a-z" accepts any character between its ends. The second
                    // branch also accepts ranges written backwards, such as "z-a".
                    if (pattern.length() > (index + 1) && pattern.charAt(index + 1) == '-') {
                        // Move to the range designator.
                        if (pattern.length() > (index + 2)) {
                            if (pattern.charAt(index) <= input.charAt(stringIndex) && pattern.charAt(index + 2) >= input.charAt(stringIndex)) {
                                // Skip the rest of the class set.
                                while (pattern.charAt(index) != classEnd) {
                                    if (pattern.length() == index) {
                                        // Move back one to not violate the second
                                        // index++ at the bottom of the outer while.
                                        index--;
                                        break;
                                    }

                                    index++;
                                }

                                index++;
                                stringIndex++;

                                continue outer;
                            } else if (pattern.charAt(index) >= input.charAt(stringIndex) && pattern.charAt(index + 2) <= input.charAt(stringIndex)) {
                                // Skip the rest of the class set.
                                while (pattern.charAt(index) != classEnd) {
                                    if (pattern.length() == index) {
                                        // Move back one to not violate the second
                                        // index++ at the bottom of the outer while.
                                        index--;
                                        break;
                                    }

                                    index++;
                                }

                                index++;
                                stringIndex++;
                                continue outer;
                            } else {
                                // This skips the '-' and the range end; the index++ below then
                                // moves to the next member.
                                index += 2;
                            }
                        } else {
                            return false;
                        }
                    }

                    index++;
                }
                // No member of the class set matched.
                return false;
            } else if (pattern.charAt(index) == input.charAt(stringIndex)) {
                index++;
                stringIndex++;
            } else {
                return false;
            }
        }
    }

}
