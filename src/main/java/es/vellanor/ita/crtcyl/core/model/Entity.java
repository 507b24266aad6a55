/*
 * Base model for map objects with a String id, labels, a picture label, a symbology id and an
 * owning table; the id lives in AbstractModelo, which also supplies equality and hashing by id.
 */
package es.vellanor.ita.crtcyl.core.model;

public class Entity extends AbstractModelo<String>{
	protected static final long serialVersionUID = -6024264147934000915L;
	protected Label label;
	protected String pictureLabel;
	protected Label secondaryLabel;
	/**
	 * Transient, so Java serialization leaves it out and a deserialized copy has it null.
	 */
	protected transient String symbologyId;
	protected Table table;
	
	public Entity() {

	}

	public Entity(String id) {
		super.id= id;
	}

	@Override
	public String getId() {
		return super.id;
	}

	@Override
	public void setId(String id) {
		super.id = id;
	}


	public Label getLabel() {
		return label;
	}

	public String getPictureLabel() {
		return pictureLabel;
	}

	public Label getSecondaryLabel() {
		return secondaryLabel;
	}

	public String getSymbologyId() {
		return symbologyId;
	}

	public Table getTable() {
		return table;
	}

	/**
	 * Always false, so the inherited equals is true only for the very same object; two Entity
	 * instances with equal ids are unequal.
	 */
	@Override
	public boolean igual(Modelo<String> modelo) {
		return false;
	}

	public void setLabel(Label label) {
		this.label = label;
	}

	public void setPictureLabel(String pictureLabel) {
		this.pictureLabel = pictureLabel;
	}

	public void setSecondaryLabel(Label secondaryLabel) {
		this.secondaryLabel = secondaryLabel;
	}

	public void setSymbologyId(String symbologyId) {
		this.symbologyId = symbologyId;
	}
	
	public void setTable(Table table) {
		this.table = table;
	}
	
	@Override
	public String toString() {

	    // Starts from Object's default text, since AbstractModelo does not override toString, and
	    // replaces it with the id when one is set.
	    String resultado =super.toString();
	    if (this.id  != null) resultado =  this.id;
	    return resultado;
	}

	
	
}
