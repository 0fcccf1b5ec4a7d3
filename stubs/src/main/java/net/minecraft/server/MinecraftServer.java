// Stand-in for Minecraft 1.21.1: the dedicated server, run by the stand-in launcher's console.
package net.minecraft.server;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2588;
import net.minecraft.class_2995;
import net.minecraft.class_3324;
import net.minecraft.class_5251;

public class MinecraftServer {
    public static final int MAX_PLAYERS = 20;
    private final PrintStream out;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final class_3324 playerManager = new class_3324(this);
    private final class_2995 scoreboard = new class_2995();
    private final class_2170 commandManager;
    private int ticks;

    public MinecraftServer(PrintStream out) {
        this.out = out;
        this.commandManager = new class_2170();
    }

    public class_3324 method_3760() { return playerManager; }
    public class_2168 method_3739() { return new class_2168(this, null, "Server"); }
    public class_2170 method_3734() { return commandManager; }
    public class_2995 method_3845() { return scoreboard; }
    public int method_3780() { return ticks; }

    /** Tasks run on the server thread, after the current console line or tick. */
    public void execute(Runnable task) { tasks.add(task); }

    public void runTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
    }

    public void start() {
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
        runTasks();
    }

    /**
     * Unlike Fabric in the game, which fires START_SERVER_TICK before the tick's work, this fires
     * only END_SERVER_TICK and ticks no worlds or players.
     */
    public void tick() {
        ticks++;
        runTasks();
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
        runTasks();
    }

    /**
     * Unlike the game, this saves no worlds between the stopping and stopped events.
     */
    public void stop() {
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
        new ArrayList<>(playerManager.method_14571()).forEach(p -> playerManager.remove(p, null));
        runTasks();
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(this);
    }

    /** Prints one line as "[who] text", colours and styles as 24-bit ANSI codes. */
    public void print(String who, class_2561 text) {
        // The game's console logs only the text's plain string, while this renders colours and
        // styles as ANSI escape codes.
        StringBuilder line = new StringBuilder("[").append(who).append("] ");
        ansi(text, class_2583.field_24360, line);
        out.println(line.append("\u001B[0m"));
    }

    public void print(String line) {
        out.println(line);
    }

    private static void ansi(class_2561 text, class_2583 parent, StringBuilder out) {
        class_2583 style = text.method_10866().withParent(parent);
        if (text.method_10851() instanceof class_2588 tr) {
            String[] parts = tr.pattern().split("%s", -1);
            for (int i = 0; i < parts.length; i++) {
                segment(parts[i], style, out);
                if (i < parts.length - 1 && i < tr.method_11023().length) {
                    Object arg = tr.method_11023()[i];
                    ansi(arg instanceof class_2561 t ? t : class_2561.method_43470(String.valueOf(arg)), style, out);
                }
            }
        } else {
            segment(text.method_10851().asString(), style, out);
        }
        text.method_10855().forEach(sibling -> ansi(sibling, style, out));
    }

    private static void segment(String text, class_2583 style, StringBuilder out) {
        if (text.isEmpty()) return;
        out.append("\u001B[0m");
        class_5251 color = style.method_10973();
        if (color != null) {
            int rgb = color.method_27716();
            out.append("\u001B[38;2;").append(rgb >> 16 & 255).append(';').append(rgb >> 8 & 255).append(';').append(rgb & 255).append('m');
        }
        if (style.method_10984()) out.append("\u001B[1m");
        if (style.method_10966()) out.append("\u001B[3m");
        if (style.method_10965()) out.append("\u001B[4m");
        if (style.method_10986()) out.append("\u001B[9m");
        if (style.method_10987()) out.append("\u001B[5m");
        out.append(text);
    }

    /** Yellow, as the game shows join and leave lines. */
    public static class_2583 yellow() {
        return class_2583.field_24360.method_10977(class_124.field_1054);
    }
}
