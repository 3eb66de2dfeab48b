/*
 * Coordinates startup, pause and resume, menu commands, saved settings and level loading, working
 * mostly through static state shared with ScreenManager, SoundManager, ResourceManager and
 * GameModel. Startup runs in handleLifecycle event 1, which loads resources and blocks on lock
 * while handleCommand answers the language and sound prompts and steps through splash screens;
 * loadPhase and loadStage carry that handshake between the two threads. Menu choices then return
 * as command numbers to handleCommand, which frees and loads resource groups behind loading
 * screens and calls enterLevel and startGame to show the game. Settings live in two records: a
 * one-byte "langPTK" record and a seven-byte "gameMS" record written by saveSettings and read by
 * loadSettings.
 */
import java.util.Random;

public final class GameController {
    /**
     * Seeded from the clock in the constructor, so nextRandom works only after an instance has
     * been built.
     */
    private static Random random;
    /**
     * Chosen language index read from the "langPTK" record; -1 means none is stored, which makes
     * startup show the language menu instead of applying a language.
     */
    private static int languageIndex = -1;
    /**
     * How far startup in handleLifecycle has got: 4 once resource group 0 is loaded, 5 once the
     * sound bank step is passed. It is read and written under lock.
     */
    private static int loadPhase = 1;
    /**
     * How far the prompts and splashes have got: 4 after the language is applied, 5 after the
     * sound choice, 6 during splashes, 7 when they end. handleLifecycle waits on lock for it to
     * pass 4 and then to reach 7.
     */
    private static int loadStage = 1;
    private static Object lock = new Object();
    /**
     * Which splash has been shown: -1 none yet, then 0, 1 and 2 index the image, colour and delay
     * arrays in command 8.
     */
    private static int loadStep = -1;
    /**
     * Set only when a pause arrives while mode is 1, so the matching resume neither restores a
     * screen nor restarts a game; switchScreen clears it.
     */
    public static boolean paused = false;
    /**
     * False between pause and resume; sound that switchScreen would play in that time is deferred
     * through pendingSound.
     */
    public static boolean active = true;
    /**
     * Sound id that resume plays; switchScreen sets 13 when inactive and -1 when active.
     */
    private int pendingSound = -1;
    /**
     * Screen that switchScreen shows instead of main menu 0, cleared once used.
     */
    private Screen nextScreen = null;
    /**
     * 1 during loading and transitions, 2 once switchScreen has shown a menu, 3 once a game screen
     * is up; pause and resume branch on it.
     */
    public static int mode = 1;
    /**
     * True after startGame first sets up a level; while true, applyLevel skips level
     * initialisation and startGame restarts instead of selecting a level.
     */
    public static boolean gameLoaded = false;
    public static GameModel game = null;
    public static GameController instance;
    /**
     * Stored as bytes 3 to 6 of the "gameMS" record and zeroed by resetGame.
     */
    public static byte[] saveBytes = new byte[4];
    public static short savedScore;
    /**
     * Sound id per level, indexed by GameModel.level, so it covers levels 0 to 7; for example
     * level 3 plays 11.
     */
    public static final int[] musicTable = {10, 11, 12, 11, 10, 12, 11, 10};
    /**
     * When true, the next preparation of menu 0 plays sound 13 and clears it.
     */
    private static boolean menuMusicPending;
    /**
     * Guards loadSoundBank so the bank loads at most once per controller.
     */
    private boolean soundBankLoaded = false;
    /**
     * Byte 0 of the saved record, with a stored 0 turned into -1; it picks menu 3's texts and the
     * level used by commands 19 and 20.
     */
    public static byte levelsWon = 0;

    /**
     * Publishes the instance and seeds random, which nextRandom relies on.
     */
    public GameController() {
        instance = this;
        random = new Random(System.currentTimeMillis());
    }

