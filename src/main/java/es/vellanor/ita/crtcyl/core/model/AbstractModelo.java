package es.vellanor.ita.crtcyl.core.model;

import java.io.Serializable;

/**
 * Base for models identified by a serializable id. Equality needs matching ids, and then the
 * subclass decides through igual.
 */
public abstract class AbstractModelo<I extends Serializable> implements Modelo<I> {

	private static final long serialVersionUID = 5044436016008266788L;
	protected I id;
	protected FeatureData data;

	public AbstractModelo(I id) {
		this.id = id;
	}

	public AbstractModelo() {

	}

	public I getId() {
		return id;
	}

	/*
	 * Se puede herendar cualquier version de equals, y esta llama a la classe
	 * hija para que sea esta quien reponda como quiere comparar los objetos
	 */
	public boolean equals(Object obj) {

		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof AbstractModelo)) {
			return false;
		}

		AbstractModelo<I> other = (AbstractModelo<I>) obj;
		if (this.id == null || !this.id.equals(other.getId())) {
			return false;
		}

		return this.igual((Modelo) obj);
	}

	public FeatureData getData() {
		return data;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The hash uses only the id, which equals also requires to match, so equal objects share a
		// hash. A null id gives 31*1 + 0 = 31.
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	public void setData(FeatureData data) {
		this.data = data;
	}

	@Override
	public void setId(I id) {
		this.id = id;
	}

}
