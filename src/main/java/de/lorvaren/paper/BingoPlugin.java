/*
 * Runs a team item-collection Bingo game on a Paper server. onEnable loads the config, record
 * book, saved round and game world, builds one sidebar scoreboard per language, binds the commands
 * and this listener, and starts a timer that calls tick() every server tick. tick() moves the
 * round through its lobby, running and finished phases: it handles autostart in the lobby, scans
 * inventories every 10 ticks while running, and once per second reapplies rules and redraws
 * scoreboards, open menus and compasses. Commands, menu callbacks and event handlers all change
 * the shared fields (round, settings, bannedItems, paused) and then call saveState. Handlers
 * enforce rules only for players in the bingo world or its nether, and keep the compass control
 * item in the inventory.
 */
package de.lorvaren.paper;

import de.lorvaren.GoalPool;
import de.lorvaren.I18n;
import de.lorvaren.LandSpawn;
import de.lorvaren.Language;
import de.lorvaren.LanguagePreferences;
import de.lorvaren.NormalPool;
import de.lorvaren.RecordBook;
import de.lorvaren.Round;
import de.lorvaren.SafeDescent;
import de.lorvaren.Settings;

import io.papermc.paper.scoreboard.numbers.NumberFormat;

import java.io.IOException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.logging.Level;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Difficulty;
import org.bukkit.GameMode;
import org.bukkit.GameRule;
import org.bukkit.HeightMap;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityCombustByBlockEvent;
import org.bukkit.event.entity.EntityCombustEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerPortalEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scoreboard.Criteria;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Score;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;
import org.bukkit.util.Vector;

/**
 * A single instance is the plugin, its event listener, its command executor and its tab completer,
 * so every callback shares the fields below.
 */
public final class BingoPlugin extends JavaPlugin implements Listener, CommandExecutor, TabCompleter {
	/**
	 * Replaced as a whole by the loaded snapshot in onEnable and by restartNow; RestartRequest
	 * compares against this reference to spot a replaced round.
	 */
	Round round = new Round();
	Settings settings = new Settings();
	RecordBook records = new RecordBook();
	/**
	 * Insertion-ordered goal or item ids from config key "banned-items". loadSettings requires
	 * every id to resolve through material() and requires at least 25 unbanned goals to remain.
	 */
	final Set<String> bannedItems = new LinkedHashSet<>();
	ItemNames itemNames;
	I18n i18n;
	LanguagePreferences languages = new LanguagePreferences();
	/**
	 * One scoreboard per language, each holding the "bv_progress" sidebar objective and a
	 * "bv_<color>" team for each color; a player is shown the board for their language.
	 */
	final java.util.EnumMap<Language, Scoreboard> languageBoards = new java.util.EnumMap<>(Language.class);
	/**
	 * Per language, maps a team color to the sidebar row text last written, so leaderboard can
	 * reset the old entry when the text changes.
	 */
	final java.util.EnumMap<Language, Map<String, String>> languageLabels = new java.util.EnumMap<>(
			Language.class);
	World world;
	World netherWorld;
	Location lobby;
	/**
	 * Only held in memory: saveState does not pass it to the snapshot, so a reload resumes
	 * unpaused.
	 */
	boolean paused;
	/**
	 * Set only after onEnable has fully succeeded; commands, tick, saveState and onLocale all
	 * check it, so a failed load never overwrites the saved files.
	 */
	boolean ready;
	/**
	 * Ticks spent in the lobby for the autostart countdown; cleared after a rule change, after
	 * autostart and on restart.
	 */
	long lobbyTicks;
	/**
	 * Counts ticks since enable; drives the 10-, 20- and 200-tick schedules, restart confirmation
	 * deadlines and lava protection windows.
	 */
	long ticks;
	/**
	 * The DE language board; join, start and initializePlayer add team entries only here, and
	 * leaderboard adds members to every board within a second.
	 */
	Scoreboard board;
	Objective objective;
	/**
	 * Persistent data key that marks the compass control item; isControl checks only for the key
	 * being present.
	 */
	NamespacedKey controlKey;
	/**
	 * The command that held the "restart" label before bindRoundRestart took it over; onDisable
	 * puts it back.
	 */
	Command previousRestart;

	/**
	 * Ties a restart confirmation to the round object that existed when it was requested and to a
	 * tick deadline.
	 */
	record RestartRequest(Round round, long expiresAt) {
	}

	/**
	 * Keyed by sender name, so the console and each player hold separate pending confirmations,
	 * and a new request overwrites an older one from the same sender.
	 */
	final Map<String, RestartRequest> pendingRestarts = new HashMap<>();
	/**
	 * Players whose night vision came from this plugin; night vision is removed on disable, on
	 * quit or when the rule is switched off only for players in this set.
	 */
	final Set<UUID> nightVisionGranted = new HashSet<>();
	/**
	 * Tick up to which burning still counts as lava afterburn, set to ticks + 40 (two seconds)
	 * whenever lava touches a player while lava damage is off.
	 */
	final Map<UUID, Long> lavaProtectionUntil = new HashMap<>();
	final Map<String, String> labels = new HashMap<>();
	/**
	 * Per spectator, the last index used in the name-sorted watchTargets list.
	 */
	final Map<UUID, Integer> watchIndex = new HashMap<>();

	/**
	 * Parses legacy section-sign codes, so "§6[Blockjagd] " becomes gold text.
	 */
	static Component text(String s) {
		return LegacyComponentSerializer.legacySection().deserialize(s);
	}

	/**
	 * Builds a namespaced key from GoalPool.base(id) and rejects unknown materials, non-items and
	 * air with IllegalArgumentException; loadSettings uses this to validate banned ids.
	 */
	static Material material(String id) {
		Material m = Material.matchMaterial("minecraft:" + GoalPool.base(id));
		if (m == null || !m.isItem() || m.isAir()) {
			throw new IllegalArgumentException("Ungültiges Item: " + id);
		}
		return m;
	}

	@Override
	public void onEnable() {
		// Any exception below lands in the catch, which logs and disables the plugin; ready stays
		// false, so no save runs over the existing files.
		try {
			// Runs before anything in the data folder is read.
			LegacyDataMigration.migrate(getDataFolder().toPath());
			saveDefaultConfig();
			i18n = new I18n();
			languages = LanguagePreferences.load(languagePath());
			itemNames = new ItemNames();
			// Throws on bad enum names, out-of-range values or fewer than 25 unbanned goals, which
			// aborts the whole enable.
			loadSettings();
			java.nio.file.Path recordsPath = getDataFolder().toPath().resolve("records.yml");
			records = RecordStore.load(recordsPath);
			// Writes an initial records.yml only when none exists yet.
			if (!java.nio.file.Files.exists(recordsPath)) {
				RecordStore.save(recordsPath, records);
			}
			controlKey = java.util.Objects.requireNonNull(NamespacedKey.fromString("lorvaren:control"));
			// The results are discarded; if icon throws for any goal, the enable aborts here
			// rather than later when a menu draws it.
			for (String id : GoalPool.ALL) {
				GoalItems.icon(id);
			}

			// The world name comes from config, default "bingo_world"; it is loaded when it exists
			// and created otherwise.
			String name = getConfig().getString("world", "bingo_world");
			world = Bukkit.getWorld(name);
			if (world == null) {
				world = new WorldCreator(name).createWorld();
			}
			if (world == null) {
				throw new IllegalStateException("Bingo-Welt konnte nicht geladen werden.");
			}
			// A saved state restores the round and a lobby at the stored block coordinates,
			// centred by +0.5 on x and z. Without one, the mode comes from config and a new lobby
			// is built near 0,0.
			if (java.nio.file.Files.exists(statePath())) {
				StateStore.Snapshot state = StateStore.load(statePath());
				round = state.round();
				// Deck ids from the file get the same icon check as the goal pool.
				for (String id : round.deck) {
					GoalItems.icon(id);
				}
				lobby = new Location(world, state.x() + 0.5, state.y(), state.z() + 0.5);
			} else {
				round.mode = Round.Mode.valueOf(getConfig().getString("mode", "CLASSIC"));
				makeLobby(0, 0);
			}
			// A lobby whose column sits in an ocean or river biome at sea level is rebuilt;
			// makeLobby searches for land near the same x and z.
			if (round.phase == Round.Phase.LOBBY) {
				String biome = world.getBiome(lobby.getBlockX(), world.getSeaLevel(), lobby.getBlockZ()).getKey()
						.getKey();
				if (biome.contains("ocean") || biome.contains("river")) {
					makeLobby(lobby.getBlockX(), lobby.getBlockZ());
				}
			}
			// Reconciles the round with the current ban list: goals no longer banned leave
			// round.banned, then each banned goal is banned in the round, and a failed banGoal
			// aborts the enable.
			round.banned.removeIf(goal -> !GoalPool.isBanned(goal, bannedItems));
			for (String banned : GoalPool.ALL) {
				if (GoalPool.isBanned(banned, bannedItems) && !round.banGoal(banned)) {
					throw new IllegalArgumentException("Kein Ersatz für gebanntes Ziel: " + banned);
				}
			}
			// The nether is loaded if the server already has it. It is created only for EXPERT
			// difficulty or when its folder exists in the world container.
			netherWorld = Bukkit.getWorld(world.getName() + "_nether");
			if (settings.difficulty == GoalPool.Difficulty.EXPERT
					|| java.nio.file.Files.isDirectory(getServer().getWorldContainer().toPath()
							.resolve(world.getName() + "_nether"))) {
				ensureNether();
			}

			// Each language gets its own board with the same objective and teams.
			// NamedTextColor.NAMES must know every color in Round.COLORS, or requireNonNull aborts
			// the enable.
			for (Language language : Language.values()) {
				Scoreboard local = java.util.Objects.requireNonNull(Bukkit.getScoreboardManager()).getNewScoreboard();
				Objective sidebar = local.registerNewObjective("bv_progress", Criteria.DUMMY,
						text("§6§lBLOCKJAGD BINGO"));
				sidebar.setDisplaySlot(DisplaySlot.SIDEBAR);
				for (String color : Round.COLORS) {
					Team team = local.registerNewTeam("bv_" + color);
					team.color(java.util.Objects
							.requireNonNull(NamedTextColor.NAMES.value(color)));
					// Friendly fire follows the pvp rule; applyRules sets it again every second.
					team.setAllowFriendlyFire(settings.pvp);
				}
				languageBoards.put(language, local);
				languageLabels.put(language, new HashMap<>());
			}
			board = languageBoards.get(Language.DE);
			// getCommand returns null for a command not declared in the plugin descriptor, and
			// requireNonNull then aborts the enable.
			for (String command : List.of("bingo", "top", "down", "restart", "banitem", "unbanitem")) {
				var c = java.util.Objects.requireNonNull(getCommand(command));
				c.setExecutor(this);
				c.setTabCompleter(this);
			}
			// Takes the "restart" label; onServerLoaded calls this again once server loading
			// finishes.
			bindRoundRestart();
			Bukkit.getPluginManager().registerEvents(this, this);
			records.recover(round);
			// Must come before saveState, which returns early while ready is false.
			ready = true;
			saveState();
			for (Player p : players()) {
				initializePlayer(p);
			}
			// Starts after one tick and repeats every tick.
			Bukkit.getScheduler().runTaskTimer(this, this::tick, 1L, 1L);
			getLogger().info("Blockjagd Bingo bereit: Paper-Plugin, " + GoalPool.ALL.size()
					+ " geprüfte Survival-Ziele, Welt " + world.getName() + "; Rekordbuch: "
					+ records.entries().size() + " Ergebnisse");
		} catch (Exception ex) {
			getLogger().log(Level.SEVERE, "Bingo konnte nicht geladen werden. Bestehender Spielstand bleibt erhalten.",
					ex);
			Bukkit.getPluginManager().disablePlugin(this);
		}
	}

