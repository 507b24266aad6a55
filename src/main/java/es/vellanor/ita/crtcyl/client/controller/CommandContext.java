/*
 * Exposes a view mediator and a transaction manager to whoever holds this context.
 */
package es.vellanor.ita.crtcyl.client.controller;

public interface CommandContext {
	ViewMediator getViewMediator();

	TransactionManager getTransactionManager();
}
