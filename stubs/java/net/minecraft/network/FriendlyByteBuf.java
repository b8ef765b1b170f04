// Stand-in for Minecraft (Mojang names): only what the mod, its mixins and the host's part call.
package net.minecraft.network;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.UUID;
import net.minecraft.core.BlockPos;

/** A byte buffer that is written to its end and read from its start. */
public class FriendlyByteBuf {
    private byte[] bytes = new byte[16];
    private int writerIndex;
    private int readerIndex;

    private ByteBuffer write(int n) {
        if (writerIndex + n > bytes.length) bytes = Arrays.copyOf(bytes, Math.max(bytes.length * 2, writerIndex + n));
        ByteBuffer b = ByteBuffer.wrap(bytes, writerIndex, n);
        writerIndex += n;
        return b;
    }

    private ByteBuffer read(int n) {
        if (readerIndex + n > writerIndex) throw new IndexOutOfBoundsException("Read past the end of the buffer");
        ByteBuffer b = ByteBuffer.wrap(bytes, readerIndex, n);
        readerIndex += n;
        return b;
    }

    public int readableBytes() { return writerIndex - readerIndex; }

    public void writeInt(int v) { write(4).putInt(v); }
    public int readInt() { return read(4).getInt(); }

    public void writeBoolean(boolean v) { write(1).put((byte) (v ? 1 : 0)); }
    public boolean readBoolean() { return read(1).get() != 0; }

    public void writeUUID(UUID id) {
        write(16).putLong(id.getMostSignificantBits()).putLong(id.getLeastSignificantBits());
    }

    public UUID readUUID() {
        ByteBuffer b = read(16);
        return new UUID(b.getLong(), b.getLong());
    }

    /**
     * Writes three 4-byte ints, 12 bytes in all, where Minecraft packs a BlockPos into one 8-byte
     * long.
     */
    public void writeBlockPos(BlockPos pos) { write(12).putInt(pos.getX()).putInt(pos.getY()).putInt(pos.getZ()); }

    public BlockPos readBlockPos() {
        ByteBuffer b = read(12);
        return new BlockPos(b.getInt(), b.getInt(), b.getInt());
    }
}
