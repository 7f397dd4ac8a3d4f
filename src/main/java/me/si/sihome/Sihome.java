/*
 * Entry point of the SiHome plugin: it copies bundled YAML files into the data folder, loads them,
 * builds the home storage, managers and GUI objects, and connects hooks, commands and listeners to
 * the server. onLoad runs first and sets up the WorldGuard hook only. onEnable then builds
 * everything in dependency order: configs and messages, then storage and HomeManager, then the
 * other managers, then the GUI sets, then hooks, commands and listeners. The gui.type setting and
 * the presence of the Paper dialog API decide whether the dialog GUIs, the chest GUIs, both or
 * neither exist. Other classes reach shared state through the getters, and reloadPlugin replaces
 * many of these fields with new instances, so a reference taken before a reload keeps pointing at
 * the old object.
 */
package me.si.sihome;

import java.io.File;
import java.util.Objects;

import me.si.sihome.chestgui.ChestChangeIconGUI;
import me.si.sihome.chestgui.ChestDeleteGUI;
import me.si.sihome.chestgui.ChestGUIListener;
import me.si.sihome.chestgui.ChestHomesGUI;
import me.si.sihome.chestgui.ChestManageGUI;
import me.si.sihome.chestgui.ChestRenameGUI;
import me.si.sihome.command.DeleteHomeCommand;
import me.si.sihome.command.HomeCommand;
import me.si.sihome.command.HomesCommand;
import me.si.sihome.command.RenameHomeCommand;
import me.si.sihome.command.SetHomeCommand;
import me.si.sihome.command.SiHomeCommand;
import me.si.sihome.gui.ChangeIconGUI;
import me.si.sihome.gui.DeleteHomeGUI;
import me.si.sihome.gui.HomesGUI;
import me.si.sihome.gui.ManageHomeGUI;
import me.si.sihome.gui.RenameHomeGUI;
import me.si.sihome.hook.PlaceholderHook;
import me.si.sihome.hook.VaultHook;
import me.si.sihome.hook.WorldGuardHook;
import me.si.sihome.listener.GUIListener;
import me.si.sihome.listener.TeleportListener;
import me.si.sihome.manager.CommandCostManager;
import me.si.sihome.manager.ConfirmManager;
import me.si.sihome.manager.DamageImmunityManager;
import me.si.sihome.manager.GroupManager;
import me.si.sihome.manager.HomeManager;
import me.si.sihome.manager.HomeStorage;
import me.si.sihome.manager.MenuManager;
import me.si.sihome.manager.MessageManager;
import me.si.sihome.manager.SafetyManager;
import me.si.sihome.manager.SoundManager;
import me.si.sihome.manager.TeleportManager;
import me.si.sihome.manager.UpdateChecker;
import me.si.sihome.manager.WorldManager;
import me.si.sihome.tab.SiHomeTabCompleter;
import me.si.sihome.util.SpriteResolver;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandExecutor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.HandlerList;
import org.bukkit.plugin.java.JavaPlugin;

public final class Sihome extends JavaPlugin {

    /**
     * Created from the data folder and handed to HomeManager; startup and reloadPlugin always
     * replace the two together.
     */
    private HomeStorage homeStorage;
    private HomeManager homeManager;
    /**
     * Messages for the configured language, or the same object as defaultMessages when that
     * language's file does not exist.
     */
    private FileConfiguration messages;
    private MessageManager messageManager;
    private TeleportManager teleportManager;
    private GroupManager groupManager;
    private WorldManager worldManager;
    /**
     * Assigned only in onLoad and only when WorldGuard is installed, so it is null otherwise;
     * reloadPlugin never recreates it.
     */
    private WorldGuardHook worldGuardHook;
    /**
     * Assigned only by setupHooks when the Vault plugin is present; null means Vault was not
     * found.
     */
    private VaultHook vaultHook;
    /**
     * Built once in onEnable; reloadPlugin does not rebuild it, so the same instance survives
     * reloads.
     */
    private ConfirmManager confirmManager;
    private SoundManager soundManager;
    private PlaceholderHook placeholderHook;
    private SafetyManager safetyManager;
    private FileConfiguration dialogGui;
    private FileConfiguration defaultMessages;

