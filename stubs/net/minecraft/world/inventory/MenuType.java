/* Stand-in for Minecraft's MenuType: the one menu layout this mod uses (stubs/, not the game's code). */
package net.minecraft.world.inventory;

public final class MenuType {
    /** A six-row chest window (54 slots) above the player's inventory. */
    public static final MenuType GENERIC_9x6 = new MenuType();

    private MenuType() {}
}
