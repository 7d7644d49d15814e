/*
 * Static check for whether an ACRA report interaction may run; it returns true for any arguments.
 */
package app.report;

import app.crash.ReportInfo;

import org.acra.interaction.ReportInteraction;

public abstract class ReportInteractionFilter {
  public static boolean allowInteraction(ReportInteraction interaction, ReportInfo report) {
    return true;
  }
}
