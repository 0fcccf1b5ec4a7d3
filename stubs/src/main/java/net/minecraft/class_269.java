// Stand-in for Minecraft 1.21.1: Scoreboard (teams only).
package net.minecraft;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class class_269 {
    /**
     * Teams here are kept sorted by name, where Minecraft's Scoreboard gives them in no set order.
     */
    private final Map<String, class_268> teams = new TreeMap<>();
    private final Map<String, class_268> teamsByHolder = new HashMap<>();

    public class_268 method_1153(String name) { return teams.get(name); }

    public class_268 method_1171(String name) {
        if (teams.containsKey(name)) throw new IllegalArgumentException("A team with the name '" + name + "' already exists!");
        class_268 team = new class_268(name);
        teams.put(name, team);
        return team;
    }

    public void method_1191(class_268 team) {
        teams.remove(team.method_1197());
        team.method_1204().forEach(teamsByHolder::remove);
    }

    public class_268 method_1164(String holder) { return teamsByHolder.get(holder); }

    public boolean method_1172(String holder, class_268 team) {
        class_268 previous = teamsByHolder.get(holder);
        if (previous == team) return false;
        if (previous != null) method_1157(holder, previous);
        teamsByHolder.put(holder, team);
        team.players().add(holder);
        return true;
    }

    public void method_1157(String holder, class_268 team) {
        if (teamsByHolder.get(holder) != team) {
            throw new IllegalStateException("Player is either on another team or not on any team. Cannot remove from team '" + team.method_1197() + "'.");
        }
        teamsByHolder.remove(holder);
        team.players().remove(holder);
    }

    /** Every team, sorted by name as the tab list sorts them. */
    public Collection<class_268> getTeams() { return teams.values(); }
}
