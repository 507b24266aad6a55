package app.dialog;

import android.view.View;

/**
 * Keeps an item's row and column for the catalog popup menu. Both action values open the same
 * menu, and `expandListener` must be a `CatalogPopupListener` or the cast throws.
 */
public final class ListItemClickListener implements View.OnClickListener {

	public final int column;
	public final int row;
	public final CatalogExpandableAdapter owner;
	public final int action;

	/**
	 * Listener para elementos de las listas. Almacena el valor (Fila y
	 * columna) de cada uno de ellos.
	 * 
	 * @param row
	 *            Número de fila del item del listado
	 * @param col
	 *            Número de columna del item del listado
	 */
	public ListItemClickListener(final CatalogExpandableAdapter owner,
			int row, int col, int action) {
		this.action = action;
		this.owner = owner;
		this.row = row;
		this.column = col;
	}

	@Override
	public void onClick(View view) {
		switch (this.action) {
		case 0:
			((CatalogPopupListener)this.owner.expandListener).showPopupMenu(view, this.row,
				this.column);
			return;
		default:
			((CatalogPopupListener)this.owner.expandListener).showPopupMenu(view, this.row,
				this.column);
		}
	}
}
