/*
 * Rewrites the first argument of translatable text whose key starts with the mod's format prefix,
 * so a block name shown inside those messages is reshaped for the current language. A mixin into
 * TranslatableContents hooks the argument lookup and passes the name text to NameTransformUtil,
 * with double-door and double-trapdoor keys marked plural.
 */
package net.solnetia.ultimate_key_lock.mixin;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.solnetia.ultimate_key_lock.NameTransformUtil;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(TranslatableContents.class)
public class KeyNameTransformMixin {
    private static final String PREFIX = "key.ultimate_key_lock.format.";

    @Shadow private String key;

    /**
     * Runs after the original lookup returns, so the resolved argument is available to read or
     * replace.
     */
    @Inject(method = "getArgument", at = @At("RETURN"), cancellable = true)
    private void ukl_transformArg(int index, CallbackInfoReturnable<FormattedText> cir) {
        if (index != 0) return;
        if (!key.startsWith(PREFIX)) return;

        FormattedText original = cir.getReturnValue();
        if (original instanceof Component nameComponent) {
            String lang = NameTransformUtil.getCurrentLanguage();
            // English needs no change for single blocks, so only the plural double-door and
            // double-trapdoor keys go on to be transformed.
            if (lang.equals("en_us") && !key.contains("double_door") && !key.contains("double_trapdoor")) {
                return;
            }
            boolean isPlural = key.contains("double_door") || key.contains("double_trapdoor");
            String transformed = NameTransformUtil.transformName(nameComponent.getString(), lang, isPlural);
            // A literal replacement drops the original component's structure, so it is swapped in
            // only when the text actually differs.
            if (!transformed.equals(nameComponent.getString())) {
                cir.setReturnValue(Component.literal(transformed));
            }
        }
    }
}
