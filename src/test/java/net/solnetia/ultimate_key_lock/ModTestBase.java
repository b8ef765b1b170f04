/*
 * Shared setup for the mod's tests. A static block runs the mod's entrypoints when the class
 * loads, and each test gets a new server on a JUnit temporary folder, with Alice and Bob joined.
 * The helpers place blocks and doors, read a block's OPEN property and drive right-clicks through
 * Player.useItemOn as the game would, so subclasses can assert on LockManager, sounds and block
 * states. The fields are reassigned for every test, and a subclass may replace server and level
 * itself when it restarts.
 */
package net.solnetia.ultimate_key_lock;

import java.nio.file.Path;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.loader.FabricLoaderStandIn;

/**
 * Starts the mod through the loader stand-in once, and for each test a server with a fresh world
 * that Alice and Bob join; the helpers act as the game does for a player.
 */
public abstract class ModTestBase {
    static {
        // Runs in a static initializer, so it happens once per class load rather than before each
        // test.
        FabricLoaderStandIn.runEntrypoints();
    }

    /**
     * JUnit makes a new empty folder for each test, so every server starts from a world with no
     * saved locks.
     */
    @TempDir
    protected Path worldFolder;
    protected MinecraftServer server;
    protected ServerLevel level;
    protected ServerPlayer alice;
    protected ServerPlayer bob;

    @BeforeEach
    void startServer() {
        server = new MinecraftServer(worldFolder);
        level = server.overworld();
        alice = server.getPlayerList().placeNewPlayer("Alice");
        bob = server.getPlayerList().placeNewPlayer("Bob");
    }

    @AfterEach
    void stopServer() {
        server.stopServer();
        // The language code is reset after each test, so a test that changes it cannot affect the
        // next.
        Minecraft.getInstance().options.languageCode = "en_us";
    }

    /**
     * Looked up from the current level on every call, so after a restart it returns the new
     * world's manager.
     */
    protected LockManager locks() {
        return LockManager.get(level);
    }

    protected static ItemStack key() {
        return new ItemStack(Items.TRIAL_KEY);
    }

    protected static ItemStack ominousKey() {
        return new ItemStack(Items.OMINOUS_TRIAL_KEY);
    }

    /**
     * Applies each entry in values to the default state, places the result with flag 3 and returns
     * the placed state. An empty map places the default state.
     */
    protected BlockState place(BlockPos pos, Block block, Map<Property<?>, ?> values) {
        BlockState state = block.defaultBlockState();
        for (Map.Entry<Property<?>, ?> e : values.entrySet()) {
            // The map's values are wildcards, so this cast is unchecked, and each value must match
            // its property's type.
            @SuppressWarnings("unchecked") Property<Object> property = (Property<Object>) e.getKey();
            state = state.setValue(property, e.getValue());
        }
        level.setBlock(pos, state, 3);
        return state;
    }

    /** A door whose lower half is at pos, facing the given way. */
    protected void placeDoor(BlockPos pos, Block door, Direction facing, DoorHingeSide hinge) {
        BlockState lower = place(pos, door, Map.of(BlockStateProperties.HORIZONTAL_FACING, facing, BlockStateProperties.DOOR_HINGE, hinge));
        // The upper half copies the lower half's facing and hinge and differs only in
        // DOUBLE_BLOCK_HALF. setBlock alone puts down only the lower half, so the upper half is
        // placed explicitly.
        level.setBlock(pos.above(), lower.setValue(BlockStateProperties.DOUBLE_BLOCK_HALF, DoubleBlockHalf.UPPER), 3);
    }

    protected static boolean isOpen(net.minecraft.world.level.Level level, BlockPos pos) {
        // getValue throws for a block without an OPEN property, so callers pass only doors,
        // trapdoors, gates and barrels.
        return level.getBlockState(pos).getValue(BlockStateProperties.OPEN);
    }

    /** The player right-clicks the block with what it holds in the main hand. */
    protected static InteractionResult use(Player player, BlockPos pos) {
        // Hits the centre of the block's top face, for example (0,64,0) becomes (0.5, 64.5, 0.5)
        // facing UP, with the hit marked as not inside the block.
        return player.useItemOn(InteractionHand.MAIN_HAND, new BlockHitResult(new Vec3(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5), Direction.UP, pos, false));
    }

    protected static InteractionResult useWith(Player player, ItemStack held, BlockPos pos) {
        // Replaces whatever the main hand held before the click.
        player.setItemInHand(InteractionHand.MAIN_HAND, held);
        return use(player, pos);
    }

    protected static ItemStack held(Player player) {
        return player.getItemInHand(InteractionHand.MAIN_HAND);
    }

    protected static String name(ItemStack stack) {
        Component name = stack.get(DataComponents.CUSTOM_NAME);
        // Returns null when the stack has no custom name, letting tests assert that none was set.
        return name == null ? null : name.getString();
    }
}
