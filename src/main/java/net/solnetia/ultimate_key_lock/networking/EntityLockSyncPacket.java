/*
 * Carries one entity's lock state from server to client as a custom payload: the entity's UUID
 * plus three flags, serialized by a fixed-order codec and registered for the clientbound play
 * phase. The record's type() hands the shared TYPE to the networking layer, and register() pairs
 * that TYPE with CODEC.
 */
package net.solnetia.ultimate_key_lock.networking;

import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Server → Client: inform the client of an entity's effective lock state.
 *
 * <p>{@code isOwner} indicates whether the receiving player is the master-lock owner of
 * this entity.
 */
public record EntityLockSyncPacket(UUID entityId, boolean locked, boolean isMaster, boolean isOwner)
        implements CustomPacketPayload {

    public static final Type<EntityLockSyncPacket> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("ultimate_key_lock", "entity_lock_sync"));

    public static final StreamCodec<FriendlyByteBuf, EntityLockSyncPacket> CODEC = StreamCodec.of(
            (buf, pkt) -> {
                // The reader below must consume fields in this exact order: UUID first, then
                // locked, isMaster, isOwner. Swapping any write would silently mix up the three
                // flags, since all three are plain booleans.
                buf.writeUUID(pkt.entityId);
                buf.writeBoolean(pkt.locked);
                buf.writeBoolean(pkt.isMaster);
                buf.writeBoolean(pkt.isOwner);
            },
            (buf) -> new EntityLockSyncPacket(buf.readUUID(), buf.readBoolean(), buf.readBoolean(), buf.readBoolean())
    );

    @Override
    public Type<EntityLockSyncPacket> type() {
        return TYPE;
    }

    public static void register() {
        PayloadTypeRegistry.clientboundPlay().register(TYPE, CODEC);
    }
}
