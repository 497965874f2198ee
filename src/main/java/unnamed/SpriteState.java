/*
 * Mutable record whose public fields are read and written directly; StageScene raises frames and
 * sets bestScore on the current song. None of the ten constructor parameters is read.
 */
package unnamed;

public final class SpriteState {

	public int recordId = 0;

	public int offsetY = 0;

	public int speed = 0;

	public boolean flipped = false;

	public int frames = 3;

	public int hp = 0;

	public int damage = 0;

	public int score = 0;

	public int bestScore = 0;

	public int loopCount = 0;

	/**
	 * Every field gets a fixed start value; frames starts at 3 and loopCount at 1.
	 */
	public SpriteState(int recordId, int offsetY, int speed, boolean flipped, int frames, int hp, int damage, int score, int bestScore, int loopCount) {
		this.recordId = 0;
		this.offsetY = 0;
		this.speed = 0;
		this.flipped = false;
		this.frames = 3;
		this.hp = 0;
		this.damage = 0;
		this.score = 0;
		this.bestScore = 0;
		this.loopCount = 1;
	}
}