    /* Dialog GUI */
    private HomesGUI homesGUI;
    /**
     * Dialog GUI objects are assigned only when shouldInitializeDialog() is true, so their getters
     * return null on servers without the dialog API or when gui.type is CHEST or NONE.
     */
    private ManageHomeGUI manageHomeGUI;
    private DeleteHomeGUI deleteHomeGUI;
    private RenameHomeGUI renameHomeGUI;
    private ChangeIconGUI changeIconGUI;

    /* Chest Menu */
    private FileConfiguration chestGui;
    /**
     * Chest GUI objects are assigned only when gui.type is CHEST or BOTH; in every other case
     * these fields stay null.
     */
    private ChestHomesGUI chestHomesGUI;
    private ChestManageGUI chestManageGUI;
    private ChestRenameGUI chestRenameGUI;
    private ChestDeleteGUI chestDeleteGUI;
    private ChestChangeIconGUI chestChangeIconGUI;

    /**
     * Created at the very end of onEnable and registered as a listener; it is not rebuilt on
     * reload.
     */
    private DamageImmunityManager damageImmunityManager;
    private CommandCostManager commandCostManager;
    private MenuManager menuManager;
    /**
     * Always constructed so its getter is non-null after enable, but registered and run only when
     * update-checker.enabled is true.
     */
    private UpdateChecker updateChecker;

    /** GUI listeners (stored for reload support) */
    private GUIListener guiListener;
    /**
     * Holding the exact listener instances lets reloadPlugin unregister them with
     * HandlerList.unregisterAll before registering new ones.
     */
    private ChestGUIListener chestGUIListener;

    /** Called during server startup before enable */
    @Override
    public void onLoad() {

        // WorldGuard accepts custom flags only before it finishes enabling, so the flag is
        // registered here in onLoad; without WorldGuard the hook stays null and setupHooks skips
        // it.
        if (Bukkit.getPluginManager().getPlugin("WorldGuard") == null)
            return;

        worldGuardHook = new WorldGuardHook(this);
        worldGuardHook.registerFlag();
    }

    @Override
    public void onEnable() {

        // saveDefaultConfig writes config.yml only when it is absent; reloadConfig then reads the
        // on-disk copy so user edits are used.
        saveDefaultConfig();
        reloadConfig();

        // The language files must exist on disk before loadMessages runs, because it reads
        // en_us.yml from the messages folder as the fallback.
        saveLanguageFiles();
        loadMessages();

        // Each bundled file is copied only if missing, so edited copies are kept; loading happens
        // right after so the file is guaranteed to exist.
        saveIfNotExists("dialog-gui.yml");
        loadDialogGui();

        saveIfNotExists("chest-gui.yml");
        loadChestGui();

        saveIfNotExists("sprite-mapping.yml");
        SpriteResolver.load(getDataFolder());

        groupManager = new GroupManager(this);

        // HomeStorage must exist before HomeManager, which takes it as a constructor argument;
        // loadHomes then reads the saved homes.
        homeStorage = new HomeStorage(getDataFolder());
        homeManager = new HomeManager(this, homeStorage);
        homeManager.loadHomes();

        teleportManager = new TeleportManager(this);

        confirmManager = new ConfirmManager(this);
        soundManager = new SoundManager(this);
        worldManager = new WorldManager(this);
        safetyManager = new SafetyManager(this);
        commandCostManager = new CommandCostManager(this);

        // Dialog and chest GUI sets are independent: gui.type "both" becomes BOTH, which builds
        // the chest set and, if the Paper dialog API is present, the dialog set too.
        if (shouldInitializeDialog()) {
            homesGUI = new HomesGUI(this);
            manageHomeGUI = new ManageHomeGUI(this);
            deleteHomeGUI = new DeleteHomeGUI(this);
            renameHomeGUI = new RenameHomeGUI(this);
            changeIconGUI = new ChangeIconGUI(this);
        }

        if (shouldInitializeChest()) {
            chestHomesGUI = new ChestHomesGUI(this);
            chestManageGUI = new ChestManageGUI(this);
            chestRenameGUI = new ChestRenameGUI(this);
            chestDeleteGUI = new ChestDeleteGUI(this);
            chestChangeIconGUI = new ChestChangeIconGUI(this);
        }

        // Built after both GUI blocks, so when its constructor runs the GUI getters already return
        // whatever this enable produced.
        menuManager = new MenuManager(this);

        updateChecker = new UpdateChecker(this);
        // A missing update-checker.enabled key counts as true.
        if (getConfig().getBoolean("update-checker.enabled", true)) {
            getServer().getPluginManager().registerEvents(updateChecker, this);
            updateChecker.check();
        }

        setupHooks();
        registerCommands();

        // The teleport listener is registered regardless of gui.type.
        getServer().getPluginManager().registerEvents(new TeleportListener(this), this);

        // The listener checks repeat the GUI checks above, so a listener exists for a GUI family
        // only when that family's objects were built.
        if (shouldInitializeDialog()) {
            guiListener = new GUIListener(this);
            getServer().getPluginManager().registerEvents(guiListener, this);
        }

        if (shouldInitializeChest()) {
            chestGUIListener = new ChestGUIListener(this);
            getServer().getPluginManager().registerEvents(chestGUIListener, this);
        }

        getLogger().info("SiHome enabled successfully.");

        damageImmunityManager = new DamageImmunityManager(this);

        getServer().getPluginManager().registerEvents(
                damageImmunityManager,
                this
        );

    }

