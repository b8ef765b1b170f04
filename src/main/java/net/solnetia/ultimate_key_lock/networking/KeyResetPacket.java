/*
 * Tells the client that a key was reset, sending only the key's int id as a clientbound play-phase
 * custom payload; register() binds TYPE to CODEC so the payload can be encoded and decoded.
 */
package net.solnetia.ultimate_key_lock.networking;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * S → C: key reset notification carrying the id of the key.
 */
public record KeyResetPacket(int keyId) implements CustomPacketPayload {

    public static final Type<KeyResetPacket> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("ultimate_key_lock", "key_reset"));

    public static final StreamCodec<FriendlyByteBuf, KeyResetPacket> CODEC =
            StreamCodec.of(
                    (buf, val) -> buf.writeInt(val.keyId),
                    buf -> new KeyResetPacket(buf.readInt())
            );

    @Override
    public Type<KeyResetPacket> type() {
        return TYPE;
    }

    public static void register() {
        PayloadTypeRegistry.clientboundPlay().register(TYPE, CODEC);
    }
}
