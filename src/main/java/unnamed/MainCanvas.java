/*
 * Runs the game's display. A timer task, RepaintTask, first builds and registers the screens;
 * after that, each 66 ms tick updates the current Screen and repaints it, while this class routes
 * paint and key events to that screen. Scenes sit in a ten-slot array, and each scene's lastState
 * records its slot so that showScreen can find it. A switch requested while a frame is being
 * updated (busy) is parked in pendingScene, and the timer task carries it out on a later tick;
 * during a switch, paint shows the target's paintMenu or a loading text. drawState tracks the life
 * cycle: 0 before setup, 1 during setup, 2 running, 3 paused after hideNotify, and 4 resumed by a
 * key press. The static accessors let RepaintTask and other classes in the same package read and
 * change the private fields.
 */
package unnamed;

import Engine.Midlet;

import com.nokia.mid.ui.FullCanvas;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds one slot per screen, filled at startup, and runs the frame loop, scene switches and keys.
 */
public final class MainCanvas extends FullCanvas {
        public GameState volumeScreen = null;
        public LogoScreen logoScreen = null;
        public MainMenuScreen menuScreen = null;
        public PaymentScreen chapterScreen = null;

        public DanceGameScreen gameScreen = null;

        public StageScene resultScreen = null;

        public KeyConfigScreen settingsScreen = null;

        /**
         * Holds the code of the key currently down; while it is non-zero, further presses are
         * ignored, so each key reaches the scene once per press.
         */
        private int keyHeld = 0;
        private byte frameCounter = 0;
        /**
         * -1 means no switch is waiting.
         */
        private byte pendingScene = (byte)-1;
        /**
         * Frame-rate bookkeeping: frameTicks counts frames within the current second; once more
         * than 1000 ms separate elapsedStart from elapsedTotal, frameTicks resets and frameCounter
         * goes up by one.
         */
        private long elapsedStart = 0L;
        private long frameTicks = 0L;
        private long elapsedTotal = 0L;
        private Screen[] scenes = new Screen[10];
        private Screen currentScene = null;
        private Screen transitionScene = null;
        /**
         * visible starts true, so hideNotify acts on the first hide and showNotify acts only after
         * a hide.
         */
        private boolean visible = true;
        /**
         * True while RepaintTask updates and repaints a frame.
         */
        private boolean busy = false;
        private boolean switching = false;
        /**
         * Guards paint against re-entry and lets RepaintTask skip a tick while a paint is running.
         */
        private boolean painting = false;
        private Timer timer;
        private byte drawState = 0;
        private Thread initThread = new EmptyThread(this);
        private TimerTask frameTask = new RepaintTask(this);
      /**
       * Every paint call selects this font first.
       */
      public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        public Midlet midlet;
        public MusicPlayer musicPlayer;

        public MainCanvas(Midlet midlet) {
            this.musicPlayer = new MusicPlayer();

            // All slots start empty; registerScreen fills them in order.
            for (byte index = 0; index < 10; index = (byte)(index + 1)) {
                this.scenes[index] = null;
            }
            this.midlet = midlet;
            this.drawState = (byte) 0;
            this.painting = false;
        }

        public final void registerScreen(Screen scene) {
            try {
                // A scene goes into the first empty slot, that slot index becomes its lastState,
                // and the scene gets a reference back to this canvas; when all ten slots are
                // taken, the scene is not registered.
                for (byte index = 0; index < 10; index = (byte)(index + 1)) {
                    if (this.scenes[index] == null) {
                        this.scenes[index] = scene;
                        this.scenes[index].lastState = index;
                        this.scenes[index].canvas = this;
                        break;
                    }
                }
            } catch (Exception exception) {
            }
        }

        public final void showScreen(Screen scene) {
            // The scene must already be registered, since only registerScreen assigns the
            // lastState that identifies its slot.
            switchToScene(scene.lastState);
        }

