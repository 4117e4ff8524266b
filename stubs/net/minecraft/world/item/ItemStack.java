/*
 * Stand-in for Minecraft's ItemStack, written for this mod's callers (stubs/, not the game's code):
 * an item, a count (at most 64 per slot here) and data components (only a custom name is used).
 */
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

public final class ItemStack {
    private static final Item AIR = new Item(Identifier.fromNamespaceAndPath("minecraft", "air"));

    public static final ItemStack EMPTY = new ItemStack(AIR, 0);

    /**
     * Count as a VarInt (0 for an empty stack, which ends it), then the item id and the custom name
     * (its text) when there is one. Empty stacks keep their place in a list.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC = StreamCodec.ofMember(
            (stack, buf) -> {
                if (stack.isEmpty()) {
                    buf.writeVarInt(0);
                    return;
                }
                buf.writeVarInt(stack.count);
                buf.writeUtf(BuiltInRegistries.ITEM.getKey(stack.item).toString(), 256);
                Component name = stack.get(DataComponents.CUSTOM_NAME);
                buf.writeBoolean(name != null);
                if (name != null) buf.writeUtf(name.getString(), 32767);
            },
            buf -> {
                int count = buf.readVarInt();
                if (count <= 0) return EMPTY;
                Identifier id = Identifier.parse(buf.readUtf(256));
                Item item = BuiltInRegistries.ITEM.getValue(id);
                if (item == null) throw new IllegalArgumentException("Unknown item " + id);
                ItemStack stack = new ItemStack(item, count);
                if (buf.readBoolean()) stack.set(DataComponents.CUSTOM_NAME, Component.literal(buf.readUtf(32767)));
                return stack;
            });

    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components = new HashMap<>();

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public boolean isEmpty() {
        return item == AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? AIR : item;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        if (this != EMPTY) this.count = count;
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        setCount(count - amount);
    }

    public int getMaxStackSize() {
        return 64;
    }

    /** Takes up to amount off this stack into a new one. */
    public ItemStack split(int amount) {
        int n = Math.min(amount, getCount());
        ItemStack taken = copyWithCount(n);
        shrink(n);
        return taken;
    }

    public ItemStack copy() {
        return isEmpty() ? EMPTY : copyWithCount(count);
    }

    private ItemStack copyWithCount(int n) {
        if (n <= 0 || isEmpty()) return EMPTY;
        ItemStack copy = new ItemStack(item, n);
        copy.components.putAll(components);
        return copy;
    }

    public boolean is(Item item) {
        return getItem() == item;
    }

    public <T> void set(DataComponentType<T> type, T value) {
        if (this == EMPTY) return;
        if (value == null) components.remove(type); else components.put(type, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<T> type) {
        return (T) components.get(type);
    }

    /** The custom name, or the item's name. */
    public Component getHoverName() {
        Component name = get(DataComponents.CUSTOM_NAME);
        return name != null ? name : getItem().getName();
    }

    /** Same item and same components (counts may differ). */
    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem() && a.components.equals(b.components);
    }

    /** Both empty, or same item, count and components. */
    public static boolean matches(ItemStack a, ItemStack b) {
        if (a.isEmpty() || b.isEmpty()) return a.isEmpty() && b.isEmpty();
        return a.count == b.count && isSameItemSameComponents(a, b);
    }

    @Override
    public String toString() {
        return getCount() + " " + getHoverName().getString();
    }
}
