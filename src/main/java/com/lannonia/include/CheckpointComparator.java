/*
 * Orders checkpoints by ascending distance along the route, using Double.compare.
 */
package com.lannonia.include;

import java.util.Comparator;

public class CheckpointComparator implements Comparator<Checkpoint>{
	@Override
	public int compare(Checkpoint p, Checkpoint q) {
		return Double.compare(p.getDistanceAlongRoute(), q.getDistanceAlongRoute());
	}
}