        private void switchToScene(byte target) {
            try {
                // A request made while another switch is in progress is dropped.
                if (this.switching) {
                    return;
                }
                // While a frame update runs, the request is parked, and RepaintTask carries it out
                // after the frame.
                if (this.busy) {
                    this.pendingScene = target;
                    return;
                }
                this.switching = true;
                int found = 0;
                // transitionScene is set to the target before anything unloads, so paint can call
                // its paintMenu during the switch; the 30 ms pause happens only when a match is
                // found.
                for (int slot = 0; slot < 10; slot++) {
                    if ((this.scenes[slot] != null) && (this.scenes[slot].lastState == target)) {
                        found = slot;
                        this.transitionScene = this.scenes[slot];
                        Thread.sleep(30L);
                        break;
                    }
                }
                // The outgoing scene unloads before the new one takes over, even when the target
                // is the current scene itself.
                if (this.currentScene != null) {
                    this.currentScene.unload();
                    this.currentScene = null;
                    System.gc();
                }
                if (this.scenes[found] != null) {
                    this.currentScene = null;
                    this.currentScene = this.scenes[found];
                }
                // switching stays true after this method; setSwitching is what sets it back to
                // false, and until then paint shows the transition view and keys are ignored.
                new SceneSwitchThread(this).start();
                // Clearing keyHeld lets the first key press reach the new scene even if a key was
                // still down.
                this.keyHeld = 0;
            } catch (Exception exception) {
            }
            System.gc();
        }

        public final void startTimer() {
            this.timer = new Timer();
            // The task first runs after 1 ms and then every 66 ms, about 15 frames per second.
            this.timer.schedule(this.frameTask, 1L, 66L);
            this.initThread.start();
        }

        public final void stopTimer() {
            // Clearing visible makes later timer ticks and hideNotify return at once.
            this.visible = false;
            this.timer.cancel();
            this.timer = null;
            this.frameTask.cancel();
            this.frameTask = null;
            this.initThread = null;
            this.musicPlayer.release();
            this.musicPlayer = null;
        }

        public final void paint(Graphics g) {
            // Re-entry guard; the painting flag also tells RepaintTask to skip its tick.
            if (this.painting) {
                return;
            }
            this.painting = true;
            try {
                g.setFont(smallFont);
                // The scene paints itself only when no switch is waiting or running; in the paused
                // state 3, a prompt to press any key is drawn instead.
                if ((this.pendingScene == -1) && (!this.switching) && (this.currentScene != null)) {
                    if (this.drawState == 3) {
                        g.setClip(0, 0, 240, 320);
                        g.setColor(0);
                        g.fillRect(0, 0, 240, 320);
                        g.setColor(255, 255, 255);
                        g.drawString("按任意键继续", 120, 151, Graphics.HCENTER | Graphics.TOP);
                    } else {
                        this.currentScene.paint(g);
                    }
                } else {
                    // If there is no transition scene yet, or its paintMenu returns false, paint
                    // falls back to a black screen with loading text.
                    if ((this.transitionScene == null) || (!this.transitionScene.paintMenu(g))) {
                        g.setClip(0, 0, 240, 320);
                        g.setColor(0);
                        g.fillRect(0, 0, 240, 320);
                        g.setColor(255, 255, 255);
                        g.drawString("读取中...", 120, 151, Graphics.HCENTER | Graphics.TOP);
                    }
                }
            } catch (Exception exception) {
                return;
            } finally {
                this.painting = false;
            }
        }

        public final int getGameAction(int keyCode) {
            int action = keyCode;
            // The two soft keys, and codes equal to the game action constants UP, DOWN, LEFT,
            // RIGHT and FIRE, come back unchanged; every other code goes through the platform
            // mapping.
            if ((keyCode == -6) || (keyCode == -7)) {
                // soft keys are passed through unchanged
            } else if ((keyCode == UP) || (keyCode == DOWN) || (keyCode == LEFT) || (keyCode == RIGHT) || (keyCode == FIRE)) {
                action = keyCode;
            } else {
                action = super.getGameAction(keyCode);
            }
            return action;
        }

        public final void keyPressed(int keyCode) {
            try {
                if (this.keyHeld != 0) {
                    return;
                }
                // The key is recorded before the checks below, so even a press dropped during a
                // switch blocks further presses until it is released.
                this.keyHeld = keyCode;
                if ((this.currentScene == null) || (this.switching)) {
                    return;
                }
                if (this.pendingScene != -1) {
                    return;
                }

                // In the paused state, any key resumes the music and moves to state 4, which lets
                // RepaintTask update the scene again; the key itself is not passed on to the
                // scene.
                if (this.drawState == 3) {
                    this.musicPlayer.resume();
                    this.drawState = (byte) 4;
                    return;
                }
                this.currentScene.keyPressed(keyCode);
            } catch (Exception exception) {
            }
        }

