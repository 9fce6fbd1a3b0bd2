package com.zalbenor.darts;

// Maps game rule ordinals to the case numbers used by switch statements.
class RuleSwitchMap {

	/**
	 * Indexed by ordinal; a slot left at 0 matches no case. Uses the same rule-to-case numbers, 1
	 * to 5, as GameRuleSwitchMap.
	 */
	static final int[] GAME_RULE_CASES;

	static {
		GAME_RULE_CASES = new int[MainActivity.GameRule.values().length];
		// Each guard lets a missing constant leave its slot at 0 without failing initialisation.
		try {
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
