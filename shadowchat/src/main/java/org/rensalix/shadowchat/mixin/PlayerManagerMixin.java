package org.rensalix.shadowchat.mixin;

import net.minecraft.class_2561;
import net.minecraft.class_3324;

import org.rensalix.shadowchat.config.ChatConfig;
import org.rensalix.shadowchat.config.ConfigManager;
import org.rensalix.shadowchat.config.JoinLeaveMessagesConfig;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(class_3324.class)
public abstract class PlayerManagerMixin {
    /**
     * Replaces the vanilla joined line; ChatEventHandler sends the custom one.
     * Only a blank joinMessage with the fallback flag set lets the vanilla line through.
     */
    @Redirect(method = "method_14570(Lnet/minecraft/class_2535;Lnet/minecraft/class_3222;Lnet/minecraft/class_8792;)V",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/class_3324;method_43514(Lnet/minecraft/class_2561;Z)V")
    )
    private void shadowchat$handleJoinMessage(class_3324 pm, class_2561 vanillaMsg, boolean b) {
        ChatConfig cfg = ConfigManager.INSTANCE.getChatConfig();
        JoinLeaveMessagesConfig jl = cfg.getJoinLeaveMessages();
        if (jl.getEnabled() && cfg.getJoinMessage().isBlank() && jl.getUseVanillaIfBlank()) {
            pm.method_43514(vanillaMsg, b);
        }
    }
}
