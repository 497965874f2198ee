package unnamed;

final class SceneSwitchThread extends Thread {

    private final MainCanvas2 owner;

    SceneSwitchThread(MainCanvas2 owner) {
        this.owner = owner;
    }

    /**
     * Loads the scene off the caller's thread, so paint shows the loading view until switching is
     * cleared.
     */
    public final void run() {
      MainCanvas2.setTransitionScene(this.owner, MainCanvas2.getCurrentScene(this.owner));
      MainCanvas2.getCurrentScene(this.owner).load();
      MainCanvas2.setSwitching(this.owner, false);
      MainCanvas2.setPendingScene(this.owner, (byte)-1);
      MainCanvas2.setTransitionScene(this.owner, null);
    }
}
