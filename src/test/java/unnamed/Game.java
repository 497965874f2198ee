package unnamed;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * Runs the packaged game in MicroEmulator's headless host and reads its state through the host:
 * key events, record stores, and the fields of the MIDlet's own objects.
 */
final class Game
{
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
    static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

    static
    {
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

    /** Starts the game; hasTry, when not null, is written to DJ_HasTry before the menu reads it. */
    static Game start(Integer hasTry) throws Exception
    {
        messages.clear();
        Headless.main(new String[] {"--rms", "memory", "--device", "org/microemu/device/large/device.xml",
                System.getProperty("game.jar")});
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        Game game = new Game(midlet);
        if (hasTry != null)
        {
            game.writeRecord("DJ_HasTry", new byte[] {hasTry.byteValue()});
        }
        return game;
    }

    void stop() throws Exception
    {
        MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
    }

    void writeRecord(String store, byte[] data) throws Exception
    {
        RecordStore rs = RecordStore.openRecordStore(store, true);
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

    byte[] readRecord(String store, int id) throws Exception
    {
        RecordStore rs = RecordStore.openRecordStore(store, true);
        try
        {
            return rs.getNumRecords() < id ? null : rs.getRecord(id);
        }
        finally
        {
            rs.closeRecordStore();
        }
    }

    void key(int code) throws Exception
    {
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(code);
        Thread.sleep(80);
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyReleased(code);
        Thread.sleep(150);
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

    /** Waits until the named screen is current and loaded. */
    void waitScene(String name, long millis) throws Exception
    {
        long end = System.currentTimeMillis() + millis;
        while (!(name.equals(sceneName()) && !((Boolean) get(canvas(), "switching"))))
        {
            if (System.currentTimeMillis() > end)
            {
                throw new AssertionError("expected " + name + " but was " + sceneName());
            }
            Thread.sleep(50);
        }
        Thread.sleep(200);
    }

    void waitFor(String field, Object value, long millis) throws Exception
    {
        long end = System.currentTimeMillis() + millis;
        while (!value.equals(get(scene(), field)))
        {
            if (System.currentTimeMillis() > end)
            {
                throw new AssertionError(field + " expected " + value + " but was " + get(scene(), field));
            }
            Thread.sleep(50);
        }
        Thread.sleep(150);
    }

    Object statics(String className, String name) throws Exception
    {
        Class<?> c = Class.forName("unnamed." + className, true, midlet.getClass().getClassLoader());
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    void setStatic(String className, String name, Object value) throws Exception
    {
        Class<?> c = Class.forName("unnamed." + className, true, midlet.getClass().getClassLoader());
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    static Object get(Object target, String name) throws Exception
    {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass())
        {
            try
            {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            }
            catch (NoSuchFieldException e)
            {
            }
        }
        throw new NoSuchFieldException(name);
    }

    static void set(Object target, String name, Object value) throws Exception
    {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass())
        {
            try
            {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                f.set(target, value);
                return;
            }
            catch (NoSuchFieldException e)
            {
            }
        }
        throw new NoSuchFieldException(name);
    }
}
