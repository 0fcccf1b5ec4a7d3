/*
 * Takes over class_3110's method_43657 handler. After a spam check, the handler formats the raw
 * text with formatSay and passes the result to each class_3222 from the source's
 * method_9211().method_3760().method_14571() chain. It leaves out any recipient that IgnoreManager
 * reports as ignoring the sender, unless the sender holds the bypass permission. It then logs the
 * text and cancels, so the original handler body never runs.
 */
package org.rensalix.shadowchat.mixin.commands;

import com.mojang.brigadier.context.CommandContext;

import net.minecraft.class_2168;
import net.minecraft.class_2561;
import net.minecraft.class_3110;
import net.minecraft.class_3222;
import net.minecraft.class_7471;

import org.rensalix.shadowchat.manager.CommandFormatManager;
import org.rensalix.shadowchat.manager.IgnoreManager;
import org.rensalix.shadowchat.manager.LogManager;
import org.rensalix.shadowchat.manager.SpamManager;
import org.rensalix.shadowchat.utils.PermissionsSystem;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_3110.class)
public class SayCommandMixin {

    @Inject(method = "method_43657(Lcom/mojang/brigadier/context/CommandContext;Lnet/minecraft/class_7471;)V",
            at = @At("HEAD"), cancellable = true)
    private static void shadowchat$customSayFormat(CommandContext<class_2168> ctx, class_7471 msg,
                                                   CallbackInfo ci) {
        class_2168 src = ctx.getSource();
        // A null sender turns off the spam, bypass and ignore checks, so the formatted text
        // reaches every recipient.
        class_3222 sender = src.method_44023();

        // A blocked sender is warned and the call is cancelled before formatting, so nothing is
        // delivered or logged.
        if (sender != null && SpamManager.INSTANCE.shouldBlock(sender)) {
            SpamManager.INSTANCE.warn(sender);
            ci.cancel();
            return;
        }

        String raw = msg.method_46291().getString();
        class_2561 out = CommandFormatManager.INSTANCE.formatSay(src, raw);

        PermissionsSystem perms = new PermissionsSystem();
        // Checking the permission once up front means a single lookup per command, however many
        // recipients there are.
        boolean bypass = (sender != null) &&
                perms.hasPermission(sender.method_5671(), "shadowchat.ignore.bypass");

        src.method_9211().method_3760().method_14571().forEach(target -> {
            if (sender != null && !bypass) {
                // Only whether the recipient ignores the sender matters here; the sender's own
                // ignore list does not filter recipients.
                if (IgnoreManager.INSTANCE.isIgnoring(
                        target.method_5667(),
                        sender.method_5667()
                )) {
                    // Returning from the lambda skips only this recipient; the remaining ones
                    // still get the message.
                    return;
                }
            }

            target.method_7353(out, false);
        });

        // The log entry depends on method_9228 being a class_3222, not on sender.
        if (src.method_9228() instanceof class_3222 p) {
            LogManager.INSTANCE.logChat(p, raw);
        }
        ci.cancel();
    }
}