	@Override
	public void onDisable() {
		// The label is restored only if it still points to this plugin's command; a command
		// another plugin registered since then is left alone.
		Map<String, Command> commands = getServer().getCommandMap().getKnownCommands();
		if (commands.get("restart") == getCommand("restart")) {
			if (previousRestart != null) {
				commands.put("restart", previousRestart);
			} else {
				commands.remove("restart");
			}
		}
		// Skipped after a failed enable, so the stored state is not replaced by empty defaults.
		if (ready) {
			saveState();
		}
		// Only night vision this plugin granted is removed.
		for (Player p : players()) {
			if (nightVisionGranted.remove(p.getUniqueId())) {
				p.removePotionEffect(PotionEffectType.NIGHT_VISION);
			}
		}
	}

	/**
	 * Points "restart" at this plugin's command. The null check keeps the first foreign holder: if
	 * plugin X held the label and Y later replaced this plugin's entry, previousRestart stays X.
	 */
	void bindRoundRestart() {
		Map<String, Command> commands = getServer().getCommandMap().getKnownCommands();
		Command own = java.util.Objects.requireNonNull(getCommand("restart"));
		if (commands.get("restart") != own) {
			if (previousRestart == null) {
				previousRestart = commands.get("restart");
			}
			commands.put("restart", own);
		}
	}

	@EventHandler
	public void onServerLoaded(org.bukkit.event.server.ServerLoadEvent e) {
		bindRoundRestart();
	}

	java.nio.file.Path languagePath() {
		return getDataFolder().toPath().resolve("languages.properties");
	}

	/**
	 * Players get their stored choice or a language derived from their client locale by
	 * LanguagePreferences; the console and other senders get EN.
	 */
	Language language(CommandSender who) {
		return who instanceof Player player ? languages.language(player.getUniqueId(), player.getLocale())
				: Language.EN;
	}

	/**
	 * German source strings act as translation keys; before i18n exists, such as after an early
	 * enable failure, the German text is returned unchanged.
	 */
	String tr(CommandSender who, String german) {
		return i18n == null ? german : i18n.text(language(who), german);
	}

	/**
	 * Players who are offline get EN.
	 */
	String tr(UUID who, String german) {
		Player player = Bukkit.getPlayer(who);
		return i18n.text(player == null ? Language.EN : language(player), german);
	}

	String onOff(Player p, boolean value) {
		return tr(p, value ? "an" : "aus");
	}

	/**
	 * The switch covers all four mob difficulties; the German label is then translated for the
	 * player.
	 */
	String mobName(Player p, Settings.MobDifficulty value) {
		return tr(p, switch (value) {
		case PEACEFUL -> "Friedlich";
		case EASY -> "Leicht";
		case NORMAL -> "Normal";
		case HARD -> "Schwer";
		});
	}

	/**
	 * A null choice means automatic language. The preference is saved before anything is
	 * refreshed; on IOException it goes back to the earlier state (null if it was automatic, else
	 * the old language) so memory matches the file.
	 */
	void chooseLanguage(Player p, Language chosen) {
		Language old = language(p);
		boolean wasAutomatic = languages.automatic(p.getUniqueId());
		languages.choose(p.getUniqueId(), chosen);
		try {
			languages.save(languagePath());
		} catch (IOException error) {
			languages.choose(p.getUniqueId(), wasAutomatic ? null : old);
			tell(p, tr(p, "Sprachauswahl konnte nicht gespeichert werden. Bitte erneut versuchen."));
			getLogger().log(Level.SEVERE, "Could not save player language", error);
			return;
		}
		// Once saved, the board, compass lore, compass names and sidebar switch over and the
		// language menu reopens.
		refreshLanguage(p);
		tell(p, tr(p, "Sprache gespeichert: ") + language(p).label);
		Menus.language(this, p);
	}

	/**
	 * Moves the player to their language's board and copies the lore of a newly built control item
	 * into each control item they carry.
	 */
	void refreshLanguage(Player p) {
		p.setScoreboard(languageBoards.get(language(p)));
		for (ItemStack item : p.getInventory().getContents()) {
			if (isControl(item)) {
				item.editMeta(meta -> meta.lore(control(p).getItemMeta().lore()));
			}
		}
		refreshCompasses();
		leaderboard();
	}

	@EventHandler
	public void onLocale(org.bukkit.event.player.PlayerLocaleChangeEvent event) {
		Player p = event.getPlayer();
		if (!ready || !languages.automatic(p.getUniqueId())) {
			return;
		}
		Bukkit.getScheduler().runTask(this, () -> {
			if (!p.isOnline()) {
				return;
			}
			refreshLanguage(p);
			if (p.getOpenInventory().getTopInventory().getHolder() instanceof Menus.Menu) {
				Menus.home(this, p);
			}
		});
	}

	/**
	 * Translates stored record details. A detail equal to one of the 12 Round.lineName values
	 * becomes the localized line name; "Sammeljagd • X" translates both halves; "Zeitmodus • 300
	 * Sekunden" translates the prefix and the unit word. Anything else is returned as stored.
	 */
	String recordDetail(Player p, String detail) {
		for (int line = 0; line < 12; line++) {
			if (detail.equals(Round.lineName(line))) {
				return i18n.line(language(p), line);
			}
		}
		String[] parts = detail.split(" • ", 2);
		if (parts.length == 2 && parts[0].equals("Sammeljagd")) {
			return tr(p, parts[0]) + " • " + tr(p, parts[1]);
		}
		if (parts.length == 2 && parts[0].equals("Zeitmodus")) {
			return tr(p, parts[0]) + " • " + parts[1].replace(" Sekunden", tr(p, " Sekunden"));
		}
		return detail;
	}

	/**
	 * Turns a stored "key=value" rule into "key: value" for the player. For example "PvP=true"
	 * becomes the translated key plus the localized "an"; a "Monster" value is shown as a mob
	 * difficulty name; an unknown value or text without "=" is kept raw.
	 */
	String recordRule(Player p, String rule) {
		String[] pair = rule.split("=", 2);
		if (pair.length != 2) {
			return rule;
		}
		String value = pair[1];
		if (value.equals("true") || value.equals("false")) {
			value = onOff(p, Boolean.parseBoolean(value));
		} else if (pair[0].equals("Monster")) {
			try {
				value = mobName(p, Settings.MobDifficulty.valueOf(value));
			} catch (IllegalArgumentException ignored) {
			}
		}
		return tr(p, pair[0]) + ": " + value;
	}

	java.nio.file.Path statePath() {
		return getDataFolder().toPath().resolve("state.yml");
	}

	/**
	 * Does nothing until ready. A failed state save is only logged. The record book is written
	 * only when dirty, and restartNow checks records.dirty() after calling this to detect a failed
	 * record save.
	 */
	void saveState() {
		if (!ready) {
			return;
		}
		try {
			StateStore.save(statePath(), new StateStore.Snapshot(round, lobby.getBlockX(), lobby.getBlockY(),
					lobby.getBlockZ()));
		} catch (Exception e) {
			getLogger().log(Level.SEVERE, "Spielstand konnte nicht gespeichert werden", e);
		}
		if (records.dirty()) {
			try {
				RecordStore.save(getDataFolder().toPath().resolve("records.yml"), records);
			} catch (Exception e) {
				getLogger().log(Level.SEVERE,
						"Rekordbuch konnte nicht gespeichert werden; Ereignisse bleiben im Spielstand für den nächsten Versuch erhalten", e);
			}
		}
	}

	/**
	 * Reads config into settings. Enum names are upper-cased with Locale.ROOT, and an unknown name
	 * throws IllegalArgumentException from valueOf. Accepted ranges are target 1 to the full goal
	 * count, autostart and duration 1 to 86400 seconds, and speed and haste 0 to 3.
	 */
	void loadSettings() {
		FileConfiguration c = getConfig();
		settings.difficulty = GoalPool.Difficulty.valueOf(
				c.getString("rules.difficulty", "NORMAL").toUpperCase(Locale.ROOT));
		settings.mobDifficulty = Settings.MobDifficulty.valueOf(
				c.getString("rules.mob-difficulty", "NORMAL").toUpperCase(Locale.ROOT));
		settings.top = c.getBoolean("rules.top");
		settings.down = c.getBoolean("rules.down", true);
		bannedItems.clear();
		bannedItems.addAll(c.getStringList("banned-items"));
		for (String item : bannedItems) {
			material(item);
		}
		// availablePool reads settings.difficulty, so difficulty has to be assigned before this
		// check.
		if (availablePool().size() < 25) {
			throw new IllegalArgumentException("Mindestens 25 nicht gebannte Ziele erforderlich");
		}
		settings.fallDamage = c.getBoolean("rules.fall-damage");
		settings.damage = c.getBoolean("rules.damage");
		settings.lavaDamage = c.getBoolean("rules.lava-damage", false);
		settings.nightVision = c.getBoolean("rules.night-vision", true);
		settings.hunger = c.getBoolean("rules.hunger");
		settings.pvp = c.getBoolean("rules.pvp");
		settings.keepInventory = c.getBoolean("rules.keep-inventory");
		settings.autoStart = c.getBoolean("rules.auto-start");
		settings.autoStartSeconds = c.getInt("rules.auto-start-seconds");
		settings.target = c.getInt("rules.target");
		settings.durationSeconds = c.getInt("rules.duration-seconds");
		settings.speed = c.getInt("rules.speed");
		settings.haste = c.getInt("rules.haste");
		if (settings.target < 1 || settings.target > GoalPool.ALL.size()
				|| settings.autoStartSeconds < 1 || settings.autoStartSeconds > 86400 || settings.durationSeconds < 1
				|| settings.durationSeconds > 86400 || settings.speed < 0 || settings.speed > 3
				|| settings.haste < 0 || settings.haste > 3) {
			throw new IllegalArgumentException("Ungültige Werte in config.yml");
		}
		// Clamps the target to what the pool can supply: a target of 40 with 30 unbanned goals
		// becomes 30.
		settings.target = Math.min(settings.target, availablePool().size());
	}

	/**
	 * Writes the mode and every rule back into the config. checkRecordRules runs first, so a rule
	 * change during a round disables record scoring before the files are saved.
	 */
	void saveSettings() {
		FileConfiguration c = getConfig();
		c.set("mode", round.mode.name());
		c.set("rules.difficulty", settings.difficulty.name());
		c.set("rules.mob-difficulty", settings.mobDifficulty.name());
		c.set("rules.top", settings.top);
		c.set("rules.down", settings.down);
		c.set("banned-items", new ArrayList<>(bannedItems));
		c.set("rules.fall-damage", settings.fallDamage);
		c.set("rules.damage", settings.damage);
		c.set("rules.hunger", settings.hunger);
		c.set("rules.pvp", settings.pvp);
		c.set("rules.keep-inventory", settings.keepInventory);
		c.set("rules.auto-start", settings.autoStart);
		c.set("rules.auto-start-seconds", settings.autoStartSeconds);
		c.set("rules.target", settings.target);
		c.set("rules.duration-seconds", settings.durationSeconds);
		c.set("rules.lava-damage", settings.lavaDamage);
		c.set("rules.night-vision", settings.nightVision);
		c.set("rules.speed", settings.speed);
		c.set("rules.haste", settings.haste);
		checkRecordRules();
		saveConfig();
		saveState();
	}

	/**
	 * A copy, so loops that teleport players or change game modes iterate over a fixed list.
	 */
	List<Player> players() {
		return List.copyOf(Bukkit.getOnlinePlayers());
	}

	/**
	 * Membership is keyed by UUID string; null means the player has no team.
	 */
	String team(Player p) {
		return round.members.get(p.getUniqueId().toString());
	}

	void tell(CommandSender p, String s) {
		p.sendMessage(text("§6[Blockjagd] §r" + s));
	}

	void broadcast(Function<Player, String> message) {
		for (Player viewer : players()) {
			tell(viewer, message.apply(viewer));
		}
	}

	static boolean admin(CommandSender p) {
		return p.isOp();
	}

