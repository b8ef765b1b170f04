/*
 * Sends a block's lock state from server to client: the block position and three flags travel as
 * one custom payload in the play phase. It mirrors the entity lock packet but keys on BlockPos
 * instead of a UUID, under its own identifier so the two are told apart.
 */
package net.solnetia.ultimate_key_lock.networking;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Server → Client: inform the client of the current lock state for a block.
 */
public record LockSyncPacket(BlockPos pos, boolean locked, boolean isMaster, boolean isOwner)
        implements CustomPacketPayload {

    public static final Type<LockSyncPacket> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("ultimate_key_lock", "lock_sync"));

    public static final StreamCodec<FriendlyByteBuf, LockSyncPacket> CODEC = StreamCodec.of(
            (buf, pkt) -> {
                // Write order (position, locked, isMaster, isOwner) must match the reader's
                // constructor argument order below.
                buf.writeBlockPos(pkt.pos);
                buf.writeBoolean(pkt.locked);
                buf.writeBoolean(pkt.isMaster);
                buf.writeBoolean(pkt.isOwner);
            },
            (buf) -> new LockSyncPacket(buf.readBlockPos(), buf.readBoolean(), buf.readBoolean(), buf.readBoolean())
    );

    @Override
    public Type<LockSyncPacket> type() {
        return TYPE;
    }

    public static void register() {
        PayloadTypeRegistry.clientboundPlay().register(TYPE, CODEC);
    }
}
