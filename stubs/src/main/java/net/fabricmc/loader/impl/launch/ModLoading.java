// Stand-in for Fabric Loader: reads the mods' fabric.mod.json and starts the real Mixin library on them.
package net.fabricmc.loader.impl.launch;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

public final class ModLoading {
    private ModLoading() {
    }

    /** The fabric.mod.json of every mod on the class path. */
    public static List<JsonObject> mods() throws Exception {
        List<JsonObject> mods = new ArrayList<>();
        // Mods are found only as class path resources, while Fabric Loader also scans the game
        // dir's mods folder for mod jars.
        for (URL url : Collections.list(ModLoading.class.getClassLoader().getResources("fabric.mod.json"))) {
            try (InputStreamReader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                mods.add(JsonParser.parseReader(reader).getAsJsonObject());
            }
        }
        return mods;
    }

    public static void applyMixins() throws Exception {
        MixinBootstrap.init();
        for (JsonObject mod : mods()) {
            // Only string entries are read, while Fabric Loader also accepts objects that give a
            // config and an environment.
            if (mod.has("mixins")) mod.getAsJsonArray("mixins").forEach(config -> Mixins.addConfiguration(config.getAsString()));
        }
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        IMixinTransformer transformer = ((StandInMixinService) MixinService.getService()).createTransformer();
        ((GameClassLoader) ModLoading.class.getClassLoader()).transformer =
                (name, bytes) -> transformer.transformClassBytes((String) name, (String) name, (byte[]) bytes);
    }
}
