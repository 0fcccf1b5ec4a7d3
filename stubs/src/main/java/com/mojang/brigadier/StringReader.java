// Stand-in for Brigadier: reads a command line word by word.
package com.mojang.brigadier;

public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string, int cursor) {
        this.string = string;
        this.cursor = cursor;
    }

    public int getCursor() { return cursor; }
    public boolean canRead() { return cursor < string.length(); }

    public String readUnquotedString() {
        // Stops only at a space; Brigadier also stops at disallowed characters.
        int start = cursor;
        while (canRead() && string.charAt(cursor) != ' ') cursor++;
        return string.substring(start, cursor);
    }

    public String readRemaining() {
        String rest = string.substring(cursor);
        cursor = string.length();
        return rest;
    }
}
