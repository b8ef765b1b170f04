/*
 * Exercises the client side of locking. Sync packets fill ClientLockCache and
 * ClientEntityLockCache, so another client's click on a locked door or chest cart is consumed
 * without opening anything. A player who joins receives every lock together with its master-lock
 * and owner flags. A key in hand changes nothing on the client. A key reset touches only the
 * copies bound to the removed lock. The three packet codecs round trip their fields exactly.
 */
package net.solnetia.ultimate_key_lock;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.minecart.MinecartChest;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.solnetia.ultimate_key_lock.networking.EntityLockSyncPacket;
import net.solnetia.ultimate_key_lock.networking.KeyResetPacket;
import net.solnetia.ultimate_key_lock.networking.LockSyncPacket;

import org.junit.jupiter.api.Test;

/** Job 11: lock packets reach the clients, whose caches predict what a click does. */
class ClientSyncTest extends ModTestBase {
    private final BlockPos pos = new BlockPos(0, 64, 0);

    @Test
    void lockedDoorStaysShutOnAnotherClient() {
        placeDoor(pos, Blocks.OAK_DOOR, Direction.NORTH, DoorHingeSide.LEFT);
        useWith(alice, key(), pos);

        // Alice locked on the server, yet Bob's client already knows: its click is CONSUME and the
        // door in the client level stays shut.
        assertTrue(ClientLockCache.isLocked(pos));
        ClientPacketListener client = bob.connection.client;
        assertEquals(InteractionResult.CONSUME, use(client.player, pos));
        assertFalse(isOpen(client.level, pos));
    }

    @Test
    void joiningPlayerGetsEveryLockWithItsOwnFlag() {
        placeDoor(pos, Blocks.OAK_DOOR, Direction.NORTH, DoorHingeSide.LEFT);
        // Both the door and the cart are locked with ominous keys, which the assertions below show
        // as master locks.
        useWith(alice, ominousKey(), pos);
        MinecartChest cart = new MinecartChest(level);
        level.addFreshEntity(cart);
        alice.setItemInHand(InteractionHand.MAIN_HAND, ominousKey());
        alice.interactOn(cart, InteractionHand.MAIN_HAND);
        UUID id = cart.getUUID();

        // Leaving clears both caches, so what follows came with the joins.
        server.getPlayerList().remove(alice);
        assertFalse(ClientLockCache.isLocked(pos));
        assertFalse(ClientEntityLockCache.isLocked(id));

        // Carol never saw the earlier syncs, so the master-lock flag arrives with her join. She is
        // not the owner, so her isOwner is false.
        ClientPacketListener carol = server.getPlayerList().placeNewPlayer("Carol").connection.client;
        assertTrue(ClientLockCache.isMasterLock(pos));
        assertFalse(ClientLockCache.isOwner(pos));
        // clientCart builds a cart in Carol's level with the server cart's UUID, because the
        // entity cache is looked up by UUID.
        assertEquals(InteractionResult.CONSUME, carol.player.interactOn(clientCart(carol, id), InteractionHand.MAIN_HAND));
        assertNull(carol.player.getOpenContainer());

        // The owner's client is let through its master locks.
        ClientPacketListener owner = server.getPlayerList().placeNewPlayer("Alice").connection.client;
        use(owner.player, pos);
        assertTrue(isOpen(owner.level, pos));
        // The rejoined owner gets SUCCESS where Carol got CONSUME, and the door opens in the
        // owner's client level.
        assertEquals(InteractionResult.SUCCESS, owner.player.interactOn(clientCart(owner, id), InteractionHand.MAIN_HAND));
    }

    @Test
    void heldKeyAndItemsDoNothingOnTheClient() {
        placeDoor(pos, Blocks.OAK_DOOR, Direction.NORTH, DoorHingeSide.LEFT);
        ClientPacketListener client = bob.connection.client;
        // The server decides what a key does: an unlocked door stays shut on the client too.
        assertEquals(InteractionResult.CONSUME, useWith(client.player, key(), pos));
        assertFalse(isOpen(client.level, pos));

        BlockPos chest = pos.offset(2, 0, 0);
        place(chest, Blocks.CHEST, Map.of());
        useWith(alice, key(), chest);
        // Clicks on the north face of the chest at (2, 64, 0), where a stone or an item frame
        // could be placed against it.
        BlockHitResult side = new BlockHitResult(new Vec3(2.5, 64.5, 0), Direction.NORTH, chest, false);
        for (Item item : List.of(Items.STONE, Items.ITEM_FRAME)) {
            client.player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(item));
            // Neither a block nor a hanging item is placed from the off hand on the client, and
            // the stack keeps its single item.
            assertEquals(InteractionResult.PASS, client.player.useItemOn(InteractionHand.OFF_HAND, side));
            assertEquals(1, client.player.getItemInHand(InteractionHand.OFF_HAND).getCount());
        }
    }

    @Test
    void keyResetStripsTheClientsCopies() {
        MinecartChest cart = new MinecartChest(level);
        level.addFreshEntity(cart);
        alice.setItemInHand(InteractionHand.MAIN_HAND, key());
        alice.interactOn(cart, InteractionHand.MAIN_HAND);
        Inventory inv = alice.connection.client.player.getInventory();
        // Slot 1 holds a copy of the key bound to the cart. Slot 2 holds a copy of the second key,
        // bound to the chest.
        inv.setItem(1, held(alice).copy());
        place(pos, Blocks.CHEST, Map.of());
        useWith(alice, key(), pos);
        inv.setItem(2, held(alice).copy());

        // Removing the cart resets only the copies of its own key.
        cart.discard();
        ItemStack reset = inv.getItem(1);
        assertNull(reset.get(DataComponents.CUSTOM_NAME));
        assertNull(reset.get(DataComponents.LORE));
        assertNull(reset.get(DataComponents.RARITY));
        // The custom data is kept while name, lore and rarity go, and the chest key in slot 2
        // keeps its name.
        assertNotNull(reset.get(DataComponents.CUSTOM_DATA));
        assertNotNull(inv.getItem(2).get(DataComponents.CUSTOM_NAME));
    }

    @Test
    void packetCodecsRoundTripTheirFields() {
        UUID id = UUID.randomUUID();
        // Two sets of flags, so that any two swapped flags show.
        for (boolean[] f : new boolean[][] {{true, false, true}, {false, true, true}}) {
            // A negative y checks that signed coordinates survive encoding.
            roundTrip(LockSyncPacket.CODEC, new LockSyncPacket(new BlockPos(1, -2, 3), f[0], f[1], f[2]));
            roundTrip(EntityLockSyncPacket.CODEC, new EntityLockSyncPacket(id, f[0], f[1], f[2]));
        }
        roundTrip(KeyResetPacket.CODEC, new KeyResetPacket(42));
    }

    private static MinecartChest clientCart(ClientPacketListener client, UUID id) {
        MinecartChest cart = new MinecartChest(client.level);
        cart.setUUID(id);
        return cart;
    }

    private static <T> void roundTrip(StreamCodec<FriendlyByteBuf, T> codec, T value) {
        // Encodes, then decodes from the same buffer. The decoded value must equal the original
        // and every written byte must be read, so no field is left over or missed.
        FriendlyByteBuf buf = new FriendlyByteBuf();
        codec.encode(buf, value);
        assertEquals(value, codec.decode(buf));
        assertEquals(0, buf.readableBytes());
    }
}
