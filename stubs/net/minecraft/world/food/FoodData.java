/* Stand-in for Minecraft's FoodData: a player's food level, 20 when full (stubs/, not the game's code). */
package net.minecraft.world.food;

public class FoodData {
    private int foodLevel = 20;

    public int getFoodLevel() {
        return foodLevel;
    }
}
