/*
 * Replaces class_3082's method_13462 handler for direct messages. After a spam check, each target
 * is delivered to only if neither side ignores the other, unless the sender holds the bypass
 * permission. A delivery sends the received format to the target and the sent format back to the
 * source, logs it, and records sender and target as each other's last partner. The delivered
 * targets are then reported to ShadowChat listeners. If the sender can be spied on, a summary goes
 * to spying class_3222 instances outside the exchange. Both exits cancel the original handler.
 */
package org.rensalix.shadowchat.mixin.commands;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kotlin.Pair;

import net.minecraft.class_1657;
import net.minecraft.class_2168;
import net.minecraft.class_2561;
import net.minecraft.class_3082;
import net.minecraft.class_3222;
import net.minecraft.class_7471;

import org.rensalix.shadowchat.api.ShadowChat;
import org.rensalix.shadowchat.config.MessageManager;
import org.rensalix.shadowchat.manager.CommandFormatManager;
import org.rensalix.shadowchat.manager.IgnoreManager;
import org.rensalix.shadowchat.manager.LogManager;
import org.rensalix.shadowchat.manager.NicknameManager;
import org.rensalix.shadowchat.manager.ReplyManager;
import org.rensalix.shadowchat.manager.SpamManager;
import org.rensalix.shadowchat.manager.SpyManager;
import org.rensalix.shadowchat.utils.PermissionsSystem;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_3082.class)
public class MessageCommandMixin {
    @Inject(method = "method_13462(Lnet/minecraft/class_2168;Ljava/util/Collection;Lnet/minecraft/class_7471;)V",
            at = @At("HEAD"), cancellable = true)
    private static void shadowchat$customMsg(class_2168 src, Collection<class_3222> targets, class_7471 msg,
                                             CallbackInfo ci) {
        class_3222 sender = src.method_44023();

        // A blocked sender is warned and the call is cancelled before any target is handled, so no
        // target gets the message and nothing is logged or recorded for replies.
        if (sender != null && SpamManager.INSTANCE.shouldBlock(sender)) {
            SpamManager.INSTANCE.warn(sender);
            ci.cancel();
            return;
        }

        String raw = msg.method_46291().getString();
        // Without a class_3222 sender, the name falls back to src.method_9214, and the ignore
        // checks, reply tracking, listener call and spy copy are all skipped.
        String fromName = sender != null
                ? NicknameManager.INSTANCE.getDisplayName(sender)
                : src.method_9214();

        PermissionsSystem perms = new PermissionsSystem();
        boolean bypass = (sender != null)
                && perms.hasPermission(sender.method_5671(), "shadowchat.ignore.bypass");

        List<class_3222> delivered = new ArrayList<>();

        for (class_3222 t : targets) {
            // The two ignore directions are checked in order: if the target ignores the sender,
            // the sender gets ignoreMsgBlockedByTarget and the second check is never reached for
            // that target.
            if (sender != null && !bypass) {
                if (IgnoreManager.INSTANCE.isIgnoring(t.method_5667(), sender.method_5667())) {
                    sender.method_7353(MessageManager.INSTANCE.get(
                            sender,
                            "ignoreMsgBlockedByTarget",
                            new Pair<>(
                                    "target",
                                    t.method_5477().getString()
                            )
                    ), false);
                    // Both continue statements skip delivery, logging, reply tracking and the
                    // delivered list, so a blocked target leaves no trace besides the notice to
                    // the sender.
                    continue;
                }

                if (IgnoreManager.INSTANCE.isIgnoring(sender.method_5667(), t.method_5667())) {
                    sender.method_7353(MessageManager.INSTANCE.get(
                            sender,
                            "ignoreMsgYouIgnoring",
                            new Pair<>(
                                    "target",
                                    t.method_5477().getString()
                            )
                    ), false);
                    continue;
                }
            }

            // The nickname goes into the log and into the sent confirmation, while the ignore
            // notices above use method_5477.
            String toName = NicknameManager.INSTANCE.getDisplayName(t);
            t.method_7353(CommandFormatManager.INSTANCE.formatMsgReceived(t.method_5671(), fromName, raw), false);
            LogManager.INSTANCE.logPrivate(fromName, toName, raw);

            // The source gets one confirmation per delivered target, so messaging three targets
            // with none blocked yields three confirmations.
            src.method_9226(() -> CommandFormatManager.INSTANCE.formatMsgSent(src, toName, raw), false);

            if (sender != null) {
                // Reply pointers are overwritten on each delivery; for targets A then B, the
                // sender's last partner ends as B, and A and B both point back to the sender.
                ReplyManager.INSTANCE.setLast(sender, t);
                ReplyManager.INSTANCE.setLast(t, sender);
            }

            delivered.add(t);
        }

        // Listeners hear only about sends from a class_3222 that reached at least one target, and
        // their Throwables are swallowed so the spy copy and the cancel still run.
        if (sender != null && !delivered.isEmpty()) {
            try {
                ShadowChat.INSTANCE.get().firePrivateMessage(sender, delivered, raw);
            } catch (Throwable ignored) {}
        }

        if (sender != null && !delivered.isEmpty() && SpyManager.INSTANCE.canBeSpied(sender)) {
                // Targets are joined by method_5477 strings, so delivered targets A and B give "A,
                // B".
                String targetList = delivered.stream()
                    .map(class_1657::method_5477)
                    .map(class_2561::getString)
                    .collect(Collectors.joining(", "));

            class_2561 spyOut = CommandFormatManager.INSTANCE.formatSpy(src, fromName, targetList, raw);

            // Spies who already took part in the conversation don't get a copy.
            Objects.requireNonNull(sender.method_5682()).method_3760().method_14571()
                    .forEach(spy -> {
                        if (!SpyManager.INSTANCE.isSpying(spy)) return;
                            if (spy == sender || delivered.contains(spy)) return;
                        spy.method_7353(spyOut, false);
                    });
        }

        // Cancelling here also covers a run where every target was blocked, so the original
        // handler never delivers anything itself.
        ci.cancel();
    }
}
