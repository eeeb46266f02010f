import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(PhoneRunner.class)
public class AnimationTest
{
	@Test
	public void loadAllReadsOnlyWantedAnimationsAndTheirSprites()
	{
		int[] indices = { 3, 1 };
		SpriteData[] sprites = new SpriteData[9];
		Animation[] anims = Animation.loadAll("/bin/ani.bin", indices, new Animation[7], sprites);
		assertArrayEquals(new int[] { 1, 3 }, indices);
		for (int i = 0; i < anims.length; i++)
		{
			assertEquals(i == 1 || i == 3, anims[i] != null);
		}
		// the monster uses sprites 1, 7 and 8, the bullet 3 and 8
		for (int i = 0; i < sprites.length; i++)
		{
			assertEquals(i == 1 || i == 3 || i == 7 || i == 8, sprites[i] != null);
		}
		// the animation read after a skipped one is whole, up to the last of the bullet's actions
		assertArrayEquals(new short[] { -8, -8, 8, 8 }, anims[3].getBounds((byte) 2, 9, 0));
	}

	@Test
	public void updateFrameWalksTheKeysAndComesBackToTheStart()
	{
		// the monster's hit action 1: two keys of three ticks each
		Animation monster = Game.renderers[1];
		short[] position = new short[2];
		monster.updateFrame((short) 1, position);
		assertArrayEquals(new short[] { 0, 1 }, position);
		monster.updateFrame((short) 1, position);
		monster.updateFrame((short) 1, position);
		assertArrayEquals(new short[] { 1, 0 }, position);
		monster.updateFrame((short) 1, position);
		monster.updateFrame((short) 1, position);
		monster.updateFrame((short) 1, position);
		assertArrayEquals(new short[] { 0, 0 }, position);
	}

	@Test
	public void getBoundsGivesTheFramesBoxesInAFreshArray()
	{
		Animation bullet = Game.renderers[Game.bulletSprite];
		short[] body = bullet.getBounds((byte) 1, 0, 0);
		assertArrayEquals(new short[] { -3, -2, 3, 2 }, body);
		assertArrayEquals(new short[] { -8, -3, 8, 3 }, bullet.getBounds((byte) 2, 0, 0));
		assertArrayEquals(new short[] { -24, -24, 24, 24 }, bullet.getBounds((byte) 2, 7, 0));
		Collision.translate(body, 100, 100);
		assertArrayEquals(new short[] { -3, -2, 3, 2 }, bullet.getBounds((byte) 1, 0, 0));
		// the monster's death frame has a wider body, which is the reach of its blast
		assertArrayEquals(new short[] { -24, -32, 24, 4 }, Game.renderers[1].getBounds((byte) 1, 6, 1));
	}
}