	/**
	 * Only the bingo world and its nether count; while netherWorld is null, equals returns false
	 * for it.
	 */
	boolean managed(Player p) {
		return p.getWorld().equals(world) || p.getWorld().equals(netherWorld);
	}

	/**
	 * Active means managed, in a team, in survival mode, and on a team that has not finished
	 * (finishTick negative).
	 */
	boolean active(Player p) {
		return managed(p) && team(p) != null && p.getGameMode() == GameMode.SURVIVAL
				&& round.teams.get(team(p)).finishTick < 0;
	}

	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		if (!ready) {
			tell(sender, tr(sender, "Bingo ist nicht bereit. Bitte Serverlog prüfen."));
			return true;
		}
		String base = command.getName();
		// For example "/bingo" with no arguments gives "menu", and "/restart confirm" gives
		// "restart".
		String action = base.equals("bingo") ? (args.length == 0 ? "menu" : args[0].toLowerCase(Locale.ROOT)) : base;
		if (Set.of("start", "settings", "pause", "stop", "restart", "set", "selftest", "banitem", "unbanitem")
				.contains(action) && !admin(sender)) {
			tell(sender, tr(sender, "Nur Operatoren können diese Aktion ausführen."));
			return true;
		}
		if (action.equals("banitem") || action.equals("unbanitem")) {
			itemCommand(sender, args, action.equals("unbanitem"));
			return true;
		}
		if (action.equals("status")) {
			tell(sender, i18n.state(language(sender), round.phase) + " • "
					+ i18n.mode(language(sender), round.mode)
					+ " • " + round.elapsedTicks / 20 + " s • " + onlineTeams().size()
					+ tr(sender, " besetzte Teams"));
			return true;
		}
		if (action.equals("selftest")) {
			selfTest(sender);
			return true;
		}
		if (action.equals("set")) {
			setRule(sender, args);
			return true;
		}
		if (action.equals("stop")) {
			stopRound();
			return true;
		}
		if (action.equals("restart")) {
			// "/bingo restart confirm" carries the keyword at index 1, "/restart confirm" at index
			// 0.
			int confirmIndex = base.equals("bingo") ? 1 : 0;
			if (args.length > confirmIndex && args[confirmIndex].equalsIgnoreCase("confirm")) {
				confirmRestart(sender);
			} else {
				restart(sender);
			}
			return true;
		}
		// The toggle only works while running; in other phases nothing happens and nothing is
		// sent.
		if (action.equals("pause")) {
			if (round.phase == Round.Phase.RUNNING) {
				paused = !paused;
				broadcast(viewer -> paused ? tr(viewer, "Wertung und Rundentimer pausiert.")
						: tr(viewer, "Spiel fortgesetzt."));
			}
			return true;
		}
		if (sender instanceof Player p) {
			switch (action) {
			case "menu" -> Menus.home(this, p);
			case "language", "sprache" -> {
				if (args.length < 2) {
					Menus.language(this, p);
				} else {
					try {
						// "auto" passes null, which returns to automatic language; a code
						// Language.parse rejects with IllegalArgumentException shows the usage
						// hint.
						chooseLanguage(p, args[1].equalsIgnoreCase("auto") ? null : Language.parse(args[1]));
					} catch (IllegalArgumentException ex) {
						tell(p, tr(p, "Beispiel: /bingo language en, de oder auto"));
					}
				}
			}
			// The records menu opens at the current goal difficulty and the player's team size.
			case "records", "rekorde" -> RecordMenus.home(this, p, settings.difficulty, recordTeamSize(p));
			case "teams" -> Menus.teams(this, p);
			case "join" -> {
				if (args.length > 1) {
					join(p, args[1]);
				} else {
					Menus.teams(this, p);
				}
			}
			case "card" -> Menus.card(this, p);
			case "settings" -> Menus.settings(this, p);
			case "start" -> requestStart(p);
			case "top" -> top(p);
			case "down" -> down(p);
			case "spectate", "watch" -> {
				if (args.length > 1) {
					// "prev" steps back and any other second argument steps forward; the watch
					// menu opens in every case.
					changeWatch(p, args[1].equals("prev") ? -1 : 1);
				}
				Menus.watch(this, p);
			}
			default -> tell(p, tr(p,
					"Befehle: /bingo teams, card, spectate, settings, start, status"));
			}
		} else {
			tell(sender, tr(sender,
					"Dafür bitte als Spieler beitreten. Konsole: /bingo status, selftest, set, stop, restart."));
		}
		return true;
	}

	@Override
	public List<String> onTabComplete(CommandSender s, Command cmd, String alias, String[] args) {
		if (Set.of("banitem", "unbanitem").contains(cmd.getName())) {
			if (!admin(s)) {
				return List.of();
			}
			String full = String.join(" ", args);
			String previous = args.length <= 1 ? "" : String.join(" ", Arrays.copyOf(args, args.length - 1)) + " ";
			// For unbanitem, suggestions are limited to the banned set; null lifts that limit for
			// banitem.
			List<String> matches = new ArrayList<>(itemNames.suggestions(full,
					cmd.getName().equals("unbanitem") ? bannedItems : null, language(s)));
			GoalItems.NAMES.forEach((id, germanName) -> {
				String name = goalName(s, id);
				if (GoalPool.ALL.contains(id)
						&& ItemNames.normalize(name).startsWith(ItemNames.normalize(full))
						&& (!cmd.getName().equals("unbanitem") || bannedItems.contains(id))) {
					matches.add(name);
				}
			});
			// The keyword choices are offered only while the first word is being typed.
			if (args.length == 1) {
				for (String choice : List.of("hand", "1", "2", "3", "4", "5", "6", "7", "8", "9", "liste", "list")) {
					if (choice.startsWith(full)) {
						matches.add(choice);
					}
				}
			}
			return matches.stream().map(v -> ItemNames.completionTail(v, previous)).toList();
		}
		if (!cmd.getName().equals("bingo")) {
			return List.of();
		}
		if (args.length == 2 && Set.of("language", "sprache").contains(args[0].toLowerCase(Locale.ROOT))) {
			return List.of("de", "en", "auto").stream()
					.filter(v -> v.startsWith(args[1].toLowerCase(Locale.ROOT))).toList();
		}
		if (args.length == 3 && args[0].equalsIgnoreCase("set") && args[1].equalsIgnoreCase("difficulty")
				&& admin(s)) {
			return Arrays.stream(GoalPool.Difficulty.values())
					.map(Enum::name).filter(v -> v.toLowerCase(Locale.ROOT)
							.startsWith(args[2].toLowerCase(Locale.ROOT)))
					.toList();
		}
		if (args.length == 3 && args[0].equalsIgnoreCase("set") && args[1].equalsIgnoreCase("mob-difficulty")
				&& admin(s)) {
			return Arrays.stream(Settings.MobDifficulty.values()).map(Enum::name)
					.filter(v -> v.toLowerCase(Locale.ROOT).startsWith(args[2].toLowerCase(Locale.ROOT))).toList();
		}
		// Only the first-level list is a mutable ArrayList, and addAll below runs only in that
		// case; the other branches are immutable lists that are only filtered.
		List<String> choices = args.length == 1
				? new ArrayList<>(
						List.of("teams", "join", "card", "records", "rekorde", "language", "sprache", "spectate",
								"status"))
				: args.length == 2 && args[0].equals("join") ? Round.COLORS
						: args.length == 2 && args[0].equals("set") && admin(s) ? List.of("mode", "difficulty", "target",
								"duration", "autostart", "autostart-seconds", "top", "down", "night-vision",
								"mob-difficulty", "lava-damage", "fall-damage", "damage", "hunger", "pvp",
								"keep-inventory", "speed", "haste") : List.of();
		if (args.length == 1 && admin(s)) {
			choices.addAll(List.of("start", "settings", "pause", "stop", "set", "selftest"));
		}
		String prefix = args[args.length - 1].toLowerCase(Locale.ROOT);
		return choices.stream().filter(v -> v.startsWith(prefix)).toList();
	}

	/**
	 * Arguments are [set, key, value]. After the lobby, only down, night-vision, lava-damage,
	 * damage and mob-difficulty may change, and only with exactly three arguments.
	 */
	void setRule(CommandSender sender, String[] args) {
		boolean liveRule = args.length == 3 && Set.of("down", "night-vision", "lava-damage", "damage", "mob-difficulty")
				.contains(args[1].toLowerCase(Locale.ROOT));
		if (round.phase != Round.Phase.LOBBY && !liveRule) {
			tell(sender, tr(sender,
					"Diese Regel nur in der Lobby ändern. Nachtsicht und Schadensregeln können auch während der Runde umgeschaltet werden."));
			return;
		}
		if (args.length != 3) {
			tell(sender, tr(sender,
					"Beispiel: /bingo set autostart-seconds 90 oder /bingo set target 17"));
			return;
		}
		// Aliases map to config names, e.g. "duration" to "duration-seconds"; other keys are used
		// as given.
		String key = args[1].toLowerCase(Locale.ROOT);
		String value = args[2];
		try {
			// Mode never goes to config here; saveSettings writes round.mode.
			if (key.equals("mode")) {
				round.mode = Round.Mode.valueOf(value.toUpperCase(Locale.ROOT));
			} else {
				String path = switch (key) {
				case "duration" -> "duration-seconds";
				case "autostart" -> "auto-start";
				case "autostart-seconds" -> "auto-start-seconds";
				default -> key;
				};
				boolean flag = Set.of("top", "down", "night-vision", "lava-damage", "fall-damage", "damage",
						"hunger", "pvp", "keep-inventory", "auto-start").contains(path);
				if (path.equals("difficulty")) {
					var next = GoalPool.Difficulty.valueOf(value.toUpperCase(Locale.ROOT));
					// The new difficulty needs at least 25 goals that are not banned.
					if (GoalPool.items(next).stream().filter(i -> !GoalPool.isBanned(i, bannedItems)).count() < 25) {
						throw new IllegalArgumentException();
					}
					getConfig().set("rules." + path, next.name());
				} else if (path.equals("mob-difficulty")) {
					getConfig().set("rules." + path,
							Settings.MobDifficulty.valueOf(value.toUpperCase(Locale.ROOT)).name());
				} else if (flag) {
					if (!value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false")) {
						throw new IllegalArgumentException();
					}
					getConfig().set("rules." + path, Boolean.parseBoolean(value));
				} else {
					// NumberFormatException is a subclass of IllegalArgumentException and lands in
					// the same catch. Ranges: target 1 to the pool size, speed and haste 0 to 3,
					// the two time values 1 to 86400; "set haste 4" or an unknown key such as "set
					// foo 1" is rejected.
					int n = Integer.parseInt(value);
					int max = path.equals("target") ? availablePool().size()
							: Set.of("speed", "haste").contains(path) ? 3 : 86400;
					int min = Set.of("speed", "haste").contains(path) ? 0 : 1;
					if (!Set.of("target", "duration-seconds", "auto-start-seconds", "speed", "haste")
							.contains(path)
							|| n < min || n > max) {
						throw new IllegalArgumentException();
					}
					getConfig().set("rules." + path, n);
				}
				// Reads the whole config back, so the new value goes through the same checks and
				// clamping as at startup.
				loadSettings();
			}
			// Any accepted change restarts the autostart countdown.
			lobbyTicks = 0L;
			saveSettings();
			// Applies mob difficulty, friendly fire and night vision at once instead of at the
			// next one-second pass.
			applyRules();
			tell(sender, tr(sender, "Gespeichert: ") + key + " = " + value);
		} catch (IllegalArgumentException ex) {
			tell(sender, tr(sender, "Ungültige Einstellung oder Wert."));
		}
	}

	/**
	 * The goals of the current difficulty minus those GoalPool.isBanned matches.
	 */
	List<String> availablePool() {
		return GoalPool.items(settings.difficulty).stream().filter(i -> !GoalPool.isBanned(i, bannedItems)).toList();
	}

	String goalName(String id) {
		return goalName(Language.DE, id);
	}

	String goalName(CommandSender who, String id) {
		return goalName(language(who), id);
	}

	/**
	 * German names come from GoalItems.NAMES with the material's display name as fallback;
	 * getOrDefault evaluates that fallback eagerly, so material(id) must resolve even for ids
	 * found in NAMES. For English, "potion#swiftness" becomes translation key
	 * "item.minecraft.potion.effect.swiftness" (substring(7) drops "potion#").
	 */
	String goalName(Language language, String id) {
		if (language == Language.DE) {
			return GoalItems.NAMES.getOrDefault(id, itemNames.display(material(id)));
		}
		if (id.equals("enchanted_book#mending")) {
			return itemNames.english("item.minecraft.enchanted_book") + " • "
					+ itemNames.english("enchantment.minecraft.mending");
		}
		if (id.startsWith("potion#")) {
			return itemNames.english("item.minecraft.potion.effect." + id.substring(7));
		}
		return itemNames.display(material(id), Language.EN);
	}

	/**
	 * Cycles difficulty by ordinal modulo 4, so the fourth value wraps to the first; lobby only,
	 * and it stops with a broadcast when the next difficulty would leave fewer than 25 unbanned
	 * goals.
	 */
	void changeDifficulty() {
		if (round.phase != Round.Phase.LOBBY) {
			return;
		}
		var next = GoalPool.Difficulty.values()[(settings.difficulty.ordinal() + 1) % 4];
		if (GoalPool.items(next).stream().filter(i -> !GoalPool.isBanned(i, bannedItems)).count() < 25) {
			broadcast(viewer -> tr(viewer, "Zu viele gesperrte Ziele für ") + i18n.difficulty(language(viewer), next)
					+ tr(viewer, ". Bitte zuerst Items freigeben."));
			return;
		}
		settings.difficulty = next;
		settings.target = Math.min(settings.target, availablePool().size());
		saveSettings();
	}

	/**
	 * Tried in this order: empty query (menu or usage), list keywords, main hand or hotbar slot,
	 * named special goals, then item name search. Several matches open a selection menu for
	 * players and list at most ten names to the console.
	 */
	void itemCommand(CommandSender sender, String[] args, boolean undo) {
		String query = String.join(" ", args).trim();
		if (query.isEmpty()) {
			if (sender instanceof Player p) {
				Menus.banItems(this, p, undo, 0, null);
			} else {
				tell(sender, tr(sender, "/banitem hand, /banitem 1-9, /banitem Itemname, /banitem liste"));
			}
			return;
		}
		if (query.equalsIgnoreCase("liste") || query.equalsIgnoreCase("list")) {
			tell(sender, tr(sender, "Gesperrte Items: ") + (bannedItems.isEmpty() ? tr(sender, "keine")
					: String.join(", ", bannedItems.stream().map(i -> goalName(sender, i)).sorted().toList())));
			return;
		}
		// An optional "slot " prefix is removed, so "Slot 3" becomes "3" and reads inventory index
		// 2.
		String slotQuery = query.toLowerCase(Locale.ROOT).replaceFirst("^slot +", "");
		if (query.equalsIgnoreCase("hand") || slotQuery.matches("[1-9]")) {
			if (!(sender instanceof Player p)) {
				tell(sender, tr(sender, "Hand und Schnellleiste sind nur als Spieler verfügbar."));
				return;
			}
			ItemStack stack = query.equalsIgnoreCase("hand") ? p.getInventory().getItemInMainHand()
					: p.getInventory().getItem(Integer.parseInt(slotQuery) - 1);
			if (stack == null || stack.getType().isAir()) {
				tell(p, tr(p, "An dieser Stelle liegt kein Item."));
				return;
			}
			// Takes the last id GoalItems.ids gives for the stack; when unbanning, a base id that
			// is banned is used if the exact id is not.
			String id = GoalItems.ids(stack).getLast();
			if (undo && !bannedItems.contains(id) && bannedItems.contains(GoalPool.base(id))) {
				id = GoalPool.base(id);
			}
			changeBan(sender, id, undo);
			return;
		}
		// Special goals are NAMES entries in the pool, limited to banned ones on undo, whose
		// normalized German or English name contains the query or whose id ends with it.
		var special = GoalItems.NAMES.entrySet().stream().filter(
				e -> GoalPool.ALL.contains(e.getKey()) && (!undo || bannedItems.contains(e.getKey()))
						&& (ItemNames.normalize(e.getValue()).contains(ItemNames.normalize(query))
								|| ItemNames.normalize(goalName(Language.EN, e.getKey()))
										.contains(ItemNames.normalize(query))
								|| ItemNames.normalize(e.getKey()).endsWith(ItemNames.normalize(query))))
				.map(Map.Entry::getKey).toList();
		// An item's exact name wins over a partial match of a potion or book name ("Buch" is the book).
		if (special.size() == 1 && itemNames.find(query).stream()
				.filter(m -> !undo || bannedItems.contains(m.getKey().getKey())).noneMatch(m -> java.util.stream.Stream
				.of(itemNames.display(m), itemNames.display(m, Language.EN), m.getKey().getKey())
				.anyMatch(n -> ItemNames.normalize(n).equals(ItemNames.normalize(query))))) {
			changeBan(sender, special.getFirst(), undo);
			return;
		}
		// Fallback: plain item materials by name, limited to banned ones on undo.
		List<Material> matches = itemNames.find(query);
		if (undo) {
			matches = matches.stream().filter(m -> bannedItems.contains(m.getKey().getKey())).toList();
		}
		if (matches.size() == 1) {
			changeBan(sender, matches.getFirst().getKey().getKey(), undo);
		} else if (matches.isEmpty()) {
			tell(sender, tr(sender,
					"Kein passendes Item. Nutze hand, einen Platz 1–9 oder Tab für Namensvorschläge."));
		} else if (sender instanceof Player p) {
			Menus.banItems(this, p, undo, 0, matches);
		} else {
			tell(sender, tr(sender, "Mehrere Treffer: ") + String.join(", ", matches.stream()
					.limit(10).map(itemNames::display).toList()));
		}
	}

	/**
	 * Unbanning removes the id, drops freed goals from round.banned and saves. Banning rejects
	 * duplicates, needs 25 goals left once the id and every goal with that base are excluded, and
	 * adds the id only after banGoals succeeds, so a failed replacement leaves bannedItems
	 * unchanged.
	 */
	void changeBan(CommandSender sender, String id, boolean undo) {
		if (!admin(sender)) {
			return;
		}
		String name = goalName(sender, id);
		if (undo) {
			if (!bannedItems.remove(id)) {
				tell(sender, name + tr(sender, " ist nicht gesperrt."));
				return;
			}
			round.banned.removeIf(goal -> !GoalPool.isBanned(goal, bannedItems));
			saveSettings();
			broadcast(viewer -> goalName(viewer, id)
					+ tr(viewer, " ist wieder als Sammelziel freigegeben."));
		} else {
			if (bannedItems.contains(id)) {
				tell(sender, name + tr(sender, " ist bereits gesperrt."));
				return;
			}
			// Example: with 26 pool goals, banning an id that is itself a goal and also the base
			// of another goal leaves 24, so the ban is refused.
			if (availablePool().stream()
					.filter(goal -> !goal.equals(id) && !GoalPool.base(goal).equals(id)).count() < 25) {
				tell(sender, tr(sender, "Mindestens 25 Ziele müssen im Pool bleiben."));
				return;
			}
			if (!banGoals(id)) {
				tell(sender, tr(sender, "Kein Ersatz für dieses Kartenfeld verfügbar. Das Item wurde nicht gesperrt."));
				return;
			}
			bannedItems.add(id);
			// A lower pool can push the target past what exists; it is clamped and the sender is
			// told.
			if (settings.target > availablePool().size()) {
				settings.target = availablePool().size();
				tell(sender, tr(sender, "Die Zielanzahl wurde auf ") + settings.target
						+ tr(sender, " verfügbare Items begrenzt."));
			}
			saveSettings();
			broadcast(viewer -> goalName(viewer, id)
					+ tr(viewer, " wurde als Sammelziel gesperrt. Betroffene Felder wurden ersetzt; bereits verdiente Fortschritte bleiben erhalten."));
		}
		// Both paths end by redrawing open menus and the sidebar.
		Menus.refreshOpen(this);
		leaderboard();
	}

	/**
	 * Affected goals are the id plus each goal whose base is that id. For a dealt CLASSIC deck,
	 * the first 25 entries count as card cells and the rest as spares; with 2 affected cells and 1
	 * usable spare it returns false before anything changes. Each affected goal then goes through
	 * round.banGoal, and the loop stops at the first failure.
	 */
	boolean banGoals(String id) {
		List<String> affected = new ArrayList<>();
		affected.add(id);
		GoalPool.ALL.stream().filter(other -> !other.equals(id) && GoalPool.base(other).equals(id))
				.forEach(affected::add);
		if (round.mode == Round.Mode.CLASSIC && !round.deck.isEmpty()) {
			// subList(0, 25) requires a non-empty deck to hold at least 25 entries.
			long cells = round.deck.subList(0, 25).stream().filter(affected::contains).count();
			long spare = round.deck.subList(25, round.deck.size()).stream()
					.filter(other -> !round.banned.contains(other) && !affected.contains(other)).count();
			if (spare < cells) {
				return false;
			}
		}
		for (String goal : affected) {
			if (!round.banGoal(goal)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Available only while running, unpaused, enabled and for active players. Each block below is
	 * sorted into a SafeDescent cell: bedrock, lava, air, hazardous (water, magma, cactus, fire,
	 * campfires, powder snow), floor (occluding and not falling) or blocked.
	 */
	void down(Player p) {
		if (!settings.down || paused || round.phase != Round.Phase.RUNNING || !active(p)) {
			tell(p, tr(p, "/down ist gerade nicht verfügbar."));
			return;
		}
		Location from = p.getLocation();
		var result = SafeDescent.find(from.getX(), from.getY(), from.getZ(), p.getWorld().getMinHeight(),
				(x, y, z) -> {
					Material m = p.getWorld().getBlockAt(x, y, z).getType();
					if (m == Material.BEDROCK) {
						return SafeDescent.Cell.BEDROCK;
					}
					if (m == Material.LAVA) {
						return SafeDescent.Cell.LAVA;
					}
					if (m.isAir()) {
						return SafeDescent.Cell.AIR;
					}
					if (Set.of(Material.LAVA, Material.WATER, Material.MAGMA_BLOCK, Material.CACTUS, Material.FIRE,
							Material.SOUL_FIRE, Material.CAMPFIRE, Material.SOUL_CAMPFIRE, Material.POWDER_SNOW)
							.contains(m)) {
						return SafeDescent.Cell.DANGER;
					}
					return m.isOccluding() && !m.hasGravity() ? SafeDescent.Cell.FLOOR : SafeDescent.Cell.BLOCKED;
				});
		if (result.isEmpty()) {
			tell(p, tr(p,
					"Keine sichere Höhle mit zwei freien Blöcken Höhe direkt unter dir gefunden."));
			return;
		}
		// Only Y changes; x, z, yaw and pitch stay. Velocity and fall distance are reset only
		// after a successful teleport.
		Location target = from.clone();
		target.setY(result.getAsInt());
		if (p.teleport(target)) {
			p.setVelocity(new Vector());
			p.setFallDistance(0f);
		}
	}

	/**
	 * Distinct teams with at least one online member, in the order players are listed.
	 */
	Set<String> onlineTeams() {
		Set<String> result = new LinkedHashSet<>();
		for (Player p : players()) {
			if (team(p) != null) {
				result.add(team(p));
			}
		}
		return result;
	}

	/**
	 * Lobby only, and the color must match a Round.COLORS entry exactly, case included.
	 */
	void join(Player p, String color) {
		if (round.phase != Round.Phase.LOBBY || !Round.COLORS.contains(color)) {
			tell(p, tr(p, "Teamwahl nur in der Lobby. Farben mit Tab anzeigen."));
			return;
		}
		round.members.put(p.getUniqueId().toString(), color);
		java.util.Objects.requireNonNull(board.getTeam("bv_" + color)).addEntry(p.getName());
		tell(p, tr(p, "Dein Team: ") + color);
		saveState();
	}

	/**
	 * One online player triggers the solo confirmation. Otherwise two occupied teams are needed;
	 * if anyone is still without a team, a confirmation menu opens instead of starting.
	 */
	void requestStart(Player p) {
		if (!admin(p) || round.phase != Round.Phase.LOBBY) {
			return;
		}
		if (players().size() == 1) {
			Menus.confirmSolo(this, p);
			return;
		}
		if (onlineTeams().size() < 2) {
			tell(p, tr(p, "Mindestens zwei verschiedene Teams brauchen je einen anwesenden Spieler."));
			return;
		}
		if (players().stream().anyMatch(x -> team(x) == null)) {
			Menus.confirm(this, p);
		} else {
			start(false);
		}
	}

	/**
	 * Checks again that exactly one player is online, falling back to the normal request if not,
	 * and puts a teamless player into red.
	 */
	void confirmSoloStart(Player p) {
		if (!admin(p) || !p.isOnline() || round.phase != Round.Phase.LOBBY) {
			return;
		}
		if (players().size() != 1) {
			requestStart(p);
			return;
		}
		if (team(p) == null) {
			join(p, "red");
		}
		start(false, true);
	}

	void start(boolean assign) {
		start(assign, false);
	}

	/**
	 * A solo start counts only when confirmed and still one player in one team. EXPERT with
	 * peaceful mobs is refused. The spawn is searched 12 blocks east of the lobby, and not finding
	 * one aborts before any state changes.
	 */
	private void start(boolean assign, boolean soloConfirmed) {
		boolean solo = soloConfirmed && players().size() == 1 && onlineTeams().size() == 1;
		if (round.phase != Round.Phase.LOBBY || (!solo && onlineTeams().size() < 2)) {
			return;
		}
		if (settings.difficulty == GoalPool.Difficulty.EXPERT
				&& settings.mobDifficulty == Settings.MobDifficulty.PEACEFUL) {
			broadcast(viewer -> tr(viewer,
					"Sehr schwer benötigt für die Nether-Ziele Monster. Bitte Monster-Schwierigkeit mindestens auf Leicht stellen."));
			return;
		}
		Location spawn = findLand(lobby.getBlockX() + 12, lobby.getBlockZ());
		if (spawn == null) {
			broadcast(viewer -> tr(viewer,
					"Kein sicherer Land-Startpunkt gefunden. Bitte mit /bingo restart eine neue Gegend vorbereiten."));
			return;
		}
		Set<String> online = new HashSet<>();
		players().forEach(p -> online.add(p.getUniqueId().toString()));
		// Memberships of offline players are dropped before teams are counted or rosters built.
		round.members.keySet().retainAll(online);
		if (assign) {
			for (Player p : players()) {
				if (team(p) == null) {
					// Picks the color with the fewest members; ties go to the earliest color,
					// since Stream.min keeps the first of equal elements. With red 2, blue 1,
					// green 1 and blue listed before green, the player joins blue.
					String c = Round.COLORS.stream()
							.min(java.util.Comparator.comparingLong(
									t -> round.members.values().stream().filter(t::equals).count()))
							.orElseThrow();
					round.members.put(p.getUniqueId().toString(), c);
					java.util.Objects.requireNonNull(board.getTeam("bv_" + c)).addEntry(p.getName());
				}
			}
		}
		// A fresh random seed each start; the deck is then taken from GoalPool.deck with that same
		// seed and the current pool.
		round.prepare(availablePool(), new java.util.Random().nextLong());
		round.banned.addAll(
				GoalPool.ALL.stream().filter(i -> GoalPool.isBanned(i, bannedItems)).toList());
		round.deck = GoalPool.deck(settings.difficulty, round.seed, availablePool());
		if (settings.difficulty == GoalPool.Difficulty.EXPERT) {
			ensureNether();
		}
		Map<String, List<RecordBook.Player>> rosters = new LinkedHashMap<>();
		for (Player player : players()) {
			if (team(player) != null) {
				rosters.computeIfAbsent(team(player), key -> new ArrayList<>())
						.add(new RecordBook.Player(player.getUniqueId().toString(), player.getName()));
			}
		}
		// Rosters hold only online team players; checkRecordRules later compares rule ids built
		// with these same rosters.
		round.recordContext = RecordBook.context(round, settings, availablePool(), rosters);
		round.recordEligible = true;
		round.phase = Round.Phase.RUNNING;
		paused = false;
		world.setGameRule(GameRule.KEEP_INVENTORY, settings.keepInventory);
		world.setPVP(settings.pvp);
		// Everyone is reset. Teamless players watch from the spawn; team players switch to
		// survival there, with the spawn as forced respawn point and a control compass.
		for (Player p : players()) {
			p.closeInventory();
			p.closeDialog();
			if (p.getGameMode() == GameMode.SPECTATOR) {
				p.setSpectatorTarget(null);
			}
			p.getInventory().clear();
			clearEffects(p);
			refreshNightVision(p);
			p.setFireTicks(0);
			p.setFoodLevel(20);
			p.setHealth(20.0);
			p.setLevel(0);
			p.setExp(0f);
			if (team(p) == null) {
				p.setGameMode(GameMode.SPECTATOR);
				p.teleport(spawn);
			} else {
				p.setGameMode(GameMode.SURVIVAL);
				p.teleport(spawn);
				p.setRespawnLocation(spawn, true);
				p.setFallDistance(0f);
				ensureControl(p);
			}
		}
		broadcast(viewer -> tr(viewer, "Los geht's! ") + i18n.mode(language(viewer), round.mode)
				+ tr(viewer, " • Rechtsklick auf den Kompass öffnet deine Ziele."));
		saveState();
	}

	/**
	 * Searches for land near x,z, then near the world spawn, and throws if both fail. Height is
	 * max(120, surface + 15) capped at maxHeight − 8: surface 70 gives 120, surface 140 gives 155.
	 * The lobby is a 9×9×6 box with glass floor, ceiling and walls and air inside, placed without
	 * physics; the lobby location stands on the glass floor, which selfTest checks.
	 */
	void makeLobby(int x, int z) {
		Location land = findLand(x, z);
		if (land == null) {
			land = findLand(world.getSpawnLocation().getBlockX(), world.getSpawnLocation().getBlockZ());
		}
		if (land == null) {
			throw new IllegalStateException("Kein sicherer Landplatz für die Lobby gefunden");
		}
		x = land.getBlockX();
		z = land.getBlockZ();
		int y = Math.min(world.getMaxHeight() - 8, Math.max(120, world.getHighestBlockYAt(x, z) + 15));
		lobby = new Location(world, x + .5, y, z + .5);
		for (int dx = -4; dx <= 4; dx++) {
			for (int dz = -4; dz <= 4; dz++) {
				for (int dy = -1; dy <= 4; dy++) {
					boolean shell = dy == -1 || dy == 4 || Math.abs(dx) == 4 || Math.abs(dz) == 4;
					world.getBlockAt(x + dx, y + dy, z + dz)
							.setType(shell ? Material.GLASS : Material.AIR, false);
				}
			}
		}
	}

	/**
	 * A running round needs a confirmation within 30 seconds (600 ticks); in other phases the
	 * restart happens at once.
	 */
	void restart(CommandSender sender) {
		if (!admin(sender)) {
			return;
		}
		if (round.phase == Round.Phase.RUNNING) {
			pendingRestarts.put(sender.getName(), new RestartRequest(round, ticks + 20L * 30L));
			if (sender instanceof Player p) {
				Menus.confirmRestart(this, p);
			} else {
				tell(sender, tr(sender,
						"Wirklich restarten? Die Runde läuft noch! Innerhalb von 30 Sekunden mit /bingo restart confirm bestätigen."));
			}
			return;
		}
		restartNow();
	}

	void confirmRestart(CommandSender sender) {
		if (!admin(sender)) {
			return;
		}
		RestartRequest request = pendingRestarts.remove(sender.getName());
		if (request == null || request.round() != round || ticks > request.expiresAt()) {
			tell(sender, tr(sender, "Bestätigung abgelaufen. Bitte /bingo restart erneut öffnen."));
			return;
		}
		restartNow();
	}

	/**
	 * Unsaved record events block the restart: one save is attempted, and if the book is still
	 * dirty the old round stays so those events are not lost.
	 */
	void restartNow() {
		if (records.dirty()) {
			saveState();
		}
		if (records.dirty()) {
			broadcast(viewer -> tr(viewer,
					"Rekordbuch konnte noch nicht gesichert werden. Bitte den Speicherfehler beheben und den Rundenneustart erneut versuchen."));
			return;
		}
		// The new lobby is searched 12000 blocks along +x and 4000 along +z from the old one.
		makeLobby(lobby.getBlockX() + 12_000, lobby.getBlockZ() + 4_000);
		// Pending confirmations are cleared; any that remain would fail anyway, since the round
		// they reference is replaced.
		pendingRestarts.clear();
		// Teams and mode carry over into a fresh Round; everything else resets.
		LinkedHashMap<String, String> members = new LinkedHashMap<>(round.members);
		Round.Mode mode = round.mode;
		round = new Round();
		round.members = members;
		round.mode = mode;
		paused = false;
		lobbyTicks = 0L;
		for (Player p : players()) {
			enterLobby(p);
		}
		broadcast(viewer -> tr(viewer,
				"Neue Runde in einer neuen Gegend. Teams und Regeln bleiben erhalten."));
		saveState();
	}

	/**
	 * Only a running round can be stopped; everyone becomes a spectator, and no finish records are
	 * awarded here.
	 */
	void stopRound() {
		if (round.phase != Round.Phase.RUNNING) {
			return;
		}
		round.phase = Round.Phase.FINISHED;
		paused = false;
		for (Player p : players()) {
			p.closeInventory();
			p.closeDialog();
			p.setGameMode(GameMode.SPECTATOR);
			presentSpectator(p);
		}
		broadcast(viewer -> tr(viewer,
				"Runde vom Spielleiter beendet. /restart bereitet eine neue Gegend vor."));
		saveState();
	}

	/**
	 * Runs on enable and on join. In the lobby the player enters the lobby; teamless players,
	 * finished rounds and finished teams spectate from the lobby; active players keep their
	 * position.
	 */
	void initializePlayer(Player p) {
		p.setScoreboard(languageBoards.get(language(p)));
		if (team(p) != null) {
			java.util.Objects.requireNonNull(board.getTeam("bv_" + team(p))).addEntry(p.getName());
		}
		if (round.phase == Round.Phase.LOBBY) {
			enterLobby(p);
		} else if (team(p) == null || round.phase == Round.Phase.FINISHED
				|| round.teams.get(team(p)).finishTick >= 0) {
			p.setGameMode(GameMode.SPECTATOR);
			p.teleport(lobby);
			presentSpectator(p);
		}
		ensureControl(p);
		refreshNightVision(p);
		tell(p, "§eDeutsch / English: /bingo language §7• " + tr(p, "Sprache: ") + language(p).label);
	}

	/**
	 * Clears the spectator target before the game mode change, then resets inventory, effects,
	 * fire, food and health, and sets the lobby as forced respawn point.
	 */
	void enterLobby(Player p) {
		if (p.getGameMode() == GameMode.SPECTATOR) {
			p.setSpectatorTarget(null);
		}
		p.closeInventory();
		p.closeDialog();
		p.setGameMode(GameMode.ADVENTURE);
		clearEffects(p);
		p.getInventory().clear();
		p.setFireTicks(0);
		p.setFoodLevel(20);
		p.setHealth(20.0);
		p.teleport(lobby);
		p.setRespawnLocation(lobby, true);
		ensureControl(p);
		refreshNightVision(p);
		tell(p, tr(p, "Willkommen bei Blockjagd Bingo! Rechtsklick auf den Kompass oder /bingo zur Teamwahl."));
	}

	static void clearEffects(Player p) {
		for (PotionEffect e : p.getActivePotionEffects()) {
			p.removePotionEffect(e.getType());
		}
	}

	/**
	 * A compass named for the game with three localized lore lines and a byte marker under
	 * controlKey.
	 */
	ItemStack control(Player p) {
		ItemStack item = new ItemStack(Material.COMPASS);
		item.editMeta(meta -> {
			meta.displayName(text("§6Blockjagd Bingo"));
			meta.lore(List.of(text(tr(p, "§7Rechtsklick: Karte oder Sammelziele öffnen")),
					text(tr(p, "§7Menü-Item: nicht verschiebbar oder wegwerfbar")),
					text(tr(p, "§7Alternativ: Schleichen + F"))));
			meta.getPersistentDataContainer().set(controlKey, PersistentDataType.BYTE, (byte) 1);
		});
		return item;
	}

	boolean isControl(ItemStack item) {
		return item != null && item.hasItemMeta()
				&& item.getItemMeta().getPersistentDataContainer().has(controlKey, PersistentDataType.BYTE);
	}

	/**
	 * Spectators get the watch menu, the lobby the home menu, a running or finished round the goal
	 * card.
	 */
	void openControl(Player p) {
		if (p.getGameMode() == GameMode.SPECTATOR) {
			Menus.watch(this, p);
		} else if (round.phase == Round.Phase.LOBBY) {
			Menus.home(this, p);
		} else {
			Menus.card(this, p);
		}
	}

	/**
	 * Skips spectators and players outside the game worlds, and adds nothing when a control item
	 * is already in the inventory or on the cursor. Slot 8, the last hotbar slot, is preferred;
	 * firstEmpty returns −1 for a full inventory, which leads to the hint.
	 */
	void ensureControl(Player p) {
		if (p.getGameMode() == GameMode.SPECTATOR || !managed(p)) {
			return;
		}
		PlayerInventory inventory = p.getInventory();
		if (Arrays.stream(inventory.getContents()).anyMatch(this::isControl) || isControl(p.getItemOnCursor())) {
			return;
		}
		int slot = inventory.getItem(8) != null && !inventory.getItem(8).getType().isAir() ? inventory.firstEmpty()
				: 8;
		if (slot >= 0) {
			inventory.setItem(slot, control(p));
		} else {
			tell(p, tr(p, "Inventar voll. Deine Ziele erreichst du jederzeit mit Schleichen + F."));
		}
	}

	/**
	 * A column qualifies when its biome at sea level is neither ocean nor river and all 25 columns
	 * of the 5×5 square around it have a dry surface; the result is the standing spot on that
	 * column, or null.
	 */
	Location findLand(int x, int z) {
		return LandSpawn
				.find(x, z, (xx, zz) -> {
					String biome = world.getBiome(xx, world.getSeaLevel(), zz).getKey().getKey();
					if (biome.contains("ocean") || biome.contains("river")) {
						return false;
					}
					for (int dx = -2; dx <= 2; dx++) {
						for (int dz = -2; dz <= 2; dz++) {
							if (drySurface(xx + dx, zz + dz) == null) {
								return false;
							}
						}
					}
					return true;
				})
				.map(c -> drySurface(c.x(), c.z()))
				.orElse(null);
	}

	/**
	 * The top motion-blocking non-leaf block must be solid, have a collision box at least one
	 * block tall (so slabs fail), and not be a hazard or ice; with two clear blocks above, the
	 * result is the centred spot one block higher.
	 */
	Location drySurface(int x, int z) {
		int y = world.getHighestBlockYAt(x, z, HeightMap.MOTION_BLOCKING_NO_LEAVES);
		Block ground = world.getBlockAt(x, y, z);
		if (!ground.getType().isSolid()
				|| ground.getCollisionShape().getBoundingBoxes().stream().noneMatch(box -> box.getHeight() >= 1.0)
				|| Set.of(Material.MAGMA_BLOCK, Material.CACTUS, Material.CAMPFIRE,
						Material.SOUL_CAMPFIRE, Material.POWDER_SNOW, Material.ICE, Material.PACKED_ICE,
						Material.BLUE_ICE, Material.FROSTED_ICE).contains(ground.getType())) {
			return null;
		}
		return clearLandBlock(ground.getRelative(0, 1, 0)) && clearLandBlock(ground.getRelative(0, 2, 0))
				? new Location(world, x + .5, y + 1, z + .5)
				: null;
	}

	/**
	 * Passable and dry, excluding fire, powder snow, bushes, wither roses, cobwebs and portals.
	 */
	boolean clearLandBlock(Block block) {
		return block.isPassable() && !block.isLiquid() && !Set.of(Material.FIRE, Material.SOUL_FIRE,
				Material.POWDER_SNOW, Material.SWEET_BERRY_BUSH, Material.WITHER_ROSE, Material.COBWEB,
				Material.NETHER_PORTAL, Material.END_PORTAL).contains(block.getType());
	}

	/**
	 * Searches only along +x, from x to x + range (33 columns for range 32), and returns the first
	 * solid, non-hazard ground with two air blocks above it.
	 */
	Location safeSurface(int x, int z, int range) {
		for (int r = 0; r <= range; r++) {
			int xx = x + r;
			int y = world.getHighestBlockYAt(xx, z, HeightMap.MOTION_BLOCKING_NO_LEAVES);
			Block ground = world.getBlockAt(xx, y, z);
			if (ground.getType().isSolid()
					&& !Set.of(Material.MAGMA_BLOCK, Material.CACTUS, Material.CAMPFIRE, Material.SOUL_CAMPFIRE, Material.POWDER_SNOW)
							.contains(ground.getType())
					&& ground.getRelative(0, 1, 0).getType().isAir()
					&& ground.getRelative(0, 2, 0).getType().isAir()) {
				return new Location(world, xx + .5, y + 1, z + .5);
			}
		}
		return null;
	}

	/**
	 * The nether check comes first, so it applies even while /top is switched on.
	 */
	void top(Player p) {
		if (p.getWorld().getEnvironment() == World.Environment.NETHER) {
			tell(p, tr(p, "/top ist im Nether wegen des Bedrock-Dachs deaktiviert."));
			return;
		}
		if (!settings.top || paused || round.phase != Round.Phase.RUNNING || !active(p)) {
			tell(p, tr(p, "/top ist gerade nicht verfügbar (nur aktive Spieler in der Oberwelt)."));
			return;
		}
		Location target = safeSurface(p.getLocation().getBlockX(), p.getLocation().getBlockZ(), 32);
		if (target == null) {
			tell(p, tr(p, "Keine sichere Oberfläche gefunden."));
			return;
		}
		p.teleport(target);
		p.setFallDistance(0f);
	}

	/**
	 * Runs every tick. With a 60-second autostart, the round starts after 1200 lobby ticks once
	 * two teams are occupied and everyone has a team; otherwise a reminder goes out every 200
	 * ticks. While running and unpaused, inventories are scanned every 10 ticks and a timed round
	 * ends at durationSeconds × 20 ticks.
	 */
	void tick() {
		if (!ready) {
			return;
		}
		ticks++;
		if (round.phase == Round.Phase.LOBBY) {
			lobbyTicks++;
			if (settings.autoStart && lobbyTicks >= settings.autoStartSeconds * 20L && onlineTeams().size() >= 2) {
				if (players().stream().allMatch(p -> team(p) != null)) {
					start(false);
					lobbyTicks = 0L;
				} else if (lobbyTicks % 200 == 0) {
					broadcast(viewer -> tr(viewer, "Autostart wartet auf Teamwahl. Admins: /bingo start"));
				}
			}
		} else if (round.phase == Round.Phase.RUNNING && !paused) {
			round.elapsedTicks++;
			if (round.elapsedTicks % 10 == 0) {
				for (Player p : players()) {
					scan(p);
				}
			}
			if (round.mode == Round.Mode.TIMED && round.elapsedTicks >= settings.durationSeconds * 20L) {
				finishTimed();
			}
		}
		// Once per second, regardless of phase or pause.
		if (ticks % 20 == 0) {
			finishIfLastPlayer();
			applyRules();
			leaderboard();
			Menus.refreshOpen(this);
			refreshCompasses();
		}
		// Autosaves every 10 seconds.
		if (ticks % 200 == 0) {
			saveState();
		}
	}

	/**
	 * A 600-tick effect (30 seconds) without particles or icon; applyRules renews it every second,
	 * so it never runs out while the rule is on.
	 */
	void refreshNightVision(Player p) {
		if (settings.nightVision) {
			p.addPotionEffect(
					new PotionEffect(PotionEffectType.NIGHT_VISION, 600, 0, false, false, false));
			nightVisionGranted.add(p.getUniqueId());
		} else if (nightVisionGranted.remove(p.getUniqueId())) {
			p.removePotionEffect(PotionEffectType.NIGHT_VISION);
		}
	}

	void celebrate() {
		for (Player p : players()) {
			p.playSound(p.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, SoundCategory.MASTER, 1f, 1f);
		}
	}

	/**
	 * Mob difficulty maps to the server Difficulty by enum name and is applied to every loaded
	 * world, not only the game worlds.
	 */
	void applyRules() {
		for (World w : Bukkit.getWorlds()) {
			if (w.getDifficulty() != Difficulty.valueOf(settings.mobDifficulty.name())) {
				w.setDifficulty(Difficulty.valueOf(settings.mobDifficulty.name()));
			}
		}
		for (Scoreboard local : languageBoards.values()) {
			for (Team team : local.getTeams()) {
				team.setAllowFriendlyFire(settings.pvp);
			}
		}
		for (Player p : players()) {
			refreshNightVision(p);
			if (!managed(p)) {
				continue;
			}
			// Touching lava with lava damage off opens the 40-tick afterburn window and puts out
			// the fire.
			if (!settings.lavaDamage && p.isInLava()) {
				lavaProtectionUntil.put(p.getUniqueId(), ticks + 40L);
				p.setFireTicks(0);
			}
			if (!settings.damage) {
				p.setFireTicks(0);
			}
			if (!settings.hunger || round.phase == Round.Phase.LOBBY) {
				p.setFoodLevel(20);
				p.setSaturation(10f);
			}
			// Players drifting off are pulled back: another world, or farther than 6 blocks (36 is
			// the squared distance). The bar shows the autostart time left, e.g. 90 s with 500
			// lobby ticks shows 90 − 25 = 65.
			if (round.phase == Round.Phase.LOBBY) {
				if (!p.getWorld().equals(world) || p.getLocation().distanceSquared(lobby) > 36) {
					p.teleport(lobby);
				}
				long left = Math.max(0, settings.autoStartSeconds - lobbyTicks / 20);
				p.sendActionBar(text(tr(p, "§6Lobby §f• Team: ")
						+ (team(p) == null ? tr(p, "bitte wählen") : team(p))
						+ (settings.autoStart ? tr(p, " • Autostart: ") + left + " s" : "")));
			}
			if (round.phase == Round.Phase.RUNNING && !paused && active(p)) {
				// 50-tick effects renewed every 20 ticks overlap without gaps; amplifier is level
				// − 1, so speed 2 gives Speed II.
				if (settings.speed > 0) {
					p.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 50, settings.speed - 1, false, false));
				}
				if (settings.haste > 0) {
					p.addPotionEffect(new PotionEffect(PotionEffectType.HASTE, 50, settings.haste - 1, false, false));
				}
			}
		}
	}

	/**
	 * Checks every goal id of every non-control item for the player's team. Each new collection is
	 * announced and handed to the record book, which may report a checkpoint. In non-timed modes
	 * scanning stops once the team has won, and finishing turns its online members into
	 * spectators.
	 */
	void scan(Player p) {
		if (!active(p)) {
			return;
		}
		// Runs before collecting, so a changed rule set ends record scoring before this progress
		// is recorded.
		checkRecordRules();
		String t = team(p);
		boolean changed = false;
		for (ItemStack item : p.getInventory().getContents()) {
			if (item == null || item.getType().isAir() || isControl(item)) {
				continue;
			}
			for (String goal : GoalItems.ids(item)) {
				if (round.collect(t, goal)) {
					changed = true;
					broadcast(viewer -> t + tr(viewer, " hat ") + goalName(viewer, goal)
							+ tr(viewer, " gesammelt!"));
					if (records.progress(round, t, Instant.now())) {
						announceRecordCheckpoint(t);
					}
				}
			}
			// Stop scanning further items once the team has won
			if (round.mode != Round.Mode.TIMED && round.won(t, settings.target)) {
				break;
			}
		}
		boolean finishing = round.mode != Round.Mode.TIMED && round.won(t, settings.target);
		if (!changed && !finishing) {
			return;
		}
		if (finishing) {
			int place = round.finishTeam(t, settings.target);
			// A place of 0 from finishTeam ends the scan here without announcing anything.
			if (place == 0) {
				return;
			}
			if (round.mode == Round.Mode.CLASSIC) {
				// Classic wins store a line record of 5 items, labelled with the team's best line.
				records.award(round, t, RecordBook.Kind.CLASSIC_LINE, 5, Instant.now(),
						Round.lineName(round.bestLine(t)));
			}
			broadcast(viewer -> tr(viewer, "BINGO! Platz ") + place + ": " + t);
			celebrate();
			leaderboard();
			for (Player mate : players()) {
				if (t.equals(team(mate))) {
					mate.closeInventory();
					mate.setGameMode(GameMode.SPECTATOR);
					presentSpectator(mate);
				}
			}
			finishIfLastPlayer();
		}
		Menus.refreshOpen(this);
		saveState();
	}

	/**
	 * Round decides from the count of active players whether the round ends; every player then
	 * becomes a spectator.
	 */
	void finishIfLastPlayer() {
		if (!round.shouldEndAfterFinish(watchTargets().size())) {
			return;
		}
		round.phase = Round.Phase.FINISHED;
		paused = false;
		for (Player p : players()) {
			p.closeInventory();
			p.closeDialog();
			p.setGameMode(GameMode.SPECTATOR);
			presentSpectator(p);
		}
		broadcast(viewer -> tr(viewer,
				"Runde beendet: Es ist höchstens noch ein aktiver Spieler übrig. /bingo restart für die nächste Runde."));
		leaderboard();
		saveState();
	}

	/**
	 * Ranks active teams by collected goals, highest first; the sort is stable, so tied teams keep
	 * their activeTeams order, and each active team gets a timed-score record.
	 */
	void finishTimed() {
		round.finishOrder = new ArrayList<>(round.activeTeams());
		round.finishOrder.sort(java.util.Comparator
				.comparingInt((String t) -> round.teams.get(t).collected.size()).reversed());
		checkRecordRules();
		round.phase = Round.Phase.FINISHED;
		for (String t : round.activeTeams()) {
			records.award(round, t, RecordBook.Kind.TIMED_SCORE, settings.durationSeconds, Instant.now(),
					"Zeitmodus • " + settings.durationSeconds + " Sekunden");
		}
		for (Player p : players()) {
			p.closeInventory();
			p.closeDialog();
			p.setGameMode(GameMode.SPECTATOR);
			presentSpectator(p);
		}
		broadcast(viewer -> tr(viewer, "Zeit abgelaufen! ") + round.finishOrder
				+ tr(viewer, " • Gleiche Punktzahl = Gleichstand."));
		if (!round.finishOrder.isEmpty()) {
			celebrate();
		}
		leaderboard();
		saveState();
	}

	/**
	 * Counts the player's team members, at least 1; teamless players count as 1.
	 */
	int recordTeamSize(Player p) {
		String t = team(p);
		return t == null ? 1 : Math.max(1, (int) round.members.values().stream().filter(t::equals).count());
	}

	/**
	 * Recomputes the rule id with the original rosters; any difference from the stored id ends
	 * record scoring for the round.
	 */
	void checkRecordRules() {
		if (round.phase != Round.Phase.RUNNING || round.recordContext == null || !round.recordEligible) {
			return;
		}
		String now = RecordBook.context(round, settings, availablePool(), round.recordContext.rosters()).rulesId();
		if (!now.equals(round.recordContext.rulesId())) {
			invalidateRecords("Spielregeln oder Itempool während der Runde geändert");
		}
	}

	/**
	 * The recordEligible flag means this broadcasts once per round; the reason is a German key
	 * translated for each viewer.
	 */
	void invalidateRecords(String reason) {
		if (round.recordContext == null || !round.recordEligible) {
			return;
		}
		round.recordEligible = false;
		broadcast(viewer -> tr(viewer, "Rekordwertung für den Rest dieser Runde aus: ") + tr(viewer, reason)
				+ tr(viewer, ". Bereits erreichte Meilensteine bleiben gespeichert."));
		saveState();
	}

	void announceRecordCheckpoint(String team) {
		int count = round.teams.get(team).collected.size();
		for (Player p : players()) {
			if (team.equals(team(p))) {
				tell(p, tr(p, "§aRekordbuch: ") + count + tr(p, " Items nach ")
						+ RecordMenus.time(round.elapsedTicks) + tr(p, " gespeichert."));
			}
		}
	}

	@EventHandler
	public void onRecordGameMode(org.bukkit.event.player.PlayerGameModeChangeEvent e) {
		if (round.phase == Round.Phase.RUNNING && team(e.getPlayer()) != null) {
			if (e.getNewGameMode() != GameMode.SURVIVAL
					&& round.teams.get(team(e.getPlayer())).finishTick < 0) {
				invalidateRecords("Spielmodus eines aktiven Teilnehmers gewechselt");
			}
		}
	}

	/**
	 * For each language board: adds online members to their teams, then builds one row per active
	 * team. CLASSIC shows best line and count of 5, RACE count over target, TIMED a plain item
	 * count. An unchanged row is skipped; a changed one replaces the old entry.
	 */
	void leaderboard() {
		for (Language language : Language.values()) {
			Scoreboard local = languageBoards.get(language);
			if (local == null) {
				continue;
			}
			Objective localObjective = java.util.Objects.requireNonNull(local.getObjective("bv_progress"));
			Map<String, String> labels = languageLabels.get(language);
			for (Player member : players()) {
				if (team(member) != null) {
					java.util.Objects.requireNonNull(local.getTeam("bv_" + team(member))).addEntry(member.getName());
				}
			}
			for (String t : Round.COLORS) {
				String old = labels.get(t);
				if (!round.activeTeams().contains(t) || round.deck.isEmpty()) {
					if (old != null) {
						local.resetScores(old);
					}
					labels.remove(t);
					continue;
				}
				int line = round.bestLine(t);
				int score = round.mode == Round.Mode.CLASSIC ? round.lineCount(t, line)
						: round.teams.get(t).collected.size();
				int place = round.placement(t);
				String row = (place == 1 ? i18n.text(language, "★ SIEGER • ")
						: place > 1 ? i18n.text(language, "✓ Platz ") + place + " • " : "")
						+ t + " | " + (round.mode == Round.Mode.CLASSIC
								? i18n.line(language, line) + " " + score + "/5"
								: score + (round.mode == Round.Mode.RACE ? "/" + settings.target
										: i18n.text(language, " Items")));
				if (row.equals(old)) {
					continue;
				}
				if (old != null) {
					local.resetScores(old);
					java.util.Objects.requireNonNull(local.getTeam("bv_" + t)).removeEntry(old);
				}
				Score entry = localObjective.getScore(row);
				// Placed teams score 10000 − place so finishers sort above all others (place 2
				// gives 9998); the shown number is fixed to the real score.
				entry.setScore(place > 0 ? 10_000 - place : score);
				Component name = Component.text(row);
				if (place > 0) {
					name = name.color(place == 1 ? NamedTextColor.GOLD : NamedTextColor.GREEN)
							.decorate(TextDecoration.BOLD);
				}
				entry.customName(name);
				entry.numberFormat(NumberFormat.fixed(Component.text(score)));
				java.util.Objects.requireNonNull(local.getTeam("bv_" + t)).addEntry(row);
				labels.put(t, row);
			}
		}
		// Outside the lobby, spectators see the watch hint and team players their progress,
		// prefixed while paused.
		if (round.phase != Round.Phase.LOBBY) {
			for (Player p : players()) {
				if (p.getGameMode() == GameMode.SPECTATOR) {
					p.sendActionBar(text(tr(p,
							"§aZuschauen: §fChat öffnen → Pfeile anklicken §7• Mittlere Maustaste: Spielerauswahl")));
				} else if (team(p) != null && !round.deck.isEmpty()) {
					p.sendActionBar(text((paused ? tr(p, "§ePAUSE • ") : "§6") + progressText(p, team(p))));
				}
			}
		}
	}

	/**
	 * CLASSIC shows best line and clock, RACE count, target and items left, TIMED count and
	 * remaining time.
	 */
	String progressText(Player p, String t) {
		if (round.mode == Round.Mode.CLASSIC) {
			return i18n.line(language(p), round.bestLine(t)) + " " + round.lineCount(t, round.bestLine(t))
					+ "/5 • " + clock(round.elapsedTicks);
		}
		int count = round.teams.get(t).collected.size();
		if (round.mode == Round.Mode.RACE) {
			return count + "/" + settings.target + tr(p, " Items • Noch ") + round.remainingItems(t, settings.target);
		}
		return count + tr(p, " Items • Restzeit ")
				+ clock(round.remainingTicks(settings.durationSeconds));
	}

	/**
	 * Rounds up to whole seconds: 21 ticks give "00:02", 1200 ticks give "01:00".
	 */
	static String clock(long ticks) {
		long seconds = (ticks + 19) / 20;
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}

	void refreshCompasses() {
		for (Player p : players()) {
			if (team(p) == null || round.deck.isEmpty()) {
				continue;
			}
			String t = team(p);
			String found = null;
			// Keeps the non-null recentFound entry with the highest index among 0 to 4; CLASSIC
			// never shows a found item.
			if (round.mode != Round.Mode.CLASSIC) {
				for (int i = 0; i < 5; i++) {
					if (round.recentFound(t, i) != null) {
						found = round.recentFound(t, i);
					}
				}
			}
			final String label = found == null ? "§6Blockjagd • " + progressText(p, t)
					: tr(p, "§a✓ Gefunden: ") + goalName(p, found) + " • " + progressText(p, t);
			for (ItemStack item : p.getInventory().getContents()) {
				if (isControl(item)) {
					item.editMeta(meta -> meta.displayName(text(label)));
				}
			}
		}
	}

	/**
	 * Sends clickable arrows that run the watch commands, then opens the watch menu 5 ticks later
	 * if the player is still spectating.
	 */
	void presentSpectator(Player p) {
		tell(p, tr(p,
				"Du schaust jetzt zu. Öffne den Chat und klicke die Pfeile – dein Inventar ist im Zuschauermodus ausgeblendet."));
		p.sendMessage(text(tr(p, "§a[← Vorheriger] "))
				.clickEvent(ClickEvent.runCommand("/bingo watch prev"))
				.append(text(tr(p, "§e[Spieler auswählen] ")).clickEvent(ClickEvent.runCommand("/bingo spectate")))
				.append(text(tr(p, "§a[Nächster →]")).clickEvent(ClickEvent.runCommand("/bingo watch next"))));
		Bukkit.getScheduler().runTaskLater(this, () -> {
			if (p.isOnline() && p.getGameMode() == GameMode.SPECTATOR) {
				Menus.watch(this, p);
			}
		}, 5L);
	}

	/**
	 * Active players sorted by name; finishIfLastPlayer also uses its size.
	 */
	List<Player> watchTargets() {
		return players().stream().filter(this::active)
				.sorted(java.util.Comparator.comparing(Player::getName)).toList();
	}

	/**
	 * Wraps with floorMod. Without a stored index, "next" starts from −1 and lands on 0, while
	 * "prev" starts from 0 and with 3 targets lands on floorMod(−1, 3) = 2.
	 */
	void changeWatch(Player p, int direction) {
		if (p.getGameMode() != GameMode.SPECTATOR) {
			return;
		}
		var targets = watchTargets();
		if (targets.isEmpty()) {
			tell(p, tr(p, "Keine aktiven Spieler."));
			return;
		}
		int i = Math.floorMod(
				watchIndex.getOrDefault(p.getUniqueId(), direction > 0 ? -1 : 0) + direction,
				targets.size());
		watchIndex.put(p.getUniqueId(), i);
		watchPlayer(p, targets.get(i));
	}

	/**
	 * A spectator in another world is detached and teleported first; if the teleport fails, no
	 * target is set.
	 */
	void watchPlayer(Player p, Player target) {
		if (!p.getWorld().equals(target.getWorld())) {
			p.setSpectatorTarget(null);
			if (!p.teleport(target.getLocation())) {
				return;
			}
		}
		p.setSpectatorTarget(target);
	}

	/**
	 * Creates the nether with the main world's seed when missing, and always applies
	 * keep-inventory and pvp to it.
	 */
	void ensureNether() {
		if (netherWorld == null) {
			netherWorld = new WorldCreator(world.getName() + "_nether").environment(World.Environment.NETHER)
					.seed(world.getSeed()).createWorld();
		}
		if (netherWorld == null) {
			throw new IllegalStateException("Bingo-Nether konnte nicht geladen werden");
		}
		netherWorld.setGameRule(GameRule.KEEP_INVENTORY, settings.keepInventory);
		netherWorld.setPVP(settings.pvp);
	}

	@EventHandler
	public void onPortal(PlayerPortalEvent e) {
		Player p = e.getPlayer();
		if (!managed(p)) {
			return;
		}
		if (e.getCause() != PlayerTeleportEvent.TeleportCause.NETHER_PORTAL) {
			return;
		}
		// Portals are closed outside a running round and for inactive players.
		if (round.phase != Round.Phase.RUNNING || !active(p)) {
			e.setCancelled(true);
			return;
		}
		ensureNether();
		boolean entering = p.getWorld().equals(world);
		Location from = e.getFrom();
		double scale = entering ? .125 : 8;
		World target = entering ? netherWorld : world;
		e.setTo(new Location(target, from.getX() * scale,
				Math.max(target.getMinHeight() + 5,
						Math.min(entering ? 120 : target.getMaxHeight() - 10, from.getY())),
				from.getZ() * scale, from.getYaw(), from.getPitch()));
		e.setCanCreatePortal(true);
		e.setSearchRadius(entering ? 16 : 128);
		e.setCreationRadius(16);
	}

	void selfTest(CommandSender sender) {
		try {
			for (String id : GoalPool.ALL) {
				GoalItems.icon(id);
			}
			if (getServer().getCommandMap().getCommand("restart") != getCommand("restart")) {
				throw new IllegalStateException("/restart ist nicht an die Bingo-Runde gebunden");
			}
			if (lobby.getBlock().getRelative(0, -1, 0).getType() != Material.GLASS) {
				throw new IllegalStateException("Lobbyboden fehlt");
			}
			Round test = new Round();
			test.prepare(NormalPool.ITEMS, 42L);
			test.phase = Round.Phase.RUNNING;
			for (int i : Round.lines().get(10)) {
				test.collect("red", test.deck.get(i));
			}
			if (!test.won("red", 20)) {
				throw new IllegalStateException("Diagonalenregel fehlerhaft");
			}
			java.nio.file.Path temp = getDataFolder().toPath().resolve("selftest-state.yml");
			StateStore.save(temp, new StateStore.Snapshot(test, 1, 120, 2));
			if (!StateStore.load(temp).round().won("red", 20)) {
				throw new IllegalStateException("Speicherprüfung fehlgeschlagen");
			}
			java.nio.file.Files.deleteIfExists(temp);
			tell(sender, tr(sender,
					"SELFTEST OK: Alle Zielvarianten, Lobby, Gewinnlinie, YAML-Speicherung und sichere /restart-Zuordnung geprüft."));
		} catch (Exception e) {
			tell(sender, tr(sender, "SELFTEST FEHLER: ") + e.getMessage());
			getLogger().log(Level.SEVERE, "Selftest", e);
		}
	}

	@EventHandler
	public void onJoin(PlayerJoinEvent e) {
		Bukkit.getScheduler().runTask(this, () -> {
			if (e.getPlayer().isOnline()) {
				initializePlayer(e.getPlayer());
			}
		});
	}

	@EventHandler
	public void onQuit(PlayerQuitEvent e) {
		UUID id = e.getPlayer().getUniqueId();
		watchIndex.remove(id);
		lavaProtectionUntil.remove(id);
		if (nightVisionGranted.remove(id)) {
			e.getPlayer().removePotionEffect(PotionEffectType.NIGHT_VISION);
		}
		saveState();
	}

	@EventHandler
	public void onRespawn(PlayerRespawnEvent e) {
		if (!managed(e.getPlayer())) {
			return;
		}
		if (round.phase == Round.Phase.LOBBY) {
			e.setRespawnLocation(lobby);
		}
		Bukkit.getScheduler().runTask(this, () -> {
			Player p = e.getPlayer();
			if (!p.isOnline()) {
				return;
			}
			if (round.phase == Round.Phase.LOBBY) {
				enterLobby(p);
				return;
			}
			if (team(p) != null && round.phase != Round.Phase.FINISHED
					&& round.teams.get(team(p)).finishTick < 0) {
				ensureControl(p);
			} else {
				p.setGameMode(GameMode.SPECTATOR);
			}
			refreshNightVision(p);
		});
	}

	@EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
	public void onDamage(EntityDamageEvent e) {
		if (!(e.getEntity() instanceof Player p) || !managed(p)) {
			return;
		}
		Settings.DamageKind kind = switch (e.getCause()) {
		case FALL -> Settings.DamageKind.FALL;
		case LAVA -> Settings.DamageKind.LAVA;
		case FIRE_TICK -> lavaProtectionUntil.getOrDefault(p.getUniqueId(), -1L) >= ticks
				? Settings.DamageKind.LAVA_AFTERBURN
				: Settings.DamageKind.OTHER;
		default -> Settings.DamageKind.OTHER;
		};
		boolean attack = false;
		if (e instanceof EntityDamageByEntityEvent hit) {
			Entity attacker = hit.getDamager();
			attack = attacker instanceof Player || attacker instanceof Projectile projectile
					&& projectile.getShooter() instanceof Player;
		}
		if (!settings.lavaDamage && kind == Settings.DamageKind.LAVA) {
			lavaProtectionUntil.put(p.getUniqueId(), ticks + 40L);
			p.setFireTicks(0);
		}
		if (settings.blocksDamage(kind, round.phase == Round.Phase.LOBBY || paused, attack)) {
			e.setCancelled(true);
			// Blocked damage also puts out the fire when all damage is off or when lava afterburn
			// is being blocked.
			if (!settings.damage
					|| !settings.lavaDamage && kind == Settings.DamageKind.LAVA_AFTERBURN) {
				p.setFireTicks(0);
			}
		}
	}

	@EventHandler(ignoreCancelled = true)
	public void onCombust(EntityCombustEvent e) {
		if (!(e.getEntity() instanceof Player p) || !managed(p)) {
			return;
		}
		if (!settings.damage) {
			e.setCancelled(true);
			p.setFireTicks(0);
			return;
		}
		if (!settings.lavaDamage && e instanceof EntityCombustByBlockEvent contact
				&& contact.getCombuster() != null && contact.getCombuster().getType() == Material.LAVA) {
			e.setCancelled(true);
			p.setFireTicks(0);
			lavaProtectionUntil.put(p.getUniqueId(), ticks + 40L);
		}
	}

	@EventHandler
	public void onHunger(FoodLevelChangeEvent e) {
		if (e.getEntity() instanceof Player p
				&& managed(p)
				&& (!settings.hunger
						|| round.phase == Round.Phase.LOBBY || paused)) {
			e.setCancelled(true);
		}
	}

	@EventHandler
	public void onDeath(PlayerDeathEvent e) {
		if (managed(e.getEntity())) {
			e.getDrops().removeIf(this::isControl);
		}
		if (!managed(e.getEntity()) || !settings.keepInventory) {
			return;
		}
		e.setKeepInventory(true);
		e.setKeepLevel(true);
		e.getDrops().clear();
		e.setDroppedExp(0);
	}

	@EventHandler
	public void onInteract(PlayerInteractEvent e) {
		if (!managed(e.getPlayer()) || !isControl(e.getItem())
				|| !e.getAction().isRightClick()) {
			return;
		}
		if (e.getClickedBlock() != null && e.getClickedBlock().getType().isInteractable()
				&& !e.getPlayer().isSneaking()) {
			e.setUseItemInHand(Event.Result.DENY);
			return;
		}
		e.setCancelled(true);
		if (e.getHand() != EquipmentSlot.HAND && isControl(e.getPlayer().getInventory().getItemInMainHand())) {
			return;
		}
		openControl(e.getPlayer());
	}

	@EventHandler
	public void onInventoryClick(InventoryClickEvent e) {
		if (!(e.getWhoClicked() instanceof Player p)) {
			return;
		}
		if (isControl(e.getCurrentItem())) {
			e.setCancelled(true);
			if (!e.isShiftClick() && (e.isLeftClick() || e.isRightClick())) {
				Bukkit.getScheduler().runTask(this, () -> {
					if (p.isOnline()) {
						openControl(p);
					}
				});
			}
			return;
		}
		int hotbar = e.getHotbarButton();
		if ((isControl(e.getCursor()) || hotbar >= 0 && isControl(p.getInventory().getItem(hotbar)))
				|| e.getClick() == ClickType.SWAP_OFFHAND
						&& isControl(p.getInventory().getItemInOffHand())) {
			e.setCancelled(true);
		} else if (e.getView().getTopInventory().getHolder() instanceof Menus.Menu) {
			Menus.handleClick(this, e);
		}
	}

	@EventHandler
	public void onInventoryDrag(InventoryDragEvent e) {
		if (isControl(e.getOldCursor())
				|| e.getView().getTopInventory().getHolder() instanceof Menus.Menu
						&& e.getRawSlots().stream()
								.anyMatch(i -> i < e.getView().getTopInventory().getSize())) {
			e.setCancelled(true);
		}
	}

	@EventHandler
	public void onDrop(PlayerDropItemEvent e) {
		if (isControl(e.getItemDrop().getItemStack())) {
			e.setCancelled(true);
		}
	}

	@EventHandler
	public void onSwap(PlayerSwapHandItemsEvent e) {
		boolean control = isControl(e.getMainHandItem()) || isControl(e.getOffHandItem());
		if (control || managed(e.getPlayer()) && e.getPlayer().isSneaking()) {
			e.setCancelled(true);
			if (e.getPlayer().isSneaking()) {
				openControl(e.getPlayer());
			}
		}
	}

	@EventHandler
	public void onMove(PlayerMoveEvent e) {
		if (paused && round.phase == Round.Phase.RUNNING && active(e.getPlayer()) && e.hasChangedPosition()) {
			Location keep = e.getFrom().clone();
			keep.setYaw(e.getTo().getYaw());
			keep.setPitch(e.getTo().getPitch());
			e.setTo(keep);
		}
	}

	@EventHandler
	public void onBreak(BlockBreakEvent e) {
		if (managed(e.getPlayer()) && (paused || round.phase == Round.Phase.LOBBY)) {
			e.setCancelled(true);
		}
	}

	@EventHandler
	public void onPlace(BlockPlaceEvent e) {
		if (managed(e.getPlayer()) && (paused || round.phase == Round.Phase.LOBBY)) {
			e.setCancelled(true);
		}
	}
}