        public static final Image loadImage(String path) {
            Image image = null;
            try {
                image = Image.createImage(path);
            } catch (Exception exception) {
            }
            return image;
        }

        public final void keyReleased(int keyCode) {
            try {
                // A release only clears keyHeld; it is never forwarded to the scene.
                this.keyHeld = 0;
                if ((this.currentScene == null) || (this.switching)) {
                    return;
                }
                if (this.pendingScene != -1) {
                    return;
                }
            } catch (Exception exception) {
            }
        }

        public final void hideNotify() {
            if (!this.visible) {
                return;
            }
            this.visible = false;
            // Releasing a key that is still down here keeps keyHeld from blocking presses after
            // the canvas returns.
            if (this.keyHeld != 0) {
                keyReleased(this.keyHeld);
            }
            if (this.currentScene != null) {
                this.currentScene.onHide();
            }
            // State 3 stops scene updates in RepaintTask and updateCurrentScene and makes paint
            // show the resume prompt.
            this.drawState = (byte) 3;
            if (this.musicPlayer != null) {
                this.musicPlayer.stop();
            }
        }

        public final void showNotify() {
            if (this.visible) {
                return;
            }
            this.visible = true;
            // Showing the canvas again does not leave state 3; the game stays paused until a key
            // is pressed.
            if (this.currentScene != null) {
                this.currentScene.onShow();
            }
            this.keyHeld = 0;
        }

        static Screen setTransitionScene(MainCanvas canvas, Screen scene) {
            canvas.transitionScene = scene;
            return scene;
        }

        static Screen getCurrentScene(MainCanvas canvas) {
            return canvas.currentScene;
        }

        static boolean setSwitching(MainCanvas canvas, boolean value) {
            canvas.switching = false;
            return false;
        }

        static byte setPendingScene(MainCanvas canvas, byte value) {
            canvas.pendingScene = -1;
            return (byte) -1;
        }

        static byte getDrawState(MainCanvas canvas) {
            return canvas.drawState;
        }

        static byte setDrawState(MainCanvas canvas, byte value) {
            canvas.drawState = value;
            return value;
        }

        static boolean isVisible(MainCanvas canvas) {
            return canvas.visible;
        }

        static boolean isPainting(MainCanvas canvas) {
            return canvas.painting;
        }

        static boolean isSwitching(MainCanvas canvas) {
            return canvas.switching;
        }

        static byte getPendingScene(MainCanvas canvas) {
            return canvas.pendingScene;
        }

        static void switchToScene(MainCanvas canvas, byte target) {
            canvas.switchToScene(target);
        }

        static boolean setBusy(MainCanvas canvas, boolean value) {
            canvas.busy = value;
            return value;
        }

        static long setElapsedStart(MainCanvas canvas, long value) {
            canvas.elapsedStart = value;
            return value;
        }

        /**
         * No update runs without a scene or in the paused state; exceptions thrown by the scene's
         * update are caught and ignored.
         */
        static void updateCurrentScene(MainCanvas canvas) {
            try {
                if (canvas.currentScene == null) {
                    return;
                }
                if (canvas.drawState == 3) {
                    return;
                }
                canvas.currentScene.update();
            } catch (Exception exception) {
            }
        }

        /**
         * Returns the count before incrementing it.
         */
        static long nextFrameTick(MainCanvas canvas) {
            return canvas.frameTicks++;
        }

        static long getElapsedStart(MainCanvas canvas) {
            return canvas.elapsedStart;
        }

        static long getElapsedTotal(MainCanvas canvas) {
            return canvas.elapsedTotal;
        }

        static long resetFrameTicks(MainCanvas canvas, long value) {
            canvas.frameTicks = 0L;
            return 0L;
        }

        static long setElapsedTotal(MainCanvas canvas, long value) {
            canvas.elapsedTotal = value;
            return value;
        }

        static byte nextFrameCounter(MainCanvas canvas) {
            return canvas.frameCounter++;
        }
    }
