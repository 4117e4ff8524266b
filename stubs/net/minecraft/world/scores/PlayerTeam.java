/* Stand-in for Minecraft's PlayerTeam: name, prefix, colour, friendly fire and member names (stubs/, not the game's code). */
package net.minecraft.world.scores;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;

import net.minecraft.network.chat.Component;

public class PlayerTeam {
    private final String name;
    private final Set<String> players = new LinkedHashSet<>();
    private Component playerPrefix = Component.literal("");
    private Optional<TeamColor> color = Optional.empty();
    private boolean allowFriendlyFire = true;

    public PlayerTeam(String name) {
        this.name = name;
    }

    public String getName() { return name; }

    /** The live set of entry names on this team. */
    public Collection<String> getPlayers() { return players; }

    public void setPlayerPrefix(Component prefix) { this.playerPrefix = prefix; }
    public Component getPlayerPrefix() { return playerPrefix; }
    public void setColor(Optional<TeamColor> color) { this.color = color; }
    public void setAllowFriendlyFire(boolean allow) { this.allowFriendlyFire = allow; }
}
