// Stand-in for Minecraft (Mojang names): only what the mod, its mixins and the host's part call.
package net.minecraft.world.item.component;

import java.util.List;
import net.minecraft.network.chat.Component;

/**
 * Minecraft's ItemLore also holds styled lines.
 */
public record ItemLore(List<Component> lines) {
}
