/* Stand-in for Minecraft's SavedData: world data saved through its type's codec (stubs/, not the game's code). */
package net.minecraft.world.level.saveddata;

public abstract class SavedData {
    private boolean dirty;

    public void setDirty() {
        dirty = true;
    }

    public boolean isDirty() {
        return dirty;
    }

    /** Called by the data storage after a save. */
    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }
}
