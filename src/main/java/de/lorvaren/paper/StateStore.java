/*
 * Writes one round, together with the lobby position, to a YAML file, and reads it back. The round
 * is rebuilt only when its fields pass consistency checks against each other. Loading fills a
 * fresh Round field by field and then checks the members, each team's progress, and the round as a
 * whole. Any failed check throws, so no partly restored round is returned. Record context and
 * events go through RecordStore's helpers and are written and read only when a context exists.
 * Saving uses the same temp-file-then-atomic-move write as RecordStore.
 */
package de.lorvaren.paper;

import de.lorvaren.RecordBook;
import de.lorvaren.Round;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

/** Persists one resumable round and restores it only after validation. */
public final class StateStore {
    /**
     * Pairs the round with the lobby block coordinates that are stored next to it under "lobby".
     */
    public record Snapshot(Round round, int x, int y, int z) {}

    /**
     * Unlike RecordStore.load, a missing file is not turned into a default here; the load call
     * throws instead.
     */
    public static Snapshot load(Path path) throws Exception {
        YamlConfiguration y = new YamlConfiguration();
        y.load(path.toFile());
        if (y.getInt("format") != 1) throw new IOException("Unbekanntes Spielstandformat");
        Round r = new Round();
        // A missing or unknown "mode" or "phase" makes Enum.valueOf throw, which aborts the load.
        r.mode = Round.Mode.valueOf(y.getString("mode"));
        r.phase = Round.Phase.valueOf(y.getString("phase"));
        r.seed = y.getLong("seed");
        r.elapsedTicks = y.getLong("elapsed-ticks");
        r.deck = new ArrayList<>(y.getStringList("deck"));
        r.banned = new LinkedHashSet<>(y.getStringList("banned"));
        r.finishOrder = new ArrayList<>(y.getStringList("finish-order"));
        // Records are optional. Without a context section, recordEligible and recordEvents keep
        // whatever the new Round starts with.
        ConfigurationSection context = y.getConfigurationSection("records.context");
        if (context != null) {
            r.recordContext = RecordStore.decodeContext(context.getValues(false));
            r.recordEligible = y.getBoolean("records.eligible", false);
            // Events are keyed by their id, so a later event with a repeated id replaces the
            // earlier one.
            for (Map<?, ?> raw : y.getMapList("records.events")) {
                RecordBook.Entry entry = RecordStore.decodeEntry(raw);
                // Each event must belong to the same round as the context, so events from another
                // round cannot be mixed in.
                if (!entry.roundId().equals(r.recordContext.roundId())) throw new IOException("Rekord gehört zu einer anderen Runde");
                r.recordEvents.put(entry.id(), entry);
            }
        }

        ConfigurationSection members = y.getConfigurationSection("members");
        if (members != null) for (String id : members.getKeys(false)) {
            // Rejects keys that are not valid UUIDs
            UUID.fromString(id);
            // Each member must map to one of the known team colors.
            String team = members.getString(id);
            if (!Round.COLORS.contains(team)) throw new IOException("Unbekanntes Team");
            r.members.put(id, team);
        }

        // Every color in Round.COLORS is read, whether or not the file has a section for it. An
        // absent section gives empty lists and the -1 defaults.
        for (String color : Round.COLORS) {
            String key = "teams." + color;
            Round.Team t = r.teams.get(color);
            t.collected.addAll(y.getStringList(key + ".collected"));
            t.offers = new ArrayList<>(y.getStringList(key + ".offers"));
            // Empty strings mark vacant offer slots and are left out of the uniqueness and deck
            // checks.
            List<String> actualOffers = t.offers.stream().filter(i -> !i.isEmpty()).toList();
            // Offers are either absent or exactly five slots. The filled slots must be distinct,
            // in the deck, not banned, and not already collected. For example,
            // ["a","","b","c","d"] passes when a to d meet these rules, while a list of four slots
            // fails.
            if ((!t.offers.isEmpty() && t.offers.size() != 5) ||
                    new HashSet<>(actualOffers).size() != actualOffers.size() ||
                    !r.deck.containsAll(actualOffers) ||
                    actualOffers.stream().anyMatch(r.banned::contains) ||
                    actualOffers.stream().anyMatch(t.collected::contains)) throw new IOException("Ungültige Sammelangebote");
            // A recent-found slot that fails its checks is silently dropped, not treated as an
            // error. The item must be in the deck and collected, and its tick must lie between 0
            // and elapsedTicks, where a missing tick reads as -1.
            for (int slot = 0; slot < 5; slot++) {
                String found = y.getString(key + ".recent-found." + slot + ".item");
                long at = y.getLong(key + ".recent-found." + slot + ".tick", -1);
                if (found != null && r.deck.contains(found) && t.collected.contains(found) && at >= 0 && at <= r.elapsedTicks) {
                    t.recentFound.put(slot, found); t.foundTicks.put(slot, at);
                }
            }
            t.selected = y.getInt(key + ".selected", -1);
            t.focusedLine = y.getInt(key + ".focused-line", -1);
            t.finishTick = y.getLong(key + ".finish-tick", -1);
            // -1 means nothing selected or focused. Otherwise the selection indexes the five offer
            // slots (0 to 4), and the focused line must lie between 0 and 11.
            if (!r.deck.containsAll(t.collected) || t.selected < -1 || t.selected > 4 ||
                    t.focusedLine < -1 || t.focusedLine > 11)
                throw new IOException("Ungültiger Teamfortschritt");
        }
        // A non-empty deck needs at least 25 distinct items. Any phase other than LOBBY requires a
        // deck, and the finish order may name only known colors.
        if (r.elapsedTicks < 0 || (!r.deck.isEmpty() && (r.deck.size() < 25 ||
                new HashSet<>(r.deck).size() != r.deck.size())) ||
                (r.phase != Round.Phase.LOBBY && r.deck.isEmpty()) ||
                !Round.COLORS.containsAll(r.finishOrder))
            throw new IOException("Ungültiger Rundenzustand");
        return new Snapshot(r, y.getInt("lobby.x"), y.getInt("lobby.y"), y.getInt("lobby.z"));
    }

