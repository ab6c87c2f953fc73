// Stand-in for the OpenFeint SDK class of this name. The real OpenFeint service is defunct and
// can't be had; this stand-in keeps all its state in memory in this process.
package com.openfeint.api.resource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Leaderboard
{
	/** Scores submitted in this process, by leaderboard ID, in submission order. */
	private static final Map<String, List<Score>> scoresById = new HashMap<String, List<Score>>();

	public abstract static class GetScoresCB
	{
		public abstract void onSuccess(List<Score> scores);

		public void onFailure(String exceptionMessage)
		{
		}
	}

	private final String resourceID;

	public Leaderboard(String resourceID)
	{
		this.resourceID = resourceID;
	}

	String resourceID()
	{
		return resourceID;
	}

	/**
	 * Stores a copy of the score. Returns true when it is lower than every earlier score by the
	 * same user on this board.
	 */
	static boolean add(String id, Score score)
	{
		Score stored = new Score(score.score, score.displayText);
		stored.user = score.user;
		synchronized (scoresById)
		{
			List<Score> scores = scoresById.get(id);
			if (scores == null)
			{
				scores = new ArrayList<Score>();
				scoresById.put(id, scores);
			}
			boolean best = true;
			for (Score s : scores)
			{
				if (s.user == stored.user && s.score <= stored.score) best = false;
			}
			scores.add(stored);
			return best;
		}
	}

	/**
	 * Calls back synchronously with copies of this board's scores, lowest time first, each with
	 * its 1-based rank set.
	 */
	public void getScores(GetScoresCB cb)
	{
		if (resourceID == null || resourceID.length() == 0)
		{
			cb.onFailure("No leaderboard ID");
			return;
		}
		List<Score> result = new ArrayList<Score>();
		synchronized (scoresById)
		{
			List<Score> scores = scoresById.get(resourceID);
			if (scores != null)
			{
				for (Score s : scores)
				{
					Score copy = new Score(s.score, s.displayText);
					copy.user = s.user;
					result.add(copy);
				}
			}
		}
		Collections.sort(result, new Comparator<Score>()
		{
			@Override
			public int compare(Score a, Score b)
			{
				return Long.compare(a.score, b.score);
			}
		});
		for (int i = 0; i < result.size(); i++) result.get(i).rank = i + 1;
		cb.onSuccess(result);
	}
}
