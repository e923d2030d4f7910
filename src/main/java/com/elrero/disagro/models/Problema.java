/*
 * Stores one problem entry linked to a category and a crop by their identifiers, along with
 * display names, an image string and nombre_cientifico. All of these are plain strings set through
 * the constructors or setters.
 */
package com.elrero.disagro.models;

public class Problema {
    private String categoria_id;
    private String cultivo_id;
    private String imagen;
    private String nombre;
    private String uid;
    private String nombre_categoria;
    /**
     * This is the only field with no constructor parameter. Its value comes from
     * setNombre_cientifico or from the constructor default.
     */
    private String nombre_cientifico;

    public Problema() {
    }

    /**
     * nombre_cientifico starts as an empty string here, while the no-argument constructor leaves
     * it null. Code reading it may therefore see either value, depending on which constructor
     * built the object.
     */
    public Problema(String categoria_id, String cultivo_id, String imagen, String nombre, String uid, String nombre_categoria) {
        this.categoria_id = categoria_id;
        this.cultivo_id = cultivo_id;
        this.imagen = imagen;
        this.nombre = nombre;
        this.uid = uid;
        this.nombre_categoria = nombre_categoria;
        this.nombre_cientifico = "";
    }

    public String getCategoria_id() {
        return categoria_id;
    }

    public void setCategoria_id(String categoria_id) {
        this.categoria_id = categoria_id;
    }

    public String getCultivo_id() {
        return cultivo_id;
    }

    public void setCultivo_id(String cultivo_id) {
        this.cultivo_id = cultivo_id;
    }

    public String getImagen() {
        return imagen;
    }

    public void setImagen(String imagen) {
        this.imagen = imagen;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNombre_categoria() {
        return nombre_categoria;
    }

    public void setNombre_categoria(String nombre_categoria) {
        this.nombre_categoria = nombre_categoria;
    }

    public String getNombre_cientifico() {
        return nombre_cientifico;
    }

    public void setNombre_cientifico(String nombre_cientifico) {
        this.nombre_cientifico = nombre_cientifico;
    }
}