    /**
     * Creates messages directory and saves the bundled language files
     */
    private void saveLanguageFiles() {

        // The result of mkdirs is not checked; if the folder cannot be created, the later
        // saveResource calls are what will fail.
        File messagesFolder = new File(getDataFolder(), "messages");

        if (!messagesFolder.exists()) {
            messagesFolder.mkdirs();
        }

        // Language codes of the bundled message files; each is copied as messages/<code>.yml only
        // when that file is absent.
        String[] languages = {
                "en_us",
                "es_es",
                "fa_ir",
                "de_de",
                "fr_fr",
                "hi_in",
                "ja_jp",
                "ko_kr",
                "pt_br",
                "ru_ru",
                "zh_cn",
                "tr_tr",
                "it_it"
        };

        for (String language : languages) {
            saveIfNotExists("messages/" + language + ".yml");
        }
    }

    private void saveIfNotExists(String resource) {

        // The resource path is resolved relative to the data folder, matching where saveResource
        // writes it. Checking existence first avoids the warning Bukkit logs when saveResource is
        // asked not to replace an existing file.
        File file = new File(getDataFolder(), resource);

        if (!file.exists()) {
            saveResource(resource, false);
        }
    }

    private void loadMessages() {

        File messagesFolder = new File(getDataFolder(), "messages");

        if (!messagesFolder.exists()) {
            messagesFolder.mkdirs();
        }

        // A null or blank value falls back to en_us, and the value is lowercased, so "DE_DE"
        // selects messages/de_de.yml.
        String language = getConfig().getString("language", "en_us");

        if (language == null || language.isBlank()) {
            language = "en_us";
        }

        language = language.toLowerCase();

        File defaultFile = new File(messagesFolder, "en_us.yml");
        File languageFile = new File(messagesFolder, language + ".yml");

        // Always load default (fallback)
        defaultMessages = YamlConfiguration.loadConfiguration(defaultFile);

        // An unknown code such as "xx_yy" has no file, so it logs a warning and uses the en_us set
        // for both arguments below.
        if (!languageFile.exists()) {

            getLogger().warning(
                    "Language file not found: " + language + ".yml - Falling back to en_us.yml"
            );

            messages = defaultMessages;

        } else {

            messages = YamlConfiguration.loadConfiguration(languageFile);
        }

        // A new MessageManager is created on every call, including reloads, from the chosen
        // messages and the en_us set.
        messageManager = new MessageManager(messages, defaultMessages);

        getLogger().info("Loaded language: " + language);
    }

    /**
     * Loads dialog-gui.yml
     */
    private void loadDialogGui() {
        File file = new File(getDataFolder(), "dialog-gui.yml");
        dialogGui = YamlConfiguration.loadConfiguration(file);
    }

    private void loadChestGui() {
        File file = new File(getDataFolder(), "chest-gui.yml");
        chestGui = YamlConfiguration.loadConfiguration(file);
    }

