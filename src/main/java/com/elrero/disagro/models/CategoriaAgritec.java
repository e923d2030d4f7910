/*
 * Holds the text and image references for one category, filled by the all-fields constructor, by
 * the setters, or by createCategoryFromMap, which copies values from a key-value map and takes the
 * identifier as a separate argument. Instances only store and return these five strings.
 */
package com.elrero.disagro.models;

import java.util.HashMap;

public class CategoriaAgritec {
    private String titulo;
    private String imagen;
    private String descripcion;
    private String uid;
    private String icono;

    public CategoriaAgritec() {
    }

    /**
     * A field is overwritten only when its key has a non-null value, so calling this on an object
     * that already holds data keeps the old values for missing keys. A value that is not a String
     * throws ClassCastException.
     */
    public void createCategoryFromMap(HashMap<String, Object> map, String uid){
        if(map.get("titulo")!=null){
            this.titulo = (String) map.get("titulo");
        }

        if(map.get("descripcion")!=null){
            this.descripcion = (String) map.get("descripcion");
        }

        if(map.get("imagen")!=null){
            this.imagen = (String) map.get("imagen");
        }

        if(map.get("icono")!=null){
            this.icono = (String) map.get("icono");
        }

        // uid is assigned on every call, even when null.
        this.uid = uid;
    }

    public CategoriaAgritec(String titulo, String imagen, String descripcion, String uid, String icono) {
        this.titulo = titulo;
        this.imagen = imagen;
        this.descripcion = descripcion;
        this.uid = uid;
        this.icono = icono;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getImagen() {
        return imagen;
    }

    public void setImagen(String imagen) {
        this.imagen = imagen;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getIcono() {
        return icono;
    }

    public void setIcono(String icono) {
        this.icono = icono;
    }
}
