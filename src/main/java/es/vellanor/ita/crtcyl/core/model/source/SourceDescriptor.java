/*
 * Abstract base that holds a source's id, a type string and a list of endpoints. The no-argument
 * constructor passes an empty id to the other constructor. The type and the endpoint list stay
 * null until their setters are called.
 */
package es.vellanor.ita.crtcyl.core.model.source;

import java.util.List;

public abstract class SourceDescriptor {
	private List<EndPoint> endPointList;
	private String id;
	private String tipo;

	public SourceDescriptor() {
		this("");
	}

	public SourceDescriptor(String id) {
		this.id = id;
	}

	public List<EndPoint> getEndPointList() {
		return endPointList;
	}

	public String getId() {
		return id;
	}

	public String getTipo() {
		return tipo;
	}

	public void setEndPointList(List<EndPoint> endPointList) {
		this.endPointList = endPointList;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

}
