/*
 * Drives the game's screens directly to check their rules: fresh() clears the record stores and
 * builds a new canvas before each test. frame() advances a screen by one tick. play(), results()
 * and menu() build a dance, results or menu screen in a given state. Private fields and methods
 * are read, set and called through Game.get, Game.set and Game.call. GameState is static and
 * shared by all screens, so each test first sets every field it asserts on, and the record-store
 * defaults are the baseline the tests start from.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The rules the jobs rest on, stepped frame by frame: each screen is driven as the game's timer
 * drives it (update, then paint), with keys passed as the canvas passes them.
 */
public class RulesTest
{
    /**
     * Key codes are passed to keyPressed exactly as given here, negative as the canvas gives them.
     * In the key setup, LEFT_SOFT saves the chosen keys.
     */
    private static final int LEFT_SOFT = -6, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
    private MainCanvas canvas;
    private Graphics graphics;

    @BeforeClass
    public static void host() throws Exception
    {
        // The host gives the screens their device, fonts, images and record stores; the game it
        // starts is held still so that only the tests use them.
        Game.call(Game.start(null).canvas(), "stopTimer");
    }

    @Before
    public void fresh() throws Exception
    {
        // With the stores deleted, every reader returns the defaults checked in
        // recordReadersDefaultAndRoundTrip, such as keys 4 5 6 and volume 3.
        MIDletBridge.getRecordStoreManager().deleteStores();
        canvas = new MainCanvas(new Engine.Midlet());
        // The volume test unmutes the player itself, so it can check that volume 0 mutes it again.
        canvas.musicPlayer.setMuted(true);
        new GameState(canvas);
        // Ten chapters: chapter selection cycles through 1 to 9, so chapter 0 is never offered.
        GameState.chapterCount = 10;
        // An off-screen 240x320 image gives paint calls somewhere to draw, so painting runs as it
        // would on the device.
        graphics = Image.createImage(240, 320).getGraphics();
    }

    private void frame(Screen screen)
    {
        // Update comes before paint, so each paint draws the state of the tick just computed.
        screen.update();
        screen.paint(graphics);
    }

    private DanceGameScreen play(int chapter, int stars) throws Exception
    {
        GameState.frameIndex = (byte) chapter;
        GameState.stars = (byte) stars;
        DanceGameScreen game = new DanceGameScreen();
        game.canvas = canvas;
        game.load();
        // State 1 is play; the miss test later finds state 2 once the song has failed.
        Game.call(game, "setState", (byte) 1);
        return game;
    }

    /** Steps until a falling note is the given number of steps above its target row, then presses its lane. */
    private ShortFields pressAt(DanceGameScreen game, int steps) throws Exception
    {
        // This is the screen's live Vector, so notes that update adds or removes show up on the
        // next pass without being read again.
        Vector<?> notes = (Vector<?>) Game.get(game, "fallingNotes");
        // Capped at 200 frames, so a chart in which no note ever reaches the wanted distance fails
        // the test instead of hanging.
        for (int i = 0; i < 200; i++)
        {
            for (Object note : notes)
            {
                // stepsLeft 0 means the note is on its target row; the first test shows that 0
                // judges COOL, 1 GOOD and 2 BAD.
                if (((ShortFields) note).stepsLeft == steps)
                {
                    // keyCodes[lane] is the same table the key setup writes, so this press matches
                    // whatever keys are configured.
                    game.keyPressed(GameState.keyCodes[((ShortFields) note).lane]);
                    // One frame runs after the press, so the judgement is counted before the
                    // caller asserts.
                    frame(game);
                    return (ShortFields) note;
                }
            }
            frame(game);
        }
        throw new AssertionError("no note reached " + steps);
    }

    private void stepUntil(Screen screen, String what, java.util.concurrent.Callable<Boolean> condition) throws Exception
    {
        // Stops as soon as the condition holds, or after 400 frames; the assertion below then
        // reports what never happened.
        for (int i = 0; i < 400 && !condition.call(); i++)
        {
            frame(screen);
        }
        assertTrue(what, condition.call());
    }

