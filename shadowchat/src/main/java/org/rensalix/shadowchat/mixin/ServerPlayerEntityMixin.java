/*
 * Redirects the method_43514 call inside class_3222's method_6078 so that configuration decides
 * what gets forwarded to pm: nothing, the vanillaMsg argument unchanged, or a formatted
 * replacement that is also reported to ShadowChat listeners.
 */
package org.rensalix.shadowchat.mixin;

import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3324;

import org.rensalix.shadowchat.api.ShadowChat;
import org.rensalix.shadowchat.config.ChatConfig;
import org.rensalix.shadowchat.config.ConfigManager;
import org.rensalix.shadowchat.config.DeathMessageConfig;
import org.rensalix.shadowchat.manager.ChatFormatManager;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(class_3222.class)
public abstract class ServerPlayerEntityMixin {
    @Redirect(method = "method_6078(Lnet/minecraft/class_1282;)V",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/class_3324;method_43514(Lnet/minecraft/class_2561;Z)V")
    )
    private void shadowchat$handleDeathMessage(class_3324 pm, class_2561 vanillaMsg, boolean b) {
        class_3222 player = (class_3222) (Object) this;
        ChatConfig cfg = ConfigManager.INSTANCE.getChatConfig();
        DeathMessageConfig dm = cfg.getDeathMessage();

        // With death messages disabled, the redirect returns without calling method_43514, so the
        // replaced call sends nothing.
        if (!dm.getEnabled()) return;

        // A blank base-death format with useVanillaIfBlank set forwards vanillaMsg unchanged; a
        // blank format without that flag falls to the next check and sends nothing.
        if (cfg.getBaseDeath().isBlank() && dm.getUseVanillaIfBlank()) {
            pm.method_43514(vanillaMsg, b);
            return;
        }

        if (cfg.getBaseDeath().isBlank()) return;

        class_2561 formatted = ChatFormatManager.INSTANCE.getDeathMessage(
                player,
                vanillaMsg
        );

        // Any Throwable from a listener in fireDeath is swallowed, so a failing listener cannot
        // stop the formatted message from reaching pm.
        try {
            ShadowChat.INSTANCE.get().fireDeath(player, formatted);
        } catch (Throwable ignored) {}

        pm.method_43514(formatted, b);
    }
}
