// Stand-in for Fabric API: only what the mod and the game stand-in call.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;

public final class ClientPlayNetworking {
    private static final Map<CustomPacketPayload.Type<?>, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type, handler) == null;
    }

    /** A client receives a payload's bytes: it decodes them with the registered codec and calls the receiver, if any. */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void receive(ClientPacketListener client, CustomPacketPayload.Type<T> type, FriendlyByteBuf buf) {
        T payload = PayloadTypeRegistry.clientboundPlay().get(type).decode(buf);
        PlayPayloadHandler<T> handler = (PlayPayloadHandler<T>) RECEIVERS.get(type);
        if (handler != null) {
            // The handler runs at once on the sender's thread, inside ServerPlayNetworking.send,
            // while Fabric runs client payload handlers on the client thread after the packet
            // arrives.
            handler.receive(payload, new Context() {
                @Override
                public Player player() { return client.player; }

                @Override
                public Minecraft client() { return Minecraft.getInstance(); }
            });
        }
    }

    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public interface Context {
        Player player();

        Minecraft client();
    }
}