    @Test
    public void judgementWindowScoresCoolGoodBadAndMiss() throws Exception
    {
        DanceGameScreen game = play(1, 3);
        // COOL scores 50 and leaves health at its full 100.
        pressAt(game, 0);
        assertEquals(1, GameState.coolCount);
        assertEquals(50, GameState.score);
        assertEquals(100, GameState.health);

        pressAt(game, 1);
        assertEquals(1, GameState.goodCount);
        assertEquals(2, GameState.comboHits);
        // GOOD's 10 and the combo of two's 20.
        assertEquals(80, GameState.score);

        // BAD counts and resets the combo to 0, but the note stays in fallingNotes. Only when it
        // leaves the vector does it count as a miss, costing 10 health (100 to 90).
        final ShortFields missed = pressAt(game, 2);
        assertEquals(1, GameState.badCount);
        assertEquals((short) 0, Game.get(game, "comboCount"));
        final Vector<?> notes = (Vector<?>) Game.get(game, "fallingNotes");
        assertTrue(notes.contains(missed));
        stepUntil(game, "the miss", () -> !notes.contains(missed));
        assertEquals(1, GameState.missCount);
        assertEquals(90, GameState.health);
    }

    @Test
    public void missesEmptyHealthAndFailOnlyInTheFullGame() throws Exception
    {
        // Each miss costs 10, so ten misses take health from 100 down to exactly 0.
        final DanceGameScreen game = play(3, 5);
        stepUntil(game, "ten misses", () -> GameState.missCount == 10);
        assertEquals(0, GameState.health);
        // Reaching 0 does not fail the song; the eleventh miss, made with health already at 0,
        // does.
        assertFalse((Boolean) Game.get(game, "failed"));
        stepUntil(game, "eleven misses", () -> GameState.missCount == 11);
        assertTrue((Boolean) Game.get(game, "failed"));
        assertTrue((Boolean) Game.get(game, "levelEnded"));
        assertEquals((byte) 2, Game.get(game, "state"));

        // With DJ_NoEnemy set to 1, health still reads 100 after eleven misses.
        Game.writeRecord("DJ_NoEnemy", new byte[] {1});
        final DanceGameScreen revived = play(3, 5);
        stepUntil(revived, "misses", () -> GameState.missCount == 11);
        assertEquals(100, GameState.health);

        Game.writeRecord("DJ_NoEnemy", new byte[] {0});
        // With the trial record DJ_HasTry set to 1, health stays at 100 and the song does not fail
        // either.
        Game.writeRecord("DJ_HasTry", new byte[] {1});
        final DanceGameScreen trial = play(3, 5);
        stepUntil(trial, "misses", () -> GameState.missCount == 11);
        assertEquals(100, GameState.health);
        assertFalse((Boolean) Game.get(trial, "failed"));
    }

    private StageScene results(int notes, int hits, int chapter, int stars, int maxStars) throws Exception
    {
        // Every hit is counted as COOL and GOOD is zeroed, so hits alone decide the pass ratio.
        // passed and newRecord are cleared so that load must set them.
        GameState.noteCount = (short) notes;
        GameState.coolCount = (short) hits;
        GameState.goodCount = 0;
        GameState.frameIndex = (byte) chapter;
        GameState.stars = (byte) stars;
        // currentSong.frames holds the most stars offered for the chapter; load may raise it.
        GameState.currentSong.frames = maxStars;
        GameState.passed = false;
        GameState.newRecord = false;
        StageScene scene = new StageScene();
        scene.canvas = canvas;
        scene.load();
        return scene;
    }

    @Test
    public void passNeedsSixTenthsOfTheNotesAndRaisesTheStarsPlayed() throws Exception
    {
        // 6 of 10 notes is exactly six tenths and passes, raising the maximum from 3 to 4; 5 of 10
        // fails and leaves it at 3.
        results(10, 6, 1, 3, 3);
        assertTrue(GameState.passed);
        assertEquals(4, GameState.currentSong.frames);
        results(10, 5, 1, 3, 3);
        assertFalse(GameState.passed);
        assertEquals(3, GameState.currentSong.frames);
        // Each row is {chapter, stars played, most stars before, most stars after}. A pass at the
        // maximum 4 raises it to 5; at 5 it stays 5; playing 3 below a maximum of 5 leaves 5;
        // chapter 0 is not raised.
        int[][] cases = {{1, 4, 4, 5}, {1, 5, 5, 5}, {1, 3, 5, 5}, {0, 3, 3, 3}};
        for (int[] c : cases)
        {
            results(10, 10, c[0], c[1], c[2]);
            assertEquals(c[3], GameState.currentSong.frames);
        }
    }

