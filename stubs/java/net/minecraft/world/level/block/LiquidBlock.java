// Stand-in for Minecraft (Mojang names): only what the mod, its mixins and the host's part call.
package net.minecraft.world.level.block;

/** A fluid's source block. */
public class LiquidBlock extends Block {
}
