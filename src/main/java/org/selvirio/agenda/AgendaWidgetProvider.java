package org.selvirio.agenda;

/**
 * The action that tells the agenda widget to update; AgendaActivity returns it as its result.
 */
public class AgendaWidgetProvider {
    public static final String UPDATE_ACTION = "org.selvirio.agenda.action.UPDATE_WIDGET";
}
