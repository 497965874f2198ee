package unnamed;

import java.util.TimerTask;

/**
 * Timer-driven loop. State 0 builds and registers all screens once, and states 2, 3 and 4 paint
 * frames.
 */
final class RepaintTask extends TimerTask{

	private final MainCanvas2 midlet;
	
	RepaintTask(MainCanvas2 midlet)
	{
		this.midlet = midlet;
	}
	
	public final void run()
	{
		try
		{
		    if (MainCanvas2.getDrawState(midlet) == 0)
		    {
		        // State 1 matches neither branch, so runs during construction do nothing. State 2
		        // is set only after the logo screen is shown.
		        MainCanvas2.setDrawState(midlet, (byte)(1));
		        // create these objects AFTER we set the states.
		        MainCanvas2 instance = midlet.self;
		        midlet.volumeScreen = new GameState(instance);
		        midlet.logoScreen = new  LogoScreen();
		        midlet.menuScreen =  new MainMenuScreen();
		        midlet.playerScreen = new  PaymentScreen();
		        midlet.listScreen = new  DanceGameScreen();
		        midlet.settingsScreen = new StageScene();
		        midlet.aboutScreen =new  KeyConfigScreen();
		        instance.registerScreen(midlet.logoScreen);
		        instance.registerScreen(midlet.menuScreen);
		        instance.registerScreen(midlet.playerScreen);
		        instance.registerScreen(midlet.listScreen);
		        instance.registerScreen(midlet.settingsScreen);
		        instance.registerScreen(midlet.aboutScreen);
		        instance.showScreen(midlet.logoScreen);
		        MainCanvas2.setDrawState(midlet, (byte)(2));
		        return;
		    }
		    else if (MainCanvas2.getDrawState(midlet) == 2 || MainCanvas2.getDrawState(midlet) == 4 || MainCanvas2.getDrawState(midlet) == 3)
		    {
		        //paint a frame or paint over
		
		        // wait until we have finished setting up.
		        if (!MainCanvas2.isVisible(midlet))
		        {
		            return;
		        }		       
		
		        // are we painting right now?
		        if (MainCanvas2.isPainting(midlet) == false)
		        {
		        	if (MainCanvas2.getCurrentScene(midlet) != null &&
				        !MainCanvas2.isSwitching(midlet) && 	               // switching screens?
				        MainCanvas2.getDrawState(midlet) != 3)
				    {
				        // -1 means no pending scene. A pending switch takes this whole run, and
				        // painting resumes on the next one.
				        if (MainCanvas2.getPendingScene(midlet) == -1)
						{
							// serviceRepaints blocks until paint finishes, so the painting flag
							// covers the whole frame.
							MainCanvas2.setBusy(midlet, true);
							MainCanvas2.setElapsedStart(midlet, System.currentTimeMillis());					
							MainCanvas2.updateCurrentScene(midlet);
	
							midlet.repaint();
							midlet.serviceRepaints();				
							
							MainCanvas2.setBusy(midlet, false);
							MainCanvas2.nextFrameTick(midlet);	
							
							if (MainCanvas2.getElapsedStart(midlet) - MainCanvas2.getElapsedTotal(midlet) > 1000){
								MainCanvas2.resetFrameTicks(midlet, 0L);
								MainCanvas2.setElapsedTotal(midlet, MainCanvas2.getElapsedStart(midlet));
								MainCanvas2.nextFrameCounter(midlet);
							}
						}
						else	// 切换场景
						{
							MainCanvas2.switchToScene(midlet, MainCanvas2.getPendingScene(midlet));
				        	MainCanvas2.setPendingScene(midlet, (byte)-1);
						}
				    }
				    else
				    {
				        // With no screen, during a switch, or in state 3, the screen is repainted
				        // without advancing a frame.
				        midlet.repaint();
					    midlet.serviceRepaints();					    
				    }
		        }
		    }
	    }
	    catch (Exception e)
	    {}
	}

}
