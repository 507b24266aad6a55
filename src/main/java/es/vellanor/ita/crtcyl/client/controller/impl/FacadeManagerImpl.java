/*
 * Runs editor commands of three kinds: empty, simple, and aggregated (sequential, parallel with
 * waiting, or parallel without waiting). It notifies the registered view mediator when a command
 * starts, finishes or fails. executeCommand picks the path, and every simple command goes through
 * _executeCommand: pre-check, init, doCommand, post-check. Parallel entries run on ExecutionWorker
 * threads taken from the inner ThreadPool. Workers add their failures to the shared synchronized
 * commandExceptionList, which the waiting mode collects into one AgrCommandException. The static
 * mediator must be registered before any command runs, because every notification path calls it
 * without a null check.
 */
package es.vellanor.ita.crtcyl.client.controller.impl;

import es.vellanor.ita.crtcyl.client.cmd.AggregatedCommand;
import es.vellanor.ita.crtcyl.client.cmd.AgrCmdEntry;
import es.vellanor.ita.crtcyl.client.cmd.AgrCommandException;
import es.vellanor.ita.crtcyl.client.cmd.CommandException;
import es.vellanor.ita.crtcyl.client.cmd.CommandParams;
import es.vellanor.ita.crtcyl.client.cmd.EditorCommand;
import es.vellanor.ita.crtcyl.client.controller.CommandContext;
import es.vellanor.ita.crtcyl.client.controller.FacadeManager;
import es.vellanor.ita.crtcyl.client.controller.ObjectPool;
import es.vellanor.ita.crtcyl.client.controller.Poolable;
import es.vellanor.ita.crtcyl.client.controller.TransactionManager;
import es.vellanor.ita.crtcyl.client.controller.ViewMediator;
import es.vellanor.ita.crtcyl.core.model.Layer;
import es.vellanor.ita.crtcyl.core.model.resource.ResourceLock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Used as a lazily created singleton through getInstance. As the CommandContext it is handed to
 * each command before doCommand.
 */
