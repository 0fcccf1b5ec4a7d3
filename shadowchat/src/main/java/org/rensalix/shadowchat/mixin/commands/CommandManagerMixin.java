/*
 * Logs commands before they run. An injection at the head of class_2170's method_9249 passes the
 * command's source and raw text to LogManager.
 */
package org.rensalix.shadowchat.mixin.commands;

import com.mojang.brigadier.ParseResults;

import net.minecraft.class_2168;
import net.minecraft.class_2170;

import org.rensalix.shadowchat.manager.LogManager;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_2170.class)
public class CommandManagerMixin {
    /**
     * Every player and console command passes here before it runs.
     */
    @Inject(method = "method_9249(Lcom/mojang/brigadier/ParseResults;Ljava/lang/String;)V", at = @At("HEAD"))
    private void shadowchat$logCommand(ParseResults<class_2168> parseResults, String command, CallbackInfo ci) {
        // The source comes from the parse results. The injection cannot cancel the call, and it
        // logs at the head, so a command that later fails is still logged.
        LogManager.INSTANCE.logCommand(parseResults.getContext().getSource(), command);
    }
}
