/*
 * Rewrites advancement announcements. The broadcast call inside method_53637 is redirected so that
 * the text sent out is built by AdvancementFormatManager from the vanilla message and the
 * tracker's player. The boolean argument passes through unchanged.
 */
package org.rensalix.shadowchat.mixin;

import net.minecraft.class_2561;
import net.minecraft.class_2985;
import net.minecraft.class_3222;
import net.minecraft.class_3324;

import org.rensalix.shadowchat.manager.AdvancementFormatManager;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(class_2985.class)
public abstract class PlayerAdvancementTrackerMixin {
    /**
     * The tracker's own class_3222. The redirect passes it to the formatter with each message.
     */
    @Shadow @Final private class_3222 field_13391;

    /**
     * The advancement line goes out in the advancementFormats template of its frame.
     */
    @Redirect(method = "method_53637(Lnet/minecraft/class_8779;Lnet/minecraft/class_185;)V",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/class_3324;method_43514(Lnet/minecraft/class_2561;Z)V")
    )
    private void shadowchat$formatAdvancement(class_3324 pm, class_2561 vanillaMsg, boolean b) {
        // Only the text is swapped. The call still goes to the same receiver once, with the same
        // flag.
        pm.method_43514(AdvancementFormatManager.INSTANCE.formatFromVanilla(field_13391, vanillaMsg), b);
    }
}
