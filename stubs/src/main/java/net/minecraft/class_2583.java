// Stand-in for Minecraft 1.21.1: Style. Unset values (null) are taken from the parent text.
package net.minecraft;

/**
 * There is no insertion or font here, though Minecraft's Style carries both.
 */
public record class_2583(class_5251 color, Boolean bold, Boolean italic, Boolean underlined, Boolean strikethrough,
                         Boolean obfuscated, class_2558 clickEvent, class_2568 hoverEvent) {
    public static final class_2583 field_24360 = new class_2583(null, null, null, null, null, null, null, null);

    public class_2583 method_27703(class_5251 color) {
        return new class_2583(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent);
    }

    public class_2583 method_10977(class_124 formatting) {
        return method_27703(class_5251.method_27718(formatting));
    }

    public class_2583 method_10982(Boolean v) {
        return new class_2583(color, v, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent);
    }

    public class_2583 method_10978(Boolean v) {
        return new class_2583(color, bold, v, underlined, strikethrough, obfuscated, clickEvent, hoverEvent);
    }

    public class_2583 method_30938(Boolean v) {
        return new class_2583(color, bold, italic, v, strikethrough, obfuscated, clickEvent, hoverEvent);
    }

    public class_2583 method_36140(Boolean v) {
        return new class_2583(color, bold, italic, underlined, v, obfuscated, clickEvent, hoverEvent);
    }

    public class_2583 method_36141(Boolean v) {
        return new class_2583(color, bold, italic, underlined, strikethrough, v, clickEvent, hoverEvent);
    }

    public class_2583 method_10958(class_2558 v) {
        return new class_2583(color, bold, italic, underlined, strikethrough, obfuscated, v, hoverEvent);
    }

    public class_2583 method_10949(class_2568 v) {
        return new class_2583(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, v);
    }

    public class_5251 method_10973() { return color; }
    public boolean method_10984() { return bold == Boolean.TRUE; }
    public boolean method_10966() { return italic == Boolean.TRUE; }
    public boolean method_10965() { return underlined == Boolean.TRUE; }
    public boolean method_10986() { return strikethrough == Boolean.TRUE; }
    public boolean method_10987() { return obfuscated == Boolean.TRUE; }
    public class_2558 method_10970() { return clickEvent; }
    public class_2568 method_10969() { return hoverEvent; }

    /** This style with every unset value taken from the parent. */
    public class_2583 withParent(class_2583 parent) {
        return new class_2583(color != null ? color : parent.color, bold != null ? bold : parent.bold,
                italic != null ? italic : parent.italic, underlined != null ? underlined : parent.underlined,
                strikethrough != null ? strikethrough : parent.strikethrough,
                obfuscated != null ? obfuscated : parent.obfuscated,
                clickEvent != null ? clickEvent : parent.clickEvent, hoverEvent != null ? hoverEvent : parent.hoverEvent);
    }
}
