/*
 * Carries one product's sixteen string fields: identifiers that link it to a category, problem
 * category, crop, stage, problem and section, plus names, description, dosage and image text. It
 * implements Parcelable, so an instance can be flattened into an Android Parcel and rebuilt
 * elsewhere. writeToParcel writes the fields in a fixed order, and the Parcel constructor, reached
 * through CREATOR, reads them back in that same order. Those two matching sequences are the whole
 * contract between writer and reader.
 */
package com.elrero.disagro.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Producto implements Parcelable {
    private String argumento_de_venta;
    private String categoria_id;
    private String categoria_problema_id;
    private String cultivo_id;
    private String descripcion;
    private String etapa_id;
    private String imagenes;
    private String momento_de_dosis;
    private String nombre;
    private String problema_id;
    private String seccion_id;
    private String nombre_etapa;
    private String nombre_problema;
    private String nombre_cultivo;
    private String uid;
    private String utilidad_elementos;

    /**
     * Leaves every field null. A parcel round trip keeps those nulls, because writeString and
     * readString carry null strings.
     */
    public Producto() {
    }

    /**
     * Parameters follow the field and parcel order. Since all sixteen are String, the compiler
     * cannot catch two swapped arguments.
     */
    public Producto(String argumento_de_venta, String categoria_id, String categoria_problema_id, String cultivo_id, String descripcion, String etapa_id, String imagenes, String momento_de_dosis, String nombre, String problema_id, String seccion_id, String nombre_etapa, String nombre_problema, String nombre_cultivo, String uid, String utilidad_elementos) {
        this.argumento_de_venta = argumento_de_venta;
        this.categoria_id = categoria_id;
        this.categoria_problema_id = categoria_problema_id;
        this.cultivo_id = cultivo_id;
        this.descripcion = descripcion;
        this.etapa_id = etapa_id;
        this.imagenes = imagenes;
        this.momento_de_dosis = momento_de_dosis;
        this.nombre = nombre;
        this.problema_id = problema_id;
        this.seccion_id = seccion_id;
        this.nombre_etapa = nombre_etapa;
        this.nombre_problema = nombre_problema;
        this.nombre_cultivo = nombre_cultivo;
        this.uid = uid;
        this.utilidad_elementos = utilidad_elementos;
    }

    /**
     * A Parcel stores no field names, so reading is positional: the n-th readString returns
     * whatever the n-th writeString wrote. If a field is added, removed or moved in only one of
     * the two methods, every later field shifts. For example, dropping the read of descripcion
     * would put the etapa_id value into descripcion and leave the last field unread.
     */
    protected Producto(Parcel in) {
        argumento_de_venta = in.readString();
        categoria_id = in.readString();
        categoria_problema_id = in.readString();
        cultivo_id = in.readString();
        descripcion = in.readString();
        etapa_id = in.readString();
        imagenes = in.readString();
        momento_de_dosis = in.readString();
        nombre = in.readString();
        problema_id = in.readString();
        seccion_id = in.readString();
        nombre_etapa = in.readString();
        nombre_problema = in.readString();
        nombre_cultivo = in.readString();
        uid = in.readString();
        utilidad_elementos = in.readString();
    }

    /**
     * The Android framework looks up this field by name to rebuild Producto objects, so it has to
     * stay public, static and named CREATOR.
     */
    public static final Creator<Producto> CREATOR = new Creator<Producto>() {
        @Override
        public Producto createFromParcel(Parcel in) {
            return new Producto(in);
        }

        @Override
        public Producto[] newArray(int size) {
            // Returns an array of the requested size with every slot null.
            return new Producto[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero declares that the parcel holds no file descriptors, which matches the fact that
        // only strings are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(argumento_de_venta);
        parcel.writeString(categoria_id);
        parcel.writeString(categoria_problema_id);
        parcel.writeString(cultivo_id);
        parcel.writeString(descripcion);
        parcel.writeString(etapa_id);
        parcel.writeString(imagenes);
        parcel.writeString(momento_de_dosis);
        parcel.writeString(nombre);
        parcel.writeString(problema_id);
        parcel.writeString(seccion_id);
        parcel.writeString(nombre_etapa);
        parcel.writeString(nombre_problema);
        parcel.writeString(nombre_cultivo);
        parcel.writeString(uid);
        parcel.writeString(utilidad_elementos);
    }

    public String getArgumento_de_venta() {
        return argumento_de_venta;
    }

    public void setArgumento_de_venta(String argumento_de_venta) {
        this.argumento_de_venta = argumento_de_venta;
    }

    public String getCategoria_id() {
        return categoria_id;
    }

    public void setCategoria_id(String categoria_id) {
        this.categoria_id = categoria_id;
    }

    public String getCategoria_problema_id() {
        return categoria_problema_id;
    }

    public void setCategoria_problema_id(String categoria_problema_id) {
        this.categoria_problema_id = categoria_problema_id;
    }

    public String getCultivo_id() {
        return cultivo_id;
    }

    public void setCultivo_id(String cultivo_id) {
        this.cultivo_id = cultivo_id;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getEtapa_id() {
        return etapa_id;
    }

    public void setEtapa_id(String etapa_id) {
        this.etapa_id = etapa_id;
    }

    public String getImagenes() {
        return imagenes;
    }

    public void setImagenes(String imagenes) {
        this.imagenes = imagenes;
    }

    public String getMomento_de_dosis() {
        return momento_de_dosis;
    }

    public void setMomento_de_dosis(String momento_de_dosis) {
        this.momento_de_dosis = momento_de_dosis;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getProblema_id() {
        return problema_id;
    }

    public void setProblema_id(String problema_id) {
        this.problema_id = problema_id;
    }

    public String getSeccion_id() {
        return seccion_id;
    }

    public void setSeccion_id(String seccion_id) {
        this.seccion_id = seccion_id;
    }

    public String getNombre_etapa() {
        return nombre_etapa;
    }

    public void setNombre_etapa(String nombre_etapa) {
        this.nombre_etapa = nombre_etapa;
    }

    public String getNombre_problema() {
        return nombre_problema;
    }

    public void setNombre_problema(String nombre_problema) {
        this.nombre_problema = nombre_problema;
    }

    public String getNombre_cultivo() {
        return nombre_cultivo;
    }

    public void setNombre_cultivo(String nombre_cultivo) {
        this.nombre_cultivo = nombre_cultivo;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUtilidad_elementos() {
        return utilidad_elementos;
    }

    public void setUtilidad_elementos(String utilidad_elementos) {
        this.utilidad_elementos = utilidad_elementos;
    }
}
