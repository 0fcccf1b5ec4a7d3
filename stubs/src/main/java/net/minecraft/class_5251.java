// Stand-in for Minecraft 1.21.1: TextColor.
package net.minecraft;

public record class_5251(int rgb) {
    public static class_5251 method_27717(int rgb) {
        return new class_5251(rgb & 0xFFFFFF);
    }

    /**
     * Unlike the game, which returns a shared colour that keeps the formatting's name, this builds
     * a new unnamed colour on each call.
     */
    public static class_5251 method_27718(class_124 formatting) {
        Integer value = formatting.method_532();
        return value == null ? null : new class_5251(value);
    }

    public int method_27716() {
        return rgb;
    }
}
