/**
 * Keeps per-save challenge progress and one-time rewards for the eleven entries of texts, all
 * stored on Game.player's progress, unlocked and rewarded arrays. updateProgress folds a new value
 * into progress under each challenge's rule and calls unlock when a threshold is met. unlock
 * grants the reward through applyReward, marks the entry and shows it through Notifier. The static
 * skillPoints counter grows along with attrs[11] for skill-point rewards, and the getters cut a
 * texts entry at its separators.
 */
public final class Achievements {
	public static byte skillPoints;

	/**
	 * Returns true only for challenges 1 and 2 when the stored value changed; challenges 4 and 0
	 * update and return false, and any other index changes nothing.
	 */
	public static boolean updateProgress(byte challengeIndex, int value) {
		switch (challengeIndex) {
		case 1:
			// Challenge 1 keeps the highest value seen. The thresholds form an else-if chain, so
			// one call unlocks at most one: a jump from 0 to 250 unlocks 9 but not 8.
			if (value > Game.player.progress[challengeIndex]) {
				Game.player.progress[challengeIndex] = value;
				if (Game.player.progress[challengeIndex] >= 200) {
					unlock(Game.player, (byte) 9);
				} else if (Game.player.progress[challengeIndex] >= 50) {
					unlock(Game.player, (byte) 8);
				}
				return true;
			}
			break;
		case 2:
			// Challenge 2 keeps the lowest value, reading 0 as no record yet, so the first value
			// is always stored; a stored value of 30 or less unlocks 3.
			if (value < Game.player.progress[challengeIndex] || Game.player.progress[challengeIndex] == 0) {
				Game.player.progress[challengeIndex] = value;
				if (Game.player.progress[challengeIndex] <= 30) {
					unlock(Game.player, (byte) 3);
				}
				return true;
			}
			break;
		case 4:
			if (value > Game.player.progress[challengeIndex]) {
				Game.player.progress[challengeIndex] = value;
			}
			break;
		case 0:
			// Challenge 0 is a running total, with thresholds of 18,000,000, 10,800,000 and
			// 1,500,000. A total of 2,000,000 unlocks 0. A total past 18,000,000 unlocks only 2 in
			// that call, so 0 and 1 come only from earlier, smaller totals.
			Game.player.progress[challengeIndex] += value;
			if (Game.player.progress[challengeIndex] >= 50 * 60 * 1000 * 6) {
				unlock(Game.player, (byte) 2);
			} else if (Game.player.progress[challengeIndex] >= 30 * 60 * 1000 * 6) {
				unlock(Game.player, (byte) 1);
			} else if (Game.player.progress[challengeIndex] >= 25 * 60 * 1000) {
				unlock(Game.player, (byte) 0);
			}
			break;
		}
		return false;
	}

	/**
	 * State is read and written on Game.player whatever player is passed. The argument only
	 * receives the reward, and a null player skips the reward but still marks and announces the
	 * achievement.
	 */
	public static boolean unlock(Player2 player, byte b) {
		if (Game.player.unlocked[b]) {
			return false;
		}
		// the reward is only applied while the achievement is still locked
		applyReward(player, b);
		Game.player.unlocked[b] = true;
		Game.player.rewarded[b] = true;
		Notifier.showAchievement(b);
		return true;
	}

	/**
	 * Each case adds fixed amounts to attrs slots or gives an item, and also sets unlocked[b]
	 * itself, so a second direct call grants nothing.
	 */
	private static void applyReward(Player2 player, byte b) {
		if (Game.player.unlocked[b] || player == null) {
			return;
		}
		switch (b) {
		case 0:
			player.attrs[11] += 2;
			skillPoints += 2;
			Game.player.unlocked[b] = true;
			break;
		case 1:
			player.attrs[11] += 3;
			skillPoints += 3;
			Game.player.unlocked[b] = true;
			break;
		case 2:
			player.attrs[4] += 100;
			player.attrs[5] += 100;
			player.attrs[11] += 3;
			skillPoints += 3;
			Game.player.unlocked[b] = true;
			break;
		case 5:
			player.attrs[4] += 15;
			Game.player.unlocked[b] = true;
			break;
		case 6:
			player.attrs[32] += 3;
			Game.player.unlocked[b] = true;
			break;
		case 8:
			player.attrs[11] += 1;
			skillPoints += 1;
			Game.player.unlocked[b] = true;
			break;
		case 9:
			player.attrs[32] += 3;
			Game.player.unlocked[b] = true;
			break;
		case 10:
			player.attrs[32] += 5;
			Game.player.unlocked[b] = true;
			break;
		case 3:
			player.addItem(Frames.create((short) 0, (short) 9), true);
			Game.player.unlocked[b] = true;
			break;
		case 4:
			player.addItem(Frames.create((short) 1, (short) 22), true);
			Game.player.unlocked[b] = true;
			break;
		case 7:
			player.attrs[11] += 4;
			Game.player.unlocked[b] = true;
			skillPoints += 4;
			break;
		}
	}

	/**
	 * Takes the text before the first "|" and adds a suffix chosen by unlocked[b]; for an entry
	 * A|B||C the title is A plus that suffix.
	 */
	public static String getTitle(byte b) {
		int i = texts[b].indexOf("|");
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append(texts[b].substring(0, i));
		stringBuffer.append(Game.player.unlocked[b] ? "(\u5df2\u8fbe\u6210)" : "(\u672a\u8fbe\u6210)");
		return stringBuffer.toString();
	}

