// Stand-in for Minecraft (Mojang names): only what the mod, its mixins and the host's part call.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

public final class BlockStateProperties {
    /**
     * A property here carries only its name; in Minecraft, each also lists its allowed values.
     */
    public static final Property<Boolean> OPEN = new Property<>("open");
    public static final Property<Boolean> TRIGGERED = new Property<>("triggered");
    public static final Property<Boolean> EXTENDED = new Property<>("extended");
    public static final Property<Direction> FACING = new Property<>("facing");
    public static final Property<Direction> HORIZONTAL_FACING = new Property<>("facing");
    public static final Property<ChestType> CHEST_TYPE = new Property<>("type");
    public static final Property<DoorHingeSide> DOOR_HINGE = new Property<>("hinge");
    public static final Property<DoubleBlockHalf> DOUBLE_BLOCK_HALF = new Property<>("half");
    public static final Property<Half> HALF = new Property<>("half");
    public static final Property<Boolean> WATERLOGGED = new Property<>("waterlogged");
}
