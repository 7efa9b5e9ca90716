/*
 * Maps an XP total to a player level and gives the XP threshold, cash and diamond amounts for a
 * level. Each value comes from one static table indexed by level. Levels are capped at MAX in both
 * getLevelByXP and the constructor. getMaxXP and isMaxedOut read row MAX, so rows beyond it do not
 * affect the level or the maximum XP.
 */
package definitions;

import game.GameState;

/**
 * Contains a maxXP property used across the game.
 * 
 * Calculates a reward and XP level based on the amount of XP and the definitions.
 * 
 */
public class LevelDefinition {
	
	/**
	 * Columns are XP threshold, cash and diamonds, and the row index is the level. Thresholds must
	 * keep rising, because getLevelByXP keeps the last row whose threshold is passed. Rows 54 to
	 * 60 carry 20 diamonds each.
	 */
	private static long[][] props = new long[][]{

		//	xp		cash			dia
		{ 0, 	0, 				0 }, // Level 0
		{ 0, 	0, 				0 }, // Level 1
		{ 150,	15000, 			0 },
		{ 375,	16000, 			0 },
		{ 750,	17000, 			0 },
		{ 1355,	18000, 			0 },
		{ 2275,	19000, 			0 },
		{ 3600,	20000, 			0 },
		{ 5425,	21000, 			0 },
		{ 7850,	22000, 			0 },
		{ 10980,23000, 			0 },
		{ 14925,24000, 			0 },
		{ 19885,25000, 			0 },
		{ 26065,26000, 			0 },
		{ 33675,27000, 			0 },
		{ 42930,28000, 			0 },
		{ 54050,29000, 			0 },
		{ 67260,30000, 			0 },
		{ 82790,31000, 			0 },
		{ 100875,32000, 		0 },
		{ 121755,33000, 		0 },
		{ 145675,34000, 		0 },
		{ 172985,35000, 		0 },
		{ 204040,36000, 		0 },
		{ 239200,37000, 		0 },
		{ 278830,38000, 		0 },
		{ 323300,39000, 		0 },
		{ 372985,40000, 		0 },
		{ 428265,41000, 		0 },
		{ 489525,42000, 		0 },
		{ 557155,43000, 		0 },
		{ 631550,44000, 		0 },
		{ 713210,45000, 		0 },
		{ 802640,46000, 		0 },
		{ 900350,47000, 		0 },
		{ 1006855,48000, 		0 },
		{ 1122675,49000, 		0 },
		{ 1248335,50000, 		0 },
		{ 1384365,51000, 		0 },
		{ 1531300,52000, 		0 },
		{ 1689680,53000, 		0 },
		{ 1860050,54000, 		0 },
		{ 2043060,55000, 		0 },
		{ 2239365,56000, 		0 },
		{ 2449625,57000, 		0 },
		{ 2674505,58000, 		0 },
		{ 2914675,59000, 		0 },
		{ 3170810,60000, 		0 },
		{ 3443590,61000, 		0 },
		{ 3733700,62000, 		0 },
		{ 4041830,63000, 		0 },
		{ 4368675,64000, 		0 },
		{ 4715035,65000, 		0 },
		{ 5081715,66000, 		0 },
		{ 5469525,67000, 		20 },
		{ 5879280,68000, 		20 },
		{ 6311800,69000, 		20 },
		{ 6767910,70000, 		20 },
		{ 7248440,71000, 		20 },
		{ 7754225,72000, 		20 },
		{ 8286105,73000, 		20 },
		{ 8844925, 		74000, 	0 },
		{ 9431685, 		75000, 	0 },
		{ 10047390, 	76000, 	0 },
		{ 10693050, 	77000, 	0 },
		{ 11369680, 	78000, 	0 },
		{ 12078300, 	79000, 	0 },
		{ 12819935, 	80000, 	0 },
		{ 13595615, 	81000, 	0 },
		{ 14406375, 	82000, 	0 },
		{ 15253255, 	83000, 	0 }
	};
	
	/**
	 * The maximum level that can be reached in the game. 
	 */
	public static final int MAX = 60;
	
	private int level;
	
	public LevelDefinition( int amount ) {
		// The cap stops the getters from reading rows past MAX, although the table runs further.
		this.level = Math.min( amount, MAX );
	}

	public static int getLevelByXP( long xp ) {
		int level = 1;
		// For example, 400 XP passes rows 1 (0), 2 (150) and 3 (375) but not row 4 (750), so the
		// level is 3. Negative XP leaves the starting level of 1.
		for( int i = 1, count = props.length; i < count; i++ ) {
			if( xp >= props[ i ][ 0 ] ) {
				level = i;
			}
		}
		return Math.min( level, MAX );
	}
	
	public static long getMaxXP() {
		// Row 60 holds 8286105, so this is the XP needed to reach the top level.
		return props[ MAX ][ 0 ];
	}
	
	public static boolean isMaxedOut() {
		return GameState.getAmountXP() >= props[ MAX ][ 0 ];
	}
	
	public long getCash() {
		return props[ level ][ 1 ];
	}
	
	public long getDiamonds() {
		return props[ level ][ 2 ];
	}
	
	public long getXP() {
		return props[ level ][ 0 ];
	}
	
}
