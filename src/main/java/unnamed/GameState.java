/*
 * Holds the game's shared static state (the current song, scores, counters, key codes and volume)
 * together with images and bars that the constructor loads once. It also provides static helpers
 * that draw the equalizer strip, title, corners, song name and loading screen. An instance must be
 * constructed before any static draw helper runs, because those helpers use the images and bars
 * the constructor sets; RepaintTask does this as volumeScreen. The instance drives the volume
 * dialog: drawVolumeDialog paints a slider for volume, and handleKey changes volume, applies it to
 * the canvas's music player and stores the confirmed value in the DJ_Volume record store.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameState
{
    private MainCanvas canvas = null;
    public static Image topImage = null;
    private static Image elecImage = null;
    private static Image bottomImage = null;//底部的图片
    private static SnowEffect2 topBar = null;
    private static SnowEffect2 bottomBar = null;    
    private static Image songNameImage = null;//歌曲名图片
    private static Image loadImage = null;
    private static AnimatedSprite loadingSprite = null;
    private static Image titleImage = null;
    private static Image cornerImage = null;
    private static int randomLevel = 0;

    public static  int[] keyCodes = null;    
    public static boolean soundOn = false;    
    
    
    /**
     * volume runs from 0 to 9 through handleKey; savedVolume is the last confirmed value, which -7
     * goes back to.
     */
    public static byte state,
    chapterCount,frameIndex, stars = 3,
    volume = 0, savedVolume = 0;
    public static SpriteState currentSong = null;
    public static int bestScore = 54321;
    public static int totalScore = 123456789;
    public static int loopCount = 0;
    public static short noteCount = 0;
    public static int score = 1234;
    public static short coolCount = 12;
    public static short goodCount = 234;
    public static short comboHits = 53;
    public static short maxCombo = 53;
    public static short missCount = 26;
    public static short badCount = 26;
    public static boolean passed = false;
    public static boolean newRecord = false;
    public static short health = 0;
    
    public GameState(MainCanvas canvas)
    {
    	this.canvas = canvas;
        topImage = MainCanvas.loadImage("/top.png");
        elecImage = MainCanvas.loadImage("/elec.png");
        bottomImage = MainCanvas.loadImage("/bottom.png");
        // The two bars sit 160 pixels apart vertically and are rendered on every drawEqualizer
        // call.
        topBar = new SnowEffect2(4, 6, 284, 68, 38, 3, 1);
        bottomBar = new SnowEffect2(4, 166, 284, 68, 38, 3, 1);
        
        titleImage	   = MainCanvas.loadImage("/title.png");
        cornerImage	   = MainCanvas.loadImage("/corner.png");
        songNameImage  = MainCanvas.loadImage("/song_name.png");
        // 基础数据初始化
        currentSong    = new SpriteState(0, 0, 0, false, 3, 0, 0, 0, 0, 1);//歌曲数据
        keyCodes		   = SavedData.readDiyKey();
        loadImage = MainCanvas.loadImage("/load.png");
        loadingSprite = new AnimatedSprite(loadImage, 2, 1);
        loadingSprite.loop = true;
        // 声音部分
        volume = 0;
    	// Both volume values start at 0 here; this constructor does not read DJ_Volume back.
    	savedVolume = 0;   	
    }
    
    public static void drawEqualizer(Graphics g, boolean isTop)
	{
    	// 清屏
    	g.setColor(0X000000);
    	// Only the 228x36 strip at (6, 284) is cleared, so the rest of the screen keeps whatever
    	// the caller drew.
    	g.fillRect(6, 284, 228, 36);
        
    	topBar.render(g);
        bottomBar.render(g);
        g.drawImage(bottomImage, 120,320, Graphics.HCENTER|Graphics.BOTTOM);
    	// Each call picks a new random level for each of four 20-pixel cells drawn at x 80, 100,
    	// 120 and 140, so the meters change on every repaint; a level of 3 selects the source
    	// column that starts at x 60.
    	for (int i = 0; i < 4; i++)
    	{
    		randomLevel = DrawUtil.randomBelow(6);
    		DrawUtil.drawImageAligned(g, elecImage, 20 * randomLevel, 0, 20, 11, 80 + 20 * i, 284, (byte)(1), (byte)(16));
    	}
    }

    
    public static void drawTitle(Graphics g, int frame)
    {
        drawTitleAt(g, frame, (short)0, (short)0);
    }
    
    public static void drawTitleAt(Graphics g, int frame, short x, short y)
    {
        // Frames are 20-pixel rows stacked in a 56-pixel-wide image, so frame 2 reads rows 40 to
        // 59; x and y shift the default position (120, 26).
        DrawUtil.drawImageAligned(g, titleImage, 0, 20 * frame, 56, 20, 120+x, 26+y, (byte)(2), (byte)(8));
    }

    public static void drawCorner(Graphics g, int frame, boolean isLeft)
    {
    	// Corner frames are 19-pixel rows; the left corner is anchored at x 10 and the right one
    	// at x 230, both at y 311.
    	if (isLeft)
    	{
    		DrawUtil.drawImageAligned(g, cornerImage, 0, 19 * frame, 32, 19, 10, 311, (byte)(1), (byte)(32));
    	}
    	else
    	{
    		DrawUtil.drawImageAligned(g, cornerImage, 0, 19 * frame, 32, 19, 230, 311, (byte)(4), (byte)(32));
    	}	
    }
    
    public static void drawSongName(Graphics g, int x, int y,byte anchor, byte alignment)
    {
    	// The image is split into chapterCount equal horizontal strips, and frameIndex selects one.
    	// chapterCount must be non-zero before this is called. For example, height 60 with
    	// chapterCount 3 and frameIndex 1 gives a 20-pixel strip from y 20.
    	DrawUtil.drawImageAligned(g, songNameImage, 0, songNameImage.getHeight()/chapterCount * frameIndex, songNameImage.getWidth(), 
    			songNameImage.getHeight()/chapterCount, x, y, anchor, (byte)(8));
    } 
    
    public static void drawLoading(Graphics g)
    {
    	g.setColor(0x000000);
        g.fillRect(0, 0, 240, 320);
    	loadingSprite.draw(g, 120, 155, (byte)(2), (byte)(32));
        g.setColor(0xFFFFFF);
        g.drawString("劲爆乐曲即将开启", 120, 160, Graphics.HCENTER|Graphics.TOP);
    }
    
    /**
     * These geometry fields are rewritten on every drawVolumeDialog call.
     */
    private static int dialogX = 0;
    private static int dialogY = 0;
    private static int dialogWidth = 0;
    private static int dialogHeight = 0;
    public static void drawVolumeDialog(Graphics g)
    {
    	// sub equals the highest volume, 9, so at full volume the knob reaches the right end of
    	// the track.
    	int sub = 9;
    	int x, y, w, h;
        g.setClip(0, 0, 240, 320);
    	x = dialogX = 120;
    	y = dialogY = 160;
    	dialogWidth = 128;
    	dialogHeight = 52;
    	w = dialogWidth;
    	h = dialogHeight;
    	// With the fixed 128x52 size, the dialog's top-left corner becomes (56, 134).
    	x = dialogX -= w / 2;
    	y = dialogY -= h / 2;
        g.setColor(0xFFFFFF);

        g.setColor(0xFFFFFF);
        g.drawString("声音设置", 120, y - 10, Graphics.HCENTER|Graphics.TOP);
        g.drawString("小", x - 10, y + 18 + 7, Graphics.TOP | Graphics.LEFT);
        g.drawString("大", x + w + 10, y +18 + 7, Graphics.TOP | Graphics.RIGHT);
    	// 滑动条
    	int bx = x + 18 + 8;
    	int by = y + 27 + 7;
    	// Worked example: bx = 82, by = 168 and bw = 76; at volume 9 the 4-pixel knob starts at 82
    	// + 76 - 2 = 156, centred on the end of the track.
    	int bw = w - 18*2 - 16;
    	g.setColor(0xFFFFFF);
    	g.fillRect(bx,by - 1, bw, 2);//滑动条底线
    	g.setColor(0xDD0000);
    	g.fillRect(bx + (int)volume * bw / sub - 2, by - 2, 4, 4);//滑块
	}
	
    
    /**
     * Returns true only when the dialog closes. -7 restores the last confirmed volume, -6 and FIRE
     * confirm and store it, LEFT lowers it and RIGHT raises it.
     */
    public final boolean handleKey(int keyCode, int gameAction) {
        switch(keyCode) {
        case -7:
            volume = savedVolume;
            canvas.musicPlayer.setVolume(savedVolume * 10);
            // If LEFT brought the volume to 0 inside the dialog, the player was muted and
            // released; unmuting and playing here restores the music at the saved level.
            if (canvas.musicPlayer.isMuted()) {
                canvas.musicPlayer.setMuted(false);//播放音乐
                canvas.musicPlayer.play(200, -1);
            }

            return true;
        case -6:
        case Canvas.FIRE:
            byte newVolume = volume;

            try {
                RecordStore store = RecordStore.openRecordStore("DJ_Volume", true);
                byte[] data = new byte[]{newVolume};
                // RMS record IDs start at 1, so the first confirm adds record 1 and every later
                // confirm overwrites it.
                if(store.getNumRecords() == 0) {
                    store.addRecord(data, 0, data.length);
                } else {
                    store.setRecord(1, data, 0, data.length);
                }

                store.closeRecordStore();
            } catch (Exception e) {
                ;
            }

            // savedVolume is updated even when the store write fails, so a later -7 returns to
            // this value.
            savedVolume = volume;
            return true;
        case Canvas.LEFT:
            // LEFT stops at 0. Reaching 0 mutes and releases the player, and further presses at 0
            // change nothing because the player is already muted.
            if (volume > 0) {
                --volume;
                canvas.musicPlayer.setVolume(volume * 10);
            }

            if (volume <= 0 && !canvas.musicPlayer.isMuted()) {
                canvas.musicPlayer.setMuted(true);
                canvas.musicPlayer.release();
            }
            break;
        case Canvas.RIGHT:
            // RIGHT stops at 9, and it unmutes and restarts a muted player, so raising the volume
            // from 0 brings the music back.
            if (volume < 9) {
                ++volume;
                canvas.musicPlayer.setVolume(volume * 10);
            }

            if (canvas.musicPlayer.isMuted()) {
                canvas.musicPlayer.setMuted(false);
                canvas.musicPlayer.play(200, -1);
            }
        }

        // LEFT and RIGHT keep the dialog open, and any key other than these four also returns
        // false.
        return false;
    }

}
