/*
 * Pulls tags and quoted values out of a page's text by plain string searches. Each search starts
 * at the first occurrence of the searched name.
 */
package com.jaltetix.sportablet.upload;

final public class TextScanner {
    private String text;
    
    public TextScanner(String text) {
        this.text = text;
    }
    
    /**
     * Returns the whole tag around the first match. With input type="hidden" name="t" and the name
     * hidden, it goes back to the nearest < and forward to the next >, returning the full input
     * tag. It returns null when any piece is missing.
     */
    public final Tag findElement(String tagName) {
        int tag = text.indexOf(tagName);
        if(tag != -1) {
            int endTag = text.indexOf('>', tag);
            int startTag = text.lastIndexOf('<', tag);
            if(endTag != -1 && startTag != -1) {
                String element = text.substring(startTag, endTag+1);
                return new Tag(element);
            }
        }
        return null;
    }

    public final Tag findElementAfter(String elementName, String afterWhat) {
        int tag = text.indexOf(elementName);
        if(tag != -1) {
            // Searches backwards from the elementName match for afterWhat and returns the tag
            // around that earlier match instead.
            int elementPrefix = text.lastIndexOf(afterWhat, tag);
            if(elementPrefix != -1) {
                int endTag = text.indexOf('>', elementPrefix);
                int startTag = text.lastIndexOf('<', elementPrefix);
                if(endTag != -1 && startTag != -1) {
                    String element = text.substring(startTag, endTag+1);
                    return new Tag(element);
                }
            }    
        }
        return null;
    }

    
    /**
     * Skips the given number of commas after the name, then returns the next single-quoted text.
     * In f('a','b','c'), with f( and 2 it returns c, and with 0 it returns a. It returns null if
     * commas or quotes run out.
     */
    public final String findQuotedAfterCommas(String elementName, int commas) {
        int pos = -1;
        int tag = text.indexOf(elementName);
        if(tag != -1) {
            pos = tag;
            while(commas > 0) {
                pos = text.indexOf(',', pos);
                if(pos == -1) {
                    return null;
                }
                pos++;
                commas--;
            }
            
            int quoteStart = text.indexOf("'", pos);
            if(quoteStart != -1) {
                int quoteEnd = text.indexOf("'", quoteStart+1);
                if(quoteEnd != -1) {
                    String quoted = text.substring(quoteStart+1, quoteEnd);
                    return quoted;
                }
            }            
        }
        return null;
    }

    /**
     * Gives the same result as findQuotedAfterCommas with zero commas.
     */
    public final String findQuotedValue(String elementName) {
        int tag = text.indexOf(elementName);
        if(tag != -1) {
            int quoteStart = text.indexOf("'", tag);
            if(quoteStart != -1) {
                int quoteEnd = text.indexOf("'", quoteStart+1);
                if(quoteEnd != -1) {
                    String quoted = text.substring(quoteStart+1, quoteEnd);
                    return quoted;
                }
            }            
        }
        return null;
    }

}
