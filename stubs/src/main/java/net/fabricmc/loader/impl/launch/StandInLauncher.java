// Stand-in for Fabric Loader's server launcher: starts a stand-in server in a game dir with a fresh class
// loader, applies the mods' mixins and runs the console lines (see ServerConsole).
package net.fabricmc.loader.impl.launch;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

public final class StandInLauncher {
    private StandInLauncher() {
    }

    /** Usage: StandInLauncher [game dir]; console lines come from standard input. */
    public static void main(String[] args) throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        run(Path.of(args.length > 0 ? args[0] : "run"), () -> in.lines().iterator(), System.out);
    }

    /** Runs one server on the given lines and returns what it printed. */
    public static String run(Path gameDir, List<String> lines) throws Exception {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        run(gameDir, lines, new PrintStream(buffer, true, StandardCharsets.UTF_8));
        return buffer.toString(StandardCharsets.UTF_8);
    }

    public static void run(Path gameDir, Iterable<String> lines, PrintStream out) throws Exception {
        GameClassLoader loader = new GameClassLoader(StandInLauncher.class.getClassLoader());
        Thread thread = Thread.currentThread();
        ClassLoader previous = thread.getContextClassLoader();
        thread.setContextClassLoader(loader);
        try {
            // Mixin is ready before the first game class loads.
            loader.loadClass("net.fabricmc.loader.impl.launch.ModLoading").getMethod("applyMixins").invoke(null);
            loader.loadClass("net.fabricmc.loader.impl.launch.ServerConsole").getMethod("run", Path.class, Iterable.class, PrintStream.class)
                    .invoke(null, gameDir, lines, out);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof Exception cause ? cause : e;
        } finally {
            thread.setContextClassLoader(previous);
        }
    }
}