    public static void save(Path path, Snapshot state) throws IOException {
        Round r = state.round;
        YamlConfiguration y = new YamlConfiguration();
        y.set("format", 1);
        y.set("mode", r.mode.name()); y.set("phase", r.phase.name());
        y.set("seed", r.seed); y.set("elapsed-ticks", r.elapsedTicks);
        // Records are written only with a context, which matches the condition load uses to read
        // them.
        if (r.recordContext != null) {
            y.set("records.context", RecordStore.encodeContext(r.recordContext));
            y.set("records.eligible", r.recordEligible);
            y.set("records.events", r.recordEvents.values().stream().map(RecordStore::encodeEntry).toList());
        }
        y.set("banned", new ArrayList<>(r.banned));
        y.set("deck", r.deck); y.set("finish-order", r.finishOrder);
        // Each member becomes its own key under "members", and load reads those keys back as UUID
        // strings.
        r.members.forEach((id, team) -> y.set("members." + id, team));
        for (String color : Round.COLORS) {
            Round.Team t = r.teams.get(color);
            String key = "teams." + color;
            y.set(key + ".collected", new ArrayList<>(t.collected));
            y.set(key + ".offers", t.offers);
            // Only filled slots are written. Each slot's tick is looked up in foundTicks under the
            // same slot number.
            for (var found : t.recentFound.entrySet()) {
                y.set(key + ".recent-found." + found.getKey() + ".item", found.getValue());
                y.set(key + ".recent-found." + found.getKey() + ".tick", t.foundTicks.get(found.getKey()));
            }
            y.set(key + ".selected", t.selected); y.set(key + ".focused-line", t.focusedLine);
            y.set(key + ".finish-tick", t.finishTick);
        }
        y.set("lobby.x", state.x); y.set("lobby.y", state.y); y.set("lobby.z", state.z);
        // Unlike RecordStore.save, nothing is marked as saved after the move.
        Files.createDirectories(path.getParent());
        Path tmp = path.resolveSibling(path.getFileName() + ".tmp");
        Files.writeString(tmp, y.saveToString(), StandardCharsets.UTF_8);
        Files.move(tmp, path, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }
}
