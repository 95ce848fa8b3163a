/*
 * Hands out a new ResponseParser on every call to createParser.
 */
package za.co.cysato.gt.ui.data.parser;

public final class ResponseParserFactory {

    public final ResponseParser createParser() {
        return new ResponseParser();
    }
}
