package com.bravero.ymctoc.ui.event;

/**
 * Posted when a check-service base option is checked or unchecked.
 */
public class CheckChangedEvent {
}