    @Test
    public void newBestIsSavedAndGradeFollowsTheLongestCombo() throws Exception
    {
        SpriteState[] chapters = SavedData.readSongsInfo();
        // Index 2 holds the record of chapter 3 (recordId 3).
        GameState.currentSong = chapters[2];
        GameState.bestScore = 100;
        GameState.totalScore = 1000;
        GameState.score = 250;
        // No hits, so the song fails, yet the score of 250 beats the best of 100 and still counts
        // as a new record.
        StageScene scene = results(10, 0, 2, 4, 4);
        assertTrue(GameState.newRecord);
        // The total grows by the gain over the old best only: 1000 + 250 - 100 = 1150.
        assertEquals(1150, GameState.totalScore);
        assertEquals(250, SavedData.readSongsInfo()[2].bestScore);

        GameState.health = 50;
        // Each row is {maxCombo, grade frame} for 10 notes: combos 8, 7, 5, 3 and 1 give frames 0
        // to 4. setPhase(2) works the grade out again from the current values.
        int[][] grades = {{8, 0}, {7, 1}, {5, 2}, {3, 3}, {1, 4}};
        for (int[] grade : grades)
        {
            GameState.maxCombo = (short) grade[0];
            Game.call(scene, "setPhase", (byte) 2);
            assertEquals(grade[1], Game.get(scene, "spriteFrame"));
        }
        GameState.maxCombo = 10;
        // Even a full combo of 10 gets the lowest frame, 4, once health is 0.
        GameState.health = 0;
        Game.call(scene, "setPhase", (byte) 2);
        assertEquals(4, Game.get(scene, "spriteFrame"));
    }

    private void checkKeySetup(Screen screen, String cursor) throws Exception
    {
        // This is the screen's own array, so the arraycopy calls below change what the screen
        // sees.
        int[] digits = (int[]) Game.get(screen, "keyDigits");
        assertArrayEquals(new int[] {4, 5, 6}, digits);
        System.arraycopy(new int[] {5, 4, 3}, 0, digits, 0, 3);
        // UP moves the digit to the key above it on a phone keypad: 5 becomes 2, and DOWN brings
        // back 5.
        screen.keyPressed(UP);
        assertArrayEquals(new int[] {2, 4, 3}, digits);
        screen.keyPressed(DOWN);
        assertArrayEquals(new int[] {5, 4, 3}, digits);
        // From 0, with 11 held by the second slot, UP gives 10 and DOWN returns to 0.
        System.arraycopy(new int[] {0, 11, 6}, 0, digits, 0, 3);
        screen.keyPressed(UP);
        assertEquals(10, digits[0]);
        screen.keyPressed(DOWN);
        assertEquals(0, digits[0]);
        // The cursor wraps both ways: LEFT from slot 0 goes to 2, RIGHT from 2 goes to 0.
        screen.keyPressed(LEFT);
        assertEquals((byte) 2, Game.get(screen, cursor));
        screen.keyPressed(RIGHT);
        assertEquals((byte) 0, Game.get(screen, cursor));
        // Digits 10 and 11 are saved as '#' and '*', and 9 as '9', both into GameState.keyCodes
        // and into the record.
        System.arraycopy(new int[] {10, 11, 9}, 0, digits, 0, 3);
        screen.keyPressed(LEFT_SOFT);
        assertArrayEquals(new int[] {'#', '*', '9'}, GameState.keyCodes);
        assertArrayEquals(new int[] {'#', '*', '9'}, SavedData.readDiyKey());
        // The defaults are put back because the second call of this helper starts by asserting 4 5
        // 6; the stores are only cleared before each test.
        SavedData.saveDiyKey(new int[] {'4', '5', '6'});
    }

    private MainMenuScreen menu() throws Exception
    {
        GameState.soundOn = false;
        MainMenuScreen menu = new MainMenuScreen();
        menu.canvas = canvas;
        menu.load();
        // After these two presses the menu must be in screenState 10, the state the menu tests
        // start from.
        menu.keyPressed(-7);
        menu.keyPressed(FIRE);
        assertEquals((byte) 10, Game.get(menu, "screenState"));
        return menu;
    }

    @Test
    public void keySetupKeepsThreeDistinctKeysAndWraps() throws Exception
    {
        MainMenuScreen menu = menu();
        // Entry 3 opens the key setup inside the menu, where the cursor field is selectedKey.
        Game.set(menu, "selectedIndex", (byte) 3);
        menu.keyPressed(FIRE);
        checkKeySetup(menu, "selectedKey");

        KeyConfigScreen settings = new KeyConfigScreen();
        settings.canvas = canvas;
        settings.load();
        // Three steps down and FIRE reach the same setup on the settings screen, where the cursor
        // field is cursor.
        for (int i = 0; i < 3; i++)
        {
            settings.keyPressed(DOWN);
        }
        settings.keyPressed(FIRE);
        checkKeySetup(settings, "cursor");
    }

