package org.rensalix.shadowchat

import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.lang.reflect.Proxy
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.createDirectories
import kotlin.io.path.readText
import kotlin.io.path.writeText
import net.fabricmc.loader.impl.launch.ServerConsole
import net.fabricmc.loader.impl.launch.StandInLauncher
import net.minecraft.class_3222

private val ANSI = Regex("\u001B\\[[0-9;]*m")

/** What a stand-in server run printed, and its config dir. */
class Run(val raw: String, val config: Path) {
    val out: String = raw.replace(ANSI, "")

    /** The lines one player (or "console") received, without the "[Name] " mark. */
    fun of(who: String): List<String> = out.lines().filter { it.startsWith("[$who] ") }.map { it.removePrefix("[$who] ") }

    fun file(name: String): String = config.resolve(name).readText()
}

/** Runs the launcher on the lines in a new game dir; files given are written into config/shadowchat first. */
fun launch(lines: Iterable<String>, files: Map<String, String> = emptyMap()): Run = launchWith(lines) { config ->
    files.forEach { (name, text) -> config.resolve(name).also { it.parent.createDirectories() }.writeText(text) }
}

/** Runs the launcher after setup has seen the config dir; setup may also keep it for lines made on the way. */
fun launchWith(lines: Iterable<String>, setup: (Path) -> Unit): Run {
    val dir = Files.createTempDirectory("shadowchat")
    val config = dir.resolve("config/shadowchat").createDirectories()
    setup(config)
    val buffer = ByteArrayOutputStream()
    StandInLauncher.run(dir, lines, PrintStream(buffer, true, Charsets.UTF_8))
    return Run(buffer.toString(Charsets.UTF_8), config)
}

fun launch(vararg lines: String, files: Map<String, String> = emptyMap()) = launch(lines.toList(), files)

/**
 * Runs the launcher with a listener added through ShadowChat.get().addListener once the server has started;
 * returns the run and each callback heard, as its name and its String arguments.
 */
fun launchListening(vararg lines: String): Pair<Run, List<String>> {
    val heard = mutableListOf<String>()
    val run = launch(Iterable {
        // The server runs in the launcher's class loader, so the listener is a proxy of that loader's interface.
        val loader = Thread.currentThread().contextClassLoader
        val type = loader.loadClass("org.rensalix.shadowchat.api.ShadowChatListener")
        val shadowChat = loader.loadClass("org.rensalix.shadowchat.api.ShadowChat")
        val api = shadowChat.getMethod("get").invoke(shadowChat.getField("INSTANCE").get(null))
        val listener = Proxy.newProxyInstance(loader, arrayOf(type)) { _, method, args ->
            heard += "${method.name} ${args.filterIsInstance<String>()}"
            null
        }
        loader.loadClass("org.rensalix.shadowchat.api.ShadowChatAPI").getMethod("addListener", type).invoke(api, listener)
        lines.iterator()
    })
    return run to heard
}

/**
 * One stand-in server in the tests' own class loader, without mixins, for the rule tests that call the
 * managers directly. Its state is shared, so each test uses its own player names.
 */
object Rules {
    private val buffer = ByteArrayOutputStream()
    val dir: Path = Files.createTempDirectory("shadowchat-rules")
    val console = ServerConsole(dir, PrintStream(buffer, true, Charsets.UTF_8))
    val server = console.server()

    fun join(name: String): class_3222 {
        console.line("join $name")
        return server.method_3760().method_14566(name)
    }

    /** Runs console lines and returns what they printed, plain. */
    fun run(vararg lines: String): Run = capture { lines.forEach { console.line(it) } }

    /** What the block made the server print. */
    fun capture(block: () -> Unit): Run {
        buffer.reset()
        block()
        server.runTasks()
        return Run(buffer.toString(Charsets.UTF_8), dir.resolve("config/shadowchat"))
    }
}
