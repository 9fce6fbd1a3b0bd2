/*
 * Builds two lookup arrays, indexed by enum ordinal, that turn PlayerRole and GameRule constants
 * into case numbers starting at 1, with unset slots left at 0. Each assignment has its own try
 * block, so a NoSuchFieldError skips only that one entry.
 */
package com.zalbenor.darts;

// Maps enum ordinals to the case numbers used by switch statements.
class GameRuleSwitchMap {

	/**
	 * The length equals the number of PlayerRole constants, so every ordinal is a valid index.
	 */
	static final int[] PLAYER_ROLE_CASES = new int[MultiPlayerMainActivity.PlayerRole.values().length];
	static final int[] GAME_RULE_CASES;

	static {
		try {
			PLAYER_ROLE_CASES[MultiPlayerMainActivity.PlayerRole.GAME_CREATER.ordinal()] = 1;
        } catch (NoSuchFieldError e) {

        }
		try {
			PLAYER_ROLE_CASES[MultiPlayerMainActivity.PlayerRole.GAME_JOIN.ordinal()] = 2;
        } catch (NoSuchFieldError e) {

        }
		GAME_RULE_CASES = new int[MainActivity.GameRule.values().length];
		try {
			// The case number is fixed by this line, not by ordinal order; for example,
			// GAME_CRICKET always maps to 3.
			GAME_RULE_CASES[MainActivity.GameRule.GAME_301.ordinal()] = 1;
        } catch (NoSuchFieldError e) {

        }
		try {
			GAME_RULE_CASES[MainActivity.GameRule.GAME_501.ordinal()] = 2;
        } catch (NoSuchFieldError e) {

        }
		try {
			GAME_RULE_CASES[MainActivity.GameRule.GAME_CRICKET.ordinal()] = 3;
        } catch (NoSuchFieldError e) {

        }
		try {
			GAME_RULE_CASES[MainActivity.GameRule.GAME_BASEBALL.ordinal()] = 4;
        } catch (NoSuchFieldError e) {

        }
        try {
            GAME_RULE_CASES[MainActivity.GameRule.GAME_ROUNDWORD.ordinal()] = 5;
        } catch (NoSuchFieldError e) {

        }
    }
}