    @Test
    public void volumeStepsFromZeroToNineMutesAtZeroAndConfirmsOrCancels() throws Exception
    {
        GameState volume = new GameState(canvas);
        GameState.volume = 8;
        GameState.savedVolume = 8;
        canvas.musicPlayer.setMuted(false);
        // Key 5 raises the volume, but it stops at 9: two presses from 8 give 9.
        volume.handleKey(5, 200);
        volume.handleKey(5, 200);
        assertEquals(9, GameState.volume);
        // -6 confirms: it returns true and saves the volume.
        assertTrue(volume.handleKey(-6, 200));
        assertEquals(9, SavedData.readVolume());
        for (int i = 0; i < 10; i++)
        {
            // Key 2 lowers the volume and returns false while the setting stays open. Ten presses
            // from 9 stop at 0, and 0 mutes the player.
            assertFalse(volume.handleKey(2, 200));
        }
        assertEquals(0, GameState.volume);
        assertTrue(canvas.musicPlayer.isMuted());
        // -7 cancels: it restores the saved 9 and unmutes.
        assertTrue(volume.handleKey(-7, 200));
        assertEquals(9, GameState.volume);
        assertFalse(canvas.musicPlayer.isMuted());
        volume.handleKey(2, 200);
        // After one step down from 9, key 8 leaves 8 both in the record and in savedVolume.
        volume.handleKey(8, 200);
        assertEquals(8, SavedData.readVolume());
        assertEquals(8, GameState.savedVolume);
    }

    @Test
    public void newsWithoutItsResourceStillOpens() throws Exception
    {
        // Resolving the resource as a File works only when the class path holds plain files.
        File news = new File(MainMenuScreen.class.getResource("/news").toURI());
        File away = new File(news.getPath() + ".away");
        assertTrue(news.renameTo(away));
        try
        {
            MainMenuScreen menu = menu();
            Game.set(menu, "selectedIndex", (byte) 8);
            menu.keyPressed(FIRE);
            assertEquals((byte) 8, Game.get(menu, "screenState"));
            menu.paint(graphics);
        }
        finally
        {
            // Runs in finally, so the resource is restored even when an assertion fails, for later
            // tests and runs.
            assertTrue(away.renameTo(news));
        }
    }

    @Test
    public void menuWrapsAndShowsTheTrialEntryOnlyBeforeTheTrial() throws Exception
    {
        // Each run is {hasTry record, then key and expected index in pairs}. With record 0,
        // selection starts at 0, wraps 0 to 8, and RIGHT from 0 skips 1 to reach 2. With record 1,
        // selection starts at 1 and index 1 can be reached both ways.
        int[][] runs = {{0, LEFT, 8, RIGHT, 0, RIGHT, 2, LEFT, 0}, {1, LEFT, 8, RIGHT, 1, RIGHT, 2, LEFT, 1, LEFT, 8}};
        for (int[] run : runs)
        {
            SavedData.saveHasTry((byte) run[0]);
            MainMenuScreen menu = menu();
            assertEquals((byte) run[0], Game.get(menu, "selectedIndex"));
            for (int i = 1; i < run.length; i += 2)
            {
                menu.keyPressed(run[i]);
                assertEquals((byte) run[i + 1], Game.get(menu, "selectedIndex"));
            }
        }
    }

