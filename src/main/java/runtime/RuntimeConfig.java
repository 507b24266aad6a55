package runtime;

/**
 * Configuración con la que ITASyncClient prepara el lanzador de tareas (TaskLauncher.config).
 * Solo guarda el valor que recibe; nada lo lee.
 */
public final class RuntimeConfig {

    public final int value;

    public RuntimeConfig(int value) {
        this.value = value;
    }
}
