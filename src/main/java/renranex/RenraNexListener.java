package renranex;

/**
 * Pantalla que muestra las fotos de un registro y se refresca cuando cambian en disco.
 */
public interface RenraNexListener {

    void refreshList();

    void runOnUiThread(Runnable action);
}
