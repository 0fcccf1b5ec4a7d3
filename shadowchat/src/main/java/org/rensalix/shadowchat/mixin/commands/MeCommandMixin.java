/*
 * Takes over class_3045's method_43645 handler. After a spam check, the handler formats the raw
 * text with formatMe and passes the result to each class_3222 from the source's
 * method_9211().method_3760().method_14571() chain. It skips any recipient that IgnoreManager
 * reports as ignoring the sender, unless the sender holds the bypass permission. It then logs the
 * text and cancels, so the original handler body never runs.
 */
package org.rensalix.shadowchat.mixin.commands;

import com.mojang.brigadier.context.CommandContext;

import net.minecraft.class_2168;
import net.minecraft.class_2561;
import net.minecraft.class_3045;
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

@Mixin(class_3045.class)
public class MeCommandMixin {
    @Inject(method = "method_43645(Lcom/mojang/brigadier/context/CommandContext;Lnet/minecraft/class_7471;)V",
            at = @At("HEAD"), cancellable = true)
    private static void shadowchat$customMeFormat(CommandContext<class_2168> ctx, class_7471 msg,
                                                  CallbackInfo ci) {
        class_2168 src = ctx.getSource();
        // sender can be null; when it is, the spam, bypass and ignore checks are all skipped and
        // every recipient gets the message.
        class_3222 sender = src.method_44023();

        // A blocked sender is warned and the call is cancelled before formatting, so nothing is
        // delivered or logged.
        if (sender != null && SpamManager.INSTANCE.shouldBlock(sender)) {
            SpamManager.INSTANCE.warn(sender);
            ci.cancel();
            return;
        }

        String raw = msg.method_46291().getString();
        class_2561 out = CommandFormatManager.INSTANCE.formatMe(src, raw);

        PermissionsSystem perms = new PermissionsSystem();
        // bypass is computed once before the loop, so the permission is checked once per command
        // rather than once per recipient.
        boolean bypass = (sender != null) &&
                perms.hasPermission(sender.method_5671(), "shadowchat.ignore.bypass");

        src.method_9211().method_3760().method_14571().forEach(target -> {
            if (sender != null && !bypass) {
                // Only the recipient-ignores-sender direction is checked here; a sender who
                // ignores a recipient still reaches them.
                if (IgnoreManager.INSTANCE.isIgnoring(
                        target.method_5667(),
                        sender.method_5667()
                )) {
                    // This return leaves the lambda for this recipient only; the forEach goes on
                    // with the next one.
                    return;
                }
            }

            target.method_7353(out, false);
        });

        // Logging keys off method_9228 rather than sender and runs only when that value is a
        // class_3222.
        if (src.method_9228() instanceof class_3222 p) {
            LogManager.INSTANCE.logChat(p, raw);
        }
        ci.cancel();
    }
}