	public static String getDescription(byte b) {
		// The first "|" is the title separator, so for A|B||C this yields B; every entry needs its
		// title separator before "||".
		int i = texts[b].indexOf("|") + 1;
		int i2 = texts[b].indexOf("||");
		return texts[b].substring(i, i2);
	}

	public static String getReward(byte b) {
		// For A|B||C this yields C.
		return texts[b].substring(texts[b].indexOf("||") + 2, texts[b].length());
	}

	/**
	 * Reads attrs[6] of Game.player, not of the argument. At 150 or more it grants reward 5 and
	 * marks it unlocked through applyReward, without the notifier or the rewarded flag that unlock
	 * sets.
	 */
	public static void checkAttackReward(Player2 player) {
		if (Game.player.attrs[6] >= 150) {
			applyReward(player, (byte) 5);
		}
	}

	// each entry: title|description||reward
	private static String[] texts = {
			"\u8bd5\u73a9\u8005|\u6b64\u5b58\u6863\u6e38\u620f\u65f6\u95f4\u7d2f\u79ef\u8fbe\u523025\u5206\u949f\uff0c\u5956\u52b12\u70b9\u6280\u80fd\u70b9\u3002||\u6280\u80fd\u70b9\u589e\u52a02\u70b9",
			"\u624b\u673a\u72c2\u4eba|\u6b64\u5b58\u6863\u6e38\u620f\u65f6\u95f4\u7d2f\u79ef\u8fbe\u52303\u5c0f\u65f6\uff0c\u5956\u52b12\u70b9\u6280\u80fd\u70b9\u3002||\u6280\u80fd\u70b9\u589e\u52a03\u70b9",
			"\u624b\u673a\u8fbe\u4eba|\u6b64\u5b58\u6863\u6e38\u620f\u65f6\u95f4\u7d2f\u79ef\u8fbe\u52305\u4e2a\u5c0f\u65f6\uff0c\u5956\u52b1100\u70b9\u4f53\u529b\uff0c3\u70b9\u6280\u80fd\u70b9\u3002||\u52a0100\u70b9\u4f53\u529b,3\u70b9\u6280\u80fd\u70b9",
			"\u4e89\u5206\u593a\u79d2|30\u79d2\u5185\u7ed3\u675f\u4efb\u610f\u5173\u5361\uff0c\u83b7\u5f97\u79f0\u53f7\u201c\u5343\u91cc\u884c\u519b\u201d\u3002||\u83b7\u5f97\u79f0\u53f7\u201c\u5343\u91cc\u884c\u519b\u201d",
			"\u5a01\u9707\u654c\u80c6|\u7d2f\u79ef\u9632\u5fa1\u66fe\u8fbe\u5230100\uff0c\u83b7\u5f97\u79f0\u53f7\u201c\u5a01\u9707\u654c\u80c6\u201d\u3002||\u83b7\u5f97\u79f0\u53f7\u201c\u5a01\u9707\u654c\u80c6\u201d,\u83b7\u5f97\u9632\u5fa1\u77f3\u4e00\u4e2a",
			"\u52c7\u51a0\u4e09\u519b|\u653b\u51fb\u529b\u7d2f\u79ef\u8fbe\u5230150\uff0c\u5956\u52b115\u70b9\u653b\u51fb\u529b\u3002||\u52a015\u70b9\u653b\u51fb",
			"\u5927\u5bcc\u7fc1|\u79ef\u5206\u8fbe\u52305\u4e07\uff0c\u5956\u52b13\u70b9\u6389\u5b9d\u7387\u3002||\u52a0\u6389\u5b9d\u73873\u70b9",
			"\u8d85\u5bcc\u7fc1|\u79ef\u5206\u8fbe\u523020\u4e07\uff0c\u83b7\u5f97\u79f0\u53f7\u201c\u8d85\u5bcc\u7fc1\u201d\u3002||\u83b7\u5f97\u79f0\u53f7\u201c\u8d85\u5bcc\u7fc1\u201d,\u589e\u52a04\u70b9\u6280\u80fd",
			"\u8fde\u51fb\u8fbe\u4eba|\u8fde\u51fb\u6570\u8fbe\u523050\u4ee5\u4e0a\uff0c\u5956\u52b11\u70b9\u6280\u80fd\u70b9\u3002||\u6280\u80fd\u70b9\u589e\u52a01\u70b9",
			"\u8fde\u51fb\u72c2\u4eba|\u8fde\u51fb\u6570\u8fbe\u5230200\u4ee5\u4e0a\uff0c\u5956\u52b13\u70b9\u6389\u5b9d\u7387\u3002||\u52a0\u6389\u5b9d\u73873\u70b9",
			"\u4e00\u51fb\u5343\u94a7|\u4f24\u5bb3\u503c\u66fe\u7ecf\u8fbe\u52301000\u4ee5\u4e0a,\u5956\u52b15\u70b9\u6389\u5b9d\u7387\u3002||\u52a0\u6389\u5b9d\u73875\u70b9" };

}
