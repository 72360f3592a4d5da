/*
 * Carries no data; only its type signals that a card was removed.
 */
package com.dorrazo.name;

public class ReportCardRemovedEvent {
}
