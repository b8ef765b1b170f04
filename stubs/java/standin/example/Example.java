// The example: the host's part, as the game would do it. Starts the mod through the loader stand-in,
// builds a small world and has two players lock, try and unlock a chest.
package standin.example;

import java.nio.file.Files;
import java.nio.file.Path;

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
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.solnetia.ultimate_key_lock.LockManager;

import standin.loader.FabricLoaderStandIn;

/**
 * Runs the loader entrypoints, builds a server in a temporary folder with two players and a chest,
 * and prints each step as Alice uses a trial key on it, Bob tries it, Alice uses the key again and
 * Bob tries once more; use clicks the block's top face at its centre.
 */
public final class Example {
    public static void main(String[] args) throws Exception {
        FabricLoaderStandIn.runEntrypoints();
        MinecraftServer server = new MinecraftServer(Files.createTempDirectory("ukl-world"));
        ServerLevel level = server.overworld();
        ServerPlayer alice = server.getPlayerList().placeNewPlayer("Alice");
        ServerPlayer bob = server.getPlayerList().placeNewPlayer("Bob");

        BlockPos chest = new BlockPos(0, 64, 0);
        level.setBlock(chest, Blocks.CHEST.defaultBlockState(), 3);
        System.out.println("A chest stands at " + chest);

        alice.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.TRIAL_KEY));
        InteractionResult lock = use(alice, chest);
        ItemStack key = alice.getItemInHand(InteractionHand.MAIN_HAND);
        System.out.println("Alice uses a trial key on it: " + lock + ", locked: " + LockManager.get(level).isLocked(chest));
        System.out.println("  her key: " + describe(key));

        InteractionResult open = use(bob, chest);
        System.out.println("Bob tries to open it: " + open + ", chest opened for Bob: " + (bob.getOpenContainer() != null));

        InteractionResult unlock = use(alice, chest);
        System.out.println("Alice uses her key again: " + unlock + ", locked: " + LockManager.get(level).isLocked(chest));
        System.out.println("  her key: " + describe(alice.getItemInHand(InteractionHand.MAIN_HAND)));

        use(bob, chest);
        System.out.println("Bob opens it now: " + (bob.getOpenContainer() != null));
        server.stopServer();
    }

    private static InteractionResult use(Player player, BlockPos pos) {
        Vec3 at = new Vec3(pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5);
        return player.useItemOn(InteractionHand.MAIN_HAND, new BlockHitResult(at, Direction.UP, pos, false));
    }

    private static String describe(ItemStack key) {
        Component name = key.get(DataComponents.CUSTOM_NAME);
        ItemLore lore = key.get(DataComponents.LORE);
        return "name " + (name == null ? "(none)" : "\"" + name.getString() + "\"")
                + ", lore " + (lore == null ? "(none)" : lore.lines().stream().map(Component::getString).toList())
                + ", rarity " + key.get(DataComponents.RARITY);
    }
}