    private boolean isDialogApiAvailable() {
        try {
            // Passing false for initialize only checks that the class exists without running its
            // static initializers; the plugin's class loader is used so server classes are
            // visible.
            Class.forName("io.papermc.paper.dialog.Dialog", false, getClass().getClassLoader());
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    private String getGuiType() {
        // A missing, null or blank gui.type means DIALOG, and any other value is uppercased, so
        // "chest" becomes CHEST.
        String type = getConfig().getString("gui.type", "DIALOG");
        return (type == null || type.isBlank()) ? "DIALOG" : type.toUpperCase();
    }

    private boolean shouldInitializeDialog() {
        String type = getGuiType();
        // Every type other than CHEST or NONE, including DIALOG, BOTH and unknown values like
        // "FOO", builds dialog GUIs but only when the Paper dialog API class is present.
        if (type.equals("CHEST") || type.equals("NONE")) return false;
        return isDialogApiAvailable(); // other types need the Paper dialog API
    }

    private boolean shouldInitializeChest() {
        String type = getGuiType();
        // Only CHEST and BOTH enable chest GUIs, so DIALOG on a server without the dialog API ends
        // up with no GUI at all.
        return type.equals("CHEST") || type.equals("BOTH");
    }

    private void setupHooks() {
        if (Bukkit.getPluginManager().getPlugin("Vault") != null) {
            vaultHook = new VaultHook(this);
            getLogger().info("Vault hooked.");
        }
        // The WorldGuard hook was already created in onLoad; here it is only reported when present
        // and enabled.
        if (worldGuardHook != null && worldGuardHook.isEnabled()) {
            getLogger().info("WorldGuard hooked.");
        }
        // The expansion is registered on each call, which is why reloadPlugin unregisters the old
        // one before calling this again.
        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
            placeholderHook = new PlaceholderHook(this);
            placeholderHook.register();
            getLogger().info("PlaceholderAPI hooked.");
        }
    }

    private void registerCommands() {
        SiHomeTabCompleter tab = new SiHomeTabCompleter(this);

        register("sethome", new SetHomeCommand(this), tab);
        register("delhome", new DeleteHomeCommand(this), tab);
        register("home", new HomeCommand(this), tab);
        register("renamehome", new RenameHomeCommand(this), tab);
        register("homes", new HomesCommand(this), tab);
        register("sihome", new SiHomeCommand(this), tab);
    }

    private void register(String command, CommandExecutor executor, SiHomeTabCompleter tab) {
        // getCommand returns null for a command not declared in plugin.yml; that command is
        // skipped with a warning instead of causing a NullPointerException.
        if (getCommand(command) == null) {
            getLogger().warning(command + " missing in plugin.yml");
            return;
        }

        Objects.requireNonNull(getCommand(command)).setExecutor(executor);
        Objects.requireNonNull(getCommand(command)).setTabCompleter(tab);
    }

    @Override
    public void onDisable() {

        // Only the PlaceholderAPI expansion is unregistered here.
        if (placeholderHook != null) {
            placeholderHook.unregister();
        }

        getLogger().info("SiHome disabled.");
    }

    /**
     * Fields are nulled after unregistering, so a listener is non-null only when it is actually
     * registered.
     */
    private void unregisterGuiListeners() {
        if (guiListener != null) {
            HandlerList.unregisterAll(guiListener);
            guiListener = null;
        }
        if (chestGUIListener != null) {
            HandlerList.unregisterAll(chestGUIListener);
            chestGUIListener = null;
        }
    }

    private void registerGuiListeners() {
        if (shouldInitializeDialog()) {
            guiListener = new GUIListener(this);
            getServer().getPluginManager().registerEvents(guiListener, this);
        }
        if (shouldInitializeChest()) {
            chestGUIListener = new ChestGUIListener(this);
            getServer().getPluginManager().registerEvents(chestGUIListener, this);
        }
    }

    /**
     * GUI listeners are unregistered first, so the old listeners stop receiving events while the
     * GUI objects they serve are replaced. The config is reloaded before messages because
     * loadMessages reads the language key from it. The confirm manager, update checker, damage
     * immunity manager, teleport listener, commands and WorldGuard hook are kept as they are.
     */
    public void reloadPlugin() {

        unregisterGuiListeners();

        reloadConfig();

        loadMessages();
        getLogger().info("Messages reloaded.");

        loadDialogGui();
        getLogger().info("Dialog GUI reloaded.");

        loadChestGui();
        getLogger().info("Chest GUI reloaded.");

        SpriteResolver.load(getDataFolder());
        getLogger().info("Sprite mapping reloaded.");

        // Storage and HomeManager are rebuilt and homes are read from disk again, replacing the
        // previous HomeManager instance.
        homeStorage = new HomeStorage(getDataFolder());
        homeManager = new HomeManager(this, homeStorage);
        homeManager.loadHomes();

        teleportManager = new TeleportManager(this);
        groupManager = new GroupManager(this);
        worldManager = new WorldManager(this);
        soundManager = new SoundManager(this);
        safetyManager = new SafetyManager(this);
        commandCostManager = new CommandCostManager(this);

        if (shouldInitializeDialog()) {
            homesGUI = new HomesGUI(this);
            manageHomeGUI = new ManageHomeGUI(this);
            deleteHomeGUI = new DeleteHomeGUI(this);
            renameHomeGUI = new RenameHomeGUI(this);
            changeIconGUI = new ChangeIconGUI(this);
        }

        if (shouldInitializeChest()) {
            chestHomesGUI = new ChestHomesGUI(this);
            chestManageGUI = new ChestManageGUI(this);
            chestRenameGUI = new ChestRenameGUI(this);
            chestDeleteGUI = new ChestDeleteGUI(this);
            chestChangeIconGUI = new ChestChangeIconGUI(this);
        }

        menuManager = new MenuManager(this);

        // Listeners are registered only after the new GUI objects and MenuManager exist, following
        // the same gui.type checks as startup.
        registerGuiListeners();

        // The old expansion is unregistered and cleared before setupHooks registers a new one, so
        // only one is registered at a time.
        if (placeholderHook != null) {
            placeholderHook.unregister();
            placeholderHook = null;
        }

        setupHooks();

        getLogger().info("SiHome reloaded.");
    }

    // --- GETTERS (CENTRALIZED) ---
    public HomeManager getHomeManager() {return homeManager;}
    public HomeStorage getHomeStorage() { return homeStorage; }
    public MessageManager getMessageManager() {return messageManager;}
    public TeleportManager getTeleportManager() {return teleportManager;}
    public GroupManager getGroupManager() { return groupManager; }
    public WorldManager getWorldManager() {return worldManager;}
    public VaultHook getVaultHook() {return vaultHook;}
    public WorldGuardHook getWorldGuardHook() {return worldGuardHook;}
    public ConfirmManager getConfirmManager() { return confirmManager;}
    public SoundManager getSoundManager() { return soundManager; }
    public PlaceholderHook getPlaceholderHook() {return placeholderHook;}
    public SafetyManager getSafetyManager() {return safetyManager;}

    // Dialog GUI
    public FileConfiguration getDialogGui() { return dialogGui; }
    public HomesGUI getHomesGUI() { return homesGUI; }
    public ManageHomeGUI getManageHomeGUI() { return manageHomeGUI; }
    public DeleteHomeGUI getDeleteHomeGUI() { return deleteHomeGUI; }
    public RenameHomeGUI getRenameHomeGUI() { return renameHomeGUI; }
    public ChangeIconGUI getChangeIconGUI() { return changeIconGUI; }

    public DamageImmunityManager getDamageImmunityManager() {
        return damageImmunityManager;
    }
    public CommandCostManager getCommandCostManager() {
        return commandCostManager;
    }

    // Chest GUI
    public FileConfiguration getChestGui() { return chestGui; }
    public ChestHomesGUI getChestHomesGUI() { return chestHomesGUI; }
    public ChestManageGUI getChestManageGUI() { return chestManageGUI; }
    public ChestRenameGUI getChestRenameGUI() { return chestRenameGUI; }
    public ChestDeleteGUI getChestDeleteGUI() { return chestDeleteGUI; }
    public ChestChangeIconGUI getChestChangeIconGUI() { return chestChangeIconGUI; }

    public MenuManager getMenuManager() { return menuManager; }

    public UpdateChecker getUpdateChecker() { return updateChecker; }

    // --- CONFIG SHORTCUTS ---
    public boolean isTeleportCostEnabled() { return getConfig().getBoolean("teleport.cost.enabled", false); }
    public double getTeleportCost() { return getConfig().getDouble("teleport.cost.amount", 0); }

}
