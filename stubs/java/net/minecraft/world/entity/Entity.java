// Stand-in for Minecraft (Mojang names): only what the mod, its mixins and the host's part call.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Entity {
    private final EntityType<?> type;
    private final Level level;
    private UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private RemovalReason removalReason;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() { return type; }
    public Level level() { return level; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    /** Entities here do not turn: every one faces south (yaw 0). */
    public float getYRot() { return 0; }
    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }
    public boolean isRemoved() { return removalReason != null; }
    public boolean isAlive() { return removalReason == null; }
    public RemovalReason getRemovalReason() { return removalReason; }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public InteractionResult interact(Player player, InteractionHand hand, Vec3 location) {
        return InteractionResult.PASS;
    }

    /** Removes the entity from its level for good. */
    public void discard() {
        remove(RemovalReason.DISCARDED);
    }

    /** Takes the entity out of its level, for good or to be loaded again, as the reason says. */
    public void remove(RemovalReason reason) {
        // A later removal overwrites the reason; Minecraft keeps the first.
        removalReason = reason;
        level.removeEntity(this);
    }

    public enum RemovalReason {
        DISCARDED(true),
        UNLOADED_TO_CHUNK(false);

        private final boolean destroy;

        RemovalReason(boolean destroy) {
            this.destroy = destroy;
        }

        public boolean shouldDestroy() { return destroy; }
    }
}