public class FacadeManagerImpl implements FacadeManager,
		CommandContext {

	protected static final Log LOGGER = LogFactory
			.getLog(FacadeManagerImpl.class);
	/**
	 * Shared by all workers of one parallel run, so init wraps it in a synchronized list. It is
	 * cleared before each parallel launch.
	 */
	private List<CommandException> commandExceptionList = null;

	/**
	 * Static, yet replaced by init on every new instance, so after destroy and getInstance a fresh
	 * manager is built.
	 */
	private static TransactionManager txManager = null;
	private ThreadPool threadPool=null;

	private static ViewMediator mediator = null;
	private static FacadeManagerImpl _instance = null;

	/**
	 * Notifica al mediador el evento indicado para el comando. En los comandos
	 * agregados se usa el mayor tipo de renderizado de sus par\u00e1metros.
	 */
	private void _notifyEvent(EditorCommand command, int operationId,
			CommandParams params, int eventCode) {

		// For aggregates the highest render type among the entry params wins: types 1, 3 and 2
		// give 3. An empty params list leaves 0.
		if (command.isCommandType("AggrCmd")) {
			AggregatedCommand cmd = (AggregatedCommand)command;
			List<CommandParams> cParams=cmd.getCommandParams();
			int renderType=0;
			 for (CommandParams tmpparams : cParams) {
				 if(tmpparams.getRenderType()>renderType){
					 renderType=tmpparams.getRenderType();
				 }
			}
			mediator.notify(command, eventCode, cmd.toString(),cmd.getObjects2Renderize(), renderType);
		} else if(command.isCommandType("EmptyCmd") || params == null){
			mediator.notify(command, eventCode, command.toString());
		}
		else {
			mediator.notify(command, eventCode, command.toString(), params
					.getObjects2Renderize(), params.getRenderType());
		}
		if (LOGGER.isTraceEnabled())
			LOGGER.trace("Notificaci\u00f3n de error realizada para comando: "
					+ command.toString());
	}

	private void notifyError(EditorCommand command, int operationId,
			CommandParams params) {
		_notifyEvent(command, operationId, params, 380);
	}

	private void notifyFinish(EditorCommand command, int operationId,
			CommandParams params) {
		_notifyEvent(command, operationId, params, 304);

	}

	/**
	 * Aggregates get null params, which the pre-checks and post-checks accept only for the
	 * "AggrCmd" type.
	 */
	public void execute(AggregatedCommand agregatedCommand, int operationId) {
		executeCommand(agregatedCommand, operationId, null);

	}


	public void execute(EditorCommand editorCommand, int operationId,
			CommandParams params) {

		executeCommand(editorCommand, operationId, params);

	}
	
	private FacadeManagerImpl() { 
		init();
		
	}

	/**
	 * Accesos est\u00e1ticos utilizados desde ExecutionWorker
	 * @param instancia
	 * @return
	 */
	public static List getCommandExceptionList(FacadeManagerImpl instancia){
		// Lets the inner ExecutionWorker reach instance members through a static call on its
		// enclosing instance.
		return instancia.commandExceptionList; 
	}	
	public static void invokeExecuteCommand(FacadeManagerImpl instancia, EditorCommand command, int operationId,
			CommandParams params) throws CommandException{
		instancia._executeCommand(command, operationId, params);
	}
	
	public static void invokeNotifyFinish(FacadeManagerImpl instancia,EditorCommand command, int operationId,
			CommandParams params){
		instancia.notifyFinish(command, operationId, params);
	}
	/**
	 * Ejecuta un comando simple con sus comprobaciones previas y finales
	 * 
	 * @param command
	 * @param operationId
	 * @param params
	 */
	private void _executeCommand(EditorCommand command, int operationId,
			CommandParams params) throws CommandException {

		if (LOGGER.isTraceEnabled()) {
			LOGGER.trace("Inicio ejecuci\u00f3n comando " + command.getClass().getName());
			if (params != null)
				LOGGER.trace("Par\u00e1metros de ejecuci\u00f3n " + params.getInputs());
		}

		// The start event goes out before any check, so a failing pre-check still produces a start
		// event and then, through the caller, an error event.
		mediator.notify(command, 301, command.toString());

		// 1. Comprobaciones previas para ver si pueden pasarse par\u00e1metros
		// correctos
		if (!preCheckParams(command, params))
			throw new CommandException("Error en la comprobaciones previa de par\u00e1metros");

		// 2. Primero hay que iniciar el comando
		/* Algunos comandos necesitan primero realizar operaciones previas, esto es llamado mediante el metodo init */
		command.init();
		LOGGER.trace("Terminadas comprobaciones pre-ejecuci\u00f3n del comando: " + command.getClass().getName());
		// 3. Ejecutamos el comando
		command.setCmdContext(this);
		
		// The context must be set first so the command can call back into this manager while it
		// runs.
		command.doCommand(operationId, params);
				
		LOGGER.trace("Finalizada ejecuci\u00f3n de comando: " + command.getClass().getName());

		// 4. Tareas de post-check
		if (!postCheckParams(command, params))
			throw new CommandException("Error en la comprobaciones finales de comando");

		LOGGER.trace("Terminadas comprobaciones post-ejecuci\u00f3n del comando: " + command.getClass().getName());
		if (LOGGER.isTraceEnabled())
			LOGGER.trace("Finalizada ejecuci\u00f3n: " + command.getClass().getName());
		
	}
	
	private void _executeParallelAgrCommand(AggregatedCommand agregatedCommand,
			CommandParams params, int operationId) throws CommandException {
		LOGGER.trace("Comando agregado ejecutado en paralelo");
		
		// Shadows the field. This holds the workers for this run only.
		ExecutionWorker[] threadPool = null; 
		Iterator<AgrCmdEntry> iter = null;
		try {
			iter = agregatedCommand.getCommandEntries();
			// One worker per entry: the array has getNumCommands slots and the loop below indexes
			// it by entry, so the entry count must not exceed that number.
			threadPool = this.threadPool.getThread(agregatedCommand.getNumCommands());
		} catch (Throwable e) {
			LOGGER.error("Se produjo un error al intentar obtener los hilos de ejecuci\u00f3n",e);
		}
		
		if (LOGGER.isTraceEnabled()){
			LOGGER.trace("Obtenidos hilos para ejecuci\u00f3n: " + threadPool.length);
			LOGGER.trace("Contenido comando agregado: " + agregatedCommand.toString());			
		}		
		int i=0;
		while (iter.hasNext()) {
			AgrCmdEntry entry = iter.next();
			threadPool[i].set(entry.getCommand(),entry.getOperation(),entry.getParams());
			// Sin bloqueo cada hilo notifica su propia finalizaci\u00f3n
			threadPool[i].notifyFinish =(agregatedCommand.getExecutionType() == 3); 
			if (LOGGER.isTraceEnabled())
				LOGGER.trace("Lanzando hilo para ejecuci\u00f3n: " + entry.getCommand());
			threadPool[i++].start();
		} // while
		LOGGER.trace("Lanzada ejecuci\u00f3n paralela");	
			
		// Mode 3 returns as soon as the threads start, so its entries keep running after this
		// method returns.
		if (agregatedCommand.getExecutionType() == 2) {
			// Esperar a que termine de ejecutarse completamente el comando 
			LOGGER.trace("Iniciada espera de ejecuci\u00f3n de hilos");			
			for (i = 0; i < threadPool.length; i++) {
				try {
					threadPool[i].join();
				}catch (InterruptedException e) {
					LOGGER.error("Error en la ejecuci\u00f3n de hilo: "+i,e);
					// The worker still runs: it is waited for again, so that the next command
					// does not overlap it.
					i--;
				}
			}
		}	
	}		

	/**
	 * Ejecuta un comando vac\u00edo, simple o agregado (secuencial o paralelo)
	 * 
	 * @param command
	 * @param operationId
	 * @param params
	 */
	private synchronized void executeCommand(EditorCommand command, int operationId,
			CommandParams params) {
		try {
			CommandException commandException = null;
			LOGGER.trace("Inicio executeCommand");                    	            	      
			
			// 0. Comprobaci\uu00f3n de si es un comando v\uu00e1cio, si no es as\uu00ed, seguimos adelante
			if (!command.isCommandType("EmptyCmd")){
				// 1. Comprobaci\uu00f3n de si es un comando agregado
				if (command.isCommandType("AggrCmd")) {
					AggregatedCommand agregatedCommand = (AggregatedCommand) command;
					Iterator<AgrCmdEntry> iter = agregatedCommand.getCommandEntries();				
					// Mode 2 runs entries in parallel and waits for them. Mode 3 runs them in
					// parallel without waiting. Mode 1 runs them in order on this thread.
					if ((agregatedCommand.getExecutionType() == 2)||(agregatedCommand.getExecutionType() == 3)) {
						boolean syncro = agregatedCommand.getExecutionType() == 2;
						
						try {						
							// Lockeamos las capas segun lo solicitado 
							lockUnlockLayers(command, true);
							// Clearing here keeps failures from an earlier run out of this run's
							// AgrCommandException.
							this.commandExceptionList.clear();						
							_executeParallelAgrCommand(agregatedCommand, params, operationId);						
						} catch (CommandException e) {						
							this.notifyError(agregatedCommand, operationId, params);
							LOGGER.error("Error en la ejecuci\uu00f3n del comando de agregado",e);
							throw new RuntimeException("Error en la ejecuci\uu00f3n del comando de agregado", e);						 
						} catch (Exception e) {
							this.notifyError(agregatedCommand, operationId, params);
							LOGGER.error("Error en la ejecuci\uu00f3n del comando de agregado", e);
							commandException = new CommandException(
									"Error en la ejecuci\uu00f3n del comando de agregado", e);
							throw commandException;
						} finally {
							if (syncro) {
								// Deslockeamos las capas segun lo solicitado 
								lockUnlockLayers(command, false);
								this.notifyFinish(agregatedCommand, operationId, params);
								// An AgrCommandException thrown here replaces any exception
								// already leaving the catch blocks above, because a throw from
								// finally takes precedence.
								if (!this.commandExceptionList.isEmpty()) {								
									AgrCommandException e = new AgrCommandException(
											"Error en la ejecucion del comando de agregado Paralelo");
									for (CommandException cmdException : this.commandExceptionList)
										e.addCmdException(cmdException);
									throw e;
								}
							}
						}
						// Skips the notifyFinish at the end, since the finish was already sent in
						// finally (mode 2) or by each worker (mode 3).
						return;
					} else { // ejecutamos secuencialmente
						// Any execution type other than 1, 2 or 3 runs no entry and sends no
						// finish event.
						if (agregatedCommand.getExecutionType() == 1) {
							LOGGER.trace("Comando agregado ejecutado secuencialmente");
							while (iter.hasNext()) {
								AgrCmdEntry entry = iter.next();
								try {
									_executeCommand(entry.getCommand(),
											entry.getOperation(), entry.getParams());
								} catch (CommandException e) {
									// The first failing entry stops the loop, so later entries are
									// never run. The error is reported against the aggregate with
									// the caller's params, not the entry's.
									this.notifyError(agregatedCommand, operationId, params);
									throw new CommandException("Error en la ejecuci\uu00f3n del comando de agregado",e);
								} catch (Exception e) {
									this.notifyError(agregatedCommand, operationId, params);
									throw new CommandException("Error en la ejecuci\uu00f3n del comando de agregado",e);
								}
							}
							this.notifyFinish(command, operationId, params);
						} 
						return;
					}
				} else { // es un comando simple
					LOGGER.trace("Comando simple");                                         
					try {
						_executeCommand(command, operationId, params);
					}catch (CommandException e) {
						this.notifyError(command, operationId, params);
						LOGGER.error("Error en la ejecuci\uu00f3n del comando simple", e);
						commandException = new CommandException(
								"Error en la ejecuci\uu00f3n del comando simple", e);
						throw commandException;
					}catch (Exception e) {
						this.notifyError(command, operationId, params);
						LOGGER.error("Error en la ejecuci\uu00f3n del comando simple", e);
						commandException = new CommandException(
								"Error en la ejecuci\uu00f3n del comando simple", e);
						throw commandException;
					}
				}
			}
			// Reached only by empty commands and by simple commands that succeed.
			notifyFinish(command, operationId, params);
		} catch (Throwable t) {
			// Rethrows checked exceptions such as CommandException unchanged, even though this
			// method declares none.
			throw sneakyThrow(t);
		}
	}

	/**
	 * Relanza la excepci\u00f3n sin necesidad de declararla
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Because T is erased at runtime, the cast is not checked, so any Throwable leaves here as
		// is. The declared return type only lets callers write "throw sneakyThrow(t)".
		throw (T) thrown;
	}
	
	public static FacadeManagerImpl getInstance() {
		// After destroy clears _instance, the next call builds a new manager with a new
		// transaction manager and pool. The mediator must then be registered again, since destroy
		// also clears it.
		if (_instance == null)
			_instance = new FacadeManagerImpl();
		return _instance;
	}

	private void init() {
		txManager = new TransactionManager();
		threadPool = new ThreadPool();
		this.commandExceptionList = Collections.synchronizedList(new ArrayList<CommandException>());
	}

	/**
	 * Bloquea o desbloquea las capas sobre las que trabaja el comando agregado
	 * 
	 * @param command
	 * @param lock
	 * 
	 */

	private void lockUnlockLayers(EditorCommand command, boolean lock) {
		// Reads each entry's inputs under "UNIQUE_LAYER" (one Layer) and "LIST_LAYERS" (a list of
		// Layers). Layers with no ResourceLock are skipped, and commands that are not aggregates
		// are ignored.
		if ((command != null) && (command.isCommandType("AggrCmd"))) {
			List<CommandParams> commandParams = ((AggregatedCommand) command).getCommandParams();
			if (commandParams != null) {
				Iterator<CommandParams> it = commandParams.iterator();
				while (it.hasNext()) {
					CommandParams params = it.next();
					Map inputs = params.getInputs();
					//TODO:  cambiar los valores a constantes
					Layer capa = (Layer) inputs.get("UNIQUE_LAYER");
					if (capa != null) {
						ResourceLock resourceLock = capa.getResourceLock();
						if (lock) {
							if (resourceLock != null) {
								capa.getResourceLock().doAcquire(command);
							}
						} else {
							if (resourceLock != null) {
								capa.getResourceLock().doRelease(command);
							}
						}
					}
					List listaCapas = (List) inputs.get("LIST_LAYERS");
					if (listaCapas != null) {
						for (Iterator iter = listaCapas.iterator(); iter.hasNext();) {
							Layer element = (Layer) iter.next();
							ResourceLock resourceLock = element.getResourceLock();
							if (lock) {
								if (resourceLock != null) {
									element.getResourceLock().doAcquire(command);
								}
							} else {
								if (resourceLock != null) {
									element.getResourceLock().doRelease(command);
								}

							}
						}
					}
				}
			}
		}
	}

	/**
	 * Null params pass only for aggregates. Params with no objects to render pass only with render
	 * type 1: type 1 returns true, type 2 logs an error and returns false.
	 */
	private boolean postCheckParams(EditorCommand command, CommandParams params) {
		if ((params == null) && (!command.isCommandType("AggrCmd"))) {
			LOGGER.error("postCheckParams: Los par\u00e1metros de comando son nulos");
			return false;
		}
		if ((params != null) && (params.getObjects2Renderize() == null)) {
			if (params.getRenderType() == 1)
				return true;
			else {
				LOGGER.error("postCheckParams: Se esperaban objetos a renderizar o tipo de renderizado RENDER_TYPE_NONE");
				return false;
			}
		}

		return true;
	}

	private boolean preCheckParams(EditorCommand command, CommandParams params) {
		if ((params == null) && (!command.isCommandType("AggrCmd"))) {
			LOGGER.error("preCheckParams: Los par\u00e1metros de comando son nulos");
			return false;
		}

		return true;
	}

	public Object clone() throws CloneNotSupportedException {
		// Refuses copies so the singleton stays the only instance.
		throw new CloneNotSupportedException();
	}

	/**
	 * Drops the shared mediator and transaction manager along with this instance. Later
	 * notifications fail until registerEventMediator is called on a new instance.
	 */
	public void destroy() {
		if (mediator != null) {
			mediator.destroy();
			mediator = null;
		}

		if (this.commandExceptionList != null) {
			this.commandExceptionList.clear();
			this.commandExceptionList = null;
		}
		if (txManager != null) {
			txManager.destroy();
			txManager = null;
		}

		if (threadPool!=null){
			threadPool=null;
		}

		if (this.commandExceptionList != null) {
			this.commandExceptionList.clear();
			this.commandExceptionList = null;
		}
		_instance = null;
	}
	public TransactionManager getTransactionManager() {
		return txManager;
	}

	public void registerEventMediator(ViewMediator viewMediator) {
		mediator = viewMediator;

	}

	public void undoCommands(int operationId) {
		
	}
	
	public ViewMediator getViewMediator() {
		return mediator;
	}
	
	/**
	 * An inner, non-static class, so each worker belongs to the manager that made its pool. cmd,
	 * operation and params must be filled through set before start.
	 */
	public class ExecutionWorker extends Thread implements Poolable {
		EditorCommand cmd;

		int operation;

		CommandParams params;

		/**
		 * Defaults to true. Only _executeParallelAgrCommand sets it per run, and reset leaves it
		 * unchanged.
		 */
		boolean notifyFinish = true;

		public Object newInstance() {
			// Each factory method returns a new worker rather than a copy, since a Java Thread can
			// be started only once.
			return new ExecutionWorker();
		}

		public Object newInstance(Object classArg) {
			return new ExecutionWorker();
		}

		public Object clone() {
			synchronized (this) {
				return new ExecutionWorker();
			}
		}

		public void init(Object obj) {

		}

		public boolean validate() {
			return true;
		}

		public void reset() {
			cmd = null;
			this.operation=-1;
			params = null;
		}

		/**
		 * Runs one entry through the full simple-command path on this thread.
		 */
		public void run() {
		    try{
			invokeExecuteCommand(FacadeManagerImpl.this,cmd, operation, params);
			if (notifyFinish)
				invokeNotifyFinish(FacadeManagerImpl.this, cmd, operation, params);
			return;
			
		    }
			catch (CommandException e) { 
		      	// The failure is recorded for the caller to gather, then rethrown, which ends this
		      	// thread.
		      	getCommandExceptionList(FacadeManagerImpl.this).add(e);
				LOGGER.error("Error en la ejecución del comando" ,e);
				throw new RuntimeException("Error en la ejecución del comando",e);
			}
			catch (RuntimeException e) {
				// Unchecked failures are wrapped so the shared list holds only CommandException.
				// Errors are neither recorded nor caught.
				getCommandExceptionList(FacadeManagerImpl.this).add(new CommandException("Error en la ejecución del comando", e));
				LOGGER.error("Error en la ejecución del comando" ,e);
				throw e;
			}
			
		}

		public void set(EditorCommand cmd, int operation, CommandParams params) {
			this.cmd = cmd;
			this.operation = operation;
			this.params = params;

		}
	}

/**
 * Hands out workers built from the ExecutionWorker prototype.
 */
public class ThreadPool{
	ObjectPool threadPool = null;
	public ThreadPool(){
	  ExecutionWorker prototype=new ExecutionWorker();	
	  this.threadPool = new ObjectPool(prototype, 0L);
	  this.threadPool.setClonePrototype(true);
	
	}
	/**
	 * Registers num new workers with the pool. A count of zero gives an empty array.
	 */
	public ExecutionWorker[] getThread(int num){
		ExecutionWorker[] threads=null;
		threads = new ExecutionWorker[num];
		for (int i=0;i<num;i++){ 	
			threads[i]=(ExecutionWorker)threadPool.register(null);			
		} 
		return threads;
		}
}
	

	
};
