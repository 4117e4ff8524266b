/*
 * Stand-in for Minecraft's RegistryFriendlyByteBuf, written for this mod's callers (stubs/, not the
 * game's code): the game's wire primitives over a netty ByteBuf.
 */
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class RegistryFriendlyByteBuf {
    private final ByteBuf buf;

    public RegistryFriendlyByteBuf(ByteBuf buf) {
        this.buf = buf;
    }

    public int readableBytes() { return buf.readableBytes(); }

    public void writeBoolean(boolean value) { buf.writeBoolean(value); }
    public boolean readBoolean() { return buf.readBoolean(); }
    public void writeInt(int value) { buf.writeInt(value); }
    public int readInt() { return buf.readInt(); }
    public void writeFloat(float value) { buf.writeFloat(value); }
    public float readFloat() { return buf.readFloat(); }

    public void writeUUID(UUID id) {
        buf.writeLong(id.getMostSignificantBits());
        buf.writeLong(id.getLeastSignificantBits());
    }

    public UUID readUUID() {
        return new UUID(buf.readLong(), buf.readLong());
    }

    /** Seven bits per byte, low bits first; at most 5 bytes. */
    public void writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            buf.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buf.writeByte(value);
    }

    public int readVarInt() {
        int value = 0;
        for (int i = 0; i < 5; i++) {
            byte b = buf.readByte();
            value |= (b & 0x7F) << (7 * i);
            if ((b & 0x80) == 0) return value;
        }
        throw new IllegalArgumentException("VarInt longer than 5 bytes");
    }

    /** Seven bits per byte, low bits first; at most 10 bytes. */
    public void writeVarLong(long value) {
        while ((value & ~0x7FL) != 0) {
            buf.writeByte((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buf.writeByte((int) value);
    }

    public long readVarLong() {
        long value = 0;
        for (int i = 0; i < 10; i++) {
            byte b = buf.readByte();
            value |= (long) (b & 0x7F) << (7 * i);
            if ((b & 0x80) == 0) return value;
        }
        throw new IllegalArgumentException("VarLong longer than 10 bytes");
    }

    /** VarInt byte length, then UTF-8; fails when the string is longer than max characters. */
    public void writeUtf(String s, int max) {
        if (s.length() > max) throw new IllegalArgumentException("String too long (" + s.length() + " > " + max + ")");
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        if (bytes.length > max * 3) throw new IllegalArgumentException("String too long (" + bytes.length + " bytes)");
        writeVarInt(bytes.length);
        buf.writeBytes(bytes);
    }

    /** Fails when the encoded string is longer than max characters. */
    public String readUtf(int max) {
        int length = readVarInt();
        if (length < 0 || length > max * 3) throw new IllegalArgumentException("String length " + length + " out of bounds for max " + max);
        if (length > buf.readableBytes()) throw new IllegalArgumentException("String length " + length + " past the end of the buffer");
        byte[] bytes = new byte[length];
        buf.readBytes(bytes);
        String s = new String(bytes, StandardCharsets.UTF_8);
        if (s.length() > max) throw new IllegalArgumentException("String too long (" + s.length() + " > " + max + ")");
        return s;
    }
}
