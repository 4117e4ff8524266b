/* Stand-in for Minecraft's Scoreboard: teams and which team each entry is on (stubs/, not the game's code). */
package net.minecraft.world.scores;

import java.util.HashMap;
import java.util.Map;

public class Scoreboard {
    private final Map<String, PlayerTeam> teams = new HashMap<>();
    private final Map<String, PlayerTeam> teamOf = new HashMap<>();

    /** Null when there is no team with that name. */
    public PlayerTeam getPlayerTeam(String name) {
        return teams.get(name);
    }

    /** Fails when the name is taken. */
    public PlayerTeam addPlayerTeam(String name) {
        if (teams.containsKey(name)) throw new IllegalArgumentException("Team " + name + " already exists");
        PlayerTeam team = new PlayerTeam(name);
        teams.put(name, team);
        return team;
    }

    public void removePlayerTeam(PlayerTeam team) {
        if (teams.get(team.getName()) != team) return;
        teams.remove(team.getName());
        for (String entry : team.getPlayers()) teamOf.remove(entry);
        team.getPlayers().clear();
    }

    /** Null when the entry is on no team. */
    public PlayerTeam getPlayersTeam(String entry) {
        return teamOf.get(entry);
    }

    /** Moves the entry onto the team, leaving any other team first. */
    public boolean addPlayerToTeam(String entry, PlayerTeam team) {
        if (teamOf.get(entry) == team) return false;
        removePlayerFromTeam(entry);
        teamOf.put(entry, team);
        team.getPlayers().add(entry);
        return true;
    }

    public boolean removePlayerFromTeam(String entry) {
        PlayerTeam team = teamOf.remove(entry);
        if (team == null) return false;
        team.getPlayers().remove(entry);
        return true;
    }
}
