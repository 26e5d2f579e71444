/*
 * Keeps strong references to Picasso targets in one process-wide synchronized set: hold adds a
 * target and release removes it. A target that is never released stays referenced for the life of
 * the process.
 */
package com.solrorel.live.yese.player.animDataWrapper;

import com.squareup.picasso.Target;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Picasso holds a target only weakly, and nothing else holds a wrapper's anonymous target once
 * its load has started, so the wrappers keep their pending targets here until a callback runs.
 */
final class PendingTargets {

	/**
	 * HashSet uses the target's equals and hashCode, so holding the same target twice stores it
	 * once, and one release removes it.
	 */
	private static final Set<Target> sTargets = Collections.synchronizedSet(new HashSet<Target>());

	/**
	 * No instances are ever made; only the static methods are used.
	 */
	private PendingTargets() {
	}

	static void hold(Target target) {
		sTargets.add(target);
	}

	static void release(Target target) {
		sTargets.remove(target);
	}
}
