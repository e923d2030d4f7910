/*
 * Holds one stage of a crop: the crop's identifier and name, a stage name, an image string, a
 * numeric position and its own uid. Values are set only through the constructors or setters;
 * nothing here reads or validates them.
 */
package com.elrero.disagro.models;

public class Etapa {
    private String cultivo_id;
    private String imagenes;
    private String nombre;
    private String nombre_cultivo;
    /**
     * This is a boxed Integer, so a missing position stays null. Unboxing a null orden into an int
     * throws NullPointerException.
     */
    private Integer orden;
    private String uid;

    public Etapa() {
    }

    /**
     * This form takes no uid, so uid stays null until setUid is called.
     */
    public Etapa(String cultivo_id, String imagenes, String nombre, String nombre_cultivo, Integer orden) {
        this.cultivo_id = cultivo_id;
        this.imagenes = imagenes;
        this.nombre = nombre;
        this.nombre_cultivo = nombre_cultivo;
        this.orden = orden;
    }

    public Etapa(String cultivo_id, String imagenes, String nombre, String nombre_cultivo, Integer orden, String uid) {
        this.cultivo_id = cultivo_id;
        this.imagenes = imagenes;
        this.nombre = nombre;
        this.nombre_cultivo = nombre_cultivo;
        this.orden = orden;
        this.uid = uid;
    }

    public String getCultivo_id() {
        return cultivo_id;
    }

    public void setCultivo_id(String cultivo_id) {
        this.cultivo_id = cultivo_id;
    }

    public String getImagenes() {
        return imagenes;
    }

    public void setImagenes(String imagenes) {
        this.imagenes = imagenes;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getNombre_cultivo() {
        return nombre_cultivo;
    }

    public void setNombre_cultivo(String nombre_cultivo) {
        this.nombre_cultivo = nombre_cultivo;
    }

    public Integer getOrden() {
        return orden;
    }

    public void setOrden(Integer orden) {
        this.orden = orden;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
