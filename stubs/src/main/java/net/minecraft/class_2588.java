// Stand-in for Minecraft 1.21.1: TranslatableTextContent, with the few English strings the stand-in server uses.
package net.minecraft;

import java.util.Map;

public class class_2588 implements class_7417 {
    /**
     * Only these keys are translated, and any other key shows as itself, where Minecraft reads the
     * full language file.
     */
    private static final Map<String, String> EN_US = Map.ofEntries(
            Map.entry("death.attack.generic", "%s died"),
            Map.entry("death.attack.fall", "%s hit the ground too hard"),
            Map.entry("death.attack.drown", "%s drowned"),
            Map.entry("death.attack.lava", "%s tried to swim in lava"),
            Map.entry("death.attack.inFire", "%s went up in flames"),
            Map.entry("chat.type.advancement.task", "%s has made the advancement %s"),
            Map.entry("chat.type.advancement.goal", "%s has reached the goal %s"),
            Map.entry("chat.type.advancement.challenge", "%s has completed the challenge %s"),
            Map.entry("multiplayer.player.joined", "%s joined the game"),
            Map.entry("multiplayer.player.left", "%s left the game"),
            Map.entry("chat.type.text", "<%s> %s"),
            Map.entry("chat.type.emote", "* %s %s"),
            Map.entry("chat.type.announcement", "[%s] %s"),
            Map.entry("commands.message.display.incoming", "%s whispers to you: %s"),
            Map.entry("commands.message.display.outgoing", "You whisper to %s: %s"),
            Map.entry("commands.kick.success", "Kicked %s: %s"));

    private final String key;
    private final Object[] args;

    public class_2588(String key, Object[] args) {
        this.key = key;
        this.args = args;
    }

    public String method_11022() { return key; }

    public Object[] method_11023() { return args; }

    /** The English pattern, with %s where each argument goes. */
    public String pattern() {
        return EN_US.getOrDefault(key, key);
    }

    @Override
    public String asString() {
        Object[] plain = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            plain[i] = args[i] instanceof class_2561 t ? t.getString() : String.valueOf(args[i]);
        }
        return String.format(pattern(), plain);
    }
}
