package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.FriendlyByteBuf;

/** Stand-in for Minecraft's basic codecs. */
public final class ByteBufCodecs {

    /**
     * No length cap here, unlike the real STRING_UTF8.
     */
    public static final StreamCodec<ByteBuf, String> STRING_UTF8 = StreamCodec.of(
            (buf, s) -> new FriendlyByteBuf(buf).writeUtf(s), buf -> new FriendlyByteBuf(buf).readUtf());
    public static final StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
    public static final StreamCodec<ByteBuf, Byte> BYTE = StreamCodec.of((buf, b) -> buf.writeByte(b), ByteBuf::readByte);

    private ByteBufCodecs() {}
}
