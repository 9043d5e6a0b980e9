/* Part of the stand-in for the Paper server (stubs/): only what the Blockjagd Bingo plugin calls. */
package standin;

import io.papermc.paper.scoreboard.numbers.FixedFormat;
import java.util.Objects;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.ComponentLike;
import org.bukkit.scoreboard.Criteria;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.ScoreboardManager;

/** The scoreboard manager: hands out fresh {@link SimpleScoreboard}s; also makes criteria and fixed number formats. */
public final class Scoreboards implements ScoreboardManager {
    public Scoreboards() {}

    @Override public Scoreboard getNewScoreboard() { return new SimpleScoreboard(); }

    record Crit(String name) implements Criteria {}

    public static Criteria criteria(String name) { return new Crit(name); }

    record Fixed(Component component) implements FixedFormat {
        @Override public Component asComponent() { return component; }
    }

    public static FixedFormat fixed(ComponentLike component) {
        return new Fixed(Objects.requireNonNull(component, "component").asComponent());
    }
}