    /**
     * Item positions follow the order of getLanguageNames, and select is called with that
     * position, which command 4 later reads back through selected as the language index, so the
     * two orders must stay aligned.
     */
    private MenuScreen buildLanguageMenu(int selectedIndex) {
        // With selectedIndex == -1 no language is loaded yet, so fixed English text is used instead
        // of string resources.
        MenuScreen menu = new MenuScreen(selectedIndex == -1 ? "Language" : ResourceManager.getString(9), -1);
        menu.addOption(0, selectedIndex == -1 ? "OK" : ResourceManager.getString(0), 4, -1);
        if (selectedIndex >= 0) {
            menu.addOption(1, ResourceManager.getString(2), 1, 1);
        }
        String[] languageNames = ResourceManager.getLanguageNames();
        // Only the first two characters of the platform locale take part, so "fr-CA" matches any
        // entry whose locale part starts with "fr".
        String locale = System.getProperty("microedition.locale");
        if (locale != null) {
            locale = locale.substring(0, 2);
        }
        for (int index = 0; index < languageNames.length; index++) {
            // entries look like "Name;locale"
            int separator = languageNames[index].indexOf(';');
            if (separator == -1) {
                separator = languageNames[index].length();
            }
            menu.add(new MenuItem(languageNames[index].substring(0, separator), menu.width, 3), -1);
            // A stored index wins. Without one, the first entry whose locale part starts with the
            // device's two-letter prefix is preselected; setting selectedIndex stops later entries
            // from matching.
            if (index == selectedIndex || (separator < languageNames[index].length() && selectedIndex == -1 && locale != null && languageNames[index].substring(separator + 1).startsWith(locale))) {
                menu.select(index);
                selectedIndex = index;
            }
        }
        return menu;
    }

