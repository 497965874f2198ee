package unnamed;

public final class SpriteState {

	public int offsetX = 0;

	public int offsetY = 0;

	public int speed = 0;

	public boolean flipped = false;

	public int frames = 3;

	public int hp = 0;

	public int damage = 0;

	public int score = 0;

	public int timer = 0;

	public int alive = 0;

	/**
	 * Every field gets a fixed start value; frames starts at 3 and alive at 1.
	 */
	public SpriteState(int offsetX, int offsetY, int speed, boolean flipped, int frames, int hp, int damage, int score, int timer, int alive) {
		this.offsetX = 0;
		this.offsetY = 0;
		this.speed = 0;
		this.flipped = false;
		this.frames = 3;
		this.hp = 0;
		this.damage = 0;
		this.score = 0;
		this.timer = 0;
		this.alive = 1;
	}
}
