/*
 * Represents one crop entry with its name, identifier, optional seed image and two boolean flags,
 * built either from a key-value map through createCultivoFromMap or from explicit values. The map
 * path derives tieneSemillas from the seed image, so the flag and the image agree only when the
 * object is loaded that way; the setters can change either one independently.
 */
package com.elrero.disagro.models;

import java.util.HashMap;

public class Cultivo {
    String nombre;
    String uid;
    String imagenSemilla;
    boolean tieneSemillas;
    boolean ocultar;
    boolean ocultar_proteccion;


    public Cultivo() {
    }

    /**
     * Unlike the string fields, the three booleans are rewritten on every call, so a missing key
     * resets them to false rather than keeping a previous value.
     */
    public void createCultivoFromMap(HashMap<String, Object> map, String uid){
        if(map.get("nombre")!=null){
            this.nombre = (String) map.get("nombre");
        }

        if(map.get("imagen_semilla")!=null){
            // An empty image string counts as having no seeds. For "imagen_semilla" = "",
            // tieneSemillas becomes false and imagenSemilla keeps whatever it held before. Any
            // other string sets the flag and stores the image.
            if(((String) map.get("imagen_semilla")).equals("")){
                this.tieneSemillas = false;
            } else {
                this.tieneSemillas = true;
                this.imagenSemilla = (String) map.get("imagen_semilla");
            }
        } else {
            this.tieneSemillas = false;
        }

        if(map.get("ocultar")!=null){
            // The cast unboxes a Boolean. A stored value of another type, such as the string
            // "true", throws ClassCastException.
            this.ocultar = (boolean) map.get("ocultar");
        } else {
            this.ocultar = false;
        }

        if(map.get("ocultar_proteccion")!=null){
            this.ocultar_proteccion = (boolean) map.get("ocultar_proteccion");
        } else {
            this.ocultar_proteccion = false;
        }
        this.uid = uid;
    }

    public Cultivo(String nombre, String uid, String imagenSemilla, boolean tieneSemillas, boolean ocultar, boolean ocultar_proteccion) {
        this.nombre = nombre;
        this.uid = uid;
        this.imagenSemilla = imagenSemilla;
        this.tieneSemillas = tieneSemillas;
        this.ocultar = ocultar;
        this.ocultar_proteccion = ocultar_proteccion;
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

    public String getImagenSemilla() {
        return imagenSemilla;
    }

    public void setImagenSemilla(String imagenSemilla) {
        this.imagenSemilla = imagenSemilla;
    }

    public boolean isTieneSemillas() {
        return tieneSemillas;
    }

    public void setTieneSemillas(boolean tieneSemillas) {
        this.tieneSemillas = tieneSemillas;
    }

    public boolean isOcultar() {
        return ocultar;
    }

    public void setOcultar(boolean ocultar) {
        this.ocultar = ocultar;
    }

    public boolean isOcultar_proteccion() {
        return ocultar_proteccion;
    }

    public void setOcultar_proteccion(boolean ocultar_proteccion) {
        this.ocultar_proteccion = ocultar_proteccion;
    }
}
