/*
 * Callback that receives the Trip whose click is being reported.
 */
package net.ixteto.walktracker.listeners;

import net.ixteto.walktracker.domain.Trip;

public interface TripClickListener {
	void onTripClick(Trip trip);
}
