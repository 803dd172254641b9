/*
 * Maps English message patterns to Japanese text and offers one shared catalog instance that the
 * static format and createException helpers pass to LocalizedMessages as their translator.
 * translate returns the key unchanged for any language other than the Japanese code, and for any
 * pattern not in the table.
 */
package SelteVia;

import java.util.Hashtable;

public class ErrorMessageCatalog implements MessageTranslator {
    public static ErrorMessageCatalog INSTANCE;
    private Hashtable<String, String> messages = null;
    
    static {
        // Runs when the class loads, so INSTANCE is already set before format or createException
        // first use it.
        ErrorMessageCatalog.INSTANCE = new ErrorMessageCatalog();
    }
    
    /**
     * Keys are the English patterns exactly as callers pass them; the values are what translate
     * returns for the Japanese language code.
     */
    protected ErrorMessageCatalog() {
        this.messages = new Hashtable<String, String>();
        this.messages.put("The inputs could not be processed. An invalid attribute name '{0}' was used.", "TBD Japanese Translation");
        this.messages.put("The operation {0} expects one of the following as a value for the attribute {1}'. The eligible values are: {2}.", "TBD Japanese Translation");
        this.messages.put("The operation {0} expects a single value for the attribute {1}. More than one value was provided.", "TBD Japanese Translation");
        this.messages.put("The attribute {0} is required by {1}.", "TBD Japanese Translation");
        this.messages.put("The operation {0} expects one of the following as a value for the attribute {1}. The eligible values are: {2}.", "TBD Japanese Translation");
        this.messages.put("At least one attribute matching {0} is required to call the operation {1}.", "TBD Japanese Translation");
        this.messages.put("Trying to access an array as a value. Please use name# to get the count, or name#1 to reference a value.", "TBD Japanese Translation");
        this.messages.put("Trying to access the value of an attribute that does not exist.", "TBD Japanese Translation");
    }
    
    @Override
    public String translate(final String languageCode, final String key) {
        String result = key;
        // languageCode must not be null, because equals is called on it.
        if (languageCode.equals(LocalizedMessages.JAPANESE_CODE)) {
            // Lookup matches the exact pattern text, so a pattern that differs by even one
            // character or space falls back to the English key.
            final String local = this.messages.get(key);
            if (local != null) {
                result = local;
            }
        }
        return result;
    }
    
    /**
     * Delegates to LocalizedMessages with the shared catalog as the translator, passing the
     * pattern and arguments through.
     */
    public static String format(final String pattern, final Object... args) {
        return LocalizedMessages.localize(ErrorMessageCatalog.INSTANCE, pattern, args);
    }
    
    /**
     * errorNumber, pattern and args go to LocalizedMessages unchanged, with the shared catalog
     * supplying translation.
     */
    public static CacheException createException(final String errorNumber, final String pattern, final Object... args) {
        return LocalizedMessages.createError(ErrorMessageCatalog.INSTANCE, errorNumber, pattern, args);
    }
}
