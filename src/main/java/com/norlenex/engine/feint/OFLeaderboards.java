/*
 * Holds leaderboard resource IDs in one static table indexed by position. Index 0 or 16 yields
 * null, and any index past 30 throws ArrayIndexOutOfBoundsException.
 */
package com.norlenex.engine.feint;

public class OFLeaderboards {
	
	// Leaderboard IDs by index; unused slots are null
	public static final String[] leaderboardIdsList =
		{
			null,
			"525044",
			"525054",
			"526674",
			"526684",
			"526694",
			"526704",
			"526714",
			"526724",
			"526734",
			"526744",
			"526754",
			"526764",
			"526774",
			"526784",
			"526794",
			null,
			"526804",
			"526814",
			"526824",
			"526834",
			"526844",
			"526854",
			"526864",
			"526874",
			"526884",
			"526894",
			"526904",
			"526914",
			"526924",
			"526934",
		};
}
