/*
 * Plays a list of child Animators back to back as one Animator whose duration is the sum of
 * theirs. add and remove keep duration, animCount and the summedDurations start offsets in step.
 * getValue folds elapsed time by repeatType the same way Animator does. It then uses findAnimId to
 * choose the child covering that time and passes that child the time relative to the child's start
 * offset.
 */
package com.norlenex.engine;

import java.util.ArrayList;
import java.util.List;

public class AnimationSet extends Animator {
	private List<Animator> anims;
	/**
	 * Start offset of each child within the set; for example, children of 100, 200 and 50 ms give
	 * [0, 100, 300].
	 */
	private int[] summedDurations;
	public int animCount;
	
	public AnimationSet(int repeatType) {
		anims = new ArrayList<Animator>();
		animCount = 0;
		duration = 0;
		this.repeatType = repeatType;
	}
	
	public AnimationSet() {
		anims = new ArrayList<Animator>();
		animCount = 0;
		duration = 0;
		repeatType = Animator.NO_REPEAT;
	}

	@Override
	public float getValue(int millis) {
		// The child then treats the slot-relative time as its own clock and subtracts its own
		// startMillis from it.
		long diff = millis - startMillis;
		int animId;
		
		switch(repeatType) {
		case NO_REPEAT:
			animId = findAnimId((int)(diff));
			if(animId > -1) {
				return anims.get(animId).getValue((int)(diff) - summedDurations[animId]);
			}
			break;
		case REPEAT:
			// REPEAT and PING_PONG divide by duration, so they need a set with a total duration
			// above 0.
			animId = findAnimId((int)diff%duration);
			if(animId > -1) {
				return anims.get(animId).getValue((int)(diff%duration) - summedDurations[animId]);
			}
			break;
		case PING_PONG:
			if((diff/duration) % 2 == 0) {
				animId = findAnimId((int)diff%duration);
				if(animId > -1) {
					return anims.get(animId).getValue((int)(diff%duration) - summedDurations[animId]);
				}
			} else {
				// Odd cycles run backwards. With children of 100 and 200 ms, diff 400 is in cycle
				// 1, which folds to 300 - 100 = 200, so the second child gets local time 100.
				animId = findAnimId(duration-(int)diff%duration);
				if(animId > -1) {
					return anims.get(animId).getValue(duration-(int)diff%duration - summedDurations[animId]);
				}
			}
			break;
		}
		// Reached when no child was found, as with an empty set; it then returns the last value
		// stored in currentValue, which starts at 0.
		return currentValue[0];
	}
	
	/**
	 * Bounds are inclusive at each child's end. With children of 100 and 200 ms, 100 gives index
	 * 0, 101 gives 1 and 350 gives the last child. An empty set gives -1.
	 */
	public int findAnimId(int millis) {
		int i,sum=0;
		for(i=0;i<animCount;i++) {
			if(millis <= sum + anims.get(i).duration ) {
				return i;
			}
			sum += anims.get(i).duration;
		}
		if(animCount>0) {
			if(millis > sum) {
				return anims.size()-1;
			} else if(millis < 0) {
				return 0;
			}
		}
		return -1;
	}
	
	/**
	 * The same search as findAnimId, but it returns the child itself, or null for an empty set.
	 */
	public Animator findAnim(int millis) {
		int sum=0;
		for(int i=0;i<animCount;i++) {
			if(millis <= sum + anims.get(i).duration ) {
				return anims.get(i);
			}
			sum += anims.get(i).duration;
		}
		if(animCount>0) {
			if(millis>sum) {
				return anims.get(anims.size()-1);
			} else if(millis<0) {
				return anims.get(0);
			}
		}
		return null;
	}
	
	public void add(Animator anim) {
		this.anims.add(anim);
		duration += anim.duration;
		animCount++;
		recalculateDurations();
	}
	
	public void remove(Animator anim) {
		this.anims.remove(anim);
		duration -= anim.duration;
		animCount--;
		recalculateDurations();
	}
	
	public void remove(int animId) {
		Animator anim = this.anims.get(animId);
		if(anim != null) {
			remove(anim);
		}
	}
	
	/**
	 * Offsets and the total duration are taken when add or remove runs, from each child's duration
	 * at that moment.
	 */
	public void recalculateDurations() {
		summedDurations = new int[animCount];
		for(int i = 0; i < animCount; i++) {
			if(i==0) {
				summedDurations[i] = 0;
			} else {
				summedDurations[i] = summedDurations[i-1] + anims.get(i-1).duration;
			}
		}
	}

}
