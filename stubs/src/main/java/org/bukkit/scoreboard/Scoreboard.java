/* Part of the stand-in for the Paper server (stubs/): only what the Blockjagd Bingo plugin calls. */
package org.bukkit.scoreboard;

import java.util.Set;
import net.kyori.adventure.text.Component;

public interface Scoreboard {
    Objective registerNewObjective(String name, Criteria criteria, Component displayName);

    Team registerNewTeam(String name);

    Team getTeam(String name);

    Set<Team> getTeams();

    Objective getObjective(String name);

    void resetScores(String entry);
}