    /**
     * Handles events 1 (startup), 2 (pause), 3 (resume) and 4 (stop sound and save); other values
     * are ignored. Event 1 blocks its thread until handleCommand has run the prompts and splashes,
     * so those commands must arrive on another thread.
     */
    public final void handleLifecycle(int event) {
        switch (event) {
            case 1:
                SoundManager.setEnabled(false);
                try {
                    // A missing or empty record throws and leaves -1, which sends command 3 for
                    // the language menu; a stored index sends command 5 to apply it at once.
                    languageIndex = ScreenManager.readRecord("langPTK")[0];
                } catch (Exception e) {
                    languageIndex = -1;
                }
                ScreenManager.sendCommand(languageIndex == -1 ? 3 : 5, this);
                ResourceManager.loadGroup(0);
                // Commands 6 or 7 may have run while group 0 loaded; then loadStep was set to -1
                // and the splash sequence stalls on a plain screen, so command 8 is sent here to
                // advance it.
                synchronized (lock) {
                    loadPhase = 4;
                    if (loadStage >= 5) {
                        ScreenManager.sendCommand(8, this);
                    }
                }
                ResourceManager.loadTextGroup(7);
                MenuScreen.setController(this);
                MenuScreen.backgroundId = 416;
                MenuScreen.logoId = 417;
                loadSettings();
                // Waits until command 6 or 7 raises loadStage to 5; an interrupt just rechecks the
                // condition and waits again.
                synchronized (lock) {
                    while (loadStage <= 4) {
                        try {
                            lock.wait();
                        } catch (InterruptedException e2) {
                        }
                    }
                }
                // The bank loads only if sound was chosen at the prompt that preceded this point.
                if (SoundManager.isSoundOn()) {
                    loadSoundBank();
                }
                // Phase 5 tells command 8 to notify when the splashes end, releasing this wait for
                // loadStage 7.
                synchronized (lock) {
                    loadPhase = 5;
                    while (loadStage < 7) {
                        try {
                            lock.wait();
                        } catch (InterruptedException e3) {
                        }
                    }
                    // Shows the menu, then polls every 50 ms until a MenuScreen is current, so
                    // group 0 is released only after the menu is on screen.
                    switchScreen(-1);
                    while (!(ScreenManager.getScreen() instanceof MenuScreen)) {
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e4) {
                        }
                    }
                    ResourceManager.unloadGroup(0);
                }
                return;
            case 2:
                active = false;
                // A pause during loading only records paused; the resume branch then returns
                // early.
                if (mode == 1) {
                    paused = true;
                    return;
                }
                paused = false;
                // During a game the session ends and resume shows menu 0; on a menu the current
                // screen is kept in nextScreen so resume shows it again.
                if (mode == 3) {
                    GameModel.endSession();
                    nextScreen = null;
                } else {
                    nextScreen = ScreenManager.getScreen();
                }
                ScreenManager.setScreen(null);
                SoundManager.stopAll();
                return;
            case 3:
                active = true;
                // Plays the sound that switchScreen deferred while inactive.
                if (pendingSound != -1) {
                    SoundManager.playSound(pendingSound, -1);
                }
                if (paused) {
                    return;
                }
                // A game paused in mode 3 resumes through command 15, which frees game resources
                // and shows the menu.
                if (mode == 3) {
                    ScreenManager.sendCommand(15, this);
                    return;
                }
                switchScreen(-1);
                return;
            case 4:
                SoundManager.stopAll();
                saveSettings();
                return;
            default:
                return;
        }
    }

    /**
     * Dispatches numbered commands from menus, splash screens and this class. Some cases fall
     * through on purpose: 4 into 5, and 6 and 7 into 8. Loops that sleep 50 ms until a
     * LoadingScreen is current block the caller until the switch happens, so resources change only
     * behind the loading screen.
     */
    public final void handleCommand(int command, Object source) {
        int level;
        menuMusicPending = false;
        MenuScreen menuScreen = null;
        if (source instanceof MenuScreen) {
            menuScreen = (MenuScreen) source;
        }
        switch (command) {
            case 2:
                // source must be a MenuScreen here. Turning sound on loads the bank behind a
                // loading screen, then returns to the same menu.
                SoundManager.setEnabled(menuScreen.getOptionValue(menuScreen.selected) == 1);
                if (SoundManager.isSoundOn()) {
                    ScreenManager.setScreen(LoadingScreen.create(-1));
                    loadSoundBank();
                    SoundManager.playSound(13, -1);
                    ScreenManager.setScreen(menuScreen);
                    return;
                }
                return;
            case 3:
                ScreenManager.setScreen(buildLanguageMenu(languageIndex));
                return;
            case 4:
                // Stores the chosen index in the one-byte "langPTK" record, ignoring write
                // failures, then falls through to apply it.
                languageIndex = menuScreen.selected;
                try {
                    ScreenManager.writeRecord(new byte[]{(byte) languageIndex}, "langPTK");
                } catch (Exception e) {
                }
            case 5:
                // Reloads text group 0 in the new language behind a loading screen. After startup
                // (loadPhase 5) GameModel.cache is emptied and menu 1 shown; during startup
                // loadStage becomes 4 and menu 5 follows.
                ScreenManager.setScreen(LoadingScreen.create(-1));
                ResourceManager.setLanguage(languageIndex);
                ResourceManager.clearGroup(0);
                ResourceManager.loadTextGroup(0);
                if (loadPhase == 5) {
                    for (int i = 0; i < GameModel.cache.length; i++) {
                        GameModel.cache[i] = null;
                    }
                    ScreenManager.setScreen(MenuScreen.createMenu(1));
                    return;
                }
                synchronized (lock) {
                    loadStage = 4;
                    ScreenManager.setScreen(MenuScreen.createMenu(5));
                }
                return;
            case 6:
            case 7:
                synchronized (lock) {
                    // Command 6 enables sound and 7 disables it. loadStage 5 releases the first
                    // wait in handleLifecycle. loadStep starts at 0 when group 0 is already
                    // loaded, skipping the plain first splash, and at -1 otherwise so
                    // handleLifecycle later sends command 8 itself.
                    SoundManager.setEnabled(command == 6);
                    loadStage = 5;
                    lock.notify();
                    loadStep = loadPhase == 4 ? 0 : -1;
                }
            case 8:
                // step through the splash screens, each one sending command 8 again when done
                if (loadStep < 2) {
                    loadStage = 6;
                    loadStep++;
                    // Trace from loadStep 0: it becomes 1 and shows image 414 on white for 2000
                    // ms, which then sends 8; loadStep 2 shows 415 on black for 3000 ms; the next
                    // 8 ends the sequence. Step 0 is a plain white screen that sends no command.
                    int[] images = {-1, 414, 415};
                    int[] colours = {0xFFFFFF, 0xFFFFFF, 0};
                    int[] delays = {0, 2000, 3000};
                    LoadingScreen splash = loadStep == 1 ? LoadingScreen.createColored(images[loadStep], colours[loadStep]) : LoadingScreen.createPlain(images[loadStep], colours[loadStep]);
                    if (loadStep > 0) {
                        splash.command = 8;
                        splash.animated = true;
                        splash.setDelay(delays[loadStep]);
                    }
                    ScreenManager.setScreen(splash);
                    return;
                }
                // The last splash's command is cleared so it does not fire again; loadStage 7 ends
                // the second startup wait, and notify is needed only once loadPhase is 5.
                if (ScreenManager.getScreen() instanceof LoadingScreen) {
                    ((LoadingScreen) ScreenManager.getScreen()).command = -1;
                }
                synchronized (lock) {
                    loadStage = 7;
                    if (loadPhase == 5) {
                        lock.notify();
                        return;
                    }
                    return;
                }
            case 10:
            case 11:
            case 15:
                if (command == 11) {
                    nextScreen = MenuScreen.createMenu(3);
                    // menuMusicPending makes the next main-menu preparation play sound 13. Every
                    // handleCommand call clears it first.
                    menuMusicPending = true;
                } else if (command == 10) {
                    nextScreen = MenuScreen.createMenu(2);
                    menuMusicPending = true;
                    GameModel.pendingLoad = true;
                }
                mode = 1;
                ScreenManager.setScreen(LoadingScreen.create(-1));
                // Only command 15 stops sound here; 10 and 11 let it continue, and switchScreen
                // skips sound 13 for them.
                if (!(command == 10 || command == 11)) {
                    SoundManager.stopAll();
                }
                while (!(ScreenManager.getScreen() instanceof LoadingScreen)) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e2) {
                    }
                }
                // Frees level resources once the loading screen is up, then shows nextScreen or
                // menu 0.
                freeGameResources();
                switchScreen(command);
                return;
            case 12:
                // Changes only menuState and the soft labels.
                GameModel.menuState = 2;
                updateMenuLabels();
                return;
            case 13:
                // Resets the model and shows the existing game screen again without reloading
                // resources; game must already exist.
                mode = 1;
                GameModel.reset();
                GameModel.menuState = 2;
                GameModel.currentScreen = game;
                ScreenManager.setScreen(GameModel.currentScreen);
                GameModel.frame = 0;
                updateMenuLabels();
                return;
            case 14:
                ScreenManager.popScreen();
                return;
            case 16:
                // New game: clearing gameLoaded makes later level setup run in full; the model is
                // created if needed, shown, and put in mode 3 before restarting.
                mode = 1;
                gameLoaded = false;
                GameModel.reset();
                if (game == null) {
                    game = new GameModel();
                }
                GameModel.menuState = 2;
                GameModel.dropped = 0;
                GameModel.currentScreen = game;
                ScreenManager.setScreen(GameModel.currentScreen);
                GameModel.frame = 0;
                mode = 3;
                GameModel.restart();
                updateMenuLabels();
                return;
            case 19:
            case 20:
                if (command == 20) {
                    // Command 20 clears pendingLoad, while 19 keeps it.
                    GameModel.pendingLoad = false;
                }
                mode = 1;
                // Level -1 means no level is set, so the stored levelsWon is used. The result is
                // capped at 7 because musicTable and loadLevelResources cover levels 0 to 7; for
                // example, 9 becomes 7.
                if (GameModel.level == -1) {
                    level = levelsWon;
                } else {
                    level = GameModel.level;
                }
                if (level > 7) {
                    level = 7;
                }
                // enterLevel loads resources behind a loading screen, then startGame shows the
                // game.
                enterLevel(level);
                startGame(level);
                return;
            case 21:
                // With nothing to continue (no loaded game, levelsWon at most 0, no continues) a
                // new game starts directly. Otherwise menu 4 asks first.
                if (!gameLoaded && levelsWon <= 0 && GameModel.continues <= 0) {
                    ScreenManager.sendCommand(16, null);
                    return;
                } else {
                    ScreenManager.setScreen(MenuScreen.createMenu(4));
                    return;
                }
            case 22:
                mode = 1;
                ScreenManager.setScreen(LoadingScreen.create(-1));
                while (!(ScreenManager.getScreen() instanceof LoadingScreen)) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e3) {
                    }
                }
                GameModel.menuState = 0;
                level = GameModel.level;
                GameModel.pendingLoad = false;
                // musicTable and loadLevelResources have no case for level 10, so menu 7 is shown
                // instead of starting it.
                if (level == 10) {
                    ScreenManager.setScreen(MenuScreen.createMenu(7));
                    return;
                }
                enterLevel(level);
                startGame(level);
                return;
            case 23:
                // Wipes progress and writes the cleared record, then starts a new game through
                // command 16; with startScore 0, scoreShift becomes 0.
                resetGame();
                GameModel.startScore = 0;
                GameModel.scoreShift = GameModel.startScore * GameModel.scoreScale << 8;
                ScreenManager.sendCommand(16, null);
                return;
            case 24:
                // Shows menu 6 after a loading screen.
                ScreenManager.setScreen(LoadingScreen.create(-1));
                ScreenManager.setScreen(MenuScreen.createMenu(6));
                return;
            case 25:
                return;
            default:
                return;
        }
    }

    /**
     * Zeroes progress in memory and in the "gameMS" record; the model's level, dropped count and
     * stats are reset only when a model exists.
     */
    private void resetGame() {
        ScreenManager.setScreen(LoadingScreen.create(-1));
        GameModel.clearProgress();
        levelsWon = 0;
        savedScore = 0;
        saveBytes[0] = 0;
        saveBytes[1] = 0;
        saveBytes[2] = 0;
        saveBytes[3] = 0;
        gameLoaded = false;
        if (game != null) {
            GameModel.level = 0;
            GameModel.dropped = 0;
            GameModel.stats[0] = 0;
            GameModel.stats[1] = 0;
            GameModel.stats[2] = 0;
            GameModel.stats[3] = 0;
        }
        saveSettings();
    }

    /**
     * Fills in the items of menu id from saved progress and settings; ids without a branch here
     * are left unchanged.
     */
    public final void prepareMenu(MenuScreen menuScreen, int id) {
        if (id == 0) {
            if (menuMusicPending) {
                menuMusicPending = false;
                SoundManager.playSound(13, -1);
            }
            // Item 0 is removed when there is nothing to continue, the same test command 21 uses,
            // and the selection then goes to the first remaining item.
            if (!gameLoaded && GameModel.continues <= 0 && levelsWon < 1) {
                menuScreen.removeItem(0);
            }
            menuScreen.select(0);
        }
        if (id == 3) {
            int headerId = 0;
            int textId = 0;
            // levelsWon d from 0 to 8 picks header string 26 + d and item string 35 + d; for
            // example, 3 gives 29 and 38. Any other value, including -1 from loadSettings, leaves
            // both at string 0.
            switch (levelsWon) {
                case 0:
                    headerId = 26;
                    textId = 35;
                    break;
                case 1:
                    headerId = 27;
                    textId = 36;
                    break;
                case 2:
                    headerId = 28;
                    textId = 37;
                    break;
                case 3:
                    headerId = 29;
                    textId = 38;
                    break;
                case 4:
                    headerId = 30;
                    textId = 39;
                    break;
                case 5:
                    headerId = 31;
                    textId = 40;
                    break;
                case 6:
                    headerId = 32;
                    textId = 41;
                    break;
                case 7:
                    headerId = 33;
                    textId = 42;
                    break;
                case 8:
                    headerId = 34;
                    textId = 43;
                    // After all levels, the menu also gets a title style and an option with string
                    // 3, and pendingLoad is set.
                    menuScreen.setTitleStyle(1);
                    menuScreen.setTitle(null, 1);
                    menuScreen.addOption(0, ResourceManager.getString(3), 1, 7);
                    GameModel.pendingLoad = true;
                    break;
                default:
                    break;
            }
            menuScreen.setHeader(ResourceManager.getString(headerId), -1);
            menuScreen.setItemText(0, ResourceManager.getString(textId));
        }
        if (id == 1) {
            // Menu 1 gets a language item at position 3, and option 0 shows the sound state as 1
            // for on and 0 for off.
            menuScreen.add(new MenuItem(ResourceManager.getString(9), menuScreen.width, 3), 3);
            menuScreen.setOptionValue(0, SoundManager.isSoundOn() ? 1 : 0);
        }
        if (id == 7) {
            // Formats the version text into string 19.
            menuScreen.setItemText(0, ResourceManager.getFormattedString(19, new String[]{"v1.11"}));
        }
    }

    /**
     * Allows every command for every menu.
     */
    public final boolean isCommandAllowed(MenuScreen menuScreen, int command) {
        return true;
    }

    /**
     * Shows string id, formatted with args when given, in a message screen 80 percent of the
     * screen wide (240 pixels give 192), and makes it the current game screen so the model redraws
     * it from frame 0.
     */
    public static final void showMessage(int id, String[] args) {
        String text;
        if (args == null) {
            text = ResourceManager.getString(id);
        } else {
            text = ResourceManager.getFormattedString(id, args);
        }
        MenuItem[] items = new MenuItem[1];
        items[0] = new MenuItem(text, (Screen.screenWidth * 80) / 100, 2);
        MessageScreen messageScreen;
        GameModel.currentScreen = messageScreen = new MessageScreen(items, items[0].width, game, ResourceManager.getString(3));
        ScreenManager.setScreen(messageScreen);
        GameModel.frame = 0;
        GameModel.needsRedraw = true;
        GameModel.dirty = true;
    }

    public static final void showScoreScreen(int catchPoints, int missPoints, int levelBonus, int noMissBonus, int caught, int missed) {
        // Placeholders 0 to 5 take catchPoints, caught, missPoints, missed, noMissBonus and
        // levelBonus in that order. Placeholder 6 is the total of the four point values only, so
        // 10, 20, 30 and 40 give 100.
        String[] args = {Integer.toString(catchPoints), Integer.toString(caught), Integer.toString(missPoints), Integer.toString(missed), Integer.toString(noMissBonus), Integer.toString(levelBonus), Integer.toString(catchPoints + missPoints + levelBonus + noMissBonus)};
        MessageScreen messageScreen;
        // Level 7 shows string 53 instead of the breakdown, leaving args unused.
        if (GameModel.level != 7) {
            MenuItem[] items = new MenuItem[1];
            items[0] = new MenuItem(ResourceManager.getFormattedString(51, args), Screen.screenWidth, 2);
            messageScreen = new MessageScreen(items, items[0].width, game, ResourceManager.getString(3));
        } else {
            MenuItem[] items = new MenuItem[1];
            items[0] = new MenuItem(ResourceManager.getString(53), Screen.screenWidth, 2);
            messageScreen = new MessageScreen(items, items[0].width, game, ResourceManager.getString(3));
        }
        GameModel.currentScreen = messageScreen;
        ScreenManager.setScreen(messageScreen);
        GameModel.frame = 0;
        GameModel.needsRedraw = true;
        GameModel.dirty = true;
    }

    /**
     * Loads group 3, hands each sound's data to SoundManager under its id, then unloads the group;
     * soundBankLoaded is set first, so a second call does nothing.
     */
    private void loadSoundBank() {
        if (!soundBankLoaded) {
            soundBankLoaded = true;
            ResourceManager.loadGroup(3);
            short[] soundIds = ResourceManager.getSoundIds(3);
            for (int i = 0; i < soundIds.length; i++) {
                SoundManager.loadSound((byte[]) ResourceManager.getSoundData(soundIds[i]), soundIds[i]);
            }
            ResourceManager.unloadGroup(3);
        }
    }

    private void loadSettings() {
        try {
            // record layout: levels won, score (2 bytes, big endian), four extra bytes
            byte[] record = ScreenManager.readRecord("gameMS");
            // Byte 0 feeds both levelsWon and continues. A stored 0 turns levelsWon into -1
            // while continues stays 0.
            levelsWon = record[0];
            GameModel.continues = levelsWon;
            // Bytes 1 and 2 form an unsigned 16-bit value cast to short; for example 0x01 and 0x2C
            // give 300.
            savedScore = (short) (((record[1] & 0xff) << 8) + (record[2] & 0xff));
            if (levelsWon == 0) {
                levelsWon = -1;
                savedScore = 0;
            }
            saveBytes[0] = record[3];
            saveBytes[1] = record[4];
            saveBytes[2] = record[5];
            saveBytes[3] = record[6];
        } catch (Exception e) {
            // A missing record or one shorter than seven bytes lands here and sets everything to
            // 0; levelsWon stays 0 rather than -1, and continues is not reset.
            levelsWon = 0;
            savedScore = 0;
            saveBytes[0] = 0;
            saveBytes[1] = 0;
            saveBytes[2] = 0;
            saveBytes[3] = 0;
        }
    }

    public static final void saveSettings() {
        // Byte 0 is written from GameModel.continues, not levelsWon. The score is split high byte
        // first to match loadSettings.
        byte[] record = {(byte) GameModel.continues, (byte) (savedScore >> 8), (byte) savedScore, saveBytes[0], saveBytes[1], saveBytes[2], saveBytes[3]};
        // Write failures are ignored.
        try {
            ScreenManager.writeRecord(record, "gameMS");
        } catch (Exception e) {
        }
    }

    /**
     * Shows nextScreen, or menu 0 if none is pending, and sets mode 2. When active, sound 13 plays
     * now except for commands 10 and 11, whose menus play it through menuMusicPending; when
     * inactive, 13 is kept in pendingSound for resume.
     */
    private void switchScreen(int command) {
        if (active) {
            pendingSound = -1;
            if (!(command == 10 || command == 11)) {
                SoundManager.playSound(13, -1);
            }
        } else {
            pendingSound = 13;
        }
        if (nextScreen == null) {
            ScreenManager.setScreen(MenuScreen.createMenu(0));
        } else {
            ScreenManager.setScreen(nextScreen);
            nextScreen = null;
        }
        mode = 2;
        paused = false;
    }

    /**
     * Clears both soft labels, then sets strings 3 and 2 for every menuState except 1, which
     * leaves them empty; game must not be null.
     */
    public static final void updateMenuLabels() {
        game.setMenuLabel(null, 0);
        game.setMenuLabel(null, 1);
        if (GameModel.menuState != 1) {
            if (GameModel.menuState == 2) {
                game.setMenuLabel(ResourceManager.getString(3), 0);
                game.setMenuLabel(ResourceManager.getString(2), 1);
                return;
            }
            game.setMenuLabel(ResourceManager.getString(3), 0);
            game.setMenuLabel(ResourceManager.getString(2), 1);
        }
    }

    /**
     * Initialises the level only for a fresh game; once gameLoaded is set, startGame restarts the
     * existing level instead.
     */
    private void applyLevel(int level) {
        if (!gameLoaded) {
            GameModel.initLevel(level);
        }
    }

    /**
     * Loads text groups 8 and 9 and one resource group by level: group 1 for levels 2 and 5, group
     * 2 for 0, 1, 3, 4, 6 and 7, none otherwise. freeGameResources releases all of these.
     */
    private void loadLevelResources(int level) {
        System.gc();
        ResourceManager.loadTextGroup(8);
        ResourceManager.loadTextGroup(9);
        switch (level) {
            case 0:
            case 1:
            case 3:
            case 4:
            case 6:
            case 7:
                ResourceManager.loadGroup(2);
                return;
            case 2:
            case 5:
                ResourceManager.loadGroup(1);
                break;
        }
    }

    /**
     * Undoes loadLevelResources and unloads the model; unloading both groups 1 and 2 covers either
     * kind of level.
     */
    private void freeGameResources() {
        GameModel.unload();
        ResourceManager.clearGroup(8);
        ResourceManager.clearGroup(9);
        ResourceManager.unloadGroup(1);
        ResourceManager.unloadGroup(2);
        System.gc();
    }

    /**
     * Shows a loading screen, stops sound and polls every 50 ms until it is current, then creates
     * the model on first use and sets up the level and its resources behind it.
     */
    private void enterLevel(int level) {
        ScreenManager.setScreen(LoadingScreen.create(-1));
        SoundManager.stopAll();
        while (!(ScreenManager.getScreen() instanceof LoadingScreen)) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
        }
        if (game == null) {
            game = new GameModel();
        }
        applyLevel(level);
        loadLevelResources(level);
        updateMenuLabels();
    }

    /**
     * Requires the constructor to have run, since random is set there.
     */
    public static final int nextRandom() {
        return random.nextInt();
    }

    /**
     * If a pause came during loading, returns to the menu through command 15 instead. A fresh game
     * selects and prepares the level and plays music only for level 0; a loaded game is prepared
     * and restarted, with music only in menuState 1. Either way the game screen is shown from
     * frame 0 and mode becomes 3.
     */
    public final void startGame(int level) {
        if (paused) {
            ScreenManager.sendCommand(15, this);
            return;
        }
        if (!gameLoaded) {
            GameModel.selectLevel(level);
            GameModel.prepare();
            if (GameModel.pendingLoad) {
                GameModel.menuState = 2;
                GameModel.reset();
                updateMenuLabels();
            }
            gameLoaded = true;
            if (level == 0 && active) {
                SoundManager.playSound(musicTable[GameModel.level], -1);
            }
        } else {
            GameModel.prepare();
            GameModel.restart();
            if (active && GameModel.menuState == 1) {
                SoundManager.playSound(musicTable[GameModel.level], -1);
            }
        }
        updateMenuLabels();
        ScreenManager.setScreen(GameModel.currentScreen);
        GameModel.frame = 0;
        GameModel.needsRedraw = true;
        GameModel.dirty = true;
        mode = 3;
    }
}