    @Test
    public void chaptersCycleFromOneAndStarsFromThreeToTheChaptersMost() throws Exception
    {
        GameState.state = 0;
        GameState.frameIndex = 0;
        PaymentScreen select = new PaymentScreen();
        select.canvas = canvas;
        select.load();
        // Load moves chapter 0 up to 1 and offers the 3 stars saved for it.
        assertEquals(1, GameState.frameIndex);
        assertEquals(3, GameState.stars);
        // Each row is {key, chapter, stars}. Stars follow each chapter's saved maximum (3, 4 and 5
        // for chapters 1 to 3), and LEFT from 1 wraps to 9.
        int[][] steps = {{LEFT, 9, 5}, {RIGHT, 1, 3}, {RIGHT, 2, 4}, {RIGHT, 3, 5}};
        for (int[] step : steps)
        {
            select.keyPressed(step[0]);
            assertEquals(step[1], GameState.frameIndex);
            assertEquals(step[2], GameState.stars);
        }
        // On the stars row, for chapter 3 with a maximum of 5, RIGHT wraps 5 to 3 and LEFT wraps 3
        // to 5.
        select.keyPressed(DOWN);
        select.keyPressed(RIGHT);
        assertEquals(3, GameState.stars);
        select.keyPressed(LEFT);
        assertEquals(5, GameState.stars);
        select.keyPressed(UP);
        select.keyPressed(RIGHT);
        assertEquals(4, GameState.frameIndex);
        // For chapter 4, whose default record is not flipped, DOWN leaves the selection on row 0.
        select.keyPressed(DOWN);
        assertEquals(0, Game.get(select, "selectedRow"));
        select.keyPressed(UP);
        assertEquals(0, Game.get(select, "selectedRow"));
    }

    /**
     * The timeout makes a wrapping loop that never ends fail the test instead of hanging the
     * build.
     */
    @Test(timeout = 30000)
    public void textWrapsByWidthAndBreaksAndScrollsWithinItsLines() throws Exception
    {
        // At 18 pixels a glyph, 13 glyphs fill 234 pixels, so the fourteenth goes to a second
        // line.
        assertArrayEquals(new String[] {"一二三四五六七八九十一二三", "四"}, DrawUtil.splitLines("一二三四五六七八九十一二三四", 234));
        // "$r" breaks the line and is dropped; a "$" not followed by r stays as text.
        assertArrayEquals(new String[] {"ab", "cd"}, DrawUtil.splitLines("ab$rcd", 234));
        assertArrayEquals(new String[] {"ab$"}, DrawUtil.splitLines("ab$", 234));
        String text = "The quick brown fox jumps over the lazy dog again and again\nend";
        String[] lines = DrawUtil.wrapTextByWidth(text, 204, MainCanvas.smallFont);
        StringBuffer joined = new StringBuffer();
        for (String line : lines)
        {
            assertTrue(MainCanvas.smallFont.stringWidth(line) <= 204);
            joined.append(line);
        }
        assertEquals("end", lines[lines.length - 1]);
        // Only the spaces at break points may be dropped, and the newline forces "end" onto a line
        // of its own.
        assertEquals(text.replace("\n", "").replace(" ", ""), joined.toString().replace(" ", ""));

        TextPanel panel = new TextPanel();
        // A height of 100 allows 5 visible lines of the 8, so scrolling is enabled.
        panel.setText("1\n2\n3\n4\n5\n6\n7\n8", 0, 0, 240, 100, 1, 0xFFFFFF, 6, true);
        assertEquals(5, Game.get(panel, "maxLines"));
        assertEquals(8, Game.get(panel, "numLines"));
        assertTrue((Boolean) Game.get(panel, "scrollEnabled"));
        for (int i = 0; i < 5; i++)
        {
            panel.onKey(6);
        }
        // Key 6 scrolls down but stops at 8 - 5 = 3.
        assertEquals(3, Game.get(panel, "topIdx"));
        panel.onKey(1);
        assertEquals(2, Game.get(panel, "topIdx"));
        for (int i = 0; i < 5; i++)
        {
            panel.onKey(1);
        }
        // Key 1 scrolls up one line at a time and stops at 0.
        assertEquals(0, Game.get(panel, "topIdx"));

        // 18 pixels a glyph: 13 fill 240 pixels, and a glyph wider than the line stands alone.
        panel.setText("一二三四五六七八九十一二三四五", 0, 0, 240, 100, 1, 0xFFFFFF, 6, true);
        // lines holds start and end index pairs: glyphs 0 to 13, then 13 to 15.
        assertArrayEquals(new int[] {0, 13, 13, 15}, (int[]) Game.get(panel, "lines"));
        panel.setText("一二", 0, 0, 10, 100, 1, 0xFFFFFF, 6, true);
        assertArrayEquals(new int[] {0, 1, 1, 2}, (int[]) Game.get(panel, "lines"));
    }

