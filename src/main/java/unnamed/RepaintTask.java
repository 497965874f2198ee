package unnamed;

import java.util.TimerTask;

/**
 * Timer-driven loop. State 0 builds and registers all screens once, and states 2, 3 and 4 paint
 * frames.
 */
final class RepaintTask extends TimerTask{

	private final ImageLoader midlet;
	
	RepaintTask(ImageLoader midlet)
	{
		this.midlet = midlet;
	}
	
	public final void run()
	{
		try
		{
		    if (ImageLoader.getState(midlet) == 0)
		    {
		        // State 1 matches neither branch, so runs during construction do nothing. State 2
		        // is set only after the logo screen is shown.
		        ImageLoader.setState(midlet, (byte)(1));
		        // create these objects AFTER we set the states.
		        ImageLoader instance = midlet.instance;
		        midlet.volumeScreen = new GameState(instance);
		        midlet.logoScreen = new  LogoScreen();
		        midlet.menuScreen =  new MainMenuScreen();
		        midlet.playerScreen = new  PaymentScreen();
		        midlet.listScreen = new  DanceGameScreen();
		        midlet.settingsScreen = new StageScene();
		        midlet.aboutScreen =new  KeyConfigScreen();
		        instance.addScreen(midlet.logoScreen);
		        instance.addScreen(midlet.menuScreen);
		        instance.addScreen(midlet.playerScreen);
		        instance.addScreen(midlet.listScreen);
		        instance.addScreen(midlet.settingsScreen);
		        instance.addScreen(midlet.aboutScreen);
		        instance.showScreen(midlet.logoScreen);
		        ImageLoader.setState(midlet, (byte)(2));
		        return;
		    }
		    else if (ImageLoader.getState(midlet) == 2 || ImageLoader.getState(midlet) == 4 || ImageLoader.getState(midlet) == 3)
		    {
		        //paint a frame or paint over
		
		        // wait until we have finished setting up.
		        if (!ImageLoader.isReady(midlet))
		        {
		            return;
		        }		       
		
		        // are we painting right now?
		        if (ImageLoader.isBusy(midlet) == false)
		        {
		        	if (ImageLoader.getCurrentScreen(midlet) != null &&
				        !ImageLoader.isSwitching(midlet) && 	               // switching screens?
				        ImageLoader.getState(midlet) != 3)
				    {
				        // -1 means no pending scene. A pending switch takes this whole run, and
				        // painting resumes on the next one.
				        if (ImageLoader.getPendingScene(midlet) == -1)
						{
							// serviceRepaints blocks until paint finishes, so the painting flag
							// covers the whole frame.
							ImageLoader.setPainting(midlet, true);
							ImageLoader.setFrameTicks(midlet, System.currentTimeMillis());					
							ImageLoader.advanceFrame(midlet);
	
							midlet.repaint();
							midlet.serviceRepaints();				
							
							ImageLoader.setPainting(midlet, false);
							ImageLoader.updateElapsed(midlet);	
							
							if (ImageLoader.getCurrentTime(midlet) - ImageLoader.getFrameTicks(midlet) > 1000){
								ImageLoader.resetElapsed(midlet, 0L);
								ImageLoader.setElapsedTotal(midlet, ImageLoader.getCurrentTime(midlet));
								ImageLoader.updateDrawState(midlet);
							}
						}
						else	// 切换场景
						{
							ImageLoader.switchScene(midlet, ImageLoader.getPendingScene(midlet));
				        	ImageLoader.setPendingScene(midlet, (byte)-1);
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
