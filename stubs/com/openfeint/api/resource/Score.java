// Stand-in for the OpenFeint SDK class of this name. The real OpenFeint service is defunct and
// can't be had; this stand-in keeps all its state in memory in this process.
package com.openfeint.api.resource;

public class Score
{
	/** The only player there is: the local one. */
	private static final User localUser = new User();

	public abstract static class SubmitToCB
	{
		public abstract void onSuccess(boolean newHighScore);

		public void onFailure(String exceptionMessage)
		{
		}
	}

	/** A level time; lower is better. */
	public long score;
	public String displayText;
	/** 1-based position on the board; set only on scores returned by Leaderboard.getScores. */
	public int rank;
	public User user;

	public Score(long score, String displayText)
	{
		this.score = score;
		this.displayText = displayText;
	}

	/**
	 * Stores this score, by the local user, on the leaderboard's in-memory list and calls back
	 * synchronously. newHighScore is true when it is the user's best (lowest) time on that board.
	 */
	public void submitTo(Leaderboard leaderboard, SubmitToCB cb)
	{
		if (leaderboard == null || leaderboard.resourceID() == null || leaderboard.resourceID().length() == 0)
		{
			cb.onFailure("No leaderboard ID");
			return;
		}
		user = localUser;
		boolean newHighScore = Leaderboard.add(leaderboard.resourceID(), this);
		cb.onSuccess(newHighScore);
	}
}