    @Test
    public void numbersAreCentredOnTheirPointWithTheirSpacing() throws Exception
    {
        Image strip = Image.createImage(160, 16);
        Image screen = Image.createImage(240, 320);
        Graphics g = screen.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        DrawUtil.drawNumber("10", 150, 200, 1, 4, 0, strip, g);
        int[] row = new int[240];
        screen.getRGB(row, 0, 240, 0, 200, 240, 1);
        for (int x = 0; x < 240; x++)
        {
            // The strip is 160 wide, so each of the 10 digits is 16 wide. "10" with spacing 1
            // spans 16 + 1 + 16 = 33 pixels, 134 to 166, centred on 150, and x 150 is the gap
            // between the digits.
            boolean digit = x >= 134 && x < 167 && x != 150;
            assertEquals("x " + x, digit ? 0xFFFFFF : 0, row[x] & 0xFFFFFF);
        }
    }

    @Test
    public void smsPartsAndThePointsDigest() throws Exception
    {
        // The text before the comma is the port; the text after it is the message.
        SmsHelper.prepareMessage("10661234,DJ0");
        assertEquals("10661234", SmsHelper.portNumber);
        assertEquals("DJ0", SmsHelper.messageText);
        assertEquals("2", SmsHelper.decodeString("2元"));
        // Sending reports failure in this host.
        assertFalse(SmsHelper.sendSms("DJ0", "10661234"));
        // The inputs cover empty text, ASCII, non-ASCII UTF-8, and text longer than one 64-byte
        // block. Each is compared with the JDK's MD5 in lowercase hex.
        String[] texts = {"", "11 77 12 60", "11 七七 é 60", "11 77 123456789012 100 and text long enough for a second block of input"};
        for (String text : texts)
        {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            assertEquals(String.format("%032x", new BigInteger(1, md5)), new Md5().digest(text));
        }
    }

    @Test
    public void recordReadersDefaultAndRoundTrip() throws Exception
    {
        assertEquals(0, SavedData.readPay());
        assertFalse(SavedData.readNoEnemy());
        assertArrayEquals(new int[] {'4', '5', '6'}, SavedData.readDiyKey());
        assertEquals(3, SavedData.readVolume());
        assertEquals(0, SavedData.readHasTry());
        assertEquals(0, SavedData.readSmsTry());
        byte[] sms = new byte[18];
        // The default SMS record is 18 bytes, with bytes 1 to 3 set to 100.
        sms[1] = sms[2] = sms[3] = 100;
        assertArrayEquals(sms, SavedData.readSms());

        SpriteState[] chapters = SavedData.readSongsInfo();
        assertEquals(10, chapters.length);
        // Default most stars for each chapter; only chapters 1 to 3 start flipped.
        int[] stars = {5, 3, 4, 5, 5, 5, 5, 5, 5, 5};
        for (int i = 0; i < 10; i++)
        {
            assertEquals(i + 1, chapters[i].recordId);
            assertEquals(stars[i], chapters[i].frames);
            assertEquals(i >= 1 && i <= 3, chapters[i].flipped);
            assertEquals(0, chapters[i].bestScore);
            assertEquals(1, chapters[i].loopCount);
        }
        chapters[4].flipped = true;
        chapters[4].frames = 4;
        chapters[4].bestScore = 1234;
        SavedData.saveSongInfo(chapters[4]);
        SpriteState again = SavedData.readSongsInfo()[4];
        assertTrue(again.flipped);
        assertEquals(4, again.frames);
        assertEquals(1234, again.bestScore);

        sms[5] = 2;
        SavedData.saveSms(sms);
        assertArrayEquals(sms, SavedData.readSms());
        SavedData.saveHasTry((byte) 2);
        assertEquals(2, SavedData.readHasTry());
    }

    @Test
    public void chartGivesItsSlotsThenEndsAlsoWhenClosed() throws Exception
    {
        BinResourceReader chart = new BinResourceReader();
        chart.load(1, 0);
        // framesPerSlot is static, so the last chart loaded sets it for every reader.
        assertEquals(5, BinResourceReader.framesPerSlot);
        assertEquals(6, chart.fallStep);
        assertEquals(9, chart.noteCount);
        int notes = 0;
        for (int slot = 0; slot < 12; slot++)
        {
            byte beat = chart.read();
            // Each slot gives 0 for no note, or 1 to 3; the nonzero slots add up to noteCount.
            assertTrue(beat >= 0 && beat <= 3);
            notes += beat > 0 ? 1 : 0;
        }
        assertEquals(9, notes);
        assertEquals(-1, chart.read());
        // The end stays at -1 on further reads.
        assertEquals(-1, chart.read());
        chart.load(2, 1);
        chart.read();
        // Closing mid-chart also makes read return -1.
        chart.close();
        assertEquals(-1, chart.read());
    }
}
