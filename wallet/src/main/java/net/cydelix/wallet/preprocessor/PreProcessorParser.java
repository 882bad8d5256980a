/*
 * Turns C source into tokens one at a time. scan reads the single token at pos, and next wraps it,
 * passing over the tokens a directive line does not need. Their shared state links the calls. A
 * line feed clears directive and sets lineStart, and a # opens a directive only when lineStart was
 * still set when its token began. White space puts lineStart back, so indentation does not stop a
 * directive. Each token's image is exactly the source slice it covers, and errors carry the source
 * name and the current line.
 */
package net.cydelix.wallet.preprocessor;

/**
 * Lexer of the C preprocessor. Outside directives every character of the source comes back in
 * some token, so the text keeps its spacing. On a directive line (from a `#name` at the start of
 * a line to its line feed) comments, and white space before the first argument, are passed over,
 * so the arguments come back with the blanks between them, and `<file.h>` after #include is one
 * token. Strings and character literals are single tokens.
 */
public class PreProcessorParser {
    /**
     * Kinds returned by getSymbolID; compare against these names, because the values are not all
     * consecutive.
     */
    public static final int END_OF_INPUT = 0;
    public static final int WHITE_SPACE = 1;
    public static final int COMMENT = 2;
    public static final int LINE_FEED = 3;
    public static final int DIRECTIVE = 4;
    public static final int STRING = 5;
    public static final int CHARACTER = 6;
    public static final int NUMBER = 7;
    public static final int PUNCTUATOR = 8;
    public static final int IDENTIFIER = 29;

    public interface Token {
        int getSymbolID();
        String getImage();
    }

    public interface LexicalAnalyzer {
        Token next() throws ParseException;
    }

    public static class ParseException extends Exception {
        public ParseException(String s) {
            super(s);
        }
    }

    public static class Default {
        public static class LexicalAnalyzer implements PreProcessorParser.LexicalAnalyzer {
            private String name;
            private String source;
            private int pos = 0;
            private int line = 1;
            /**
             * Starts true, so a # on the very first line opens a directive.
             */
            private boolean lineStart = true;
            /**
             * The directive of the line being read, null outside directive lines.
             */
            private String directive = null;
            /**
             * True once the directive line has given its first argument.
             */
            private boolean inArguments = false;

            /**
             * name is the source's name in error messages; no message gives a column, so
             * tabWidth is not needed.
             */
            public LexicalAnalyzer(String name, String source, int tabWidth) {
                this.name = name;
                this.source = source;
            }

            public Token next() throws ParseException {
                Token token;
                // Comments on a directive line are always passed over, and white space only until
                // the first argument has come back. For "#define  X  1" this gives "#define", then
                // "X", "  " and "1".
                do {
                    token = scan();
                } while (directive != null && (token.getSymbolID() == WHITE_SPACE && !inArguments
                                               || token.getSymbolID() == COMMENT));
                // Becomes true after any token other than the directive itself; a line feed clears
                // directive first, so it is false again on the next line.
                inArguments = directive != null && token.getSymbolID() != DIRECTIVE;
                return token;
            }

            private Token scan() throws ParseException {
                if (pos >= source.length()) {
                    // The image is empty, and every later call returns END_OF_INPUT again.
                    return token(END_OF_INPUT, pos);
                }
                int start = pos;
                char c = source.charAt(pos);
                // Taken before being cleared, so only the first token of a line, or one after
                // white space, sees it.
                boolean atLineStart = lineStart;
                lineStart = false;
                if (c == '\n') {
                    pos++;
                    line++;
                    lineStart = true;
                    directive = null;
                    return token(LINE_FEED, start);
                } else if (c == ' ' || c == '\t' || c == '\r' || c == '\f') {
                    while (pos < source.length() && " \t\r\f".indexOf(source.charAt(pos)) >= 0) {
                        pos++;
                    }
                    // White space keeps the line-start state, so "  #if" still opens a directive.
                    lineStart = atLineStart;
                    return token(WHITE_SPACE, start);
                } else if (source.startsWith("/*", pos)) {
                    int end = source.indexOf("*/", pos + 2);
                    if (end < 0) {
                        throw error("unterminated comment");
                    }
                    pos = end + 2;
                    line += source.substring(start, pos).split("\n", -1).length - 1;
                    return token(COMMENT, start);
                } else if (source.startsWith("//", pos)) {
                    // Stops before the \n, so a LINE_FEED token still follows and ends any
                    // directive.
                    skipTo('\n');
                    return token(COMMENT, start);
                } else if (c == '#' && atLineStart) {
                    pos++;
                    // Spaces after # are allowed: "# define" has that image, and the trimmed name
                    // is "define".
                    skipWhile(" \t");
                    skipIdentifier();
                    Token t = token(DIRECTIVE, start);
                    directive = t.getImage().substring(1).trim();
                    return t;
                } else if (c == '"' || c == '\'') {
                    pos++;
                    while (pos < source.length() && source.charAt(pos) != c
                           && source.charAt(pos) != '\n') {
                        // A backslash steps over the next character, so \" does not close the
                        // literal; this can step one past the end, which the check below catches.
                        pos += source.charAt(pos) == '\\' ? 2 : 1;
                    }
                    // A line feed or the end of input before the closing quote is an error.
                    if (pos >= source.length() || source.charAt(pos) != c) {
                        throw error("unterminated literal");
                    }
                    pos++;
                    return token(c == '"' ? STRING : CHARACTER, start);
                } else if (c == '<' && "include".equals(directive)) {
                    skipTo('>');
                    pos = Math.min(pos + 1, source.length());
                    return token(STRING, start);
                } else if (Character.isJavaIdentifierStart(c)) {
                    skipIdentifier();
                    return token(IDENTIFIER, start);
                } else if (Character.isDigit(c)) {
                    // Letters, digits and dots are taken together, so 0x1Fu and 1.5e3 are one
                    // token each, while 1e+5 splits at the +.
                    while (pos < source.length() && (Character.isLetterOrDigit(source.charAt(pos))
                                                     || source.charAt(pos) == '.')) {
                        pos++;
                    }
                    return token(NUMBER, start);
                }
                // Any other character is a one-character punctuator, so == comes back as two
                // tokens.
                pos++;
                return token(PUNCTUATOR, start);
            }

            private void skipTo(char c) {
                while (pos < source.length() && source.charAt(pos) != c && source.charAt(pos) != '\n') {
                    pos++;
                }
            }

            private void skipWhile(String chars) {
                while (pos < source.length() && chars.indexOf(source.charAt(pos)) >= 0) {
                    pos++;
                }
            }

            private void skipIdentifier() {
                while (pos < source.length() && Character.isJavaIdentifierPart(source.charAt(pos))) {
                    pos++;
                }
            }

            private Token token(final int id, int start) {
                // The image is the slice from start to pos, kept in the anonymous token together
                // with the id.
                final String image = source.substring(start, pos);
                return new Token() {
                    public int getSymbolID() {
                        return id;
                    }
                    public String getImage() {
                        return image;
                    }
                };
            }

            private ParseException error(String message) {
                return new ParseException(name + ":" + line + ": " + message);
            }
        }
    }
}
