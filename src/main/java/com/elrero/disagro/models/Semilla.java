/*
 * Holds one seed entry's text fields (beneficios, caracteristicas, descripcion, recomendaciones,
 * titulo) and two image strings. It is filled either by createSemillaFromMap, from a key-value map
 * plus a separate uid, or by the all-fields constructor and the setters. No field is derived from
 * another; the object only stores and returns values.
 */
package com.elrero.disagro.models;

import java.util.HashMap;

public class Semilla {
    private String beneficios;
    private String caracteristicas;
    private String descripcion;
    private String imagen;
    private String imagen_grande;
    private String recomendaciones;
    private String titulo;
    private String uid;

    public Semilla() {
    }

    /**
     * Map keys are the field names, including "imagen_grande". Each one is copied only when its
     * value is non-null, so fields for missing keys keep earlier values, which are null on a fresh
     * object. Reusing one instance for two maps therefore mixes their data: a second map without
     * "imagen_grande" leaves the first map's value in place. A non-String value throws
     * ClassCastException.
     */
    public void createSemillaFromMap(HashMap<String, Object> map, String uid){
        if(map.get("caracteristicas")!=null){
            this.caracteristicas = (String) map.get("caracteristicas");
        }

        if(map.get("beneficios")!=null){
            this.beneficios = (String) map.get("beneficios");
        }

        if(map.get("descripcion")!=null){
            this.descripcion = (String) map.get("descripcion");
        }

        if(map.get("recomendaciones")!=null){
            this.recomendaciones = (String) map.get("recomendaciones");
        }

        if(map.get("imagen")!=null){
            this.imagen = (String) map.get("imagen");
        }

        if(map.get("imagen_grande")!=null){
            this.imagen_grande = (String) map.get("imagen_grande");
        }

        if(map.get("titulo")!=null){
            this.titulo = (String) map.get("titulo");
        }

        // uid is overwritten on every call, even with null.
        this.uid = uid;
    }

    /**
     * The parameter order differs from the order in which the map method assigns fields. Because
     * every parameter is a String, swapped arguments compile without error and silently land in
     * the wrong fields.
     */
    public Semilla(String beneficios, String caracteristicas, String descripcion, String imagen, String imagen_grande, String recomendaciones, String titulo, String uid) {
        this.beneficios = beneficios;
        this.caracteristicas = caracteristicas;
        this.descripcion = descripcion;
        this.imagen = imagen;
        this.imagen_grande = imagen_grande;
        this.recomendaciones = recomendaciones;
        this.titulo = titulo;
        this.uid = uid;
    }

    public String getBeneficios() {
        return beneficios;
    }

    public void setBeneficios(String beneficios) {
        this.beneficios = beneficios;
    }

    public String getCaracteristicas() {
        return caracteristicas;
    }

    public void setCaracteristicas(String caracteristicas) {
        this.caracteristicas = caracteristicas;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getImagen() {
        return imagen;
    }

    public void setImagen(String imagen) {
        this.imagen = imagen;
    }

    public String getRecomendaciones() {
        return recomendaciones;
    }

    public void setRecomendaciones(String recomendaciones) {
        this.recomendaciones = recomendaciones;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getImagen_grande() {
        return imagen_grande;
    }

    public void setImagen_grande(String imagen_grande) {
        this.imagen_grande = imagen_grande;
    }
}
