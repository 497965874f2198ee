/*
 * Timer body for MainCanvas's 66 ms schedule. The first tick, with drawState 0, creates every
 * screen, registers six of them so that they take slots 0 to 5 in order, shows the logo screen and
 * moves to state 2. Later ticks run only in states 2, 3 or 4, while the canvas is visible and not
 * in the middle of a paint. Such a tick either runs one frame of the current scene or carries out
 * a waiting scene switch; while a switch is running, or in state 3, it only repaints.
 */
package unnamed;

import java.util.TimerTask;

final class RepaintTask extends TimerTask{

	private final MainCanvas canvas;
	
	RepaintTask(MainCanvas canvas)
	{
		this.canvas = canvas;
	}
	
	public final void run()
	{
		try
		{
		    if (MainCanvas.getDrawState(canvas) == 0)
		    {
		        // State 1 is set first, so a tick that arrives during this setup enters neither
		        // branch.
		        MainCanvas.setDrawState(canvas, (byte)(1));
		        // create these objects AFTER we set the states.
		        canvas.volumeScreen = new GameState(canvas);
		        canvas.logoScreen = new  LogoScreen();
		        canvas.menuScreen =  new MainMenuScreen();
		        canvas.chapterScreen = new  PaymentScreen();
		        canvas.gameScreen = new  DanceGameScreen();
		        canvas.resultScreen = new StageScene();
		        canvas.settingsScreen =new  KeyConfigScreen();
		        canvas.registerScreen(canvas.logoScreen);
		        canvas.registerScreen(canvas.menuScreen);
		        canvas.registerScreen(canvas.chapterScreen);
		        canvas.registerScreen(canvas.gameScreen);
		        canvas.registerScreen(canvas.resultScreen);
		        canvas.registerScreen(canvas.settingsScreen);
		        canvas.showScreen(canvas.logoScreen);
		        MainCanvas.setDrawState(canvas, (byte)(2));
		        return;
		    }
		    else if (MainCanvas.getDrawState(canvas) == 2 || MainCanvas.getDrawState(canvas) == 4 || MainCanvas.getDrawState(canvas) == 3)
		    {
		        //paint a frame or paint over
		
		        // wait until we have finished setting up.
		        if (!MainCanvas.isVisible(canvas))
		        {
		            return;
		        }		       
		
		        // are we painting right now?
		        if (MainCanvas.isPainting(canvas) == false)
		        {
		        	if (MainCanvas.getCurrentScene(canvas) != null &&
				        !MainCanvas.isSwitching(canvas) && 	               // switching screens?
				        MainCanvas.getDrawState(canvas) != 3)
				    {
				        if (MainCanvas.getPendingScene(canvas) == -1)
						{
							// busy makes switch requests made from inside update or paint wait in
							// pendingScene, rather than unloading the scene in the middle of a
							// frame.
							MainCanvas.setBusy(canvas, true);
							MainCanvas.setElapsedStart(canvas, System.currentTimeMillis());					
							MainCanvas.updateCurrentScene(canvas);
	
							// serviceRepaints blocks until paint finishes, so busy covers the
							// paint as well as the update.
							canvas.repaint();
							canvas.serviceRepaints();				
							
							MainCanvas.setBusy(canvas, false);
							MainCanvas.nextFrameTick(canvas);	
							
							// Once more than a second has passed since the last mark, the
							// per-second frame count restarts and frameCounter goes up by one.
							if (MainCanvas.getElapsedStart(canvas) - MainCanvas.getElapsedTotal(canvas) > 1000){
								MainCanvas.resetFrameTicks(canvas, 0L);
								MainCanvas.setElapsedTotal(canvas, MainCanvas.getElapsedStart(canvas));
								MainCanvas.nextFrameCounter(canvas);
							}
						}
						else	// 切换场景
						{
							// The waiting switch runs here, outside the busy window.
							MainCanvas.switchToScene(canvas, MainCanvas.getPendingScene(canvas));
				        	MainCanvas.setPendingScene(canvas, (byte)-1);
						}
				    }
				    else
				    {
				        canvas.repaint();
					    canvas.serviceRepaints();					    
				    }
		        }
		    }
	    }
	    catch (Exception e)
	    {}
	}

}
