package net.ixteto.walktracker.managers.follow.listeners;

import net.ixteto.walktracker.managers.follow.domain.Hint;

/**
 * The listener listens when stop is pressed and when every new FollowHint is received.
 */
public interface FollowManagerListener {
    /**
     * Called when stop is pressed.
     */
    void onFollowStopped();
    /**
     * Called for every new hint received.
     */
    void onFollowHintReceived(final Hint hint);
}
