package com.bravero.ymctoc.ui.event;

/**
 * Posted when the seller turns the check service off for the product being published.
 */
public class NoSupportCheckServiceEvent {
}
