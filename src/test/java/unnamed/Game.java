/*
 * Boots the jar named by the game.jar system property in MicroEmulator's headless host with
 * in-memory record stores, then drives the game with key presses and reads its state by
 * reflection. start must be called first. The other helpers reach the canvas through the MIDlet's
 * canvas field and the current screen through currentScene, and the wait helpers poll these until
 * a condition holds. A static listener collects every host message into messages, which start
 * clears for each run.
 */
package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * Runs the packaged game in MicroEmulator's headless host and reads its state through the host:
 * key events, record stores, the URLs handed to the device, and the fields of the game's objects.
 */
final class Game
{
    /**
     * Codes handed to keyPressed: negative values for the soft keys, the directions and fire;
     * tests pass digit keys as their character codes, such as '3'.
     */
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
    /** What the host was asked to show, among them the URLs of platformRequest. */
    static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

    static
    {
        // Registered once when the class loads, so messages gathers the host's messages from every
        // run until start clears it.
        Message.addListener(new MessageListener()
        {
            public void showMessage(int level, String title, String text, Throwable throwable)
            {
                messages.add(text);
            }
        });
    }

    final MIDlet midlet;

    private Game(MIDlet midlet)
    {
        this.midlet = midlet;
    }

    /** Starts the game on empty record stores; a given DJ_HasTry is written before the menu reads it. */
    static Game start(Integer hasTry) throws Exception
    {
        messages.clear();
        // The memory record stores begin empty on each run, so each test writes any records it
        // needs after start.
        Headless.main(new String[] {"--rms", "memory", "--device", "org/microemu/device/large/device.xml",
                System.getProperty("game.jar")});
        Game game = new Game(MIDletBridge.getCurrentMIDlet());
        if (hasTry != null)
        {
            writeRecord("DJ_HasTry", new byte[] {hasTry.byteValue()});
        }
        return game;
    }

    void stop() throws Exception
    {
        MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
    }

    /** Logo, the sound prompt answered yes or no, "press any key", then the menu. */
    void toMenu(boolean sound) throws Exception
    {
        waitScene("LogoScreen");
        key(FIRE);
        waitScene("MainMenuScreen");
        waitFor("screenState", (byte) 11);
        // On the sound prompt, the left soft key means sound on and the right soft key means sound
        // off; screenState 11 is that prompt, 12 the "press any key" screen and 10 the menu.
        key(sound ? LEFT_SOFT : RIGHT_SOFT);
        waitFor("screenState", (byte) 12);
        key(FIRE);
        waitFor("screenState", (byte) 10);
    }

    /** Moves the menu cursor right to an entry and opens it. */
    void openEntry(int entry) throws Exception
    {
        // Steps only to the right and has no timeout, so an entry the cursor never reaches keeps
        // this loop running.
        while ((Byte) get(scene(), "selectedIndex") != entry)
        {
            key(RIGHT);
        }
        key(FIRE);
    }

    static void writeRecord(String store, byte[] data) throws Exception
    {
        RecordStore rs = RecordStore.openRecordStore(store, true);
        // An empty store gets record 1 added; otherwise record 1 is overwritten in place.
        if (rs.getNumRecords() == 0)
        {
            rs.addRecord(data, 0, data.length);
        }
        else
        {
            rs.setRecord(1, data, 0, data.length);
        }
        rs.closeRecordStore();
    }

    static byte[] readRecord(String store, int id) throws Exception
    {
        RecordStore rs = RecordStore.openRecordStore(store, true);
        try
        {
            // Record ids start at 1, so asking for id 2 needs at least two records; a missing id
            // gives null rather than an exception.
            return rs.getNumRecords() < id ? null : rs.getRecord(id);
        }
        finally
        {
            rs.closeRecordStore();
        }
    }

    void press(int code) throws Exception
    {
        DisplayAccess display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        display.keyPressed(code);
        Thread.sleep(20);
        display.keyReleased(code);
    }

    void key(int code) throws Exception
    {
        key(code, 1);
    }

    void key(int code, int times) throws Exception
    {
        for (int i = 0; i < times; i++)
        {
            press(code);
            // The 200 ms gap after each press gives the game time to react before the next key or
            // assertion.
            Thread.sleep(200);
        }
    }

    Object canvas() throws Exception
    {
        return get(midlet, "canvas");
    }

    Object scene() throws Exception
    {
        return get(canvas(), "currentScene");
    }

    String sceneName() throws Exception
    {
        Object scene = scene();
        return scene == null ? null : scene.getClass().getSimpleName();
    }

    boolean muted() throws Exception
    {
        return (Boolean) get(get(canvas(), "musicPlayer"), "muted");
    }

    /** Waits until the named screen is current and loaded. */
    void waitScene(final String name) throws Exception
    {
        waitUntil(name, 30000, new Callable<Boolean>()
        {
            public Boolean call() throws Exception
            {
                // A screen that is still switching counts as not ready, so tests never read a
                // half-built screen.
                return name.equals(sceneName()) && !(Boolean) get(canvas(), "switching");
            }
        });
    }

    /** Waits until a field of the current screen holds value. */
    void waitFor(final String field, final Object value) throws Exception
    {
        waitUntil(field + " = " + value, 30000, new Callable<Boolean>()
        {
            public Boolean call() throws Exception
            {
                // value.equals comes first, so a null field gives false; the boxed types must
                // match, so a byte field needs a Byte value such as (byte) 11.
                return value.equals(get(scene(), field));
            }
        });
    }

    static void waitUntil(String what, long millis, Callable<Boolean> condition) throws Exception
    {
        long end = System.currentTimeMillis() + millis;
        while (!condition.call())
        {
            if (System.currentTimeMillis() > end)
            {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
        // After the condition holds, a further 150 ms lets the game settle before the caller acts.
        Thread.sleep(150);
    }

    /** A static field of one of the game's classes, as the MIDlet loaded it. */
    Object statics(String className, String name) throws Exception
    {
        // Loading through the MIDlet's class loader reads the statics that the running game
        // actually uses.
        Field f = Class.forName("unnamed." + className, true, midlet.getClass().getClassLoader()).getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    static Object get(Object target, String name) throws Exception
    {
        Field f = field(target.getClass(), name);
        return f.get(target);
    }

    static void set(Object target, String name, Object value) throws Exception
    {
        field(target.getClass(), name).set(target, value);
    }

    static Object call(Object target, String name, Object... args) throws Exception
    {
        // Takes the first declared method with that name and argument count, without checking
        // argument types or looking in superclasses.
        for (Method m : target.getClass().getDeclaredMethods())
        {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length)
            {
                m.setAccessible(true);
                return m.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static Field field(Class<?> c, String name) throws Exception
    {
        // Walks up from the object's class, so fields inherited from a base class are found too.
        for (; c != null; c = c.getSuperclass())
        {
            try
            {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            }
            catch (NoSuchFieldException e)
            {
            }
        }
        throw new NoSuchFieldException(name);
    }
}
