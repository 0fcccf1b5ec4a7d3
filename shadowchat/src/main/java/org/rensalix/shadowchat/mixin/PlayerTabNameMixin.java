/*
 * When the tab flag in the chat-systems config is on, the head injection into class_3222's
 * method_14206 sets TabListManager's entryText as the return value, which skips the original body;
 * with the flag off, the original method runs unchanged.
 */
package org.rensalix.shadowchat.mixin;

import net.minecraft.class_2561;
import net.minecraft.class_3222;

import org.rensalix.shadowchat.config.ConfigManager;
import org.rensalix.shadowchat.manager.TabListManager;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_3222.class)
public abstract class PlayerTabNameMixin {

    @Inject(method = "method_14206()Lnet/minecraft/class_2561;", at = @At("HEAD"), cancellable = true)
    private void shadowchat$customTabName(CallbackInfoReturnable<class_2561> cir) {
        if (!ConfigManager.INSTANCE.getChatConfig().getChatSystems().getTab()) return;
        // Casting through Object is how a mixin reaches the instance it is applied to, because the
        // mixin class itself is not a class_3222.
        class_3222 self = (class_3222) (Object) this;
        cir.setReturnValue(TabListManager.INSTANCE.entryText(self));
    }
}
