// Stand-in for Minecraft (Mojang names): only what the mod, its mixins and the host's part call.
package net.minecraft.world.entity.vehicle.boat;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class ChestBoat extends AbstractChestBoat {
    public ChestBoat(Level level) {
        // Always oak; Minecraft's constructor also takes the type and drop item.
        super(EntityType.OAK_CHEST_BOAT, level);
    }
}
