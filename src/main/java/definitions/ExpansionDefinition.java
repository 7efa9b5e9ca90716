package definitions;

import common.F;

import engine.GameActivity;

import java.util.HashMap;

public class ExpansionDefinition {
	
	/**
	 * Caches property names by coordinate so repeated constructions reuse the same string.
	 */
	private static HashMap<Integer, String> DBNAMES = new HashMap<Integer, String>();
	
	public static final String COST_CASH = "costCash";
	public static final String COST_DIAMONDS = "costDiamonds";
	
	/**
	 * Defines the grid of land with the size of columns and rows.
	 * Each block in the grid has a name that is used as a game state property:
	 * 
	 * name: expansion[{x},{y}]
	 * value: [1 for unlocked]
	 * 
	 * Whenever a land block should be unlocked or 'executed' a call to GameActivity.dcm.setGameStateProperty() is made.
	 */
	public static final int SIZE = 8;
	public static int unlocked[][] = new int[][] {
			{ 0, 0, 0, 0, 0, 0, 0, },
			{ 0, 0, 0, 0, 0, 0, 0, },
			{ 0, 0, 0, 0, 0, 0, 0, },
			{ 0, 0, 0, 0, 0, 0, 0, },
			{ 0, 0, 0, 0, 0, 0, 0, },
			{ 0, 0, 0, 0, 1, 0, 1, },
			{ 0, 0, 0, 0, 0, 0, 0, },
			{ 0, 0, 0, 0, 0, 0, 0, },
	};
	
	private static int INITIAL_BLOCKS_UNLOCKED = 2;
	
	private int x;
	private int y;
	private String dbName;
	
	public ExpansionDefinition( int x, int y ) {
		// Clamping keeps x at most one past the last column; mayExecute then rejects such
		// coordinates.
		this.x = Math.min(x, ExpansionDefinition.unlocked[0].length);
		this.y = Math.min(y, ExpansionDefinition.unlocked.length);
		
		if( DBNAMES == null ) {
			DBNAMES = new HashMap<Integer, String>();
		}
		// Unique per cell while y stays below 1000, e.g. (3,5) gives 3005.
		int hashKey = this.x * 1000 + this.y;
		this.dbName = DBNAMES.get( hashKey );
		if( this.dbName == null ) {
			this.dbName = toGameStatePropertyName( this.x, this.y );
			DBNAMES.put( hashKey, this.dbName );
		}
		
	}
	
	/**
	 * Check the unlock states of all expansions based on the game state properties.
	 */
	public static void checkExpansions() {
		for( int y = 0; y < unlocked.length; y++ ) {
			for( int x = 0; x < unlocked[ y ].length; x++ ) {
				// Only raises cells to 1, so preset unlocked cells stay unlocked whatever the
				// stored state says.
				if( F.toInt(GameActivity.dcm.getGameStateProperty( ExpansionDefinition.toGameStatePropertyName( x, y ), "0"), 0) == 1 ) {
					unlocked[ y ][ x ] = 1;
				}
			}
		}
	}
	
	/**
	 * Returns the number of expansions pieces already constructed.
	 */
	public static int expansionsExecuted() {
		// Starts below zero so the initially unlocked blocks are not counted as constructed; the
		// result is floored at 0.
		int executed = -INITIAL_BLOCKS_UNLOCKED;
		for( int y = 0; y < unlocked.length; y++ ) {
			for( int x = 0; x < unlocked[ y ].length; x++ ) {
				ExpansionDefinition expansion = new ExpansionDefinition( x, y );
				// Any cell that may not be executed counts, including coordinates outside the
				// grid.
				if( expansion.isAlreadyExecuted() ) {
					executed++;
				}
			}
		}
		return Math.max( 0, executed );
	}
	
	/**
	 * Creates a game state property name for an expansion based on its x,y location in the grid.
	 */
	public static String toGameStatePropertyName( int x, int y ) {
		return "expansion[" + x + "," + y + "]";
	}
	
	/**
	 * Executes the expansion.
	 * Returns TRUE if the actual expansion was executed, false if the expansion was already executed or not possible.
	 */
	public boolean execute() {
		boolean success = false;
		if( mayExecute() ) {
			// The cell is marked in the grid before counting so the new block is included in the
			// total sent to the reward and the event.
			GameActivity.dcm.setGameStateProperty( this.dbName, 1 );
			ExpansionDefinition.unlocked[ this.y ][ this.x ] = 1;
			int executed = ExpansionDefinition.expansionsExecuted();
			RewardDefinition reward = RewardDefinition.get( "EXPANSIONS" );
			if( reward != null ) {
				reward.setCurrentValue( executed );
			}
			GameActivity.trackGameEvent("Expansion", "#" + executed);
			success = true;
		}
		return success;
	}
	
	public String getName() {
		return this.dbName;
	}
	
	public boolean isAlreadyExecuted() {
		return !mayExecute();
	}
	
	public boolean mayExecute() {
		return this.y < ExpansionDefinition.unlocked.length && this.x < ExpansionDefinition.unlocked[ this.y ].length && ExpansionDefinition.unlocked[ this.y ][ this.x ] == 0;
	}

}
