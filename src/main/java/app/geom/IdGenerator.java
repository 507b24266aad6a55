/*
 * Hands out integer ids from one shared atomic counter, retrying compareAndSet so concurrent
 * callers each claim their own value.
 */
package app.geom;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Generador de identificadores con una cardinalidad de 16^6 posibilidades
 */
public abstract class IdGenerator {
  public static final AtomicInteger counter = new AtomicInteger(0x1);
  
  public static int nextId(){
	  int prev, nuevo;
	  do{
		  prev = counter.get();
		  nuevo = prev+1;
		  // Past 16777215 the counter wraps to 1, so returned ids stay within 1..16777215.
		  if(nuevo>16777215){
			  nuevo = 1;
		  }
	  } while (!counter.compareAndSet(prev, nuevo));
	  return prev;
  }
}
