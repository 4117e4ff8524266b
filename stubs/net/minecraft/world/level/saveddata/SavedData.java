/* Stand-in for Minecraft's SavedData: world data saved through its type's codec (stubs/, not the game's code). */
package net.minecraft.world.level.saveddata;

public abstract class SavedData {
    /** Every loaded SavedData is saved when the server stops, so the mark needs no record here. */
    public void setDirty() {}
}
