// Stand-in for Minecraft 1.21.1: TextContent, with the plain literal content.
package net.minecraft;

public interface class_7417 {
    /** The content as plain text. */
    String asString();

    record Literal(String text) implements class_7417 {
        @Override public String asString() { return text; }
    }
}
