/*
 * Wraps the text of one tag and reads attribute values from it by plain string search.
 */
package com.jaltetix.sportablet.upload;

final public class Tag {
    private String text;
     
    public Tag(String text) {
        this.text = text;
    }

    /**
     * Takes the first occurrence of the name anywhere in the text and returns the next
     * double-quoted string. It returns null when the name or either quote is missing.
     */
    public final String getAttribute(String attributeName) {
        int attr = text.indexOf(attributeName);
        if(attr != -1) {
            int quoteStart = text.indexOf('"', attr);
            if(quoteStart != -1) {
                int quoteEnd = text.indexOf('"', quoteStart+1);
                if(quoteEnd != -1) {
                    String quoted = text.substring(quoteStart+1, quoteEnd);
                    return quoted;
                }
            }            
        }
        return null;
    }

}
