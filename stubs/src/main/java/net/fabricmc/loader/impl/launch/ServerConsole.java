// Stand-in for the Minecraft server console: loads the mods, starts the server and turns each console line
// into one action (see README).
package net.fabricmc.loader.impl.launch;

import com.google.gson.JsonObject;
import com.mojang.brigadier.suggestion.Suggestion;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1282;
import net.minecraft.class_185;
import net.minecraft.class_189;
import net.minecraft.class_2556;
import net.minecraft.class_2561;
import net.minecraft.class_268;
import net.minecraft.class_3222;
import net.minecraft.class_7471;
import net.minecraft.class_8779;
import net.minecraft.server.MinecraftServer;

public final class ServerConsole {
    /** The mods present beside the ones found on the class path, with their stand-in initializers. */
    private static final Map<String, String> STAND_IN_MODS = new LinkedHashMap<>();
    static {
        STAND_IN_MODS.put("luckperms", "me.lucko.luckperms.fabric.LuckPermsMod");
        STAND_IN_MODS.put("trivia", "dev.roanoke.trivia.Trivia");
        STAND_IN_MODS.put("text_placeholder_api", null);
    }
    private static final List<String> HOST = List.of("minecraft", "java", "fabricloader", "fabric-api", "fabric-language-kotlin");

    private final MinecraftServer server;

    public ServerConsole(Path gameDir, PrintStream out) throws Exception {
        List<JsonObject> mods = ModLoading.mods();
        Set<String> ids = new HashSet<>(HOST);
        ids.addAll(STAND_IN_MODS.keySet());
        mods.forEach(mod -> ids.add(mod.get("id").getAsString()));
        FabricLoader.setup(gameDir, ids);
        for (String initializer : STAND_IN_MODS.values()) {
            if (initializer != null) start(initializer);
        }
        for (JsonObject mod : mods) {
            if (mod.has("entrypoints") && mod.getAsJsonObject("entrypoints").has("main")) {
                // Only plain class-name strings are taken, each built by its no-argument
                // constructor. Fabric Loader also accepts entries that are objects naming a
                // language adapter, such as Kotlin's, and the Class::member form.
                for (var entry : mod.getAsJsonObject("entrypoints").getAsJsonArray("main")) start(entry.getAsString());
            }
        }
        server = new MinecraftServer(out);
        server.start();
    }

    private static void start(String initializer) throws Exception {
        ((ModInitializer) Class.forName(initializer).getConstructor().newInstance()).onInitialize();
    }

    public MinecraftServer server() { return server; }

    public static void run(Path gameDir, Iterable<String> lines, PrintStream out) throws Exception {
        ServerConsole console = new ServerConsole(gameDir, out);
        for (String line : lines) {
            if (line.strip().equals("stop")) break;
            console.line(line);
        }
        console.server.stop();
    }

    public void line(String raw) throws InterruptedException {
        String line = raw.strip();
        String[] words = line.split(" +", 4);
        switch (words[0]) {
            case "" -> { }
            case "join" -> server.method_3760().join(words[1]);
            case "leave" -> ifOnline(words[1], p -> server.method_3760().remove(p, null));
            case "die" -> ifOnline(words[1], p -> p.method_6078(new class_1282(words.length > 2 ? words[2] : "generic")));
            case "advance" -> ifOnline(words[1], p -> p.getAdvancementTracker().method_12878(new class_8779(words[3],
                    Optional.of(new class_185(class_2561.method_43470(words[3]), class_189.valueOf(words[2].toUpperCase(Locale.ROOT)), true))), "done"));
            case "teams" -> server.method_3845().getTeams().forEach(this::printTeam);
            case "wait" -> {
                for (int i = Integer.parseInt(words[1]); i > 0; i--) {
                    server.tick();
                    Thread.sleep(50);
                }
            }
            case "complete" -> {
                String[] parts = raw.stripLeading().substring("complete ".length()).split(": ?", 2);
                ifOnline(parts[0], p -> {
                    String partial = parts[1].startsWith("/") ? parts[1].substring(1) : parts[1];
                    var dispatcher = server.method_3734().method_9235();
                    String list = dispatcher.getCompletionSuggestions(dispatcher.parse(partial, p.method_5671())).join()
                            .getList().stream().map(Suggestion::getText).collect(Collectors.joining(", "));
                    server.print("[" + parts[0] + "] suggestions: " + list);
                });
            }
            default -> {
                int colon = line.indexOf(": ");
                if (colon > 0 && !line.substring(0, colon).contains(" ")) {
                    String text = line.substring(colon + 2);
                    ifOnline(line.substring(0, colon), p -> playerInput(p, text));
                } else {
                    server.method_3734().method_44252(server.method_3739(), line);
                }
            }
        }
        server.runTasks();
    }

    private void playerInput(class_3222 player, String text) {
        if (text.startsWith("/")) {
            server.method_3734().method_44252(player.method_5671(), text);
            return;
        }
        class_7471 message = class_7471.method_45041(text);
        class_2556.class_7602 params = new class_2556.class_7602("chat", player.method_5476());
        if (ServerMessageEvents.ALLOW_CHAT_MESSAGE.invoker().allowChatMessage(message, player, params)) {
            // Chat goes out here as a system message built from the chat.type.text key, whereas
            // Minecraft sends player chat to each player as a signed chat message with its chat
            // type.
            server.method_3760().method_43514(class_2561.method_43469("chat.type.text", player.method_5476(), message.method_46291()), false);
            ServerMessageEvents.CHAT_MESSAGE.invoker().onChatMessage(message, player, params);
        }
    }

    private void printTeam(class_268 team) {
        server.print("console", class_2561.method_43470("team " + team.method_1197() + " prefix \"").method_10852(team.getPrefix())
                .method_10852(class_2561.method_43470("\" suffix \"")).method_10852(team.getSuffix())
                .method_10852(class_2561.method_43470("\" colour " + team.getColor() + " members " + team.method_1204())));
    }

    private void ifOnline(String name, java.util.function.Consumer<class_3222> action) {
        class_3222 player = server.method_3760().method_14566(name);
        if (player == null) server.print("[console] No player named " + name + " is online");
        else action.accept(player);
    }
}
