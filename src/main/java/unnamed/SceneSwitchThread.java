/*
 * Loads the current scene on its own thread, marking it as the transition scene while load runs,
 * then ends switching and clears the pending and transition scenes.
 */
package unnamed;

final class SceneSwitchThread extends Thread {

    private final MainCanvas owner;

    SceneSwitchThread(MainCanvas owner) {
        this.owner = owner;
    }

    public final void run() {
      MainCanvas.setTransitionScene(this.owner, MainCanvas.getCurrentScene(this.owner));
      MainCanvas.getCurrentScene(this.owner).load();
      MainCanvas.setSwitching(this.owner, false);
      MainCanvas.setPendingScene(this.owner, (byte)-1);
      MainCanvas.setTransitionScene(this.owner, null);
    }
}
